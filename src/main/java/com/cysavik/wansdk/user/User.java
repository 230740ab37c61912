/*
 * Holds the signed-in account's details in memory and mirrors them into the UserProfile singleton.
 * The constructor loads stored values, init replaces them from a server response and saves them in
 * one chain, and each persisted setter updates its field and then saves. isTourist and autoLogin
 * are kept only in memory. While isTourist is set, the username, mobile and display-name getters
 * return a fixed label instead of the stored values.
 */
package com.cysavik.wansdk.user;

import android.text.TextUtils;

import com.cysavik.wansdk.storage.UserProfile;
import com.cysavik.wansdk.utils.MapValueHelper;

import java.util.Map;

public class User {

    private UserProfile userProfile;
    private String userId;
    private String username;
    private String mobile;
    private String password;
    private String avatar;
    private String token;
    private long balance;
    private int identityAuthentication;
    private String realName;
    private String idNumber;
    private boolean isTourist;
    private String birthday;
    private String subAccountId;
    private boolean autoLogin;

    /**
     * Reads every stored field except subAccountId, which the setter writes but this constructor
     * does not load. A new User therefore starts with subAccountId null, isTourist false and
     * autoLogin false.
     */
    public User() {
        userProfile = UserProfile.getInstance();
        this.userId = userProfile.getUserId();
        this.username = userProfile.getUsername();
        this.mobile = userProfile.getMobile();
        this.password = userProfile.getPassword();
        this.token = userProfile.getToken();
        this.avatar = userProfile.getAvatar();
        this.balance = userProfile.getBalance();
        this.identityAuthentication = userProfile.getIdentityAuthentication();
        this.realName = userProfile.getRealName();
        this.idNumber = userProfile.getIdNumber();
        this.birthday = userProfile.getBirthday();
    }

    /**
     * Maps server keys onto fields, for example "coin" into balance and "is_bind" into
     * identityAuthentication. Password, subAccountId and the tourist flag are left untouched. All
     * ten values are written to the profile and saved once at the end instead of once per field.
     */
    public void init(Map<String, Object> map) {
        MapValueHelper mapValueHelper = new MapValueHelper(map);
        userId = mapValueHelper.getString("user_id");
        username = mapValueHelper.getString("username");
        mobile = mapValueHelper.getString("mobile");
        avatar = mapValueHelper.getString("avatar");
        // The coin value is read through getInt and then widened to long, so a balance from this
        // path stays within int range.
        balance = mapValueHelper.getInt("coin");
        identityAuthentication = mapValueHelper.getInt("is_bind");
        realName = mapValueHelper.getString("card_name");
        idNumber = mapValueHelper.getString("card_no");
        birthday = mapValueHelper.getString("birthday");
        token = mapValueHelper.getString("token");
        userProfile.setUserId(userId)
                .setUsername(username)
                .setMobile(mobile)
                .setAvatar(avatar)
                .setBalance(balance)
                .setIdentityAuthentication(identityAuthentication)
                .setRealName(realName)
                .setIdNumber(idNumber)
                .setBirthday(birthday)
                .setToken(token)
                .save();
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
        userProfile.setUserId(userId).save();
    }

    public String getUsername() {
        // For a tourist the stored username is masked, though it is still kept and persisted by
        // setUsername.
        return isTourist ? "游客" : username;
    }

    public void setUsername(String username) {
        this.username = username;
        userProfile.setUsername(username).save();
    }

    public String getMobile() {
        return isTourist ? "游客" : mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
        userProfile.setMobile(mobile).save();
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        userProfile.setPassword(password).save();
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
        userProfile.setAvatar(avatar).save();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
        userProfile.setToken(token).save();
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
        userProfile.setBalance(balance).save();
    }

    public int getIdentityAuthentication() {
        return identityAuthentication;
    }

    public void setIdentityAuthentication(int identityAuthentication) {
        this.identityAuthentication = identityAuthentication;
        userProfile.setIdentityAuthentication(identityAuthentication).save();
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
        userProfile.setRealName(realName).save();
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
        userProfile.setIdNumber(idNumber).save();
    }

    public boolean isTourist() {
        return isTourist;
    }

    /**
     * Unlike most setters, this one does not write to the profile, so tourist status is lost when
     * a new User is built from storage.
     */
    public void setTourist(boolean tourist) {
        isTourist = tourist;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
        userProfile.setBirthday(birthday).save();
    }

    public String getSubAccountId() {
        return subAccountId;
    }

    public void setSubAccountId(String subAccountId) {
        this.subAccountId = subAccountId;
        userProfile.setSubAccountId(subAccountId).save();
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    /**
     * Held only in memory, like the tourist flag.
     */
    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * Subtracts and saves at once. For example, a balance of 100 minus 30 stores 70.
     */
    public void minusBalance(long amount) {
        balance -= amount;
        userProfile.setBalance(balance).save();
    }

    public boolean isMobileExist() {
        // Reads the raw field rather than getMobile, so the tourist label never counts as a mobile
        // number.
        return !TextUtils.isEmpty(mobile);
    }

    public String getDisplayName() {
        // A tourist gets the label. Otherwise a non-empty username wins: username "" with a stored
        // mobile returns the mobile.
        return isTourist ? "游客" : !TextUtils.isEmpty(username) ? username : mobile;
    }

}
