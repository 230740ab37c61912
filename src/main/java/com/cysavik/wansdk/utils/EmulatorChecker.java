/*
 * Judges whether the device looks like an emulator by counting how many package names from a
 * server-supplied list are installed locally. init reads the local packages at once and requests
 * the list on an IO thread, handling the reply on the main thread. isRunningInEmulator returns
 * false until that reply has filled the list.
 */
package com.cysavik.wansdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.network.OneHttpClient;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EmulatorChecker {
    private static EmulatorChecker ourInstance = new EmulatorChecker();

    static public EmulatorChecker getInstance() {
        return ourInstance;
    }

    private List<String> localPackageNames;
    private List<String> remotePackageNames;

    private String remotePackageNamesStr = "";
    private String msg = "您的游戏环境异常，请换设备登入";
    /**
     * Number of matches that marks an emulator; replaced by the server's limitation value when the
     * reply arrives.
     */
    private int limitation = 2;

    public void init(Context context) {
        localPackageNames = DeviceUtils.getAllApkPackageName(context);
        remotePackageNames = new ArrayList<>();
        OneHttpClient.getInstance()
                .request(null, "sdk/check/simulator")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<NetData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(NetData netData) {
                        remotePackageNamesStr = netData.getString("info");
                        limitation = netData.getInt("limitation");
                        if (!TextUtils.isEmpty(remotePackageNamesStr)) {
                            // The info string is comma-separated, e.g. "a,b,c" gives three names;
                            // an empty string keeps the empty list, as does a failed request since
                            // onError does nothing.
                            remotePackageNames = Arrays.asList(remotePackageNamesStr.split(","));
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

    public boolean isRunningInEmulator() {
        if (localPackageNames == null || remotePackageNames == null || remotePackageNames.size() == 0) {
            return false;
        }
        int count = 0;
        for (String name : remotePackageNames) {
            if (localPackageNames.contains(name)) {
                count++;
                // With limitation 2 and remote list a,b,c, a device holding a and c returns true
                // at c; duplicates in the remote list count each time, and a limitation of 0 or
                // less never matches because count is compared only after reaching 1.
                if (count == limitation) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getMsg() {
        return msg;
    }
}
