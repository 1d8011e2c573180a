/*
 * Maps one Response element of the protocol's XML onto a Java object that the Simple XML framework
 * fills by reflection when reading and reads back when writing. Only the Result child and the
 * RequestId and Type attributes must be present. Every other child is optional, so which getters
 * return non-null depends on what the element carried. Because the root is non-strict, XML
 * children or attributes with no matching field are skipped instead of failing the parse.
 * ResponsesList holds these objects, and the plain getters and setters are the only way in, with
 * no checks.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Response wrapper
 */
@Root(strict = false)
public class Response {
    /**
     * Required element: parsing throws when a Response has no Result child, so every Response that
     * reads successfully carries one.
     */
    @Element(name = "Result")
    private Result result;

    /**
     * This child and every child below it is optional and stays null when absent, so callers must
     * null-check the getter for the part they expect.
     */
    @Element(name="AdministratorInformation" ,required=false)
    private AdministratorInformation administratorInformation;

    @Element(name="AccountInformation", required = false)
    private AccountInformation accountInformation;

    @Element(name="Invite", required = false)
    private Invite invite;

    @Element(name="OperableSRDevices", required = false)
    private OperableSRDevices operableSRDevices;

    @Element(name="Operation", required = false)
    private Operation operation;

    /**
     * The XML name OperationStatus differs from the Java type name, so renaming either side must
     * keep this annotation value.
     */
    @Element(name = "OperationStatus", required = false)
    private OperationStatusResponse operationStatusResponse;

    @Element(name="Authorization", required = false)
    private Authorization authorization;

    @Element(name="SRDeviceInformation", required = false)
    private SRDeviceInformation srDeviceInformation;
    @Element(name="SRDeviceUpdateInformation", required = false)
    private SRDeviceUpdateInformation srDeviceUpdateInformation;

    /**
     * The element is named Update in the XML but is read into UpdateResponse, not into the Update
     * class.
     */
    @Element(name = "Update", required = false)
    private UpdateResponse updateResponse;

    @Element(name = "UserDevices", required = false)
    private UserDevices userDevices;

    /**
     * Users and UserInformation are separate optional children, so one response may fill either,
     * both or neither.
     */
    @Element(name = "Users",required = false)
    private Users users;

    public Users getUsers() {
        return users;
    }

    public void setUsers(Users users) {
        this.users = users;
    }

    /**
     * Declared among the accessors but bound like the other optional children: null when no
     * UserInformation element is present.
     */
    @Element(name="UserInformation", required = false)
    private UserInformation userInformation;

    public UserInformation getUserInformation() {
        return userInformation;
    }

    public void setUserInformation(UserInformation usrInformation) {
        this.userInformation = usrInformation;
    }

    /**
     * Attributes without required=false are mandatory in Simple XML, so a Response missing
     * RequestId or Type fails to parse.
     */
    @Attribute(name = "RequestId")
    private String requestId;

    @Attribute(name = "Type")
    private String type;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }




    public AdministratorInformation getAdministratorInformation() {
        return administratorInformation;
    }

    public void setAdministratorInformation(AdministratorInformation administratorInformation) {
        this.administratorInformation = administratorInformation;
    }

    public AccountInformation getAccountInformation() {
        return accountInformation;
    }

    public void setAccountInformation(AccountInformation accountInformation) {
        this.accountInformation = accountInformation;
    }

    public Invite getInvite() {
        return invite;
    }

    public void setInvite(Invite invite) {
        this.invite = invite;
    }

    public OperableSRDevices getOperableSRDevices() {
        return operableSRDevices;
    }

    public void setOperableSRDevices(OperableSRDevices operableSRDevices) {
        this.operableSRDevices = operableSRDevices;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public OperationStatusResponse getOperationStatusResponse() {
        return operationStatusResponse;
    }

    public void setOperationStatusResponse(OperationStatusResponse operationStatusResponse) {
        this.operationStatusResponse = operationStatusResponse;
    }

    public Authorization getAuthorization() {
        return authorization;
    }

    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }

    public SRDeviceInformation getSrDeviceInformation() {
        return srDeviceInformation;
    }

    public void setSrDeviceInformation(SRDeviceInformation srDeviceInformation) {
        this.srDeviceInformation = srDeviceInformation;
    }

    public SRDeviceUpdateInformation getSrDeviceUpdateInformation() {
        return srDeviceUpdateInformation;
    }

    public void setSrDeviceUpdateInformation(SRDeviceUpdateInformation srDeviceUpdateInformation) {
        this.srDeviceUpdateInformation = srDeviceUpdateInformation;
    }

    public UpdateResponse getUpdateResponse() {
        return updateResponse;
    }

    public void setUpdateResponse(UpdateResponse updateResponse) {
        this.updateResponse = updateResponse;
    }

    public UserDevices getUserDevices() {
        return userDevices;
    }

    public void setUserDevices(UserDevices userDevices) {
        this.userDevices = userDevices;
    }
}
