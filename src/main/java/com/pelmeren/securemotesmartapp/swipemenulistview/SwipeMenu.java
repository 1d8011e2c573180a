/*
 * Collects the SwipeMenuItem buttons for one row. SwipeMenuListView hands a fresh SwipeMenu to the
 * creator for each new row view, then builds that row's buttons once from getMenuItems in list
 * order.
 */
package com.pelmeren.securemotesmartapp.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items behind one row of a SwipeMenuListView, in the order a SwipeMenuCreator adds
 * them. That order is the index reported to OnMenuItemClickListener.
 */
public class SwipeMenu {

    private Context mContext;
    private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        // Returns the live list. The row reads it only when it is built, so items added later
        // never show up as buttons.
        return mItems;
    }
}
