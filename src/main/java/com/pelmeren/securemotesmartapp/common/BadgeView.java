/*
 * Puts a small red oval label over another view without the caller changing the layout. The first
 * show takes the target out of its parent, puts a private frame at the same index with the
 * target's own layout params, and then adds the target and the badge to that frame. Later shows on
 * the same target find that frame and reuse it. Position and visibility are set on each show.
 */
package com.pelmeren.securemotesmartapp.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red round label (a count, or "!") laid over a target view. On first show the target is
 * put in a frame in its place in the layout, and the badge is added on top of it, in the corner or
 * the centre that setBadgePosition names. A new badge shown on the same target replaces the old
 * one.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * The view the badge sits on. It must already have a ViewGroup parent when show is first
     * called, because getContainer takes its place in that parent.
     */
    private View target;
    /**
     * Any value that is not one of the constants above also ends up top right, through the default
     * branch in show.
     */
    private int badgePosition = POSITION_TOP_RIGHT;

    public BadgeView(Context context, View target) {
        super(context);
        this.target = target;
        setTextColor(Color.WHITE);
        setTypeface(Typeface.DEFAULT_BOLD);
        ShapeDrawable background = new ShapeDrawable(new OvalShape());
        background.getPaint().setColor(Color.RED);
        setBackground(background);
        // Hidden from the start, so the badge takes no space until show is called.
        setVisibility(View.GONE);
    }

    public void setBadgePosition(int badgePosition) {
        this.badgePosition = badgePosition;
    }

    public void show() {
        FrameLayout container = getContainer();
        // This holds only when the badge is not yet in this target's frame. Calling show again on
        // the same badge skips the removal and add, and only updates position and visibility.
        if (getParent() != container) {
            // Any badge already in the frame is removed, so a target carries at most one. The loop
            // runs from the end so that removing a child does not shift the indexes still to be
            // visited.
            for (int i = container.getChildCount() - 1; i >= 0; i--) {
                if (container.getChildAt(i) instanceof BadgeView) {
                    container.removeViewAt(i);
                }
            }
            container.addView(this);
        }
        // The layout params are rebuilt on every show, so a setBadgePosition call made after the
        // first show takes effect on the next show.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            // Top right for the default, and also for any value that is not one of the constants,
            // such as 0 or 6.
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
        }
        setLayoutParams(lp);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /** The frame around the target, made on first use. */
    private FrameLayout getContainer() {
        // The cast and the indexOfChild call below assume the target is attached to a ViewGroup.
        ViewGroup parent = (ViewGroup) target.getParent();
        // The frame is recognised by its private type, so an ordinary FrameLayout parent is never
        // mistaken for a badge frame.
        if (parent instanceof BadgeContainer) {
            return (FrameLayout) parent;
        }
        // The index and layout params are read before the target is removed, so the new frame
        // takes exactly the target's place and its siblings keep their order.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new BadgeContainer(getContext());
        parent.addView(container, index, targetParams);
        // The target fills the frame, so the frame is the same size as the target's slot and the
        // corner gravities line up with the target's edges.
        container.addView(target, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return container;
    }

    private static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }
    }
}
