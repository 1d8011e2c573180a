/*
 * Describes this app installation to the server: its mode, platform, version, brand and push
 * registration id, each an optional attribute written by the Simple XML serializer. All values are
 * plain strings passed through unchanged, and a field whose setter is not called is omitted from
 * the element.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Parameters of an UpdateAppDetails request (UpdateAppDetailsParams), which registers the push
 * registration id of this phone.
 */
@Root(strict = false)
public class UpdateAppDetails {

    @Attribute(name = "AppMode", required = false)
    private String appMode;

    @Attribute(name = "AppPlatform", required = false)
    private String appPlatform;

    /**
     * Sent as text with no version parsing, so any format the caller supplies goes out as is.
     */
    @Attribute(name = "AppVersion", required = false)
    private String appVersion;

    @Attribute(name = "AppBrand", required = false)
    private String appBrand;

    /**
     * A null id leaves the attribute out rather than sending an empty value.
     */
    @Attribute(name = "RegistrationId", required = false)
    private String registrationId;

    /**
     * To set app mode.
     * @param appMode is app mode.
     */
    public void setAppMode(String appMode) {
        this.appMode = appMode;
    }

    /**
     * To set app platform.
     * @param appPlatform is app platform.
     */
    public void setAppPlatform(String appPlatform) {
        this.appPlatform = appPlatform;
    }

    /**
     * To set app version.
     * @param appVersion is app version.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * To set app brand.
     * @param appBrand is app brand.
     */
    public void setAppBrand(String appBrand) {
        this.appBrand = appBrand;
    }

    /**
     * To set registration id.
     * @param registrationId is registration id.
     */
    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }
}
