/*
 * Maps the outcome attributes of a server response; Simple XML fills the private fields, and the
 * getters expose them as raw strings.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Result of a response. Success is "True" or "False"; Error and ErrorMessage come with a failure.
 */
@Root(strict = false)
public class Result {

    /**
     * Required, so parsing fails if Success is missing; callers compare the text, because it is
     * not converted to a boolean.
     */
    @Attribute(name = "Success")
    private String success;

    @Attribute(name = "Error", required = false)
    private String error;

    @Attribute(name = "ErrorMessage", required = false)
    private String errorMessage;

    /**
     * To get success.
     * @return Returns success.
     */
    public String getSuccess() {
        return success;
    }

    /**
     * To get error.
     * @return Returns error.
     */
    public String getError() {
        return error;
    }

    /**
     * To get error message.
     * @return Returns error message.
     */
    public String getErrorMessage() {
        return errorMessage;
    }
}
