/*
 * Exposes a key and a value read from JSON. It has no setters, so Jackson fills the annotated
 * private fields directly.
 */
package com.pelmeren.securemotesmartapp.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Bound by Jackson: one hint of a screen in the hints file, found by its key.
 */
public class Hint {

    @JsonProperty("key")
    private String key;

    @JsonProperty("value")
    private String value;

    @JsonProperty("key")
    public String getKey() {
        return key;
    }

    @JsonProperty("value")
    public String getValue() {
        return value;
    }
}
