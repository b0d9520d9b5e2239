package com.clj.fastble.exception;

/**
 * Stand-in for FastBle's BleException: why a connection or a write failed.
 */
public class BleException extends Exception {
    public BleException(String message) {
        super(message);
    }
}
