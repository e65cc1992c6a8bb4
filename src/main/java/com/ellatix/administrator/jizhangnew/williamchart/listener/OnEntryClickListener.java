/*
 * Click callback giving a chart entry's set index, entry index and Rect.
 */
package com.ellatix.administrator.jizhangnew.williamchart.listener;

import android.graphics.Rect;

/**
 * Entry click callback.
 *
 */
public interface OnEntryClickListener {
    void onClick(int setIndex, int entryIndex, Rect rect);
}
