/*
 * A plain holder for one room authorization as the server sends it, with getters and setters and
 * no checks. Any field may be null except roomIp, which defaults to 0. The apartment type, MAC,
 * room IP and sub-room number are what a scan is matched against. beginTime and endTime mark when
 * the authorization applies.
 */
package com.alvevel.ekey.menu.data;

import java.util.Date;

/**
 * A room that the user may open: where it is, the authorization's window, and the lock's
 * apartment type, MAC, room IP and sub-room number that the scan matches.
 */
public class RespRoomAuthorization {
    private String roomId;
    private String roomName;
    private String hotelName;
    private String buildingName;
    /**
     * Either Date may be null if the server omits it, and nothing here checks that beginTime comes
     * before endTime.
     */
    private Date beginTime;
    private Date endTime;
    /**
     * Boxed so that a missing type stays null, unlike the primitive roomIp, which reads as 0 when
     * absent.
     */
    private Integer apartmentType;
    /**
     * Stored exactly as received; case and separators are not normalised here.
     */
    private String deviceMac;
    private int roomIp;
    private String subRoomNo;
    private String deviceId;

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getHotelName() {
        return hotelName;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public String getBuildingName() {
        return buildingName;
    }

    public void setBuildingName(String buildingName) {
        this.buildingName = buildingName;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Integer getApartmentType() {
        return apartmentType;
    }

    public void setApartmentType(Integer apartmentType) {
        this.apartmentType = apartmentType;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public int getRoomIp() {
        return roomIp;
    }

    public void setRoomIp(int roomIp) {
        this.roomIp = roomIp;
    }

    public String getSubRoomNo() {
        return subRoomNo;
    }

    public void setSubRoomNo(String subRoomNo) {
        this.subRoomNo = subRoomNo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
