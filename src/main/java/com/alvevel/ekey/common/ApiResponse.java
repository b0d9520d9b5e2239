package com.alvevel.ekey.common;

/**
 * The server's reply: code 200 is success, message is shown to the user otherwise, and data is
 * the payload as JSON text.
 */
public class ApiResponse {
    private int code;
    private String message;
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
