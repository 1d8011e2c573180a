/*
 * Holds one screen's entry read from JSON by Jackson: the screen's name and its list of Hint
 * objects, both read back through the getters.
 */
package com.pelmeren.securemotesmartapp.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Bound by Jackson. The hints list belongs to the screen named alongside it.
 */
public class ScreenModel {

    @JsonProperty("screen")
    private String screen;
    /**
     * Stays null when the JSON has no hints key.
     */
    @JsonProperty("hints")
    private List<Hint> hints = null;

    @JsonProperty("screen")
    public String getScreen() {
        return screen;
    }

    @JsonProperty("hints")
    public List<Hint> getHints() {
        // Hands out the stored list itself, so a caller changing it changes this model.
        return hints;
    }
}
