/*
 * Pairs a display label with a value and an int action type.
 */
package com.pelmeren.securemotesmartapp.model;

/**
 * A row of the support list: a label, its value and the action type the row starts (0 for none).
 */
public class ListItemModel {
    private String strLabel;
    private String strValue;
    /**
     * Defaults to 0, so a row built without calling setType starts no action.
     */
    private int type;

    public String getStrLabel() {
        return strLabel;
    }

    public void setStrLabel(String strLabel) {
        this.strLabel = strLabel;
    }

    public String getStrValue() {
        return strValue;
    }

    public void setStrValue(String strValue) {
        this.strValue = strValue;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
