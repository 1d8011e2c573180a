/*
 * Describes one user device: its id, name, type, description, model, manufacturer, account and
 * user. Simple XML fills these from attributes when a reply is parsed, and setters fill them when
 * rows are loaded locally. The admin and addFooter flags sit beside the mapped fields but carry no
 * annotation, so the parser never sets them and they keep their false default unless code sets
 * them. The class is Serializable with no declared serialVersionUID, so adding or removing fields
 * changes its computed stream identity.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * A user device (phone or key fob) of an account, read from the server or from the UserListInfo
 * table. Serializable because it is passed in intents within UserInformation.
 */
@Root(strict = false)
public class UserDeviceInformation implements Serializable {

    /**
     * Id is the only required attribute, so a device element without it fails to parse; the other
     * attributes read as null when absent.
     */
    @Attribute(name = "Id")
    private String id;

    @Attribute(name = "Name", required = false)
    private String name;

    /**
     * Kept as the raw text from the reply or row; nothing here maps it to a fixed set of kinds.
     */
    @Attribute(name = "Type", required = false)
    private String type;

    @Attribute(name = "Description", required = false)
    private String description;

    @Attribute(name = "ModelNumber", required = false)
    private String modelNumber;

    @Attribute(name = "Manufacturer", required = false)
    private String manufacturer;

    @Attribute(name = "AccountId", required = false)
    private String accountId;

    /**
     * Together with accountId, this ties the device to its owner; both are null when the reply
     * omits them.
     */
    @Attribute(name = "UserId", required = false)
    private String userId;

    /**
     * Set locally, not read from the server.
     */
    private boolean admin;

    /**
     * Marks a list row that stands for a selection footer rather than a device.
     */
    private boolean addFooter;

    /**
     * To get id.
     * @return Returns id.
     */
    public String getId() {
        // Can be null only for an object built by hand before setId is called, since a parsed one
        // must carry Id.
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
     * To get name.
     * @return Returns name.
     */
    public String getName() {
        return name;
    }

    /**
     * To set name.
     * @param name is name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * To get type.
     * @return Returns type.
     */
    public String getType() {
        return type;
    }

    /**
     * To set type.
     * @param type is type.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * To get description.
     * @return Returns description.
     */
    public String getDescription() {
        return description;
    }

    /**
     * To set description.
     * @param description is description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * To get model number.
     * @return Returns model number.
     */
    public String getModelNumber() {
        return modelNumber;
    }

    /**
     * To set model number.
     * @param modelNumber is model number.
     */
    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    /**
     * To get manufacturer.
     * @return Returns manufacturer.
     */
    public String getManufacturer() {
        return manufacturer;
    }

    /**
     * To set manufacturer.
     * @param manufacturer is manufacturer.
     */
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * To get account id.
     * @return Returns account id.
     */
    public String getAccountId() {
        // Returns null when the reply had no AccountId or the setter was not called.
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
     * To get user id.
     * @return Returns user id.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * To set user id.
     * @param userId is user id.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * To get whether the user device is an administrator's.
     * @return Returns whether the user device is an administrator's.
     */
    public boolean isAdmin() {
        // False unless setAdmin was called, since parsing never touches this field.
        return admin;
    }

    /**
     * To set whether the user device is an administrator's.
     * @param admin is whether the user device is an administrator's.
     */
    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    /**
     * To know whether this row is a selection footer.
     * @return Returns true for a selection footer.
     */
    public boolean isAddFooter() {
        return addFooter;
    }
}
