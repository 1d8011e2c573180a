/*
 * Identifies the calling phone in every request header by id, platform and app version, all of
 * which the Simple XML serializer writes as attributes.
 */
package com.pelmeren.securemotesmartapp.wrappers;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * The UserDevice header of a request envelope: this phone's id without dashes, its platform and
 * the app version.
 */
@Root(strict = false)
public class UserDevice {

    /**
     * All three attributes are required, so each setter must be called with a non-null value
     * before the envelope is written, or serialization fails.
     */
    @Attribute(name = "Id")
    private String id;

    @Attribute(name = "AppPlatform")
    private String appPlatform;

    @Attribute(name = "AppVersion")
    private String appVersion;

    /**
     * To set id.
     * @param id is id.
     */
    public void setId(String id) {
        this.id = id;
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
}
