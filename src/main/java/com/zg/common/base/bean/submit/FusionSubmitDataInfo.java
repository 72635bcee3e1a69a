/*
 * Role data reported by a game, assembled through the nested Builder. The Builder writes straight
 * into the private fields of one instance that it creates up front. The outer class has only
 * getters, so after build its values can still change only through that same Builder. A field that
 * is never set keeps its Java default: null for strings and the map, 0 for numbers and timestamps.
 * No setter validates or converts anything, so dataType and the time values are stored exactly as
 * passed.
 */
package com.zg.common.base.bean.submit;

import java.util.HashMap;

/**
 * 游戏上报的角色数据（dataType 2 : 创建角色, 3 : 登录游戏, 4 : 等级提升），由 Builder 创建
 */
public class FusionSubmitDataInfo {

    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private String professionId;
    private String profession;
    private String power;
    private String vip;
    private String roleGender;
    private String payTotal;
    private int remainCoinNum;
    private String partyId;
    private String partyName;
    private String partyRoleId;
    private String partyRoleName;
    private int dataType;
    private long roleCreateTime;
    private long roleLevelUpTime;
    private String banlance;
    private HashMap<String, String> spare;
    private String friendShip;

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public String getProfessionId() {
        return professionId;
    }

    public String getProfession() {
        return profession;
    }

    public String getPower() {
        return power;
    }

    public String getVip() {
        return vip;
    }

    public String getRoleGender() {
        return roleGender;
    }

    public String getPayTotal() {
        return payTotal;
    }

    public int getRemainCoinNum() {
        return remainCoinNum;
    }

    public String getPartyId() {
        return partyId;
    }

    public String getPartyName() {
        return partyName;
    }

    public String getPartyRoleId() {
        return partyRoleId;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public int getDataType() {
        return dataType;
    }

    public long getRoleCreateTime() {
        return roleCreateTime;
    }

    public long getRoleLevelUpTime() {
        return roleLevelUpTime;
    }

    public String getBanlance() {
        return banlance;
    }

    /**
     * Returns the stored map itself, so edits made through it show up both in this object and in
     * the map the caller passed to setSpare.
     */
    public HashMap<String, String> getSpare() {
        return spare;
    }

    public String getFriendShip() {
        return friendShip;
    }

    /**
     * Each Builder owns exactly one FusionSubmitDataInfo. Reusing a Builder for a second report
     * therefore modifies the object already returned for the first one.
     */
    public static class Builder {

        /**
         * Created once per Builder and never replaced. Every setter mutates it, and build hands it
         * out.
         */
        private final FusionSubmitDataInfo info = new FusionSubmitDataInfo();

        public Builder setServerId(String serverId) {
            info.serverId = serverId;
            return this;
        }

        public Builder setServerName(String serverName) {
            info.serverName = serverName;
            return this;
        }

        public Builder setRoleId(String roleId) {
            info.roleId = roleId;
            return this;
        }

        public Builder setRoleName(String roleName) {
            info.roleName = roleName;
            return this;
        }

        public Builder setRoleLevel(int roleLevel) {
            info.roleLevel = roleLevel;
            return this;
        }

        public Builder setProfessionId(String professionId) {
            info.professionId = professionId;
            return this;
        }

        public Builder setProfession(String profession) {
            info.profession = profession;
            return this;
        }

        public Builder setPower(String power) {
            info.power = power;
            return this;
        }

        public Builder setVip(String vip) {
            info.vip = vip;
            return this;
        }

        public Builder setRoleGender(String roleGender) {
            info.roleGender = roleGender;
            return this;
        }

        public Builder setPayTotal(String payTotal) {
            info.payTotal = payTotal;
            return this;
        }

        public Builder setRemainCoinNum(int remainCoinNum) {
            info.remainCoinNum = remainCoinNum;
            return this;
        }

        public Builder setPartyId(String partyId) {
            info.partyId = partyId;
            return this;
        }

        public Builder setPartyName(String partyName) {
            info.partyName = partyName;
            return this;
        }

        public Builder setPartyRoleId(String partyRoleId) {
            info.partyRoleId = partyRoleId;
            return this;
        }

        public Builder setPartyRoleName(String partyRoleName) {
            info.partyRoleName = partyRoleName;
            return this;
        }

        /**
         * Stored without checking it against the values listed in the class comment, so any other
         * int is kept as is.
         */
        public Builder setDataType(int dataType) {
            info.dataType = dataType;
            return this;
        }

        public Builder setRoleCreateTime(long roleCreateTime) {
            info.roleCreateTime = roleCreateTime;
            return this;
        }

        public Builder setRoleLevelUpTime(long roleLevelUpTime) {
            info.roleLevelUpTime = roleLevelUpTime;
            return this;
        }

        public Builder setBanlance(String banlance) {
            info.banlance = banlance;
            return this;
        }

        /**
         * Keeps the caller's HashMap by reference without copying it, so later edits to that map
         * change the built info.
         */
        public Builder setSpare(HashMap<String, String> spare) {
            info.spare = spare;
            return this;
        }

        public Builder setFriendShip(String friendShip) {
            info.friendShip = friendShip;
            return this;
        }

        /**
         * Returns the same instance on every call, not a snapshot. For example, build(), then
         * setRoleLevel(5), then build() gives two references to one object, and both show level 5.
         */
        public FusionSubmitDataInfo build() {
            return info;
        }
    }
}
