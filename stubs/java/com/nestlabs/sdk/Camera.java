// Stand-in for the Nest SDK's Camera (not served by Maven Central): one camera as the Nest
// service reports it.
package com.nestlabs.sdk;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Camera extends Device {

    @JsonProperty("software_version")
    private String softwareVersion;
    @JsonProperty("structure_id")
    private String structureId;
    @JsonProperty("where_id")
    private String whereId;
    @JsonProperty("is_streaming")
    private boolean isStreaming;
    @JsonProperty("is_audio_input_enabled")
    private boolean isAudioInputEnabled;
    @JsonProperty("is_video_history_enabled")
    private boolean isVideoHistoryEnabled;
    @JsonProperty("is_public_share_enabled")
    private boolean isPublicShareEnabled;
    @JsonProperty("last_is_online_change")
    private String lastIsOnlineChange;
    @JsonProperty("web_url")
    private String webUrl;
    @JsonProperty("app_url")
    private String appUrl;
    @JsonProperty("snapshot_url")
    private String snapshotUrl;
    @JsonProperty("last_event")
    private Object lastEvent;

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getStructureId() {
        return structureId;
    }

    public String getWhereId() {
        return whereId;
    }

    public boolean isStreaming() {
        return isStreaming;
    }

    public boolean isAudioInputEnabled() {
        return isAudioInputEnabled;
    }

    public boolean isVideoHistoryEnabled() {
        return isVideoHistoryEnabled;
    }

    public boolean getIsPublicShareEnabled() {
        return isPublicShareEnabled;
    }

    public String getLastIsOnlineChange() {
        return lastIsOnlineChange;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getSnapshotUrl() {
        return snapshotUrl;
    }

    public Object getLastEvent() {
        return lastEvent;
    }
}
