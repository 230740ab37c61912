/*
 * Asks the server whether an app update exists and, on the main thread, opens UpdateActivity with
 * the details or shows the server's message for one particular failure code. The version number
 * sent is the third underscore-separated part of the version string from assets. Network errors
 * and every other server answer are silently ignored.
 */
package com.cysavik.wansdk.update;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.network.OneHttpClient;
import com.cysavik.wansdk.utils.SystemUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

/**
 * 该类用于检测更新
 */

public class UpdateChecker {
    public static void check(final Context context, String appId, String channelId, String subChannelId) {
        String version = SystemUtils.getVersionFromAssets(context);
        // For example, "x_y_42" sends ver "42"; a string with fewer than three parts sends "0".
        String[] arr = version.split("_");
        String ver = "0";

        if (arr.length > 2) {
            ver = arr[2];
        }

        HashMap<String, Object> params = new HashMap<>();
        params.put("app_id", appId);
        params.put("ver", ver);
        params.put("channel_id", channelId);
        params.put("sub_channel_id", subChannelId);

        // The request runs on the io scheduler and results are delivered on the main thread, which
        // the Toast and startActivity calls require.
        OneHttpClient.getInstance().request(params, "sdk/check/app_up")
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

                            // An up value of 0 opens the update screen; any other value does
                            // nothing.
                            if (up == 0) {
                                Intent intent = new Intent(context, UpdateActivity.class);
                                // The context may not be an Activity, and starting an activity
                                // from a non-Activity context requires a new task.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("absolute", absolute);
                                intent.putExtra("note", note);
                                intent.putExtra("url", url);
                                context.startActivity(intent);
                            }
                        } else if (netData.getRet() == 3738) {
                            Toast.makeText(context, netData.getMsg(), Toast.LENGTH_LONG).show();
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
}
