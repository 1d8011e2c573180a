package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Xml mapper for an authorization returned by the web service.
 */
@Root(strict = false)
public class Authorization {

    /**
     * AuditLogId is required: a response without it fails to deserialize, so the value is non-null
     * after a successful read.
     */
    @Attribute(name = "AuditLogId")
    private String auditLogId;

    /**
     * To get audit log id.
     * @return audit log id of type string.
     */
    public String getAuditLogId() {
        return auditLogId;
    }

    /**
     * To set audit log id.
     * @param auditLogId id of type string.
     */
    public void setAuditLogId(String auditLogId) {
        this.auditLogId = auditLogId;
    }
}
