package com.dradanor.osportplus.function.firmware.ota.bean;

/**
 * checkKey.php 的返回：测试 key 是否有效
 */
public class TestKeyBean {
    /**
     * Stays false when the response omits valid.
     */
    private boolean valid;

    public boolean isValid() {
        return valid;
    }
}
