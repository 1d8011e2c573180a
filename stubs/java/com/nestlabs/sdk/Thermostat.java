// Stand-in for the Nest SDK's Thermostat (not served by Maven Central): one thermostat as the
// Nest service reports it.
package com.nestlabs.sdk;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Thermostat extends Device {

    /**
     * Only the Fahrenheit readings are mapped; the service's Celsius fields are ignored as unknown
     * properties.
     */
    @JsonProperty("ambient_temperature_f")
    private float ambientTemperatureF;
    @JsonProperty("target_temperature_f")
    private float targetTemperatureF;
    @JsonProperty("has_fan")
    private boolean hasFan;
    @JsonProperty("fan_timer_active")
    private boolean fanTimerActive;
    @JsonProperty("humidity")
    private long humidity;

    public float getAmbientTemperatureF() {
        return ambientTemperatureF;
    }

    public float getTargetTemperatureF() {
        return targetTemperatureF;
    }

    public boolean getHasFan() {
        return hasFan;
    }

    public boolean getFanTimerActive() {
        return fanTimerActive;
    }

    public long getHumidity() {
        return humidity;
    }
}
