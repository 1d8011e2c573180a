/*
 * Tracks the single open row in a static field shared by every listener instance, so the
 * one-open-row rule holds across the whole list, not per row.
 */
package com.pelmeren.securemotesmartapp.listeners;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;

/**
 * Swipe listener for a row of the device list, made for its group and child position. It keeps a
 * single row open: a row that starts to open closes the one opened before it. Rows are told apart
 * by their SwipeLayout, so the positions are not kept.
 */
public class CustomeSwipeListener extends SimpleSwipeListener {

    private static SwipeLayout openLayout;

    public CustomeSwipeListener(int groupPosition, int childPosition) {
    }

    @Override
    public void onStartOpen(SwipeLayout layout) {
        if (openLayout != null && openLayout != layout) {
            openLayout.close();
        }
        openLayout = layout;
    }

    @Override
    public void onClose(SwipeLayout layout) {
        // Only the tracked row clears the field, so a late close of an older row keeps the current
        // one.
        if (openLayout == layout) {
            openLayout = null;
        }
    }
}
