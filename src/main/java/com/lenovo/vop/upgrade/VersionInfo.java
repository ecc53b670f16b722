/*
 * A value holder for one offered version: its number, its name string, a short text and the
 * download URL, all set by the constructor and read through getters.
 */
package com.lenovo.vop.upgrade;

/**
 * The app version offered for upgrade, taken from the upgrade server's reply (VersionBean).
 */
public class VersionInfo {

    private int versionCode;
    private String version;
    private String versionBrief;
    private String downloadUrl;

    public VersionInfo(int versionCode, String version, String versionBrief, String downloadUrl) {
        this.versionCode = versionCode;
        this.version = version;
        this.versionBrief = versionBrief;
        this.downloadUrl = downloadUrl;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersion() {
        return version;
    }

    public String getVersionBrief() {
        return versionBrief;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    /**
     * The only field that can change after construction.
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
