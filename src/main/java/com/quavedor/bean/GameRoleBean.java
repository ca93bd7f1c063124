package com.quavedor.bean;

public class GameRoleBean {
    private String type;
    private String roleid;
    private String rolename;
    private String level;
    private String server_id;
    private String server_name;
    private String hasGold;
    private String vip;
    private String roleCreateTime;
    private String sword;
    private String ext;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoleid() {
        return roleid;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public String getRolename() {
        return rolename;
    }

    public void setRolename(String rolename) {
        this.rolename = rolename;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }

    public String getServer_name() {
        return server_name;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public String getHasGold() {
        return hasGold;
    }

    public void setHasGold(String hasGold) {
        this.hasGold = hasGold;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getRoleCreateTime() {
        return roleCreateTime;
    }

    public void setRoleCreateTime(String roleCreateTime) {
        this.roleCreateTime = roleCreateTime;
    }

    public String getSword() {
        return sword;
    }

    public void setSword(String sword) {
        this.sword = sword;
    }

    public String getExt() {
        return ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        return "GameRoleBean{type=" + type + ", roleid=" + roleid + ", rolename=" + rolename + ", level=" + level
                + ", server_id=" + server_id + ", server_name=" + server_name + ", hasGold=" + hasGold + ", vip=" + vip
                + ", roleCreateTime=" + roleCreateTime + ", sword=" + sword + ", ext=" + ext + "}";
    }
}
