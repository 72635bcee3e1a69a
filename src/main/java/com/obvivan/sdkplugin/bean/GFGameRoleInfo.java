/*
 * A role report of the game. type: 1 select server, 2 create role, 3 enter game, 4 level up,
 * 5 exit game, 6 change role.
 */
package com.obvivan.sdkplugin.bean;

/**
 * Plain holder of the role the game reports; in the code shown, Api.roleHeartbeat reads its user,
 * role, name, zone and level, and Api.createOrder reads only the name and zone name of
 * GfSDKConfig.gameRoleInfo.
 */
public class GFGameRoleInfo {
    private String userId;
    private String gameId;
    private String zoneId;
    private String zoneName;
    private String roleId;
    private String name;
    /**
     * Sent as text by roleHeartbeat, so level 35 goes out as "35".
     */
    private int level;
    /**
     * Starts as "0" and the class declares no setter for it, so getReincarnation returns "0" for
     * every instance built here.
     */
    private String reincarnation = "0";
    /**
     * gameId, logoutAt and createdAt have setters but no getters, so within this class only
     * toString reads them.
     */
    private String logoutAt;
    private String createdAt;
    /**
     * Defaults to 0, which is none of the codes in the header, until setType is called.
     */
    private int type;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setGameId(String gameId) { this.gameId = gameId; }
    public String getZoneId() { return zoneId; }
    public void setZoneId(String zoneId) { this.zoneId = zoneId; }
    public String getZoneName() { return zoneName; }
    public void setZoneName(String zoneName) { this.zoneName = zoneName; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String roleId) { this.roleId = roleId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public String getReincarnation() { return reincarnation; }
    public void setLogoutAt(String logoutAt) { this.logoutAt = logoutAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    @Override
    public String toString() {
        // Concatenates every field as it stands, so unset strings print as null, e.g.
        // roleId='null'.
        return "GFGameRoleInfo{userId='" + userId + "', gameId='" + gameId + "', zoneId='" + zoneId
                + "', zoneName='" + zoneName + "', roleId='" + roleId + "', name='" + name
                + "', level=" + level + ", reincarnation='" + reincarnation + "', logoutAt='" + logoutAt
                + "', createdAt='" + createdAt + "', type=" + type + "}";
    }
}
