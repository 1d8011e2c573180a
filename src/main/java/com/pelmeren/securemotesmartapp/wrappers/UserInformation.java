/*
 * Holds one user of an account: identity, name parts, title, department, email, the disabled and
 * system-generated flags as text, and the user's groups. Simple XML fills these from a reply, or
 * setters fill them from local rows. The admin flag and the list of user devices are not
 * annotated, so the parser leaves them false and null until code sets them. Because the object is
 * Serializable, every field it holds, including Groups and each UserDeviceInformation, must also
 * be Serializable, or serializing it fails.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import java.io.Serializable;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * A user of an account, read from the server or from the Users table. Serializable because it is
 * passed in intents.
 */
@Root(strict = false)
public class UserInformation implements Serializable {

    /**
     * The only required attribute, so a user element lacking Id fails to parse.
     */
    @Attribute(name = "Id")
    private String id;

    @Attribute(name = "AccountId", required = false)
    private String accountId;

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

    @Attribute(name = "EmailAddress", required = false)
    private String emailAddress;

    /**
     * Kept as the reply's text, so callers compare strings rather than reading a boolean; null
     * when the reply omits it.
     */
    @Attribute(name = "Disabled", required = false)
    private String isDisabled;

    /**
     * Text like isDisabled, and null when absent from the reply.
     */
    @Attribute(name = "IsSystemGenerated", required = false)
    private String isSystemGenerated;

    /**
     * An optional child element. When the reply has no Groups element this stays null; when it has
     * one with no entries, the inner list is null instead.
     */
    @Element(name = "Groups", required = false)
    private Groups groups;

    /**
     * Set locally, not read from the server.
     */
    private boolean admin;

    /**
     * Not mapped to XML, so it is null until setListUserDevices is called.
     */
    private List<UserDeviceInformation> listUserDevices;

    /**
     * To get id.
     * @return Returns id.
     */
    public String getId() {
        return id;
    }

    /**
     * To set id.
     * @param id is id.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * To get account id.
     * @return Returns account id.
     */
    public String getAccountId() {
        // Null when the reply omits AccountId or the row did not set it.
        return accountId;
    }

    /**
     * To set account id.
     * @param accountId is account id.
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * To get salutation.
     * @return Returns salutation.
     */
    public String getSalutation() {
        return salutation;
    }

    /**
     * To set salutation.
     * @param salutation is salutation.
     */
    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    /**
     * To get first name.
     * @return Returns first name.
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * To set first name.
     * @param firstName is first name.
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * To get middle initial.
     * @return Returns middle initial.
     */
    public String getMiddleInitial() {
        // Null when absent, so a display that joins name parts must allow for it.
        return middleInitial;
    }

    /**
     * To set middle initial.
     * @param middleInitial is middle initial.
     */
    public void setMiddleInitial(String middleInitial) {
        this.middleInitial = middleInitial;
    }

    /**
     * To get last name.
     * @return Returns last name.
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * To set last name.
     * @param lastName is last name.
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * To get title.
     * @return Returns title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * To set title.
     * @param title is title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * To get department.
     * @return Returns department.
     */
    public String getDepartment() {
        return department;
    }

    /**
     * To set department.
     * @param department is department.
     */
    public void setDepartment(String department) {
        this.department = department;
    }

    /**
     * To get email address.
     * @return Returns email address.
     */
    public String getEmailAddress() {
        // Returned as stored; no format check happens on read or set.
        return emailAddress;
    }

    /**
     * To set email address.
     * @param emailAddress is email address.
     */
    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * To get is disabled.
     * @return Returns is disabled.
     */
    public String getIsDisabled() {
        return isDisabled;
    }

    /**
     * To set is disabled.
     * @param isDisabled is is disabled.
     */
    public void setIsDisabled(String isDisabled) {
        this.isDisabled = isDisabled;
    }

    /**
     * To get is system generated.
     * @return Returns is system generated.
     */
    public String getIsSystemGenerated() {
        return isSystemGenerated;
    }

    /**
     * To set is system generated.
     * @param isSystemGenerated is is system generated.
     */
    public void setIsSystemGenerated(String isSystemGenerated) {
        this.isSystemGenerated = isSystemGenerated;
    }

    /**
     * To get groups of the user.
     * @return Returns groups, or null when the user has none.
     */
    public Groups getGroups() {
        // Reaching the entries takes two null checks: this object may be null, and so may its
        // list.
        return groups;
    }

    /**
     * To get whether the user is an administrator.
     * @return Returns whether the user is an administrator.
     */
    public boolean isAdmin() {
        // Parsing never sets this, so it reads false until setAdmin is called.
        return admin;
    }

    /**
     * To set whether the user is an administrator.
     * @param admin is whether the user is an administrator.
     */
    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /**
     * To get user devices of the user.
     * @return Returns user devices of the user.
     */
    public List<UserDeviceInformation> getListUserDevices() {
        // Returns the same list object that was set, so edits through it change this user.
        return listUserDevices;
    }

    /**
     * To set user devices of the user.
     * @param listUserDevices is user devices of the user.
     */
    public void setListUserDevices(List<UserDeviceInformation> listUserDevices) {
        // Passing null clears the devices; the list must hold serializable entries for the user to
        // stay serializable.
        this.listUserDevices = listUserDevices;
    }
}
