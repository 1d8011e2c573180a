/*
 * A plain holder for one button's look. SwipeMenuListView reads it only while building a row's
 * buttons, so changing an item afterwards does not alter rows that are already built.
 */
package com.pelmeren.securemotesmartapp.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: a background, a width in pixels, and an icon and/or a title.
 */
public class SwipeMenuItem {

    private Context mContext;
    /**
     * When this is null, the button has no background drawable.
     */
    private Drawable background;
    /**
     * The pixel width given to the button's layout params. The sum of all the items' widths is the
     * menu's width, and so it is also the full swipe distance.
     */
    private int width;
    private int icon;
    private String title;
    private int titleSize;
    /**
     * An ARGB color int passed straight to setTextColor. Left unset, it is 0, which is fully
     * transparent.
     */
    private int titleColor;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getIcon() {
        return icon;
    }

    /** A drawable resource id; 0 means no icon. */
    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** Title size in sp. */
    public int getTitleSize() {
        return titleSize;
    }

    /**
     * A value of 0 or less leaves the TextView's default text size in place.
     */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
