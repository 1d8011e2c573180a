// Stand-in for the Nest SDK's GlobalUpdate (not served by Maven Central): every device the Nest
// service reports at one time, read from its JSON with Jackson.
package com.nestlabs.sdk;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalUpdate {

    /**
     * Top-level arrays are read here; the Nest service nests devices under "devices" as objects
     * keyed by id.
     */
    @JsonProperty("cameras")
    private List<Camera> cameras = new ArrayList<>();
    @JsonProperty("thermostats")
    private List<Thermostat> thermostats = new ArrayList<>();
    @JsonProperty("smoke_co_alarms")
    private List<SmokeCOAlarm> smokeCOAlarms = new ArrayList<>();

    public List<Camera> getCameras() {
        return cameras;
    }

    public List<Thermostat> getThermostats() {
        return thermostats;
    }

    public List<SmokeCOAlarm> getSmokeCOAlarms() {
        return smokeCOAlarms;
    }
}
