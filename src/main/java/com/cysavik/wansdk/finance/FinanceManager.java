/*
 * Singleton that places game payment orders, loads wan card and consumption lists through
 * OneHttpClient, and keeps the state of the latest payment. Each payment call starts by replacing
 * payResult, so only the most recent order is tracked and a later call discards an earlier one.
 * The two wan payment methods post to the same order endpoint and turn the reply into payResult,
 * then complete or fail without emitting a value. pay returns the raw reply instead. Callers read
 * the outcome through getPayResult and may adjust it with the setters at the end.
 */
package com.cysavik.wansdk.finance;

import android.text.TextUtils;

import com.cysavik.wansdk.api.PayResult;
import com.cysavik.wansdk.mine.ConsumeRecord;
import com.cysavik.wansdk.network.NetData;
import com.cysavik.wansdk.network.OneHttpClient;
import com.cysavik.wansdk.user.UserManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinanceManager {
    /**
     * Balance and card list are only held here for callers; nothing in this class fills them.
     */
    private long balance = 0;

    private List<WanCard> listOfWanCards = new ArrayList<>();

    /**
     * Replaced at the start of every payment call, and again when a wan payment reply is
     * processed.
     */
    private PayResult payResult = new PayResult();

    private static FinanceManager ourInstance = new FinanceManager();

    public static FinanceManager getInstance() {
        return ourInstance;
    }

    private FinanceManager() {

    }

    /**
     * @param netData 接口返回数据
     * @return 订单信息
     */
    private Observable<NetData> payResult(NetData netData) {

        // Observable.create runs this block once per subscription, after the HTTP reply, so
        // payResult is rebuilt from the reply each time. success is set to true before the reply
        // status is checked. The observable never emits an item: it completes when isSuccess
        // holds, or errors with the server message. Subscribers therefore act in onComplete or
        // onError and read getPayResult.
        return Observable.create(new ObservableOnSubscribe<NetData>() {
            @Override
            public void subscribe(ObservableEmitter<NetData> emitter) throws Exception {
                payResult = new PayResult();
                payResult.setSuccess(true);
                // uid here comes from the user's id, while the payment request sends the player's
                // uid.
                payResult.setUid(UserManager.getInstance().getUser().getUserId());
                payResult.setOrderId(netData.getString("trade_no"));
                payResult.setOutTradeNo(netData.getString("out_trade_no"));
                if (netData.isSuccess()) {
                    emitter.onComplete();
                } else {
                    emitter.onError(new Error(netData.getMsg()));
                }
            }
        });
    }

    /**
     * @param out_trade_no 订单号
     * @param name         商品名
     * @param price        玩币单价
     * @param num          购买数量
     * @param paid         订单金额
     * @param extra        扩展信息
     */
    public Observable<NetData> payByWanCoin(String out_trade_no, String name, long price, long num, long paid, String game_server_id,HashMap<String,Object> extra) {
        // Reset before the request so that no earlier order's result is read while this one is in
        // flight. payResult(netData) replaces it again when the reply arrives.
        payResult = new PayResult();
        HashMap<String, Object> params = new HashMap<>(10);
        params.put("out_trade_no", out_trade_no);
        params.put("name", name);
        params.put("price", price);
        params.put("num", num);
        params.put("paid", paid);
        // game_server_id is sent only when it is non-empty and extra only when it is non-null, so
        // the server sees absent keys rather than blank values.
        params.put("pay_type", 1);
        params.put("uid", UserManager.getInstance().getPlayer().getUid());
        if (!TextUtils.isEmpty(game_server_id)) {
            params.put("game_server_id", game_server_id);
        }
        if (extra != null) {
            params.put("extra",extra);
        }
        // flatMap swaps the reply for the observable from payResult, so the caller's stream ends
        // with completion or an error and never delivers the NetData itself.
        return OneHttpClient.getInstance().request(params, "sdk/order/yqwb_pay").flatMap(new Function<NetData, ObservableSource<NetData>>() {
            @Override
            public ObservableSource<NetData> apply(final NetData netData) throws Exception {
                return payResult(netData);
            }
        });
    }

    /**
     * @param out_trade_no 订单号
     * @param name         商品名
     * @param price        价格
     * @param num          数量
     * @param paid         总价
     * @param card_id      玩币卡ID
     * @param extra        扩展信息
     */
    public Observable<NetData> payByWanCard(String out_trade_no, String name, long price, long num, long paid, String card_id, String game_server_id,HashMap<String,Object> extra) {
        payResult = new PayResult();
        HashMap<String, Object> params = new HashMap<>(10);
        params.put("out_trade_no", out_trade_no);
        params.put("name", name);
        params.put("price", price);
        params.put("num", num);
        params.put("paid", paid);
        // Same request as payByWanCoin, plus card_id and pay_type 2.
        params.put("card_id", card_id);
        params.put("pay_type", 2);
        params.put("uid", UserManager.getInstance().getPlayer().getUid());
        if (!TextUtils.isEmpty(game_server_id)) {
            params.put("game_server_id", game_server_id);
        }
        if (extra != null) {
            params.put("extra",extra);
        }
        return OneHttpClient.getInstance().request(params, "sdk/order/yqwb_pay").flatMap(new Function<NetData, ObservableSource<NetData>>() {
            @Override
            public ObservableSource<NetData> apply(final NetData netData) throws Exception {
                return payResult(netData);
            }
        });
    }

    /**
     * @param out_trade_no 订单号
     * @param name 商品名
     * @param price 价格
     * @param num 数量
     * @param paid 金额
     * @param game_server_id game_server_id
     * @param extra 扩展信息
     * @param pay_type 支付类型
     */
    public Observable<NetData> pay(String out_trade_no, String name, long price, long num, long paid, String game_server_id,HashMap<String,Object> extra,int pay_type) {
        // Unlike the wan payments, the result is filled in from the arguments before the request.
        // uid and out_trade_no are set now, success is not set here, and the server's order id has
        // to be supplied later through setPayResultOrderId(String).
        payResult = new PayResult();

        String uid = UserManager.getInstance().getUser().getUserId();
        payResult.setUid(uid);
        payResult.setOutTradeNo(out_trade_no);

        HashMap<String, Object> params = new HashMap<>(10);
        params.put("out_trade_no", out_trade_no);
        params.put("name", name);
        params.put("price", price);
        params.put("num", num);
        params.put("paid", paid);
        params.put("pay_type", pay_type);
        params.put("uid", UserManager.getInstance().getPlayer().getUid());
        if (!TextUtils.isEmpty(game_server_id)) {
            params.put("game_server_id", game_server_id);
        }
        if (extra != null) {
            params.put("extra",extra);
        }
        // Returns the reply unparsed, from a different endpoint than the wan payments; the caller
        // decides from it how to continue.
        return OneHttpClient.getInstance().request(params, "sdk/order/pay_trade");
    }

    /**
     * @param page  页
     * @param limit 每页条数
     * @param type  0 使用 sdk/member/card_use，其他使用 sdk/member/card
     */
    public Observable<List<WanCard>> getAllWanCard(int page, int limit, int type) {
        String url;
        if (type == 0) {
            url = "sdk/member/card_use";
        } else {
            url = "sdk/member/card";
        }
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("page", page);
        params.put("limit", limit);
        return OneHttpClient.getInstance().request(params, url).map(new Function<NetData, List<WanCard>>() {
            @Override
            public List<WanCard> apply(NetData netData) throws Exception {
                // game_name and game_img are read once from the top level of the reply and copied
                // onto every card built from list.
                String game_name = netData.getString("game_name");
                String game_img = netData.getString("game_img");

                List<Map<String, Object>> maps = netData.getArray("list");
                List<WanCard> list = new ArrayList<>();
                for (Map<String, Object> map : maps) {
                    WanCard wanCard = WanCard.create1(map);
                    wanCard.setGameName(game_name);
                    wanCard.setGameImg(game_img);
                    list.add(wanCard);
                }
                return list;
            }
        });
    }

    /**
     * 获取可用的玩币卡
     */
    public Observable<List<WanCard>> getAvailableWanCard(long paid) {
        HashMap<String, Object> params = new HashMap<>(5);
        // The order amount is sent as money, and every entry of list in the reply becomes a card.
        // Cards are built here with WanCard.create, while getAllWanCard uses create1.
        params.put("money", paid);
        return OneHttpClient.getInstance().request(params, "sdk/member/pay_card_list").map(new Function<NetData, List<WanCard>>() {

            @Override
            public List<WanCard> apply(NetData netData) throws Exception {
                List<Map<String, Object>> array = netData.getArray("list");
                List<WanCard> list = new ArrayList<>(5);
                for (Map<String, Object> map : array) {
                    WanCard wanCard = WanCard.create(map);
                    list.add(wanCard);
                }
                return list;
            }
        });
    }

    /**
     * @param page  页
     * @param limit 每页条数
     * @return 玩币卡消费记录
     */
    public Observable<List<ConsumeRecord>> getConsumeRecords(int page, int limit) {
        HashMap<String, Object> params = new HashMap<>(5);
        params.put("page", page);
        params.put("limit", limit);
        return OneHttpClient.getInstance().request(params, "sdk/member/consume_record").map(new Function<NetData, List<ConsumeRecord>>() {
            @Override
            public List<ConsumeRecord> apply(NetData netData) throws Exception {
                // Each entry of list becomes one ConsumeRecord, kept in reply order.
                List<Map<String, Object>> maps = netData.getArray("list");
                List<ConsumeRecord> list = new ArrayList<>();
                for (Map<String, Object> map : maps) {
                    ConsumeRecord consumeRecord = ConsumeRecord.create(map);
                    list.add(consumeRecord);
                }
                return list;
            }
        });
    }

    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public List<WanCard> getListOfWanCards() {
        return listOfWanCards;
    }

    public void setListOfWanCards(List<WanCard> listOfWanCards) {
        this.listOfWanCards = listOfWanCards;
    }

    public PayResult getPayResult() {
        return payResult;
    }

    /**
     * Overrides the success flag of the current result and returns that same object. For example,
     * after a failed wan payment whose payResult was already marked true, getPayResult(false)
     * reports it as failed.
     */
    public PayResult getPayResult(boolean success) {
        payResult.setSuccess(success);
        return payResult;
    }

    /**
     * 设置支付结果
     */
    public void setPayResultOrderId(PayResult payResult){
        // Replaces the whole result object, unlike the String overload, which only changes the
        // order id of the current one.
        this.payResult = payResult;
    }

    public void setPayResultOrderId(String orderId) {
        payResult.setOrderId(orderId);
    }
}
