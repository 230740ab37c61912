/*
 * Keeps the signed-in user's details and SDK settings in a private SharedPreferences file named
 * "user_profile", reached through one eagerly built singleton. init(Context) must run before any
 * other method, because it creates the preferences and the shared Editor that every getter and
 * setter uses. Setters only stage values on that Editor and return this so calls can be chained;
 * nothing is written until save() commits the batch. Getters read the preferences directly, so a
 * staged value is not visible until save() has run. init also moves older data from a single JSON
 * "user" entry into separate keys, once per profile version.
 */
package com.cysavik.wansdk.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.cysavik.wansdk.base.Constants;
import com.cysavik.wansdk.network.CustomerServiceContact;
import com.cysavik.wansdk.user.User;

/**
 * 该类是用户信息的存储，
 */

public class UserProfile {
    /**
     * Built when the class loads, so getInstance() never returns null, but the fields stay null
     * until init runs.
     */
    private static UserProfile ourInstance = new UserProfile();
    private SharedPreferences sharedPreferences;
    /**
     * All setters share this one Editor, so changes from different callers pile up in one batch
     * until the next save().
     */
    private SharedPreferences.Editor editor;

    public static UserProfile getInstance() {
        return ourInstance;
    }

    private UserProfile() {
    }

    /**
     * Calling this again replaces the Editor, so changes staged on the old one are never committed
     * by save().
     */
    public void init(Context context) {
        sharedPreferences = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // A missing version reads as 0, so a fresh install also enters this branch; with no "user"
        // entry it only writes version 1.
        if (getProfileVersion() != 1) {
            String userString = sharedPreferences.getString("user", "");

            if (!TextUtils.isEmpty(userString)) {
                Gson gson = new Gson();
                User user = gson.fromJson(userString, User.class);
                // The stored boolean auto-login flag becomes the int constants that setAutoLogin
                // and getAutoLogin use.
                setUserId(user.getUserId())
                        .setUsername(user.getUsername())
                        .setMobile(user.getMobile())
                        .setAvatar(user.getAvatar())
                        .setBalance(user.getBalance())
                        .setIdentityAuthentication(user.getIdentityAuthentication())
                        .setRealName(user.getRealName())
                        .setIdNumber(user.getIdNumber())
                        .setAutoLogin(user.isAutoLogin() ? Constants.AUTO_LOGIN_STATUS_TRUE : Constants.AUTO_LOGIN_STATUS_FALSE);
                // The removal is staged in the same batch as the copied fields, so the single
                // commit below writes the new keys and drops the old entry together.
                removeUser();
            }

            setProfileVersion(1);
            save();
        }
    }

    public void save() {
        // commit() writes to disk on the calling thread before returning; its boolean result is
        // ignored.
        editor.commit();
    }

    public UserProfile setProfileVersion(int version) {
        editor.putInt("profile_version", version);
        return this;
    }

    public int getProfileVersion() {
        return sharedPreferences.getInt("profile_version", 0);
    }

    public UserProfile setUserId(String userId) {
        editor.putString("user_id", userId);
        return this;
    }

    public String getUserId() {
        return sharedPreferences.getString("user_id", null);
    }

    public UserProfile setUsername(String username) {
        editor.putString("username", username);
        return this;
    }

    public String getUsername() {
        return sharedPreferences.getString("username", null);
    }

    public UserProfile setMobile(String mobile) {
        editor.putString("mobile", mobile);
        return this;
    }

    public String getMobile() {
        return sharedPreferences.getString("mobile", null);
    }

    public UserProfile setBalance(long balance) {
        editor.putLong("balance", balance);
        return this;
    }

    /**
     * Returns a boxed Long but is never null, because an unset balance reads as 0.
     */
    public Long getBalance() {
        return sharedPreferences.getLong("balance", 0L);
    }

    public UserProfile setPassword(String password) {
        editor.putString("password", password);
        return this;
    }

    public String getPassword() {
        return sharedPreferences.getString("password", null);
    }

    public UserProfile setToken(String token) {
        editor.putString("token", token);
        return this;
    }

    public String getToken() {
        return sharedPreferences.getString("token", null);
    }

    public UserProfile setAvatar(String avatar) {
        editor.putString("avatar", avatar);
        return this;
    }

    public String getAvatar() {
        return sharedPreferences.getString("avatar", null);
    }

    public UserProfile setIdentityAuthentication(int identityAuthentication) {
        editor.putInt("identity_auth", identityAuthentication);
        return this;
    }

    public int getIdentityAuthentication() {
        return sharedPreferences.getInt("identity_auth", 0);
    }

    public UserProfile setRealName(String realName) {
        editor.putString("real_name", realName);
        return this;
    }

    public String getRealName() {
        return sharedPreferences.getString("real_name", null);
    }

    public UserProfile setIdNumber(String idNumber) {
        editor.putString("id_number", idNumber);
        return this;
    }

    public String getIdNumber() {
        return sharedPreferences.getString("id_number", null);
    }

    public UserProfile setBirthday(String birthday) {
        editor.putString("birthday", birthday);
        return this;
    }

    public String getBirthday() {
        return sharedPreferences.getString("birthday", null);
    }

    public UserProfile setCustomerService(CustomerServiceContact contact) {
        Gson gson = new Gson();
        String json = gson.toJson(contact);
        editor.putString("customer_service", json);
        return this;
    }

    public CustomerServiceContact getCustomerService() {
        // An empty default makes Gson return null instead of throwing, which the fallback below
        // turns into an empty contact.
        String customerServiceJson = sharedPreferences.getString("customer_service", "");
        Gson gson = new Gson();
        CustomerServiceContact contact = gson.fromJson(customerServiceJson, CustomerServiceContact.class);
        // Nothing is stored until a contact request succeeds; until then an empty contact gives
        // blank contact text.
        return contact != null ? contact : new CustomerServiceContact();
    }

    public UserProfile setChannelId(String channelId) {
        editor.putString("channel_id", channelId);
        return this;
    }

    /**
     * Reads the key written by setChannelId. It returns "" rather than null when unset, as do
     * getSubChannelId and getAdImg.
     */
    public String getChannel() {
        return sharedPreferences.getString("channel_id", "");
    }

    public UserProfile setSubChannelId(String subChannelId) {
        editor.putString("sub_channel_id", subChannelId);
        return this;
    }

    public String getSubChannelId() {
        return sharedPreferences.getString("sub_channel_id", "");
    }

    public UserProfile setTouristId(String touristId) {
        editor.putString("tourist_id", touristId);
        return this;
    }

    public String getTouristId() {
        return sharedPreferences.getString("tourist_id", null);
    }

    public UserProfile setTouristCount(int count) {
        editor.putInt("tourist_count", count);
        return this;
    }

    public int getTouristCount() {
        return sharedPreferences.getInt("tourist_count", 0);
    }

    public UserProfile setSubAccountId(String subAccountId) {
        editor.putString("sub_account_id", subAccountId);
        return this;
    }

    public String getSubAccountId() {
        return sharedPreferences.getString("sub_account_id", null);
    }

    public UserProfile setAutoLogin(int status) {
        editor.putInt("auto_login", status);
        return this;
    }

    public int getAutoLogin() {
        // An account never stored or migrated reads as AUTO_LOGIN_STATUS_DEFAULT, separate from
        // the TRUE and FALSE values that migration writes.
        return sharedPreferences.getInt("auto_login", Constants.AUTO_LOGIN_STATUS_DEFAULT);
    }

    public UserProfile setAdImg(String url) {
        editor.putString("ad_img", url);
        return this;
    }

    public String getAdImg() {
        return sharedPreferences.getString("ad_img", "");
    }

    /**
     * Reads the old JSON entry; after init has migrated and removed it, the empty default makes
     * Gson return null.
     */
    public User getUser() {
        String userString = sharedPreferences.getString("user", "");
        Gson gson = new Gson();
        return gson.fromJson(userString, User.class);
    }

    /**
     * Only staged; the entry stays until save() is called.
     */
    public UserProfile removeUser() {
        editor.remove("user");
        return this;
    }
}
