package com.jallafen.ysdkh5.entity;

/**
 * 角色信息，由页面传入的 data 对象解析而来
 */
public class RoleEntity {

    /**
     * The tests expect events 1 to 4 to report the routes create, login, levelup and rename.
     */
    private int event;          //1 创建角色，2 登录，3 升级，4 修改信息
    private String roleID;
    private String serverID;
    private String serverName;
    private String roleName;
    /**
     * Kept as a string and passed to YSDK unchanged.
     */
    private String roleLevel;

    public int getEvent() {
        return event;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    @Override
    public String toString() {
        return "RoleEntity{event=" + event + ", roleID='" + roleID + "', serverID='" + serverID
                + "', serverName='" + serverName + "', roleName='" + roleName + "', roleLevel='" + roleLevel + "'}";
    }
}
