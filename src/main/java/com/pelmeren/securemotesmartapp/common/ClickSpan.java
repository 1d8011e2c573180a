/*
 * Turns a no-argument callback into a tappable text span. A tap calls OnClickListener.onClick, and
 * a null listener makes the span do nothing when tapped.
 */
package com.pelmeren.securemotesmartapp.common;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable stretch of text (shown as a link) that calls its OnClickListener when tapped.
 */
public class ClickSpan extends ClickableSpan {

    private OnClickListener mListener;

    public ClickSpan(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (mListener != null) {
            mListener.onClick();
        }
    }

    public interface OnClickListener {
        void onClick();
    }
}
