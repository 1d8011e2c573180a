// Stand-in for the Nest SDK's SmokeCOAlarm (not served by Maven Central): one Protect as the
// Nest service reports it.
package com.nestlabs.sdk;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SmokeCOAlarm extends Device {

    @JsonProperty("co_alarm_state")
    private String coAlarmState;
    @JsonProperty("smoke_alarm_state")
    private String smokeAlarmState;
    @JsonProperty("is_manual_test_active")
    private boolean isManualTestActive;
    @JsonProperty("ui_color_state")
    private String uiColorState;

    public String getCOAlarmState() {
        return coAlarmState;
    }

    public String getSmokeAlarmState() {
        return smokeAlarmState;
    }

    public boolean getIsManualTestActive() {
        return isManualTestActive;
    }

    public String getUIColorState() {
        return uiColorState;
    }
}
