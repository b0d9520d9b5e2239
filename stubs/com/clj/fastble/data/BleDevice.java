package com.clj.fastble.data;

/**
 * Stand-in for FastBle's BleDevice: a device seen in a scan, by MAC and advertised name.
 */
public class BleDevice {
    private final String mac;
    private final String name;

    public BleDevice(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }
}
