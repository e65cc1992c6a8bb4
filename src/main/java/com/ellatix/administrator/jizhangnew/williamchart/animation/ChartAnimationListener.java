/*
 * Animation callback that receives the chart's current list of sets and returns a boolean.
 */
package com.ellatix.administrator.jizhangnew.williamchart.animation;

import com.ellatix.administrator.jizhangnew.williamchart.model.ChartSet;

import java.util.ArrayList;

/**
 * Animation events.
 *
 */
public interface ChartAnimationListener {

    boolean onAnimationUpdate(ArrayList<ChartSet> sets);

}
