/*
 * Singleton that fetches startup data for the SDK: customer service contacts and an ad image.
 * getInfo starts two independent requests on the IO scheduler, handles their replies on the main
 * thread and saves each result into UserProfile. The two requests finish in no fixed order, and a
 * failure in one does not affect the other. Failures are only logged, so values saved earlier stay
 * in place.
 */
package com.cysavik.wansdk.base;

import com.orhanobut.logger.Logger;
import com.cysavik.wansdk.network.CustomerServiceContact;
import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.network.OneHttpClient;
import com.cysavik.wansdk.storage.UserProfile;
import com.cysavik.wansdk.utils.MapValueHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

public class MyApp {

    private static MyApp ourInstance = new MyApp();

    public static MyApp getInstance() {
        return ourInstance;
    }

    private MyApp() {

    }

    public void getInfo() {
        //获取客服信息
        OneHttpClient.getInstance().request(null, "sdk/auth/game_kefu_info").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<NetData>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(NetData netData) {
                // Each of the three keys holds a list of string lists, which is copied into the
                // contact before the profile is saved.
                MapValueHelper mapValueHelper = new MapValueHelper(netData.getMapData());
                CustomerServiceContact contact = new CustomerServiceContact();
                contact.setLogin(mapValueHelper.getStringListList("login"));
                contact.setUserCenter(mapValueHelper.getStringListList("user_center"));
                contact.setPayCenter(mapValueHelper.getStringListList("pay_center"));
                UserProfile.getInstance().setCustomerService(contact).save();
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("获取客服信息失败 " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });

        //获取广告
        OneHttpClient.getInstance().request(null, "sdk/auth/get_ad").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<NetData>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(NetData netData) {
                // Only the first ad entry is used. An empty array saves nothing and keeps the old
                // image.
                List<Object> list = netData.getArrayData();
                if (list.size() > 0) {
                    String img = new MapValueHelper((Map<String, Object>) list.get(0)).getString("img");
                    UserProfile.getInstance().setAdImg(img).save();
                }
            }

            @Override
            public void onError(Throwable e) {
                Logger.e("获取广告失败 " + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });
    }
}
