/*
 * Data holder for one lock-open event: the authorizing user, the operating user, a validity type
 * code and the open time. Every field is a boxed or reference type, so any value may be null when
 * it was never set, and callers must check before unboxing.
 */
package com.alvevel.ekey.menu.data;

public class LockOpenRecord {
    private String authorizationUserId;
    private String operateUserId;
    private Integer validType;
    private Long openTime;

    public String getOperateUserId() {
        return operateUserId;
    }

    public void setOperateUserId(String operateUserId) {
        this.operateUserId = operateUserId;
    }

    public Integer getValidType() {
        return validType;
    }

    public void setValidType(Integer validType) {
        this.validType = validType;
    }

    public String getAuthorizationUserId() {
        return authorizationUserId;
    }

    public void setAuthorizationUserId(String authorizationUserId) {
        this.authorizationUserId = authorizationUserId;
    }

    public Long getOpenTime() {
        return openTime;
    }

    public void setOpenTime(Long openTime) {
        this.openTime = openTime;
    }
}
