/*
 * Callback for connecting to a FastBle device with a password.
 */
package com.alvevel.ekey.myinterface;

import com.clj.fastble.data.BleDevice;

public interface MyInterface {

    void conncetBLe(BleDevice bleDevice, String pwd);
}
