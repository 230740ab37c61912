/*
 * Sends every SDK call as one form POST to the sdk path, with an action string from the constants
 * here choosing the operation. request adds app, channel and device identifiers, plus the current
 * user's token and id, to the caller's params. It then turns the decoded reply into a NetData.
 * Only a successful reply is emitted. A failing ret, ret 403 (which also clears the stored token)
 * and a forbidden emulator become errors. One instance, built when the class loads, holds the
 * Retrofit service.
 */
package com.cysavik.wansdk.network;

import android.text.TextUtils;

import com.cysavik.wansdk.api.WanApi;
import com.cysavik.wansdk.user.User;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.EmulatorChecker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class OneHttpClient {

    public static final String BASE_URL = "https://forward.sdk-api.example/";
    public static final String TEST_BASE_URL = "https://forward.sdk-test.example/";

    /**
     * Each constant is sent as the action field by request; the URL path itself is always the same
     * sdk endpoint.
     */
    public static final String CHECK_UPDATE = "sdk/check/app_up";   // 检查更新
    public static final String SIGN_UP = "sdk/auth/regist";   // 注册
    // 游客登录
    public static final String LOGIN_BY_TOURIST = "sdk/visitor/login";
    public static final String LOGIN = "sdk/auth/login";   // 登录
    public static final String RETRIEVE_PASSWORD = "sdk/auth/forget_password";   // 找回/忘记密码
    public static final String GET_USER = "sdk/member/get_basic_info";   // 获取用户信息
    public static final String MODIFY_PASSWORD = "sdk/member/edit_password";   // 修改用户密码
    public static final String SMS_CODE = "sdk/auth/send_code";   // 验证码
    public static final String IDENTITY_AUTH = "sdk/member/bind_id_card";   // 实名认证
    public static final String GET_CUSTOMER_SERVICE_CONTACT = "sdk/auth/game_kefu_info";   // 获取客服联系方式
    public static final String GET_AVAILABLE_WAN_CARDS = "sdk/member/pay_card_list";
    public static final String PAY = "sdk/order/pay_trade";   // 去支付
    public static final String PAY_BY_WAN_COIN = "sdk/order/yqwb_pay";   // 玩币支付
    public static final String CHECK_ORDER = "sdk/order/check_order";   // 检测订单状态
    public static final String BUY_COIN = "sdk/order/buy_coin";   // 玩币充值
    public static final String GET_PLUG_PACKAGE_NAMES = "sdk/check/wg"; // 获取外挂检测的包名列表
    public static final String GET_PACKAGE_NAMES = "sdk/check/simulator"; // 获取模拟器列表
    public static final String GET_CHECK_PLUG_INTERVAL = "sdk/check/twg"; // 获取外挂检测的间隔时间
    public static final String NEED_SIGN_UP_WITH_ID = "sdk/auth/agent_info"; //  是否需要实名注册
    public static final String CHECK_MOBILE = "sdk/auth/check_mobile";  // 检测是否有手机号
    public static final String BIND_MOBILE = "sdk/member/bind_tel";   // 绑定手机
    public static final String REBIND_MOBILE = "sdk/member/replace_tel";  // 重置手机号
    public static final String GET_AD = "sdk/auth/get_ad";  // 获取闪屏广告
    // 一键注册
    public static final String ONE_STEP = "sdk/auth/regist_one_sdk";
    // 游客与已存在账号注册
    public static final String SIGN_UP_BY_TOURIST = "sdk/auth/bind_tel_victor";
    // 获取小号列表
    public static final String GET_SUB_ACCOUNTS = "sdk/member/get_xiaohaos";
    // 创建小号
    public static final String CREATE_SUB_ACCOUNT = "sdk/member/create_xiaohao";
    // 编辑小号备注昵称
    public static final String EDIT_SUB_ACCOUNT_REMARK = "sdk/member/edit_xiaohao_name";
    // 获取wan卡信息
    public static final String GET_WAN_CARDS = "sdk/member/card_use";
    // 获取全部的wan卡
    public static final String GET_ALL_WAN_CARDS = "sdk/member/card";
    // 消费记录
    public static final String GET_CONSUME_RECORDS = "sdk/member/consume_record";
    // 保存游戏数据
    public static final String SAVE_ROLE_DATA = "sdk/member/sdk_save";
    // 游戏进入游戏
    public static final String ENTER_GAME = "sdk/member/enter_game";
    public static final String GET_USER_CHECK_CODE = "sdk/member/create_check_code";
    public static final String VERIFY_SMS_CODE = "sdk/auth/check_code";
    public static final String GET_USER_AGREEMENT="sdk/auth/get_agreement";

    /**
     * Built eagerly when the class loads, so the base URL property must be set before
     * OneHttpClient is first used; later changes are not picked up.
     */
    private static OneHttpClient ourInstance = new OneHttpClient();

    private OneService service;

    public static OneHttpClient getInstance() {
        return ourInstance;
    }

    private OneHttpClient() {
        // Requests go to BASE_URL unless the wansdk.base_url setting names another server.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("wansdk.base_url", BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // OneService declares a single POST to sdk relative to the base URL, which Retrofit
        // requires to end in a slash.
        service = retrofit.create(OneService.class);
    }

    /**
     * Writes into the caller's map: the common fields below overwrite any same-named keys already
     * in params, and a null params gets a fresh map.
     */
    public Observable<NetData> request(HashMap<String, Object> params, String act) {
        if (params == null) {
            params = new HashMap<>(5);
        }
        params.put("action", act);
        params.put("app_id", WanApi.getAppId());
        params.put("channel_id", WanApi.getChannelId());
        params.put("sub_channel_id", WanApi.getSubChannelId());
        params.put("imei", WanApi.getImei());
        // getUser is dereferenced directly, so UserManager must hold a User even before login. An
        // empty token or id just omits that field, so logged-out calls still go out.
        User user = UserManager.getInstance().getUser();
        String token = user.getToken();
        if (!TextUtils.isEmpty(token)) {
            params.put("token", token);
        }

        String userId = user.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            params.put("user_id", userId);
        }
        // For each reply, flatMap wraps the map in a NetData and then in a one-shot Observable.
        // That Observable either emits the NetData and completes, or fails with the server msg as
        // the Error message. An HTTP failure status arrives as HttpException from the call adapter
        // before this step runs.
        return service.request(params)
                .flatMap(new Function<Map<String, Object>, ObservableSource<NetData>>() {
                    @Override
                    public ObservableSource<NetData> apply(Map<String, Object> result) throws Exception {
                        final NetData netData = new NetData(result);
                        return Observable.create(new ObservableOnSubscribe<NetData>() {
                            @Override
                            public void subscribe(ObservableEmitter<NetData> e) throws Exception {
                                // The emulator check runs only when the reply succeeds and carries
                                // simulator 0; an absent key reads as -1 and skips it. Example:
                                // ret 0 and simulator 0 on an emulator gives an error with
                                // EmulatorChecker's message instead of the data.
                                if (netData.isSuccess()
                                        && netData.getInt("simulator", -1) == 0
                                        && EmulatorChecker.getInstance().isRunningInEmulator()) {
                                    e.onError(new Error(EmulatorChecker.getInstance().getMsg()));
                                } else if (netData.isSuccess()) {
                                    e.onNext(netData);
                                    e.onComplete();
                                } else if (netData.getRet() == 403) {
                                    UserManager.getInstance().getUser().setToken(null);
                                    e.onError(new Error(netData.getMsg()));
                                } else {
                                    e.onError(new Error(netData.getMsg()));
                                }
                            }
                        });
                    }
                });
    }
}
