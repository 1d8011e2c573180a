/*
 * Jackson binding for a JSON object holding a screen string and a messages array of
 * ServerMessages.
 */
package com.pelmeren.securemotesmartapp.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MessagesModel {

    @JsonProperty("screen")
    private String screen;
    @JsonProperty("messages")
    private List<ServerMessages> messages = null;

    @JsonProperty("screen")
    public String getScreen() {
        return screen;
    }

    @JsonProperty("screen")
    public void setScreen(String screen) {
        this.screen = screen;
    }

    @JsonProperty("messages")
    public List<ServerMessages> getMessages() {
        return messages;
    }

    /**
     * Jackson routes the JSON key messages here because of the annotation, despite the method name
     * setHints; it replaces the list reference.
     */
    @JsonProperty("messages")
    public void setHints(List<ServerMessages> hints) {
        this.messages = hints;
    }

}
