/*
 * Holds a firmware update reply: a status code and a data block with the update flag, version and
 * url, all as strings. Only data has a getter; code appears only in toString, which prints the
 * whole reply.
 */
package com.dradanor.osportplus.function.firmware.ota.bean;

/**
 * checkUpdate.php 的返回
 */
public class FirmVersionBean {
    private int code;
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    @Override
    public String toString() {
        return "FirmVersionBean{code=" + code + ", data=" + data + "}";
    }

    public static class DataBean {
        private String needUpdate;
        private String version;
        private String url;

        public String getNeedUpdate() {
            return needUpdate;
        }

        public String getVersion() {
            return version;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public String toString() {
            return "{needUpdate=" + needUpdate + ", version=" + version + ", url=" + url + "}";
        }
    }
}
