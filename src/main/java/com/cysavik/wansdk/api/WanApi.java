/*
 * Static entry point for a game SDK. init stores the context and app id, loads the stored profile
 * and channel, starts crash reporting and device checks, and builds one hidden floating button
 * that opens the user center. login runs a version check, and its response either opens an update
 * screen or falls through to doLogin, which picks the auto-login or the manual login screen. Most
 * public calls log an error and return until init has finished, and each listener passed to login,
 * logout or pay replaces the previous one in a public static field. onResume, onStop and onDestroy
 * show, hide and tear down the floating button.
 */
package com.cysavik.wansdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.cysavik.wansdk.base.Constants;
import com.cysavik.wansdk.base.MyApp;
import com.cysavik.wansdk.finance.PayCenterActivity;
import com.cysavik.wansdk.floatwindow.FloatWindow;
import com.cysavik.wansdk.floatwindow.MoveType;
import com.cysavik.wansdk.floatwindow.PermissionListener;
import com.cysavik.wansdk.floatwindow.Screen;
import com.cysavik.wansdk.floatwindow.ViewStateListener;
import com.cysavik.wansdk.mine.MineActivity;
import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.network.OneHttpClient;
import com.cysavik.wansdk.storage.UserProfile;
import com.cysavik.wansdk.update.UpdateActivity;
import com.cysavik.wansdk.user.LoginActivity;
import com.cysavik.wansdk.user.LoginingActivity;
import com.cysavik.wansdk.user.SignUpByTouristActivity;
import com.cysavik.wansdk.user.UserManager;
import com.cysavik.wansdk.utils.DeviceUtils;
import com.cysavik.wansdk.utils.EmulatorChecker;
import com.cysavik.wansdk.utils.PlugChecker;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.utils.SystemUtils;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * SDK 唯一的 API
 */

public class WanApi {
    /**
     * Set true only at the end of init; most entry points log an error and return (getPlay returns
     * null) while it is false, but onStop, onDestroy, postRoleData and the getters do not check
     * it.
     */
    private static boolean isInited = false;

    /**
     * Defaults to false, so nothing is logged until setShowLog(true); the adapter reads it on
     * every log call, so changes take effect after init too.
     */
    private static boolean showLog;

    private static final String TAG = "FloatWindow";

    /**
     * Context given to init and reused by every later call to start screens and show toasts.
     */
    private static Context context;

    private static String appId;
    /**
     * Start as "1001" and "0" in init, then initChannel may replace them with stored or asset
     * values.
     */
    private static String channelId;
    private static String subChannelId;
    /**
     * Read once in init; getImei turns a null or empty value into "".
     */
    private static String imei;

    /**
     * Each of login, logout and pay overwrites its field, so only the most recent listener is
     * kept.
     */
    public static OnLoginListener onLoginListener;
    public static OnLogoutListener onLogoutListener;
    public static OnPayListener onPayListener;
    public static WanLogoutListener wanLogoutListener;

    /**
     * 初始化
     */
    public static void init(Context context, String appId, WanLogoutListener wanLogoutListener) {
        // isLoggable returns showLog at call time rather than the value at init, so logging
        // follows setShowLog.
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return showLog;
            }
        });
        Logger.d("开始初始化...");

        // Context and appId are stored before initChannel, which reads context when it falls back
        // to assets.
        WanApi.context = context;
        WanApi.appId = appId;
        WanApi.channelId = "1001";
        WanApi.subChannelId = "0";
        WanApi.wanLogoutListener = wanLogoutListener;
        // IMEI is captured once here; later calls to getImei do not read the device again.
        WanApi.imei = DeviceUtils.getImei(context);

        // The profile must be initialized before initChannel reads the stored channel and
        // sub-channel from it.
        UserProfile.getInstance().init(context);
        UserManager.getInstance().init();

        initChannel();

        // Bugly crash reporting uses the application context, and the last argument turns its
        // debug mode off.
        CrashReport.initCrashReport(context.getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        EmulatorChecker.getInstance().init(context);
        MyApp.getInstance().getInfo();


        // The button is built only when none exists, so a repeated init keeps a single button.
        if (FloatWindow.get() == null) {
            Logger.d("init FloatWindow");
            ImageView imageView = new ImageView(context);
            // The icon drawable is looked up by name at run time through ResourceUtils.
            imageView.setImageResource(ResourceUtils.getDrawableId(context, "wan_hover_icon"));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.d(TAG, "onClick");
                    // showMine checks isInited, which is already true by the time a user can tap
                    // the button.
                    WanApi.showMine();
                }
            });

            // Size, start position and slide move type are fixed here; both listeners passed in
            // only log.
            FloatWindow
                    .with(context.getApplicationContext())
                    .setView(imageView)
                    .setWidth(144)                               //设置控件宽高
                    .setHeight(144)
                    .setX(-48)                                   //设置控件初始位置
                    .setY(Screen.height, 0.5f)
                    .setMoveType(MoveType.slide)                //设置可拖动滑动
                    .setViewStateListener(mViewStateListener)    //监听悬浮控件状态改变
                    .setPermissionListener(mPermissionListener)  //监听权限申请结果
                    .build();
            // Hidden right after building, so it stays hidden until showFloatWindow is called or
            // onResume sees a logged-in user.
            FloatWindow.get().hide();
        }

        isInited = true;

        Logger.d("完成初始化...");

        // The plugin checker starts after isInited is set, so it runs with the SDK already marked
        // ready.
        PlugChecker.getInstance().init(context);
    }

    /**
     * 初始化渠道信息
     */
    private static void initChannel() {
        UserProfile userProfile = UserProfile.getInstance();
        String channel = userProfile.getChannel();
        String subChannel = userProfile.getSubChannelId();
        // Stored values win; the assets string is parsed only when either stored value is empty.
        // For example "x_y_1002_3" splits into four parts, giving channel 1002 and sub-channel 3,
        // which are saved so the next launch skips the assets. With three or fewer parts nothing
        // is saved and the defaults from init stay.
        if (channel.equals("") || subChannel.equals("")) {
            String channelInfo = SystemUtils.getChannelFromAssets(context);
            String[] array = channelInfo.split("_");
            if (array.length > 3) {
                channelId = array[2];
                subChannelId = array[3];
                userProfile.setChannelId(channelId).setSubChannelId(subChannelId).save();
            }
        } else {
            channelId = channel;
            subChannelId = subChannel;
        }
    }

    /**
     * 检查更新
     */
    public static void check(Context context, String appId, String channelId, String subChannelId) {
        Logger.d("检查更新");
        // The version is the third "_"-separated part of the assets string, for example "x_y_12"
        // sends ver "12"; with fewer than three parts "0" is sent.
        String versionInfo = SystemUtils.getVersionFromAssets(context);
        String[] array = versionInfo.split("_");
        String ver = "0";
        if (array.length > 2) {
            ver = array[2];
        }

        // The capacity of 5 is only a sizing hint for the map.
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("ver", ver);
        OneHttpClient
                .getInstance()
                .request(params, "sdk/check/app_up")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(NetData netData) {
                        if (netData.isSuccess()) {
                            int up = netData.getInt("up");
                            int absolute = netData.getInt("absolute");
                            String note = netData.getString("note");
                            String url = netData.getString("url");

                            // When an update is required, the update screen gets the absolute,
                            // note and url values, and the early return means doLogin is not
                            // called from here.
                            if (up == 1) {// 需要更新
                                Intent intent = new Intent(context, UpdateActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("absolute", absolute);
                                intent.putExtra("note", note);
                                intent.putExtra("url", url);
                                context.startActivity(intent);
                                return;
                            }
                        } else {
                            int ret = netData.getRet();
                            // Only this return code shows the server message; any other failure
                            // goes straight to login without a message.
                            if (ret == 3738) {
                                Toast.makeText(context, netData.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        }
                        // Reached on any failure response and on success when up is not 1.
                        doLogin();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error does not block login; the user goes straight to the
                        // login screens.
                        doLogin();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 登录
     */
    public static void doLogin() {
        Logger.d("登录");
        // The auto-login flag in the profile picks the screen: auto login passes the current
        // user's display name and the auto login type, otherwise the manual login screen opens
        // with no extras.
        if (UserProfile.getInstance().getAutoLogin() == Constants.AUTO_LOGIN_STATUS_TRUE) {
            Intent intent = new Intent(context, LoginingActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("username", UserManager.getInstance().getUser().getDisplayName());
            intent.putExtra("login_type", Constants.LOGIN_TYPE_AUTO);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * 登陆入口
     */
    public static void login(OnLoginListener onLoginListener) {
        if (!isInited) {
            Logger.e("wan_sdk", "SDK 未初始化");
            return;
        }
        // The listener is stored before the update check starts; this method itself reports only
        // the null-context failure.
        WanApi.onLoginListener = onLoginListener;
        if (context == null) {
            onLoginListener.onLoginFailure(new Error("请先初始化init"));
        } else {
            check(context, appId, channelId, subChannelId);
        }
    }

    /**
     * 注销入口
     */
    public static void logout(OnLogoutListener onLogoutListener) {
        if (!isInited) {
            Logger.e("wan_sdk", "SDK 未初始化");
            return;
        }
        WanApi.onLogoutListener = onLogoutListener;
        // Success is reported right after UserManager.logout returns, without waiting on any other
        // result, and onLogoutFailure is never called here.
        UserManager.getInstance().logout(false);
        onLogoutListener.onLogoutSuccess();

        // The floating button is hidden after logout so it does not stay on screen with no user
        // logged in.
        if (FloatWindow.get() != null) {
            FloatWindow.get().hide();
        }
    }

    /**
     * 支付入口
     *
     * @param outTradeNo   订单
     * @param name         商品名
     * @param price        价格
     * @param num          数量
     * @param serverId     服务器 ID
     * @param extra        扩展
     * @param onPayListener 支付监听
     */
    public static void pay(String outTradeNo, String name, long price, long num, String serverId, HashMap<String, Object> extra, OnPayListener onPayListener) {
        if (!isInited) {
            Logger.e("wan_sdk", "SDK 未初始化");
            return;
        }
        WanApi.onPayListener = onPayListener;
        if (context == null) {
            onPayListener.onPayFailure(null, new Error("请先初始化init"));
        } else {
            // The floating button is hidden before either screen opens.
            if (FloatWindow.get() != null) {
                FloatWindow.get().hide();
            }
            // Tourist users are sent to the tourist sign-up screen instead, and the order details
            // are not passed on.
            if (UserManager.getInstance().getUser().isTourist()) {
                Intent intent = new Intent(context, SignUpByTouristActivity.class);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, PayCenterActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Order fields travel as extras; price and num are long extras, so the screen must
                // read them with getLongExtra.
                intent.putExtra("out_trade_no", outTradeNo);
                intent.putExtra("name", name);
                intent.putExtra("price", price);
                intent.putExtra("num", num);
                intent.putExtra("server_id", serverId);
                // extra is a HashMap, which is Serializable, so it can be wrapped in a Bundle
                // under "bundle"; when it is null the bundle extra is left out.
                if (extra != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("extra", extra);
                    intent.putExtra("bundle", bundle);
                }

                context.startActivity(intent);
            }
        }
    }

    /**
     * 获取角色数据
     */
    public static Player getPlay() {
        if (!isInited) {
            Logger.e("wan_sdk", "SDK 未初始化");
            return null;
        }
        // Returns whatever player UserManager currently holds.
        return UserManager.getInstance().getPlayer();
    }

    /**
     * 是否可以显示浮窗
     */
    public static void setCanShowFloatWindow(boolean canShow) {
        if (!isInited) {
            Logger.e("wan_sdk", "SDK 未初始化");
            return;
        }
        // Both calls here do nothing when no floating window exists.
        if (FloatWindow.get() != null) {
            FloatWindow.get().setCanShow(canShow);
        }
    }

    /**
     * 显示浮窗
     */
    public static void showFloatWindow() {
        if (!isInited) {
            Logger.e("wan_sdk", "SDK 未初始化");
            return;
        }
        if (FloatWindow.get() != null) {
            FloatWindow.get().show();
        }
    }

    /**
     * 隐藏浮窗
     */
    public static void hideFloatWindow() {
        if (!isInited) {
            Logger.e("wan_sdk", "SDK 未初始化");
            return;
        }
        if (FloatWindow.get() != null) {
            FloatWindow.get().hide();
        }
    }

    /**
     * Shows the button only after init and only while a user is logged in; otherwise the button
     * stays as it was.
     */
    public static void onResume() {
        if (isInited) {
            if (UserManager.getInstance().isLogined()) {
                if (FloatWindow.get() != null) {
                    FloatWindow.get().show();
                }
            }
        }
    }

    /**
     * Hides the button without checking isInited, and does nothing when no window was built.
     */
    public static void onStop() {
        if (FloatWindow.get() != null) {
            FloatWindow.get().hide();
        }
    }

    public static void onDestroy() {
        // Destroys the floating window unconditionally, with no isInited check.
        FloatWindow.destroy();
    }

    /**
     * Both permission callbacks only log under the float-window tag.
     */
    private static PermissionListener mPermissionListener = new PermissionListener() {
        @Override
        public void onSuccess() {
            Logger.d(TAG, "onSuccess");
        }

        @Override
        public void onFail() {
            Logger.d(TAG, "onFail");
        }
    };

    /**
     * Every state callback only logs; none changes SDK state.
     */
    private static ViewStateListener mViewStateListener = new ViewStateListener() {
        @Override
        public void onPositionUpdate(int x, int y) {
            Logger.d(TAG, "onPositionUpdate: x=" + x + " y=" + y);
        }

        @Override
        public void onShow() {
            Logger.d(TAG, "onShow");
        }

        @Override
        public void onHide() {
            Logger.d(TAG, "onHide");
        }

        @Override
        public void onDismiss() {
            Logger.d(TAG, "onDismiss");
        }

        @Override
        public void onMoveAnimStart() {
            Logger.d(TAG, "onMoveAnimStart");
        }

        @Override
        public void onMoveAnimEnd() {
            Logger.d(TAG, "onMoveAnimEnd");
        }

        @Override
        public void onBackToDesktop() {
            Logger.d(TAG, "onBackToDesktop");
        }
    };

    /**
     * appId is null before init; the channel getters return the defaults or the values chosen by
     * initChannel.
     */
    public static String getAppId() {
        return appId;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static String getSubChannelId() {
        return subChannelId;
    }

    /**
     * 用户中心
     */
    public static void showMine() {
        if (!isInited) {
            Logger.e("wan_sdk", "SDK 未初始化");
            return;
        }
        Intent intent = new Intent(context, MineActivity.class);
        // SINGLE_TOP reuses a MineActivity already at the top of the stack instead of stacking a
        // second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        context.startActivity(intent);
    }

    /**
     * 获取用户中心验证码
     */
    public static void getUserCheckCode(GetUserCheckCodeListener listener) {
        if (!isInited) {
            Logger.e("wan_sdk", "SDK 未初始化");
            return;
        }
        // The "not logged in" toast does not return, so the request is still sent with the
        // player's uid.
        if (!UserManager.getInstance().isLogined()) {
            Toaster.show(context, "未登录");
        }
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("uid", UserManager.getInstance().getPlayer().getUid());
        OneHttpClient.getInstance()
                .request(params, "sdk/member/create_check_code")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(NetData netData) {
                        String code = null;
                        if (netData.isSuccess()) {
                            // On success the listener gets the server code; on a failure response
                            // it gets null after the message is shown.
                            code = netData.getString("code");
                        } else {
                            Toaster.show(context, netData.getMsg());
                        }
                        listener.code(code);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network error only a toast is shown and the listener is never
                        // called.
                        Toaster.show(context, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 提交角色信息
     */
    public static void postRoleData(HashMap<String, Object> data) {
        // Sent without an isInited check: the game data is nested under "msg" next to the player's
        // uid, and the response and any error are ignored.
        HashMap<String, Object> params = new HashMap<>(10);
        params.put("msg", data);
        params.put("uid", UserManager.getInstance().getPlayer().getUid());
        OneHttpClient
                .getInstance()
                .request(params, "sdk/member/sdk_save")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(NetData netData) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static boolean isShowLog() {
        return showLog;
    }

    public static void setShowLog(boolean showLog) {
        WanApi.showLog = showLog;
    }

    /**
     * 获取 IMEI
     */
    public static String getImei() {
        // Never returns null; a missing or empty IMEI becomes "".
        if (TextUtils.isEmpty(imei)) {
            return "";
        } else {
            return imei;
        }
    }

    /**
     * 是否正在模拟器运行
     * @return true 模拟器运行 false 非模拟器上运行
     */
    public static boolean isRunningInEmulator() {
        // Delegates to the checker that init set up with the context.
        return EmulatorChecker.getInstance().isRunningInEmulator();
    }
}
