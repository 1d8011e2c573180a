/*
 * Builds the SecuRemote protocol Xml request text for one web service call from a WebServiceModel.
 * getWebServiceXmlRequest writes a fixed envelope (declaration, root, UserDevice header, one
 * Request), picks the parameter element from the model's numeric web request type, closes the tags
 * in reverse order, and may log the result. Free-text values such as names, email and password
 * pass through escapeXml so they stay valid inside double-quoted attributes; the other values are
 * inserted as given.
 */
package com.pelmeren.securemotesmartapp.webservice;

import android.util.Log;

import com.pelmeren.securemotesmartapp.common.ApacheUtils;
import com.pelmeren.securemotesmartapp.model.WebServiceModel;

/**
 * This class creates the Xml request to be sent to server for each web service requests.
 *
 */

public class WebServiceRequest {


    /**
     * This method creates the Xml request to be sent to server.
     * @param webrequestModel contains the details of request parameter required for the request to be sent.
     * @return returns the Xml request.
     */
    public String getWebServiceXmlRequest(WebServiceModel webrequestModel) {
        // The request is built by string concatenation, one fragment per step, so each tag must be
        // opened and closed in matching order by hand.
        String xmlRequest = "";
        xmlRequest = xmlRequest+ "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        xmlRequest = xmlRequest+ "<SecuRemote ProtocolVer=\"1.1\">";
        // Hyphens are stripped from the user device id here: "ab-12-cd" becomes "ab12cd". The id
        // must be non-null, because replaceAll is called on it.
        xmlRequest = xmlRequest+ "<UserDevice Id="+ "\""+ webrequestModel.getUserDeviceID().replaceAll("-","")+"\" "+"AppPlatform="+"\""+"Android"+"\" "+"AppVersion="+"\"" + webrequestModel.getAppVersion()+"\"/>";
        xmlRequest = xmlRequest+ "<Requests>";
        // Type is written from getRequestType, while the parameter element below is chosen by
        // getWebRequestType; these are separate model values that the caller must keep in step.
        xmlRequest = xmlRequest+ "<Request Id="+"\""+webrequestModel.getRequestUUID()+"\" "+"Type="+"\""+ webrequestModel.getRequestType()+"\""+">";

        // Types without a case (4, 15 to 17, 23 and any other value) fall to default, which
        // produces a Request with no parameter child. Example: type 3 with account id A1 adds
        // <AccountLookupParams AccountId="A1"/>.
        switch (webrequestModel.getWebRequestType()) {
            case 1:
                xmlRequest = xmlRequest+ "<RequestAuthorizationParams SerialNumber=\"" + webrequestModel.getDeviceSerialNumber() + "\" />";
                break;
            case 2:
                xmlRequest = xmlRequest+ "<AuthorizedUserDevicesParams SerialNumber=\"" + webrequestModel.getDeviceSerialNumber() + "\" />";
                break;
            case 3:
                xmlRequest = xmlRequest+ "<AccountLookupParams AccountId=\"" + webrequestModel.getAccountID() + "\"/>";
                break;
            case 5:
                xmlRequest = xmlRequest+ "<CreateAccountParams AdminId=\"" + webrequestModel.getadminID() + "\" Name=\"" +  escapeXml(webrequestModel.getUserDevieName()) + "\"/>";
                break;

            case 6:
                // Email and password are both escaped, and this request type is left out of the
                // debug log below.
                xmlRequest = xmlRequest + "<CreateAdministratorParams EmailAddress=\"" + escapeXml(webrequestModel.getEmailAddress()) + "\" Password=\"" +  escapeXml(webrequestModel.getEmailPassword()) + "\" />";
                break;
            case 7:
                // Unlike the header, the UserDeviceId here and in cases 8 and 22 keeps its
                // hyphens. Ids, codes and descriptions are not escaped, so they must not contain
                // quotes, < or &.
                xmlRequest = xmlRequest + "<AddUserDeviceParams InviteCode=\"" + webrequestModel.getInviteCode() + "\" UserDeviceId=\"" + webrequestModel.getUserDeviceID() + "\" Type=\"" + webrequestModel.getUserDeviceType() +  "\"  Description=\"" + webrequestModel.getUserDeviceDescription() + "\" ModelNumber=\""+ webrequestModel.getUserDeviceModelNumber() +"\" Manufacturer=\""  + webrequestModel.getUserDeviceManufacture() + "\" />";
                break;
            case 8:
                xmlRequest = xmlRequest+ "<AddUserDeviceParams AccountId=\"" + webrequestModel.getAccountID() + "\" AdminId=\"" + webrequestModel.getadminID() + "\" UserDeviceId=\"" + webrequestModel.getUserDeviceID() + "\" Name=\"" + escapeXml(webrequestModel.getUserDevieName()) +"\" Type=\"" + webrequestModel.getUserDeviceType() +  "\"  Description=\"" + webrequestModel.getUserDeviceDescription() + "\" ModelNumber=\""+ webrequestModel.getUserDeviceModelNumber() +"\" Manufacturer=\""  + webrequestModel.getUserDeviceManufacture() + "\" />";
                break;
            case 9:
                // The name is trimmed before escaping, so it must be non-null here. A null name in
                // the other cases only yields the text null after concatenation.
                xmlRequest = xmlRequest + "<InviteUserDeviceParams AccountId=\"" + webrequestModel.getAccountID() + "\" AdminId=\"" + webrequestModel.getadminID() + "\" Name=\"" + escapeXml(webrequestModel.getUserDevieName().trim()) + "\" EmailAddress=\"" + escapeXml(webrequestModel.getEmailAddress()) + "\" />";
                break;
            case 10:
                xmlRequest = xmlRequest+ "<RemoveUserDeviceParams AccountId=\"" + webrequestModel.getAccountID() + "\" AdminId=\"" + webrequestModel.getadminID() + "\" UserDeviceId=\"" + webrequestModel.getRemoveUserUUID()   + "\" />";
                break;
            case 11:
                xmlRequest = xmlRequest+ "<UserDeviceListParams AccountId=\"" + webrequestModel.getAccountID() + "\" />";
                break;
            case 12:
                xmlRequest = xmlRequest+ "<RegisterSRDeviceParams SerialNumber=\"" + webrequestModel.getDeviceSerialNumber() + "\" SecurityToken=\""+ webrequestModel.getSecurityToken() +"\" Name=\"" + escapeXml(webrequestModel.getSrDeviceName()) +"\" AccountId=\"" + webrequestModel.getAccountID() + "\" FactoryResetToken=\"" + webrequestModel.getFactoryResetToken() + "\" AdminId=\"" + webrequestModel.getadminID() + "\" />";
                break;
            case 13:
                xmlRequest = xmlRequest+ "<DeregisterSRDeviceParams AccountId=\"" + webrequestModel.getAccountID() + "\" AdminId=\"" + webrequestModel.getadminID() + "\" SerialNumber=\"" + webrequestModel.getDeviceSerialNumber()   + "\" />";
                break;
            case 14:
                xmlRequest = xmlRequest+ "<SRDeviceInfoParams SerialNumber=\"" +  webrequestModel.getDeviceSerialNumber()+ "\" />";
                break;
            case 18:
                xmlRequest = xmlRequest+ "<UpdateParams LatestSRDeviceUpdateId=\"" + webrequestModel.getLatestDeviceUpdateID() + "\" />";
                break;
            case 19:
                xmlRequest = xmlRequest+ "<SRDeviceUpdateParams SerialNumber=\"" +  webrequestModel.getDeviceSerialNumber()+ "\" />";
                break;
            case 20:
                xmlRequest = xmlRequest+ "<OperationStatusParams InstructionId=\"" +  webrequestModel.getInstrucitonID()+ "\" />";
                break;
            case 21:
                // Both 21 and 22 write RecordOperationStatusParams: 21 identifies the entry by
                // audit log id, and 22 by serial number, user device id and source.
                xmlRequest = xmlRequest+ "<RecordOperationStatusParams AuditLogId=\"" +  webrequestModel.getAuditLogId()+ "\" Timestamp=\"" +  webrequestModel.getTimestamp()+ "\" Type=\"" +  webrequestModel.getType()+ "\" Error=\"" +  webrequestModel.getError()+ "\" />";
                break;
            case 22:
                xmlRequest = xmlRequest+ "<RecordOperationStatusParams SerialNumber=\"" +  webrequestModel.getDeviceSerialNumber()+"\" UserDeviceId=\"" +  webrequestModel.getUserDeviceID()+"\" Timestamp=\"" +  webrequestModel.getTimestamp()+"\" Source=\"" +  webrequestModel.getSource()+"\" Type=\"" +  webrequestModel.getType()+ "\" Error=\"" +  webrequestModel.getError()+ "\" />";
                break;
            case 24:
                xmlRequest = xmlRequest+ "<OperateSRDeviceParams SerialNumber=\"" +  webrequestModel.getDeviceSerialNumber()+"\" OperationType=\"" +  webrequestModel.getOpeationType()+ "\" />";
                break;
            case 25:
                // Both 25 and 26 write AdministratorLookupParams: 25 looks up by email and
                // password, and 26 by admin id.
                xmlRequest = xmlRequest+ "<AdministratorLookupParams EmailAddress=\"" +  escapeXml(webrequestModel.getEmailAddress())+"\" Password=\"" +  escapeXml(webrequestModel.getEmailPassword())+ "\" />";
                break;
            case 26:
                xmlRequest = xmlRequest+ "<AdministratorLookupParams AdminId=\"" +  webrequestModel.getadminID()+ "\"/>";
                break;
            default:
                break;
        }
        // Closing tags run in reverse order of the openings above: Request, then Requests, then
        // the root.
        xmlRequest = xmlRequest+ "</Request>";
        xmlRequest = xmlRequest+ "</Requests>";
        xmlRequest = xmlRequest+ "</SecuRemote>";
        // Requests carrying the administrator password are not logged
        if(ApacheUtils.WEB_SERVICE_DEBUG && webrequestModel.getWebRequestType() != 6 && webrequestModel.getWebRequestType() != 25){
            // Logging happens only when the debug flag is on, after the full document is
            // assembled.
            ApacheUtils.printDebugLog(Log.VERBOSE,xmlRequest);
        }
        return xmlRequest;
    }

    /**
     * Escapes a value for use inside a double-quoted Xml attribute.
     */
    private static String escapeXml(String value) {
        // A null value is passed back unchanged, and the caller's concatenation then writes the
        // four characters null into the attribute.
        if (value == null) {
            return null;
        }
        // The ampersand must be replaced first, or entities added by the later replacements would
        // be escaped again: "a<b" becomes "a&lt;b", not "a&amp;lt;b".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }


}
