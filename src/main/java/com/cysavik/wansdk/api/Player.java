/*
 * Mutable bean for a player: uid, nickname, avatar, birthday and an authenticated flag, each with
 * a plain getter and setter. Nothing is validated or derived here, so unset strings stay null and
 * authenticated stays false until a setter runs.
 */
package com.cysavik.wansdk.api;

public class Player {

    private String uid;
    private String nickName;
    private String avatar;
    /**
     * Kept as a plain string; no date format is parsed or checked here.
     */
    private String birthday;
    private boolean authenticated;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }
}
