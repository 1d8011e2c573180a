package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * It contains the parameters returned in an administrator information web service call.
 */
@Root(strict = false)
public class AdministratorInformation {

    /**
     * strict=false lets unknown attributes and elements pass without failing the read. AdminId and
     * EmailAddress are required, so a response missing either fails to deserialize.
     */
    @Attribute(name = "AdminId")
    private String adminId;

    @Attribute(name = "EmailAddress")
    private String emailAddress;

    /**
     * Optional, so getAccounts returns null when the response has no Accounts element.
     */
    @Element(name = "Accounts", required = false)
    private Accounts accounts;

    /**
     * To get administrator id.
     * @return Administrator id.
     */
    public String getAdminId() {
        return adminId;
    }

    /**
     * To set administrator id.
     * @param adminId Administrator id.
     */
    public void setAdminId(final String adminId) {
        this.adminId = adminId;
    }

    /**
     * To get email address of administrator.
     * @return Email Address of administrator.
     */
    public String getEmailAddress() {
        return emailAddress;
    }

    /**
     * To set email address of Administrator.
     * @param emailAddress Email address of administrator.
     */
    public void setEmailAddress(final String emailAddress) {
        this.emailAddress = emailAddress;
    }

    /**
     * To get Accounts details.
     * @return Returns the object of Accounts class.
     */
    public Accounts getAccounts() {
        return accounts;
    }

    /**
     * To set Accounts details.
     * @param accounts is an object of Accounts class.
     */
    public void setAccounts(final Accounts accounts) {
        this.accounts = accounts;
    }
}
