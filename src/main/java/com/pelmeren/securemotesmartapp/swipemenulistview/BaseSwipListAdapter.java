/*
 * A list adapter base in which every row can be swiped unless a subclass overrides the
 * per-position check.
 */
package com.pelmeren.securemotesmartapp.swipemenulistview;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

    public boolean getSwipEnableByPosition(int position) {
        return true;
    }
}
