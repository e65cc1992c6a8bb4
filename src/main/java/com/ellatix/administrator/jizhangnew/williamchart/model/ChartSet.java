package com.ellatix.administrator.jizhangnew.williamchart.model;

/** A set of chart entries, handed to animation listeners on each step. */
public abstract class ChartSet {
}
