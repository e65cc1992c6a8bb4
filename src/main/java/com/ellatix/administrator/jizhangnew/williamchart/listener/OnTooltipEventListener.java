/*
 * Tooltip callback pair, each given the tooltip View on enter and exit.
 */
package com.ellatix.administrator.jizhangnew.williamchart.listener;

import android.view.View;

/**
 * Callback tooltip event.
 *
 */
public interface OnTooltipEventListener {

    void onEnter(View tooltip);

    void onExit(View tooltip);
}
