/*
 * Stand-in for the company web service ("SR server", https://service.example/Interface/ProcessMessages/)
 * and the vendor file server (https://files.example/version/). A small working replacement on
 * 127.0.0.1: any POST takes a SecuRemote XML envelope with one or more Request elements and answers
 * each one from the in-memory administrators, accounts, users, user devices (phones, key fobs),
 * invites, SR devices, groups, operations and audit records. The bridge relay behind
 * OperateSRDevice is a plain stand-in: an operation completes at its first OperationStatus poll.
 * GET /files/<name> serves <name> from the folder given to start().
 */
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public final class WebServiceStandIn {

    // Attribute names, as the app's response wrappers map them.
    private static final String[] USER = {"Id", "AccountId", "Salutation", "FirstName", "MiddleInitial", "LastName",
            "Title", "Department", "EmailAddress", "Disabled", "IsSystemGenerated"};
    private static final String[] USER_DEVICE = {"Id", "Name", "Type", "Description", "ModelNumber", "Manufacturer",
            "AccountId", "UserId"};
    private static final String[] OPERABLE = {"SerialNumber", "Name", "AccountId", "AllowDirect", "Disabled", "Connected",
            "CurrentlyOperableByUserDevice", "Status", "ANTNetworkId", "SignalStrength", "BatteryLevel"};
    private static final String[] DEVICE_INFO = {"SerialNumber", "Connected", "SignalStrength", "BatteryLevel",
            "ANTSerialNumber", "Status", "ANTNetworkId", "Name", "DeviceType", "SecurityLevel", "CryptoKey1",
            "CryptoKey2", "CryptoKey3", "LocalAuthEnabled", "AssignedBridge", "Disabled", "Location", "AllowDirect"};
    // DeviceType of each family by serial prefix, as the app numbers them (Messages.getDeviceType); others 0.
    private static final String[][] DEVICE_TYPES = {{"RAS", "10"}, {"DOOR-", "18"}, {"DEVKIT-", "20"},
            {"SRB-44", "21"}, {"SRB-33", "22"}, {"PAD", "23"}, {"PDQ-00", "33"}, {"SRD-11", "34"}};
    private static final String[] USER_FIELDS = {"Salutation", "FirstName", "MiddleInitial", "LastName", "Title",
            "Department", "EmailAddress"};

    private final Map<String, Map<String, String>> admins = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> accounts = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    private final List<Map<String, String>> userDevices = new ArrayList<>();
    private final Set<String> knownUserDevices = new HashSet<>();
    private final Map<String, Map<String, String>> invites = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> groups = new LinkedHashMap<>();
    private final Map<String, Map<String, String>> operations = new LinkedHashMap<>();
    private final List<Map<String, String>> audits = new ArrayList<>();
    private final Map<String, Map<String, String>> appDetails = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final File files;
    private long sequence;

    private WebServiceStandIn(File files) throws IOException {
        this.files = files;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 on a free port; files may be null when no files are served. */
    public static WebServiceStandIn start(File files) throws IOException {
        return new WebServiceStandIn(files);
    }

    /** The POST URL, for System property "hickory.service.url". */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/Interface/ProcessMessages/";
    }

    /** The base of the served files, for System property "hickory.files.url". */
    public String filesUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/files/";
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Adds an administrator with a plain password (stored Base64-encoded, as the app sends it); returns the AdminId.
     * An e-mail address has one administrator, as CreateAdministrator keeps it: a known one is returned.
     */
    public synchronized String addAdministrator(String email, String password) {
        Map<String, String> known = adminByEmail(email);
        return (known != null ? known : createAdmin(email,
                Base64.getEncoder().encodeToString(password.getBytes(StandardCharsets.UTF_8)))).get("AdminId");
    }

    /** Adds an account of the administrator; returns the AccountId. */
    public synchronized String addAccount(String adminId, String name) {
        return createAccount(adminId, name).get("AccountId");
    }

    /** Adds a manufactured SR device, not yet registered to an account; its record may be changed by a test. */
    public synchronized Map<String, String> addDevice(String serialNumber, String securityToken) {
        Map<String, String> d = rec("SerialNumber", serialNumber, "SecurityToken", securityToken, "Name", serialNumber,
                "DeviceType", deviceType(serialNumber),
                "SecurityLevel", "1", "CryptoKey1", key(), "CryptoKey2", key(), "CryptoKey3", key(),
                "LocalAuthEnabled", "True", "AssignedBridge", "False", "Disabled", "False", "AllowDirect", "True",
                "Connected", "False", "ANTNetworkId", "", "SignalStrength", "0", "BatteryLevel", "100", "State", "2",
                "UpdateId", next());
        devices.put(serialNumber, d);
        return d;
    }

    /** Marks the device as factory reset: the next RegisterSRDevice must carry this FactoryResetToken. */
    public synchronized void markFactoryReset(String serialNumber, String factoryResetToken) {
        devices.get(serialNumber).put("FactoryResetToken", factoryResetToken);
    }

    /** Puts a device (by serial) or a user (by UserId) into a group. */
    public synchronized void addGroup(String serialOrUserId, String groupNumber, String groupName) {
        groups.computeIfAbsent(serialOrUserId, k -> new LinkedHashMap<>()).put(groupNumber, groupName);
    }

    /**
     * Answers one request as if another phone (userDeviceId) sent it, e.g. the administrator's own phone that
     * invites a user; params are attribute name, value pairs. Returns the answer's XML; a refusal throws.
     */
    public synchronized String request(String type, String userDeviceId, String... params) {
        Map<String, String> p = new LinkedHashMap<>();
        for (int i = 0; i + 1 < params.length; i += 2) {
            p.put(params[i], params[i + 1]);
        }
        try {
            return answer(type, p, norm(userDeviceId));
        } catch (Failure f) {
            throw new IllegalStateException(f.code, f);
        }
    }

    public Map<String, Map<String, String>> administrators() { return admins; }
    public Map<String, Map<String, String>> accounts() { return accounts; }
    public Map<String, Map<String, String>> users() { return users; }
    public List<Map<String, String>> userDevices() { return userDevices; }
    public Map<String, Map<String, String>> invites() { return invites; }
    public Map<String, Map<String, String>> devices() { return devices; }
    public Map<String, Map<String, String>> operations() { return operations; }
    public List<Map<String, String>> audits() { return audits; }
    public Map<String, Map<String, String>> appDetails() { return appDetails; }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod())) {
                byte[] body;
                try (InputStream in = ex.getRequestBody()) {
                    ByteArrayOutputStream request = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        request.write(buffer, 0, n);
                    }
                    body = process(request.toByteArray()).getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    send(ex, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                send(ex, 200, "text/xml; charset=utf-8", body);
            } else if (files != null && path.startsWith("/files/")) {
                Path base = files.toPath().toAbsolutePath().normalize();
                Path file = base.resolve(path.substring("/files/".length())).normalize();
                if (file.startsWith(base) && Files.isRegularFile(file)) {
                    send(ex, 200, file.toString().endsWith(".json") ? "application/json" : "application/octet-stream",
                            Files.readAllBytes(file));
                } else {
                    send(ex, 404, "text/plain", new byte[0]);
                }
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Answers every Request of the envelope, in order, in one Responses element. */
    private synchronized String process(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setExpandEntityReferences(false);
        Element root = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        Element header = child(root, "UserDevice");
        String userDevice = header == null ? "" : norm(header.getAttribute("Id"));
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><SecuRemote ProtocolVer=\"")
                .append(esc(root.getAttribute("ProtocolVer"))).append("\"><Responses>");
        NodeList requests = root.getElementsByTagName("Request");
        for (int i = 0; i < requests.getLength(); i++) {
            Element request = (Element) requests.item(i);
            String type = request.getAttribute("Type");
            Map<String, String> params = new LinkedHashMap<>();
            Element paramsElement = child(request, type + "Params");
            if (paramsElement != null) {
                NamedNodeMap attributes = paramsElement.getAttributes();
                for (int a = 0; a < attributes.getLength(); a++) {
                    params.put(attributes.item(a).getNodeName(), attributes.item(a).getNodeValue().trim());
                }
            }
            String result;
            String children = "";
            try {
                children = answer(type, params, userDevice);
                result = "<Result Success=\"True\"/>";
            } catch (Failure f) {
                result = "<Result Success=\"False\" Error=\"" + f.code + "\" ErrorMessage=\"" + esc(f.getMessage()) + "\"/>";
            } catch (RuntimeException e) {
                result = "<Result Success=\"False\" Error=\"InvalidRequest\" ErrorMessage=\"" + esc(String.valueOf(e)) + "\"/>";
            }
            out.append("<Response RequestId=\"").append(esc(request.getAttribute("Id"))).append("\" Type=\"")
                    .append(esc(type)).append("\">").append(result).append(children).append("</Response>");
        }
        return out.append("</Responses></SecuRemote>").toString();
    }

    private String answer(String type, Map<String, String> p, String userDevice) throws Failure {
        switch (type) {
            case "AdministratorLookup": {
                Map<String, String> admin = adminByEmail(p.get("EmailAddress"));
                if (admin == null) {
                    throw new Failure("AdministratorNotFound", "No administrator was found with this e-mail address.");
                }
                if (!admin.get("Password").equals(p.get("Password"))) {
                    throw new Failure("AdministratorInsufficientSecurity", "The password is not correct.");
                }
                return adminXml(admin);
            }
            case "CreateAdministrator":
                if (adminByEmail(p.get("EmailAddress")) != null) {
                    throw new Failure("AdministratorAlreadyExists", "An administrator with this e-mail address already exists.");
                }
                return adminXml(createAdmin(p.get("EmailAddress"), p.get("Password")));
            case "CreateAccount":
                find(admins, p.get("AdminId"), "AdministratorNotFound");
                return xml("AccountInformation", createAccount(p.get("AdminId"), p.get("Name")), "", "AccountId", "Name");
            case "AddUser": {
                checkAdmin(p.get("AdminId"), p.get("AccountId"));
                for (Map<String, String> u : users.values()) {
                    boolean sameEmail = !empty(p.get("EmailAddress")) && p.get("EmailAddress").equalsIgnoreCase(u.get("EmailAddress"));
                    boolean sameName = empty(p.get("EmailAddress")) && empty(u.get("EmailAddress"))
                            && eq(p.get("FirstName"), u.get("FirstName")) && eq(p.get("LastName"), u.get("LastName"));
                    if (u.get("AccountId").equals(p.get("AccountId")) && (sameEmail || sameName)) {
                        throw new Failure("UserAlreadyExists", "This user already exists in the account.");
                    }
                }
                Map<String, String> user = rec("Id", UUID.randomUUID().toString(), "AccountId", p.get("AccountId"),
                        "Disabled", "False", "IsSystemGenerated", "False");
                copyUserFields(p, user);
                users.put(user.get("Id"), user);
                return userXml(user);
            }
            case "UpdateUser": {
                Map<String, String> user = user(p.get("UserId"));
                checkAdmin(p.get("AdminId"), user.get("AccountId"));
                copyUserFields(p, user);
                return userXml(user);
            }
            case "RemoveUser":
            case "EnableUser":
            case "DisableUser": {
                Map<String, String> user = user(p.get("UserId"));
                checkAdmin(p.get("AdminId"), user.get("AccountId"));
                if (type.equals("RemoveUser")) {
                    users.remove(user.get("Id"));
                    userDevices.removeIf(d -> user.get("Id").equals(d.get("UserId")));
                    invites.values().removeIf(i -> user.get("Id").equals(i.get("UserId")));
                } else {
                    user.put("Disabled", type.equals("DisableUser") ? "True" : "False");
                }
                touch(user.get("AccountId"));
                return "";
            }
            case "InviteUserDevice": {
                Map<String, String> user = user(p.get("UserId"));
                checkAdmin(p.get("AdminId"), user.get("AccountId"));
                String code;
                do {
                    StringBuilder b = new StringBuilder();
                    while (b.length() < 8) {
                        b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
                    }
                    code = b.toString();
                } while (invites.containsKey(code));
                Map<String, String> invite = rec("Code", code, "UserId", user.get("Id"),
                        "AccountId", user.get("AccountId"), "Name", p.get("Name"));
                invites.put(code, invite);
                return xml("Invite", invite, "", "Code");
            }
            case "AddUserDevice": {
                Map<String, String> owner;
                if (p.containsKey("InviteCode")) {
                    owner = invites.get(p.get("InviteCode").toUpperCase());
                    if (owner == null) {
                        throw new Failure("InviteCodeNotFound", "The invitation code is not valid.");
                    }
                } else {
                    owner = user(p.get("UserId"));
                    checkAdmin(p.get("AdminId"), owner.get("AccountId"));
                }
                String accountId = owner.get("AccountId");
                if (userDeviceIn(p.get("UserDeviceId"), accountId) != null) {
                    throw new Failure("UserDeviceAlreadyAssociated", "This device is already associated with the account.");
                }
                Map<String, String> device = rec("Id", p.get("UserDeviceId"),
                        "Name", p.containsKey("Name") ? p.get("Name") : owner.get("Name"), "Type", p.get("Type"),
                        "Description", p.get("Description"), "ModelNumber", p.get("ModelNumber"),
                        "Manufacturer", p.get("Manufacturer"), "AccountId", accountId,
                        "UserId", owner.containsKey("Code") ? owner.get("UserId") : owner.get("Id"));
                userDevices.add(device);
                knownUserDevices.add(norm(p.get("UserDeviceId")));
                if (owner.containsKey("Code")) {
                    invites.remove(owner.get("Code"));
                }
                touch(accountId);
                return "";
            }
            case "RemoveUserDevice": {
                checkAdmin(p.get("AdminId"), p.get("AccountId"));
                Map<String, String> device = userDeviceIn(p.get("UserDeviceId"), p.get("AccountId"));
                if (device == null) {
                    throw new Failure("UserDeviceNotFound", "The user device was not found in the account.");
                }
                userDevices.remove(device);
                touch(p.get("AccountId"));
                return "";
            }
            case "UserList": {
                find(accounts, p.get("AccountId"), "AccountNotFound");
                StringBuilder list = new StringBuilder();
                for (Map<String, String> u : users.values()) {
                    if (u.get("AccountId").equals(p.get("AccountId"))) {
                        list.append(userXml(u));
                    }
                }
                return "<Users>" + list + "</Users>";
            }
            case "UserDeviceList": {
                find(accounts, p.get("AccountId"), "AccountNotFound");
                StringBuilder list = new StringBuilder();
                for (Map<String, String> d : userDevices) {
                    if (d.get("AccountId").equals(p.get("AccountId"))) {
                        list.append(xml("UserDeviceInformation", d, "", USER_DEVICE));
                    }
                }
                return "<UserDevices>" + list + "</UserDevices>";
            }
            case "RegisterSRDevice": {
                checkAdmin(p.get("AdminId"), p.get("AccountId"));
                Map<String, String> d = find(devices, p.get("SerialNumber"), "SecuRemoteDeviceNotFound");
                if (!d.get("SecurityToken").equalsIgnoreCase(String.valueOf(p.get("SecurityToken")))) {
                    throw new Failure("InvalidSecurityToken", "The security token does not match the device.");
                }
                String reset = d.get("FactoryResetToken");
                String given = p.get("FactoryResetToken");
                if (reset == null && p.get("AccountId").equals(d.get("AccountId"))) {
                    throw new Failure("SecuRemoteDeviceAlreadyRegisteredToAccount", "The device is already registered to this account.");
                }
                if (reset != null || d.get("AccountId") != null) {
                    if (empty(given)) {
                        throw new Failure("FactoryResetTokenMissing", "The device belongs to another account; factory reset it first.");
                    }
                    if (!given.equalsIgnoreCase(reset)) {
                        throw new Failure("FactoryResetTokenMismatch", "The factory reset token does not match.");
                    }
                }
                d.remove("FactoryResetToken");
                d.put("AccountId", p.get("AccountId"));
                if (!empty(p.get("Name"))) {
                    d.put("Name", p.get("Name"));
                }
                d.put("Location", p.getOrDefault("Location", ""));
                d.put("UpdateId", next());
                return deviceInfoXml(d);
            }
            case "DeregisterSRDevice": {
                checkAdmin(p.get("AdminId"), p.get("AccountId"));
                Map<String, String> d = registered(p.get("SerialNumber"));
                if (!d.get("AccountId").equals(p.get("AccountId"))) {
                    throw new Failure("SecuRemoteDeviceNotRegistered", "The device is not registered to this account.");
                }
                d.remove("AccountId");
                return "";
            }
            case "OperableSRDevices":
                return operableXml(userDevice);
            case "SRDeviceInfo":
                return deviceInfoXml(registered(p.get("SerialNumber")));
            case "SRDeviceUpdate": {
                Map<String, String> d = registered(p.get("SerialNumber"));
                StringBuilder authorized = new StringBuilder();
                for (Map<String, String> ud : userDevices) {
                    if (ud.get("AccountId").equals(d.get("AccountId")) && !"True".equals(users.get(ud.get("UserId")).get("Disabled"))) {
                        authorized.append(xml("AuthorizedUserDevice", ud, "", "Id"));
                    }
                }
                return xml("SRDeviceUpdateInformation", rec("Id", d.get("UpdateId"), "LocalAuthEnabled", d.get("LocalAuthEnabled"),
                        "AssignedBridge", d.get("AssignedBridge"), "Disabled", d.get("Disabled")),
                        "<AuthorizedUserDevices>" + authorized + "</AuthorizedUserDevices>",
                        "Id", "LocalAuthEnabled", "AssignedBridge", "Disabled");
            }
            case "Update": {
                Map<String, Boolean> operable = operable(userDevice);
                long latest = empty(p.get("LatestSRDeviceUpdateId")) ? 0 : Long.parseLong(p.get("LatestSRDeviceUpdateId"));
                StringBuilder updates = new StringBuilder();
                for (Map<String, String> d : devices.values()) {
                    if (operable.containsKey(d.get("SerialNumber")) && Long.parseLong(d.get("UpdateId")) > latest) {
                        updates.append(xml("SRDeviceUpdate", d, "", "UpdateId", "SerialNumber"));
                    }
                }
                return xml("Update", rec("CurrentTimeEpoch", String.valueOf(System.currentTimeMillis() / 1000),
                        "OperableSRDevicesHash", Integer.toHexString(operableXml(userDevice).hashCode())),
                        updates.length() == 0 ? "" : "<AvailableSRDeviceUpdates>" + updates + "</AvailableSRDeviceUpdates>",
                        "CurrentTimeEpoch", "OperableSRDevicesHash");
            }
            case "OperateSRDevice": {
                Map<String, String> d = operableDevice(userDevice, p.get("SerialNumber"));
                Map<String, String> op = rec("InstructionId", next(), "SerialNumber", d.get("SerialNumber"),
                        "OperationType", p.get("OperationType"), "UserDeviceId", userDevice, "Status", "0");
                operations.put(op.get("InstructionId"), op);
                return xml("Operation", op, "", "InstructionId");
            }
            case "OperationStatus": {
                Map<String, String> op = find(operations, p.get("InstructionId"), "InstructionNotFound");
                if ("0".equals(op.get("Status"))) {
                    // The relayed device carries the operation out: state codes 1-4, 10, 11 and
                    // 101-201 (dimmer intensity) become its state; Status (99) reports the state,
                    // 61 the temperature (offset by 101); every other operation reports error 0.
                    Map<String, String> d = devices.get(op.get("SerialNumber"));
                    int t = Integer.parseInt(op.get("OperationType"));
                    if ((t >= 1 && t <= 4) || t == 10 || t == 11 || (t > 100 && t < 202)) {
                        d.put("State", String.valueOf(t));
                    }
                    op.put("Error", t == 61 ? d.getOrDefault("Temperature", "121") : t == 99 ? d.get("State") : "0");
                    op.put("Status", "1");
                }
                return xml("OperationStatus", op, "", "Status", "Error");
            }
            case "RequestAuthorization": {
                Map<String, String> d = operableDevice(userDevice, p.get("SerialNumber"));
                Map<String, String> audit = rec("AuditLogId", next(), "SerialNumber", d.get("SerialNumber"),
                        "UserDeviceId", userDevice, "Type", "Authorization",
                        "Timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                audits.add(audit);
                return xml("Authorization", audit, "", "AuditLogId");
            }
            case "RecordOperationStatus": {
                if (!knownUserDevices.contains(userDevice)) {
                    throw new Failure("UserDeviceNotFound", "This user device is not known.");
                }
                Map<String, String> d = devices.get(p.get("SerialNumber"));
                if (d == null || d.get("AccountId") == null) {
                    throw new Failure("SecuRemoteDeviceNotRegistered", "The device is not registered.");
                }
                if (!"Manual".equalsIgnoreCase(p.get("Source")) && userDeviceIn(p.get("UserDeviceId"), d.get("AccountId")) == null) {
                    throw new Failure("AssociatedUserDeviceNotFound", "The user device is not associated with the device's account.");
                }
                Map<String, String> audit = new LinkedHashMap<>(p);
                audit.put("AuditLogId", next());
                audits.add(audit);
                return "";
            }
            case "UpdateAppDetails":
                appDetails.put(userDevice, p);
                return "";
            default:
                throw new Failure("InvalidRequest", "Unknown request type " + type + ".");
        }
    }

    private Map<String, String> createAdmin(String email, String password) {
        Map<String, String> admin = rec("AdminId", UUID.randomUUID().toString(), "EmailAddress", email,
                "Password", password.trim());
        admins.put(admin.get("AdminId"), admin);
        return admin;
    }

    private Map<String, String> createAccount(String adminId, String name) {
        Map<String, String> account = rec("AccountId", UUID.randomUUID().toString(), "Name", name, "AdminId", adminId);
        accounts.put(account.get("AccountId"), account);
        return account;
    }

    private Map<String, String> adminByEmail(String email) {
        for (Map<String, String> admin : admins.values()) {
            if (admin.get("EmailAddress").equalsIgnoreCase(email)) {
                return admin;
            }
        }
        return null;
    }

    private static Map<String, String> find(Map<String, Map<String, String>> map, String id, String error) throws Failure {
        Map<String, String> found = id == null ? null : map.get(id);
        if (found == null) {
            throw new Failure(error, "No record has the id " + id + ".");
        }
        return found;
    }

    private Map<String, String> user(String userId) throws Failure {
        return find(users, userId, "UserNotFound");
    }

    private void checkAdmin(String adminId, String accountId) throws Failure {
        find(admins, adminId, "AdministratorNotFound");
        if (!adminId.equals(find(accounts, accountId, "AccountNotFound").get("AdminId"))) {
            throw new Failure("AdministratorInsufficientSecurity", "The administrator does not manage this account.");
        }
    }

    private Map<String, String> registered(String serialNumber) throws Failure {
        Map<String, String> d = find(devices, serialNumber, "SecuRemoteDeviceNotFound");
        if (d.get("AccountId") == null) {
            throw new Failure("SecuRemoteDeviceNotRegistered", "The device is not registered to an account.");
        }
        return d;
    }

    private Map<String, String> userDeviceIn(String userDeviceId, String accountId) {
        for (Map<String, String> d : userDevices) {
            if (norm(d.get("Id")).equals(norm(userDeviceId)) && d.get("AccountId").equals(accountId)) {
                return d;
            }
        }
        return null;
    }

    /** The requesting user device's associations; fails when it is unknown or in no account. */
    private List<Map<String, String>> associations(String userDevice) throws Failure {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> d : userDevices) {
            if (norm(d.get("Id")).equals(userDevice)) {
                list.add(d);
            }
        }
        if (list.isEmpty()) {
            throw knownUserDevices.contains(userDevice)
                    ? new Failure("UserDeviceNotAssociated", "This user device is not associated with any account.")
                    : new Failure("UserDeviceNotFound", "This user device is not known.");
        }
        return list;
    }

    private boolean operableBy(Map<String, String> association, Map<String, String> d) {
        return !"True".equals(users.get(association.get("UserId")).get("Disabled")) && !"True".equals(d.get("Disabled"));
    }

    private Map<String, String> operableDevice(String userDevice, String serialNumber) throws Failure {
        Map<String, Boolean> operable = operable(userDevice);
        Map<String, String> d = registered(serialNumber);
        if (!Boolean.TRUE.equals(operable.get(serialNumber))) {
            throw new Failure("NotAuthorized", "This user device is not authorized to operate the device.");
        }
        return d;
    }

    /** Serial number -> CurrentlyOperableByUserDevice, for the devices of the user device's accounts. */
    private Map<String, Boolean> operable(String userDevice) throws Failure {
        Map<String, Boolean> operable = new LinkedHashMap<>();
        for (Map<String, String> a : associations(userDevice)) {
            for (Map<String, String> d : devices.values()) {
                if (a.get("AccountId").equals(d.get("AccountId"))) {
                    operable.put(d.get("SerialNumber"), operableBy(a, d));
                }
            }
        }
        return operable;
    }

    private String operableXml(String userDevice) throws Failure {
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, Boolean> e : operable(userDevice).entrySet()) {
            Map<String, String> info = new LinkedHashMap<>(devices.get(e.getKey()));
            info.put("CurrentlyOperableByUserDevice", e.getValue() ? "True" : "False");
            list.append(xml("OperableSRDeviceInformation", info, groupsXml(e.getKey()), OPERABLE));
        }
        return xml("OperableSRDevices", rec("Hash", Integer.toHexString(list.toString().hashCode())), list.toString(), "Hash");
    }

    private String adminXml(Map<String, String> admin) {
        StringBuilder list = new StringBuilder();
        for (Map<String, String> account : accounts.values()) {
            if (account.get("AdminId").equals(admin.get("AdminId"))) {
                list.append(xml("AccountInformation", account, "", "AccountId", "Name"));
            }
        }
        return xml("AdministratorInformation", admin, list.length() == 0 ? "" : "<Accounts>" + list + "</Accounts>",
                "AdminId", "EmailAddress");
    }

    private String userXml(Map<String, String> user) {
        return xml("UserInformation", user, groupsXml(user.get("Id")), USER);
    }

    private String deviceInfoXml(Map<String, String> d) {
        return xml("SRDeviceInformation", d, groupsXml(d.get("SerialNumber")), DEVICE_INFO);
    }

    private String groupsXml(String id) {
        if (!groups.containsKey(id)) {
            return "";
        }
        StringBuilder list = new StringBuilder();
        for (Map.Entry<String, String> g : groups.get(id).entrySet()) {
            list.append(xml("GroupInfo", rec("GroupNumber", g.getKey(), "GroupName", g.getValue()), "", "GroupNumber", "GroupName"));
        }
        return "<Groups>" + list + "</Groups>";
    }

    /** Every device of the account gets a new update id, as its users or user devices changed. */
    private void touch(String accountId) {
        for (Map<String, String> d : devices.values()) {
            if (accountId.equals(d.get("AccountId"))) {
                d.put("UpdateId", next());
            }
        }
    }

    private static void copyUserFields(Map<String, String> from, Map<String, String> to) {
        for (String k : USER_FIELDS) {
            if (from.containsKey(k)) {
                to.put(k, from.get(k));
            }
        }
    }

    private static String deviceType(String serialNumber) {
        for (String[] type : DEVICE_TYPES) {
            if (serialNumber.startsWith(type[0])) {
                return type[1];
            }
        }
        return "0";
    }

    private String next() {
        return String.valueOf(++sequence);
    }

    private String key() {
        byte[] key = new byte[16];
        random.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }

    private static Map<String, String> rec(String... keyValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** One element with the record's values of the given attributes (absent ones left out) and inner XML. */
    private static String xml(String name, Map<String, String> values, String inner, String... attributes) {
        StringBuilder b = new StringBuilder("<").append(name);
        for (String a : attributes) {
            if (values.get(a) != null) {
                b.append(' ').append(a).append("=\"").append(esc(values.get(a))).append('"');
            }
        }
        return inner.isEmpty() ? b.append("/>").toString() : b.append('>').append(inner).append("</").append(name).append('>').toString();
    }

    private static Element child(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && n.getNodeName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    /** User device ids are compared without dashes and case, as the envelope header sends them dashless. */
    private static String norm(String id) {
        return id == null ? "" : id.replace("-", "").trim().toLowerCase();
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean eq(String a, String b) {
        return String.valueOf(a).equalsIgnoreCase(String.valueOf(b));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("\n", "&#10;").replace("\r", "&#13;");
    }

    private static final class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        Failure(String code, String message) {
            super(message);
            this.code = code;
        }
    }
}
