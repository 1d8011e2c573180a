// Stand-in for the fields that every device of the Nest service reports (the Nest SDK is not
// served by Maven Central). Devices are read from the service's JSON with Jackson.
package com.nestlabs.sdk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Device {

    @JsonProperty("device_id")
    private String deviceId;
    @JsonProperty("name")
    private String name;
    @JsonProperty("name_long")
    private String nameLong;
    @JsonProperty("is_online")
    private boolean isOnline;

    public String getDeviceId() {
        return deviceId;
    }

    public String getName() {
        return name;
    }

    public String getNameLong() {
        return nameLong;
    }

    public boolean isOnline() {
        return isOnline;
    }
}
