/*
 * Plain data holder that Gson fills from the version check response. It has a Status, a Message
 * and a Data list of DataBean entries. UpgradeUtils reads only the first entry's Version,
 * VersionCode, Brief and URL.
 */
package com.lenovo.vop.upgrade;

import java.util.List;

/**
 * 应用升级返回
 */

public class VersionBean {

    /**
     * Gson matches JSON keys to these field names as written, capital letters included, so
     * renaming a field breaks the mapping.
     */
    private String Status;
    private String Message;
    private List<DataBean> Data;

    public String getStatus() {
        return Status;
    }

    public void setStatus(String Status) {
        this.Status = Status;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    /**
     * One version record from the Data array.
     */
    public static class DataBean {

        private int RecID;
        private int AppID;
        private String Version;
        /**
         * An int field is left at 0 when its key is absent from the JSON.
         */
        private int VersionCode;
        private String Brief;
        private String URL;
        private String UpdateTime;
        private int Status;

        public int getRecID() {
            return RecID;
        }

        public void setRecID(int RecID) {
            this.RecID = RecID;
        }

        public int getAppID() {
            return AppID;
        }

        public void setAppID(int AppID) {
            this.AppID = AppID;
        }

        public String getVersion() {
            return Version;
        }

        public void setVersion(String Version) {
            this.Version = Version;
        }

        public int getVersionCode() {
            return VersionCode;
        }

        public void setVersionCode(int VersionCode) {
            this.VersionCode = VersionCode;
        }

        public String getBrief() {
            return Brief;
        }

        public void setBrief(String Brief) {
            this.Brief = Brief;
        }

        public String getURL() {
            return URL;
        }

        public void setURL(String URL) {
            this.URL = URL;
        }

        public String getUpdateTime() {
            return UpdateTime;
        }

        public void setUpdateTime(String UpdateTime) {
            this.UpdateTime = UpdateTime;
        }

        public int getStatus() {
            return Status;
        }

        public void setStatus(int Status) {
            this.Status = Status;
        }
    }
}
