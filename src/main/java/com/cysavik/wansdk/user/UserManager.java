/*
 * Keeps one process-wide User as the signed-in session and turns each account action into an HTTP
 * request through OneHttpClient, mapping the reply back into that same User. Login, password
 * retrieval and every sign-up path go through saveUserFromLogin, which fills the User from the
 * reply map and updates the auto-login flag in UserProfile. Tourist login, remote refresh and
 * password change instead set chosen fields directly. init must run before any method that reads
 * user, since most of them dereference it without a null check. getPlayer copies the current User
 * into a reused Player, and logout clears the token that isLogined tests.
 */
package com.cysavik.wansdk.user;

import android.os.Build;
import android.text.TextUtils;

import com.cysavik.wansdk.api.Player;
import com.cysavik.wansdk.api.WanApi;
import com.cysavik.wansdk.base.Constants;
import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.network.OneHttpClient;
import com.cysavik.wansdk.storage.UserProfile;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserManager {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static UserManager ourInstance = new UserManager();

    public static UserManager getInstance() {
        return ourInstance;
    }

    private UserManager() {
    }

    /**
     * The one shared session object; request callbacks change it in place rather than replacing
     * it, so references handed out earlier see later updates, except after init, which swaps in a
     * new one.
     */
    private User user;
    /**
     * Created on the first getPlayer call and reused afterwards.
     */
    private Player player;

    public void init() {
        // Replaces any current session with an empty User, so calling it again drops the token and
        // credentials held so far.
        user = new User();
    }

    public User getUser() {
        // Before init the fallback is a new, unsaved User on each call, so changes made to it are
        // not kept.
        if (user == null) {
            return new User();
        }
        return user;
    }

    public Player getPlayer() {
        if (player == null) {
            player = new Player();
        }
        // Fields are recopied on every call, so the returned Player reflects the User as it is
        // now; user must be non-null here.
        player.setAvatar(user.getAvatar());
        player.setNickName(user.getUsername());
        player.setBirthday(user.getBirthday());
        // Only the value 1 counts as authenticated; 0 or any other value gives false.
        player.setAuthenticated(user.getIdentityAuthentication() == 1);
        return player;
    }

    public boolean isLogined() {
        // A non-null token is the login test: logout sets it to null, and loginByTourist sets a
        // fixed value so tourists also count as logged in.
        return user.getToken() != null;
    }

    private User saveUserFromLogin(NetData netData) {
        // Overwrites the shared User from the reply's map, then clears the tourist flag so a
        // tourist who logs in or binds becomes a regular account.
        user.init(netData.getMapData());
        user.setTourist(false);
        UserProfile userProfile = UserProfile.getInstance();
        // Only the default state is promoted to TRUE; any other stored auto-login value is left
        // untouched.
        if (userProfile.getAutoLogin() == Constants.AUTO_LOGIN_STATUS_DEFAULT) {
            userProfile.setAutoLogin(Constants.AUTO_LOGIN_STATUS_TRUE).save();
        }
        return user;
    }

    private User saveUserFromSignUp(NetData netData) {
        // saveUserFromLogin returns the same shared instance, so user keeps pointing at one
        // object; unlike login, sign-up then forces auto-login to TRUE whatever was stored before.
        user = saveUserFromLogin(netData);
        // Auto login when sign up, record auto login
        UserProfile.getInstance().setAutoLogin(Constants.AUTO_LOGIN_STATUS_TRUE).save();
        return user;
    }

    // 静默登录
    Observable<User> autoLogin() {
        // Relies on credentials left on the User by an earlier login or sign-up; logout(false)
        // keeps the password for this, logout(true) clears it.
        String username = user.getDisplayName();
        String password = user.getPassword();
        return login(username, password);
    }

    Observable<User> login(String username, String password) {
        // Credentials are stored on the User before the request, so they stay there even if the
        // request fails.
        user.setUsername(username);
        user.setPassword(password);
        HashMap<String, Object> params = new HashMap<>(10);
        params.put("username", username);
        params.put("password", password);
        // Device brand, model and OS release accompany login and the username or mobile sign-ups,
        // but not the tourist requests.
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("os", Build.VERSION.RELEASE);

        return OneHttpClient.getInstance().request(params, "sdk/auth/login")
                .map(new Function<NetData, User>() {
                    @Override
                    public User apply(NetData netData) throws Exception {
                        // Runs once per emitted reply; an exception thrown here reaches the
                        // subscriber's onError through RxJava.
                        return saveUserFromLogin(netData);
                    }
                });
    }

    public Observable<User> loginByTourist() {
        HashMap<String, Object> hashMap = new HashMap<>(5);
        // With no stored tourist id the vt_code parameter is left out, and the vt_code in the
        // reply is saved so the next tourist login sends it.
        String vtCode = UserProfile.getInstance().getTouristId();
        // Read before the request and captured by the callback; for example a stored count of 2 is
        // saved as 3 after a successful reply.
        final int oldCount = UserProfile.getInstance().getTouristCount();
        if (!TextUtils.isEmpty(vtCode)) {
            hashMap.put("vt_code", vtCode);
        }
        return OneHttpClient.getInstance().request(hashMap, "sdk/visitor/login")
                .map(new Function<NetData, User>() {
                    @Override
                    public User apply(NetData netData) throws Exception {
                        // The tourist's server uid becomes the sub-account id while the user id
                        // and identity fields are cleared, so nothing from an earlier account
                        // remains on the User.
                        user.setSubAccountId(netData.getString("uid"));
                        user.setUserId(null);
                        user.setTourist(true);
                        user.setBalance(0L);
                        user.setRealName(null);
                        user.setIdNumber(null);
                        user.setAvatar(null);
                        // Fixed non-null token so isLogined returns true for a tourist session.
                        user.setToken("token");
                        UserProfile.getInstance()
                                .setTouristId(netData.getString("vt_code"))
                                .setTouristCount(oldCount + 1)
                                .save();
                        return user;
                    }
                });
    }

    public Observable<User> retrievePassword(String mobile, String password, String verificationCode) {
        // Only the password is stored up front; the reply is then handled like a login, including
        // the auto-login update.
        user.setPassword(password);
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("code", verificationCode);
        return OneHttpClient.getInstance().request(params, "sdk/auth/forget_password")
                .map(new Function<NetData, User>() {
                    @Override
                    public User apply(NetData netData) throws Exception {
                        return saveUserFromLogin(netData);
                    }
                });
    }

    Observable<User> signUpByMobile(String mobile, String password, String verificationCode) {
        user.setMobile(mobile);
        user.setPassword(password);
        HashMap<String, Object> params = new HashMap<>(10);
        // is_mobile set to 1 marks a mobile registration, and the mobile number is also sent as
        // the username.
        params.put("is_mobile", 1);
        params.put("username", mobile);
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("code", verificationCode);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("os", Build.VERSION.RELEASE);
        return OneHttpClient.getInstance().request(params, "sdk/auth/regist")
                .map(new Function<NetData, User>() {
                    @Override
                    public User apply(NetData netData) throws Exception {
                        return saveUserFromSignUp(netData);
                    }
                });
    }

    /**
     * Same as the three-argument mobile sign-up except that no username is sent and the real name
     * and ID number are added.
     */
    public Observable<User> signUpByMobile(String mobile, String password, String verificationCode, String realName, String idNumber) {
        user.setMobile(mobile);
        user.setPassword(password);
        HashMap<String, Object> params = new HashMap<>(10);
        params.put("is_mobile", 1);
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("code", verificationCode);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("os", Build.VERSION.RELEASE);

        params.put("card_name", realName);
        params.put("card_no", idNumber);
        return OneHttpClient.getInstance().request(params, "sdk/auth/regist")
                .map(new Function<NetData, User>() {
                    @Override
                    public User apply(NetData netData) throws Exception {
                        return saveUserFromSignUp(netData);
                    }
                });
    }

    /**
     * Username sign-up without identity data; the five-argument overload below adds card_name,
     * card_no and mobile.
     */
    public Observable<User> signUpByUsername(String username, String password) {
        user.setUsername(username);
        user.setPassword(password);
        HashMap<String, Object> params = new HashMap<>(10);
        params.put("username", username);
        params.put("password", password);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("os", Build.VERSION.RELEASE);
        return OneHttpClient.getInstance().request(params, "sdk/auth/regist")
                .map(new Function<NetData, User>() {
                    @Override
                    public User apply(NetData netData) throws Exception {
                        return saveUserFromSignUp(netData);
                    }
                });
    }

    public Observable<User> signUpByUsername(String username, String password, String realName, String idNumber, String mobile) {
        user.setUsername(username);
        user.setPassword(password);
        HashMap<String, Object> params = new HashMap<>(10);
        params.put("username", username);
        params.put("password", password);
        params.put("brand", Build.BRAND);
        params.put("model", Build.MODEL);
        params.put("os", Build.VERSION.RELEASE);

        params.put("card_name", realName);
        params.put("card_no", idNumber);
        params.put("mobile", mobile);
        return OneHttpClient.getInstance().request(params, "sdk/auth/regist")
                .map(new Function<NetData, User>() {
                    @Override
                    public User apply(NetData netData) throws Exception {
                        return saveUserFromSignUp(netData);
                    }
                });
    }

    public Observable<User> signUpByTourist(String mobile, String password, String code) {
        HashMap<String, Object> hashMap = new HashMap<>(5);
        hashMap.put("mobile", mobile);
        // The tourist uid is taken from UserProfile rather than from the in-memory User.
        hashMap.put("uid", UserProfile.getInstance().getSubAccountId());
        hashMap.put("password", password);
        hashMap.put("code", code);

        return OneHttpClient.getInstance().request(hashMap, "sdk/auth/bind_tel_victor")
                .map(new Function<NetData, User>() {
                    @Override
                    public User apply(NetData netData) throws Exception {
                        // A successful bind is stored like a sign-up: tourist flag cleared and
                        // auto-login forced to TRUE.
                        return saveUserFromSignUp(netData);
                    }
                });
    }

    // Get basic info from server
    public Observable<User> getRemoteUser() {
        HashMap<String, Object> params = new HashMap<>(5);
        return OneHttpClient.getInstance().request(params, "sdk/member/get_basic_info")
                .map(new Function<NetData, User>() {
                    @Override
                    public User apply(NetData netData) throws Exception {
                        // Only username, mobile and balance are refreshed; the other User fields
                        // keep their values, and the coin value is read as a long.
                        user.setUsername(netData.getString("username"));
                        user.setMobile(netData.getString("mobile"));
                        user.setBalance(netData.getLong("coin"));
                        return user;
                    }
                });
    }

    public Observable<NetData> bindMobile(final String mobile, String verificationCode) {
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("mobile", mobile);
        params.put("code", verificationCode);
        // Returns the raw reply without touching the User, so the User's mobile stays as it was
        // until getRemoteUser refreshes it.
        return OneHttpClient.getInstance().request(params, "sdk/member/bind_tel");
    }

    public Observable<NetData> rebindMobile(final String mobile, String verificationCode) {
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("mobile", mobile);
        params.put("code", verificationCode);
        // Same parameters as bindMobile but a different endpoint; the User is likewise left
        // unchanged.
        return OneHttpClient.getInstance().request(params, "sdk/member/replace_tel");
    }

    public Observable<User> modifyPassword(final String password, final String newPassword) {
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("password", password);
        params.put("new_password", newPassword);
        return OneHttpClient.getInstance().request(params, "sdk/member/edit_password")
                .map(new Function<NetData, User>() {
                    @Override
                    public User apply(NetData netData) throws Exception {
                        // The reply carries a new token, and the stored password is switched to
                        // the new one so a later autoLogin sends it.
                        user.setToken(netData.getString("token"));
                        user.setPassword(newPassword);
                        return user;
                    }
                });
    }

    public void logout(boolean eraseAutoLogin) {
        // The username is restored from the stored profile, overwriting whatever the in-memory
        // User held.
        user.setUsername(UserProfile.getInstance().getUsername());

        // Clearing the token is what makes isLogined return false.
        user.setToken(null);
        user.setTourist(false);
        // Without erasing, the password stays on the User for autoLogin; erasing also resets
        // auto-login, but only from TRUE, leaving other stored values alone.
        if (eraseAutoLogin) {
            user.setPassword(null);
            UserProfile userProfile = UserProfile.getInstance();
            if (userProfile.getAutoLogin() == Constants.AUTO_LOGIN_STATUS_TRUE) {
                userProfile.setAutoLogin(Constants.AUTO_LOGIN_STATUS_DEFAULT).save();
            }
        }
        // Do not show float window when not login
        WanApi.setCanShowFloatWindow(false);
    }

    public Observable<NetData> identityAuth(String realName, String idCard) {
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("card_name", realName);
        params.put("card_no", idCard);
        return OneHttpClient.getInstance().request(params, "sdk/member/bind_id_card");
    }

    // 判断是否需要实名登录
    public Observable<Boolean> needSignUpWithID() {
        // Sends a null parameter map; the reply body itself, not a named field, carries the flag.
        return OneHttpClient.getInstance().request(null, "sdk/auth/agent_info")
                .map(new Function<NetData, Boolean>() {
                    @Override
                    public Boolean apply(NetData netData) throws Exception {
                        // The flag may arrive as a number or a numeric string: 1 or "1" give true,
                        // while "abc", null or 2 give false.
                        Object obj = netData.getObject();
                        int need = 0;
                        if (obj instanceof Number) {
                            need = ((Number) obj).intValue();
                        }
                        if (obj instanceof String) {
                            try {
                                need = Integer.valueOf((String)obj);
                            } catch (Exception ignored) {
                            }
                        }
                        return need == 1;
                    }
                });
    }

    public Observable<List<SubAccount>> getSubAccounts() {
        return OneHttpClient.getInstance().request(null, "sdk/member/get_xiaohaos")
                .map(new Function<NetData, List<SubAccount>>() {
                    @Override
                    public List<SubAccount> apply(NetData netData) throws Exception {
                        List<SubAccount> list = new ArrayList<>();
                        // Each array element must be a map; any other element makes the cast throw
                        // and the stream end in onError.
                        for (Object obj: netData.getArrayData()) {
                            SubAccount subAccount = SubAccount.create((Map<String, Object>) obj);
                            list.add(subAccount);
                        }
                        return list;
                    }
                });
    }

    public Observable<SubAccount> createSubAccount() {
        // The reply's map becomes a SubAccount; the shared User is not changed here or in
        // editSubAccount.
        return OneHttpClient.getInstance().request(null, "sdk/member/create_xiaohao")
                .map(new Function<NetData, SubAccount>() {
                    @Override
                    public SubAccount apply(NetData netData) throws Exception {
                        return SubAccount.create(netData.getMapData());
                    }
                });
    }

    public Observable<SubAccount> editSubAccount(String uid, String remark) {
        HashMap<String, Object> hashMap = new HashMap<>(5);
        hashMap.put("uid", uid);
        hashMap.put("name", remark);
        return OneHttpClient.getInstance().request(hashMap, "sdk/member/edit_xiaohao_name")
                .map(new Function<NetData, SubAccount>() {
                    @Override
                    public SubAccount apply(NetData netData) throws Exception {
                        return SubAccount.create(netData.getMapData());
                    }
                });
    }
}
