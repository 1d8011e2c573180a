package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * It contains the parameters required by various Request.
 */

@Root(strict = false)
public class Request {

    /**
     * Id and Type are required; every params element is optional and read at most once.
     * strict=false skips elements with no field here, such as AuthorizedUserDevicesParams and
     * AccountLookupParams written by WebServiceRequest.
     */
    @Attribute(name = "Id")
    private String id;

    @Attribute(name = "Type")
    private String type;

    /**
     * Element names must match those written by WebServiceRequest exactly. After a rename on one
     * side, the non-strict read silently skips that element and the field stays null.
     */
    @Element(name = "RequestAuthorizationParams", required = false)
    private RequestAuthorization requestAuthorization;

    @Element(name = "AddUserParams", required = false)
    private AddUser addUser;

    @Element(name="RemoveUserParams", required = false)
    private RemoveUser removeUser;

    @Element(name="UpdateUserParams", required = false)
    private UpdateUser updateUser;

    @Element(name = "UserListParams", required = false)
    private UserList userList;

    @Element(name = "CreateAdministratorParams", required = false)
    private CreateAdministrator createAdministrator;

    /**
     * AdministratorLookupParams is written in two shapes, one with EmailAddress and Password and
     * one with AdminId only, so AdministratorLookup has to read either attribute set.
     */
    @Element(name = "AdministratorLookupParams", required = false)
    private AdministratorLookup administratorLookup;

    @Element(name = "CreateAccountParams", required = false)
    private CreateAccount createAccount;

    /**
     * AddUserDeviceParams also comes in two shapes, an invite-code form and an account and admin
     * form, both read into AddUserDevice.
     */
    @Element(name = "AddUserDeviceParams", required = false)
    private AddUserDevice addUserDevice;

    /**
     * Its UserDeviceId is the device being removed, not the requesting device named in the
     * envelope header.
     */
    @Element(name = "RemoveUserDeviceParams", required = false)
    private RemoveUserDevice removeUserDevice;

    @Element(name = "UserDeviceListParams", required = false)
    private UserDeviceList userDeviceList;

    @Element(name = "InviteUserDeviceParams", required = false)
    private InviteUserDevice inviteUserDevice;

    @Element(name = "RegisterSRDeviceParams", required = false)
    private RegisterSRDevice registerSRDevice;

    @Element(name = "DeregisterSRDeviceParams", required = false)
    private DeregisterSRDevice deregisterSRDevice;

    @Element(name = "SRDeviceInfoParams", required = false)
    private SRDeviceInfo srDeviceInfo;

    @Element(name = "OperateSRDeviceParams", required = false)
    private OperateSRDevice operateSRDevice;

    /**
     * RecordOperationStatusParams is written with AuditLogId in one shape, and with SerialNumber,
     * UserDeviceId and Source in the other. RecordOperationStatus has to read both.
     */
    @Element(name = "RecordOperationStatusParams", required = false)
    private RecordOperationStatus recordOperationStatus;

    /**
     * Read into OperationStatus, whose InstructionId is required, so this element without it fails
     * the whole Request.
     */
    @Element(name = "OperationStatusParams", required = false)
    private OperationStatus operationStatus;

    /**
     * The element name is UpdateParams, written with a LatestSRDeviceUpdateId attribute.
     */
    @Element(name = "UpdateParams", required = false)
    private Update update;

    /**
     * SRDeviceUpdateParams is read into SRDeviceUpdateInfo, not into SRDeviceUpdate.
     */
    @Element(name = "SRDeviceUpdateParams", required = false)
    private SRDeviceUpdateInfo srDeviceUpdate;

    @Element(name = "UpdateAppDetailsParams", required = false)
    private UpdateAppDetails updateAppDetails;

    @Element(name = "EnableUserParams", required = false)
    private EnableUserParams enableUserParams;

    @Element(name = "DisableUserParams", required = false)
    private DisableUserParams disableUserParams;

    /**
     * To get id of the request.
     * @return Returns id of the request.
     */
    public String getId() {
        // Non-null after a successful read, because Id is a required attribute.
        return id;
    }

    /**
     * To set id of request.
     * @param id is id of the request.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * To get type of request.
     * @return Returns type of the request.
     */
    public String getType() {
        return type;
    }

    /**
     * To set type of the request.
     * @param type can be any type of request.
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * To get request authorization.
     * @return Returns request object.
     */
    public RequestAuthorization getRequestAuthorization() {
        // Like every params getter here, this returns null when its element is absent from the
        // request.
        return requestAuthorization;
    }

    /**
     * To set request authorization.
     * @param requestAuthorization is request Object.
     */
    public void setRequestAuthorization(RequestAuthorization requestAuthorization) {
        this.requestAuthorization = requestAuthorization;
    }

    /**
     * To get an object of AddUser class.
     * @return Returns object of AddUser class.
     */
    public AddUser getAddUser() {
        return addUser;
    }

    /**
     * To set object of AddUser class.
     * @param addUser is an object of AddUser class.
     */
    public void setAddUser(AddUser addUser) {
        this.addUser = addUser;
    }

    /**
     * To get userList object of UserList class.
     * @return Returns list of users.
     */
    public UserList getUserList() {
        return userList;
    }

    /**
     * To set Userlist object to access the list of users.
     * @param userList is list of users.
     */
    public void setUserList(UserList userList) {
        this.userList = userList;
    }

    /**
     * To get administrator object of CreateAdministrator class.
     * @return Returns administrator object.
     */
    public CreateAdministrator getCreateAdministrator() {
        return createAdministrator;
    }

    /**
     * To set administrator object.
     * @param createAdministrator is an object of CreateAdministrator class.
     */
    public void setCreateAdministrator(CreateAdministrator createAdministrator) {
        this.createAdministrator = createAdministrator;
    }

    /**
     * To get administratorLookup object of AdministratorLookup class.
     * @return Returns object of administratorLookup class.
     */
    public AdministratorLookup getAdministratorLookup() {
        return administratorLookup;
    }

    /**
     * To set administrator Lookup for the account.
     * @param administratorLookup is an object of AdministratorLookup class.
     */
    public void setAdministratorLookup(AdministratorLookup administratorLookup) {
        this.administratorLookup = administratorLookup;
    }

    /**
     * To get createAccount object of CreateAccount class.
     * @return Returns object of createAccount class.
     */
    public CreateAccount getCreateAccount() {
        return createAccount;
    }

    /**
     * To set create account for the new user.
     * @param createAccount is an object of class CreateAccount.
     */
    public void setCreateAccount(CreateAccount createAccount) {
        this.createAccount = createAccount;
    }

    /**
     * To get adduserdevice object of AddUserDevice class.
     * @return Returns object of AddUserDevice class.
     */
    public AddUserDevice getAddUserDevice() {
        return addUserDevice;
    }

    /**
     * To set adduserdevice object.
     * @param addUserDevice is adding device to the account.
     */
    public void setAddUserDevice(AddUserDevice addUserDevice) {
        this.addUserDevice = addUserDevice;
    }

    /**
     * To get userDeviceList object from UserDeviceList class.
     * @return Returns object of userDeviceList class.
     */
    public UserDeviceList getUserDeviceList() {
        return userDeviceList;
    }

    /**
     * To set userDeviceList for an account.
     * @param userDeviceList is a list of user devices which are attached to an account.
     */
    public void setUserDeviceList(UserDeviceList userDeviceList) {
        this.userDeviceList = userDeviceList;
    }

    /**
     * To get inviteUserDevice object from class InviteUserDevice.
     * @return Returns object of inviteUserDevice class.
     */
    public InviteUserDevice getInviteUserDevice() {
        return inviteUserDevice;
    }

    /**
     * To set inviteuserdevice object to invite other users to account.
     * @param inviteUserDevice is an object of InviteUserDevice class.
     */
    public void setInviteUserDevice(InviteUserDevice inviteUserDevice) {
        this.inviteUserDevice = inviteUserDevice;
    }

    /**
     * To get registerSR device object from RegisterSRDevice class.
     * @return Returns object of registerSRDevice class.
     */
    public RegisterSRDevice getRegisterSRDevice() {
        return registerSRDevice;
    }

    /**
     * To set registerSRDevice object for account.
     * @param registerSRDevice is an object of this class.
     */
    public void setRegisterSRDevice(RegisterSRDevice registerSRDevice) {
        this.registerSRDevice = registerSRDevice;
    }

    /**
     * To get objectof operate SR device.
     * @return returns object to operate secure remote device.
     */
    public OperateSRDevice getOperateSRDevice() {
        return operateSRDevice;
    }

    /**
     * To set OperateSRDevice object.
     * @param operateSRDevice is an object of this class.
     */
    public void setOperateSRDevice(OperateSRDevice operateSRDevice) {
        this.operateSRDevice = operateSRDevice;
    }

    /**
     * To get object of class RecordOperationStatus.
     * @return Returns object to record status of an operation.
     */
    public RecordOperationStatus getRecordOperationStatus() {
        return recordOperationStatus;
    }

    /**
     * To set object of RecordOperationStatus class to record status of an operation.
     * @param recordOperationStatus is an object of class RecordOperationStatus.
     */
    public void setRecordOperationStatus(RecordOperationStatus recordOperationStatus) {
        this.recordOperationStatus = recordOperationStatus;
    }

    /**
     * To get object of Update class.
     * @return Returns object of Update class.
     */
    public Update getUpdate() {
        return update;
    }

    /**
     * To set object of Update class.
     * @param update is an object of Update class.
     */
    public void setUpdate(Update update) {
        this.update = update;
    }

    /**
     * To get object of RemoveUser class.
     * @return Returns object of removeuser object to remove a user from account.
     */
    public RemoveUser getRemoveUser() {
        return removeUser;
    }

    /**
     * To set object of remove user class.
     *
     * @param removeUser is an object of class removeUser.
     */
    public void setRemoveUser(RemoveUser removeUser) {
        this.removeUser = removeUser;
    }

    /**
     * To get object of RemoveUserDevice.
     * @return Returns object of removeUserDevice class.
     */
    public RemoveUserDevice getRemoveUserDevice() {
        return removeUserDevice;
    }

    /**
     * To set object for removeuserdevice class.
     * @param removeUserDevice is an object of this class.
     */
    public void setRemoveUserDevice(RemoveUserDevice removeUserDevice) {
        this.removeUserDevice = removeUserDevice;
    }

    /**
     * To get object of class deregister SRDevice.
     * @return Returns an object to deregister secure remote device.
     */
    public DeregisterSRDevice getDeregisterSRDevice() {
        return deregisterSRDevice;
    }

    /**
     * To set deregister SRdevice.
     *
     * @param deregisterSRDevice removes/deregisters a secure remote device from the account.
     */
    public void setDeregisterSRDevice(DeregisterSRDevice deregisterSRDevice) {
        this.deregisterSRDevice = deregisterSRDevice;
    }

    /**
     * To get object of class UpdateUser.
     * @return Returns object of class UpdateUser.
     */
    public UpdateUser getUpdateUser() {
        return updateUser;
    }

    /**
     * To set object of update user class.
     * @param updateUser is an object to update user.
     */
    public void setUpdateUser(UpdateUser updateUser) {
        this.updateUser = updateUser;
    }

    /**
     * To get object of SRDeviceInfo.
     * @return Returns object of SRdeviceInfo class.
     */
    public SRDeviceInfo getSrDeviceInfo() {
        return srDeviceInfo;
    }

    /**
     * To set object of class SRDeviceInfo, getting information about a secure remote device.
     * @param srDeviceInfo is an object of class SRDeviceInfo.
     */
    public void setSrDeviceInfo(SRDeviceInfo srDeviceInfo) {
        this.srDeviceInfo = srDeviceInfo;
    }

    /**
     * To get object of SRDeviceUpdateInfo class.
     * @return Returns object of update info class of secure remote device.
     */
    public SRDeviceUpdateInfo getSrDeviceUpdate() {
        return srDeviceUpdate;
    }

    /**
     * To set object of SRDeviceUpdateInfo class.
     * @param srDeviceUpdate is object of SRDeviceUpdateInfo class.
     */
    public void setSrDeviceUpdate(SRDeviceUpdateInfo srDeviceUpdate) {
        this.srDeviceUpdate = srDeviceUpdate;
    }

    /**
     * To get object of OperationStatus class.
     * @return Return an object of operation status class.
     */
    public OperationStatus getOperationStatus() {
        return operationStatus;
    }

    /**
     * To set object of Operation status class.
     * @param operationStatus is an object of class OperationStatus.
     */
    public void setOperationStatus(OperationStatus operationStatus) {
        this.operationStatus = operationStatus;
    }

    /**
     * To get object of UpdateAppDetails class.
     * @return Returns object of class UpdateAppDetails.
     */
    public UpdateAppDetails getUpdateAppDetails() {
        return updateAppDetails;
    }

    /**
     * To set object of class UpdateAppDetails.
     *
     * @param updateAppDetails is an object of class UpdateAppDetails.
     */
    public void setUpdateAppDetails(UpdateAppDetails updateAppDetails) {
        this.updateAppDetails = updateAppDetails;
    }

    /**
     * To get enable User Params.
     * @return object of enable user params.
     */
    public EnableUserParams getEnableUserParams() {
        return enableUserParams;
    }

    /**
     * to set enable user params.
     * @param enableUserParams object of EnableUserParams class
     */
    public void setEnableUserParams(EnableUserParams enableUserParams) {
        this.enableUserParams = enableUserParams;
    }

    /**
     * to get disable user params class.
     * @return object of disable user params class.
     */
    public DisableUserParams getDisableUserParams() {
        return disableUserParams;
    }

    /**
     * to set disable user params class.
     * @param disableUserParams object of disable user params class.
     */
    public void setDisableUserParams(DisableUserParams disableUserParams) {
        this.disableUserParams = disableUserParams;
    }

}
