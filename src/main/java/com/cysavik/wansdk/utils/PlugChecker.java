/*
 * Compares the package names of installed apps against a comma-separated list fetched from the
 * server, and terminates the process when one matches. init reads the local list, requests the
 * remote list, and separately requests a comma-separated list of delays in seconds. Once the
 * delays arrive, a main-thread Handler re-runs the check after each delay in turn, cycling back to
 * the first. A match at startup shows a dialog whose button kills the process. A match during
 * polling shows a ten-second countdown, driven by Scheduler calling back into this object, that
 * kills the process when it ends.
 */
package com.cysavik.wansdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.TextView;

import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.network.OneHttpClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlugChecker implements Scheduler.OnScheduleListener {

    private Handler handler;
    private Runnable runnable;
    private Context context;

    /**
     * Refreshed on every poll in doCheck, so apps installed after startup are also seen.
     */
    private List<String> localPackageNames;
    private List<String> remotePackageNames;
    private String remotePackageNamesStr = "";

    /**
     * Delays in seconds, kept as strings and parsed one at a time in next(); replaced wholesale by
     * the server list.
     */
    private List<String> intervals = new ArrayList<>(5);

    /**
     * Index of the next delay to use from intervals; next() wraps it back to 0 after the last
     * entry.
     */
    private int count = 0;

    /**
     * Created eagerly, but init must run with a Context before any check, since the polls and both
     * dialogs use that context.
     */
    private static PlugChecker ourInstance = new PlugChecker();

    public static PlugChecker getInstance() {
        return ourInstance;
    }

    public void init(Context context) {
        this.context = context;
        // 获取apk包名列表
        localPackageNames = DeviceUtils.getAllApkPackageName(context);
        // 获取外挂包名列表
        remotePackageNames = Arrays.asList(remotePackageNamesStr.split(","));
        // Fetched on an IO thread and delivered on the main thread, so show() can build a dialog
        // there; errors are ignored, which leaves the list built from the initial field value.
        OneHttpClient.getInstance().request(null, "sdk/check/wg")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(NetData netData) {
                        remotePackageNamesStr = netData.getString("info");
                        if (!TextUtils.isEmpty(remotePackageNamesStr)) {
                            remotePackageNames = Arrays.asList(remotePackageNamesStr.split(","));
                            for (String pkg : remotePackageNames) {
                                if (localPackageNames.contains(pkg)) {
                                    show();
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
        // Runs alongside the first request, so the order of the two replies is not fixed; polling
        // starts only when the delay reply arrives.
        getCheckPlugInterval();
    }

    /**
     * 获取轮询检查外挂时的间隔列表
     */
    private void getCheckPlugInterval() {
        OneHttpClient.getInstance().request(null, "sdk/check/twg")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(NetData netData) {
                        String twg = netData.getString("info");
                        if (!TextUtils.isEmpty(twg)) {
                            // Example: "60,120,300" schedules polls after 60 s, then 120 s, then
                            // 300 s, then 60 s again.
                            intervals = Arrays.asList(twg.split(","));
                            startCheck();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void startCheck() {
        if (intervals == null || intervals.size() == 0) return;
        // Posting to the main looper keeps doCheck on the same thread as the network callbacks, so
        // the shared fields need no locking.
        handler = new Handler(Looper.getMainLooper());
        runnable = new Runnable() {
            @Override
            public void run() {
                doCheck();
            }
        };
        next();
    }

    /**
     * 下一次轮询配置
     */
    private void next() {
        // With three delays, count reaches 3 after the third poll and is reset here, so the fourth
        // poll reuses the first delay.
        if (count == intervals.size()) {
            count = 0;
        }
        // Each entry must parse as a plain integer; the delay is multiplied by 1000 below because
        // postDelayed takes milliseconds.
        final int dt = Integer.valueOf(intervals.get(count));
        count += 1;
        handler.postDelayed(runnable, dt * 1000);
    }

    private void doCheck() {
        localPackageNames = DeviceUtils.getAllApkPackageName(context);
        if (localPackageNames == null || remotePackageNames == null) {
            return;
        }
        for (String pkg : remotePackageNames) {
            if (localPackageNames.contains(pkg)) {
                // Polling stops here because next() is not called again, so the countdown is the
                // last scheduled step.
                showWithCountDown();
                return;
            }
        }
        // No match, so the following delay is queued; this keeps the poll cycle going
        // indefinitely.
        next();
    }

    private void show() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        // Not cancelable, so the only way out of the dialog is the button, which ends the process.
        normalDialog.setCancelable(false);
        normalDialog.setTitle("注意");
        normalDialog.setMessage("检查到外挂程序，请删除后再进入游戏");
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        // 显示
        normalDialog.create().show();
    }

    private Scheduler scheduler;
    private TextView countDownTextView;

    private void showWithCountDown() {
        // Kept in a field so onUpdate can rewrite the remaining seconds while the dialog is open.
        countDownTextView = new TextView(context);
        countDownTextView.setText("检查到外挂程序，10s后关闭游戏");
        countDownTextView.setTextSize(16);
        countDownTextView.setPadding(32, 32, 32, 32);

        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setCancelable(false);
        normalDialog.setTitle("注意");
        normalDialog.setView(countDownTextView);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
        // 显示
        normalDialog.create().show();

        // Starting at 10, onUpdate receives 9 down to 0 one second apart, and onFinish kills the
        // process one second after 0.
        scheduler = new Scheduler();
        scheduler.start(10, this);
    }


    @Override
    public void onStart() {
    }

    @Override
    public void onUpdate(int dt) {
        countDownTextView.setText(
                "检查到外挂程序，" + dt + "s后关闭游戏"
        );
    }

    /**
     * Reached when the countdown runs out; the button kills the process the same way if pressed
     * earlier.
     */
    @Override
    public void onFinish() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
