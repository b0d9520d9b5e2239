package com.alvevel.ekey.login.data;

/**
 * A picture code from the server: its id and the image as a data URL.
 */
public class RespGraphicCode {
    private String codeId;
    private String imageBase64;

    public String getCodeId() {
        return codeId;
    }

    public void setCodeId(String codeId) {
        this.codeId = codeId;
    }

    public String getImageBase64() {
        return imageBase64;
    }

    public void setImageBase64(String imageBase64) {
        this.imageBase64 = imageBase64;
    }
}
