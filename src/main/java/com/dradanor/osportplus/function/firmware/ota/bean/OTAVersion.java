/*
 * Unlike FirmVersionBean, needUpdate here is a real boolean and reads false when unset.
 */
package com.dradanor.osportplus.function.firmware.ota.bean;

/**
 * /api/v1/user/checkUpdate 的返回
 */
public class OTAVersion {
    private boolean needUpdate;
    private String version;

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public String getVersion() {
        return version;
    }
}
