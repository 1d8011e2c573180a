/*
 * Holds the changes to a user's profile: the user id, the acting administrator, and the
 * salutation, names, title, department and email address. The Simple XML serializer writes every
 * non-null field as an attribute and skips the null ones, so a caller can send only the fields it
 * sets. Nothing is checked here, and values go out exactly as given.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of an UpdateUser request (UpdateUserParams). MiddleInitial is left out when not set.
 */
@Root(strict = false)
public class UpdateUser {

    /**
     * Identifies the user being changed; adminId names who makes the change.
     */
    @Attribute(name = "UserId", required = false)
    private String userId;

    @Attribute(name = "AdminId", required = false)
    private String adminId;

    @Attribute(name = "Salutation", required = false)
    private String salutation;

    @Attribute(name = "FirstName", required = false)
    private String firstName;

    @Attribute(name = "MiddleInitial", required = false)
    private String middleInitial;

    @Attribute(name = "LastName", required = false)
    private String lastName;

    @Attribute(name = "Title", required = false)
    private String title;

    @Attribute(name = "Department", required = false)
    private String department;

    /**
     * No format check happens here; an address is sent as the caller gives it.
     */
    @Attribute(name = "EmailAddress", required = false)
    private String emailAddress;

    /**
     * To set user id.
     * @param userId is user id.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * To set admin id.
     * @param adminId is admin id.
     */
    public void setAdminId(String adminId) {
        this.adminId = adminId;
    }

    /**
     * To set salutation.
     * @param salutation is salutation.
     */
    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    /**
     * To set first name.
     * @param firstName is first name.
     */
    public void setFirstName(String firstName) {
        // An empty string differs from null: it is written as an empty attribute, whereas null
        // drops the attribute.
        this.firstName = firstName;
    }

    /**
     * To set middle initial.
     * @param middleInitial is middle initial.
     */
    public void setMiddleInitial(String middleInitial) {
        this.middleInitial = middleInitial;
    }

    /**
     * To set last name.
     * @param lastName is last name.
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * To set title.
     * @param title is title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * To set department.
     * @param department is department.
     */
    public void setDepartment(String department) {
        this.department = department;
    }

    /**
     * To set email address.
     * @param emailAddress is email address.
     */
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
