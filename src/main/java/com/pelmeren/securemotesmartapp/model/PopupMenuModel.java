/*
 * Holds a menu title, an icon resource id and a disabled flag, with the title and icon fixed by
 * the constructor.
 */
package com.pelmeren.securemotesmartapp.model;

/**
 * An entry of the device list's popup menu: its title, its icon and whether it is greyed out.
 */
public class PopupMenuModel {
    private String menuName;
    private int resourceId;
    private boolean disable;

    public PopupMenuModel(String menuName, int resourceId, boolean disable) {
        this.menuName = menuName;
        this.resourceId = resourceId;
        this.disable = disable;
    }

    public String getMenuName() {
        return menuName;
    }

    public int getResourceId() {
        return resourceId;
    }

    public boolean isDisable() {
        return disable;
    }

    /**
     * The only setter, so an entry can be greyed out or re-enabled after creation without being
     * rebuilt.
     */
    public void setDisable(boolean disable) {
        this.disable = disable;
    }
}
