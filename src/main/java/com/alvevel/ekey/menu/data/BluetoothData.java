package com.alvevel.ekey.menu.data;

/**
 * The server's reading of a lock's reply: whether it decoded, and the lock's state ("01" open).
 */
public class BluetoothData {
    private boolean success;
    private String deviceStatus;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }
}
