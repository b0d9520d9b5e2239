/*
 * Callback passing a type code, position and optional object.
 */
package com.alvevel.ekey.myinterface;

public interface TransportData {
    void senddata(int typ, int pos, Object object);
}
