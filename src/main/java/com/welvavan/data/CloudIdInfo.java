package com.welvavan.data;

/**
 * The push cloud id bound for a device and app version, kept in preferences to tell whether the
 * binding still holds.
 */
public class CloudIdInfo {
    public String devicecode;
    public String cloudid;
    public int versioncode;

    public CloudIdInfo(String devicecode, String cloudid, int versioncode) {
        this.devicecode = devicecode;
        this.cloudid = cloudid;
        this.versioncode = versioncode;
    }
}
