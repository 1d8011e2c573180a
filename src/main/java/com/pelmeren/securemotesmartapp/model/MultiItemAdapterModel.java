/*
 * Holds a slot label and a key name as plain strings.
 */
package com.pelmeren.securemotesmartapp.model;

/**
 * A USB key slot row: the slot number as text ("1" or "2") and the key's name.
 */
public class MultiItemAdapterModel {
    /**
     * Text, so compare it with equals against "1" or "2" rather than as an int.
     */
    private String type;
    private String name;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
