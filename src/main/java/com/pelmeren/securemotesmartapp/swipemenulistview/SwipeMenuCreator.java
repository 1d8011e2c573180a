package com.pelmeren.securemotesmartapp.swipemenulistview;

/**
 * SwipeMenuCreator class is for making the menu list
 */
public interface SwipeMenuCreator {

    /**
     * Creates the corresponding menu.
     * 
     * @param menu
     *            the SwipeMenu in ListView
     */
    void create(SwipeMenu menu);
}
