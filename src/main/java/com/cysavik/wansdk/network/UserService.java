/*
 * Retrofit interface with one method per form POST route. Each method takes a field map and
 * returns the decoded reply as a generic map, and the call is made when the Observable is
 * subscribed. The paths begin with a slash, so Retrofit resolves them against the host of the base
 * URL and drops any path the base URL carries. Retrofit rejects a null map, or a null key or value
 * in it, with IllegalArgumentException.
 */
package com.cysavik.wansdk.network;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface UserService {

    /**
     * Routes under /mem and /sdk sit side by side here; each string is the full path below the
     * host.
     */
    @FormUrlEncoded
    @POST("/mem/app_up")
    Observable<Map<String, Object>> checkUpdate(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/auth/regist")
    Observable<Map<String, Object>> signUp(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/member/bind_tel_victor")
    Observable<Map<String, Object>> signUpByTourist(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/auth/login")
    Observable<Map<String, Object>> login(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/visitor/login")
    Observable<Map<String, Object>> loginByTourist(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/mem/send_ma/forget")
    Observable<Map<String, Object>> verificationCodeForRetrievingPassword(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/auth/forget_password")
    Observable<Map<String, Object>> retrievePassword(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/member/get_basic_info")
    Observable<Map<String, Object>> getUser(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/member/edit_password")
    Observable<Map<String, Object>> modifyPassword(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/mem/send_ma")
    Observable<Map<String, Object>> verificationCodeForSettingMobile(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/member/bind_tel")
    Observable<Map<String, Object>> bindMobile(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/member/bind_id_card")
    Observable<Map<String, Object>> identityAuthentication(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/member/kefu_info")
    Observable<Map<String, Object>> getCustomerServiceContact(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/member/card")
    Observable<Map<String, Object>> getWanCards(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/member/pay_card_list")
    Observable<Map<String, Object>> getAvailableWanCards(@FieldMap Map<String, Object> params);

    /**
     * payByWanCard and payByWanCoin post to the same /mem/pay route, so which payment is made
     * depends only on the fields in params.
     */
    @FormUrlEncoded
    @POST("/mem/pay")
    Observable<Map<String, Object>> payByWanCard(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/mem/pay_trade")
    Observable<Map<String, Object>> pay(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/mem/pay")
    Observable<Map<String, Object>> payByWanCoin(@FieldMap Map<String, Object> params);

    /**
     * Both top-up methods share /mem/buy_coin, so the request body alone tells the server which
     * payment channel is meant.
     */
    @FormUrlEncoded
    @POST("/mem/buy_coin")
    Observable<Map<String, Object>> topUpByAlipay(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/mem/buy_coin")
    Observable<Map<String, Object>> topUpByWechat(@FieldMap Map<String, Object> params);

    /**
     * The two order checks use different routes, /mem/check_order_dj and /mem/check_order, so
     * swapping the methods sends the query to the other handler.
     */
    @FormUrlEncoded
    @POST("/mem/check_order_dj")
    Observable<Map<String, Object>> checkOrder(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/mem/check_order")
    Observable<Map<String, Object>> checkTopUpOrder(@FieldMap Map<String, Object> params);

    /**
     * simulator, wg and twg reuse the short route names that OneHttpClient sends as actions under
     * sdk/check, but here they sit under /mem.
     */
    @FormUrlEncoded
    @POST("/mem/simulator")
    Observable<Map<String, Object>> getPackageNames(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/mem/wg")
    Observable<Map<String, Object>> getPlugPackageNames(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/member/get_ad")
    Observable<Map<String, Object>> getAd(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/mem/twg")
    Observable<Map<String, Object>> getCheckPlugInterval(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/mem/ajax_agent_info")
    Observable<Map<String, Object>> needSignUpWithID(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/auth/check_mobile")
    Observable<Map<String, Object>> checkMobile(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/member/replace_tel")
    Observable<Map<String, Object>> rebindMobile(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/mem/replace_tel_code")
    Observable<Map<String, Object>> verificationCodeForResettingMobile(@FieldMap Map<String, Object> params);

    /**
     * The sub-account calls all use routes under /sdk/member, matching the action strings in
     * OneHttpClient.
     */
    @FormUrlEncoded
    @POST("/sdk/member/get_xiaohaos")
    Observable<Map<String, Object>> getSubAccounts(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/member/edit_xiaohao_name")
    Observable<Map<String, Object>> modifySubAccountRemark(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/member/create_xiaohao")
    Observable<Map<String, Object>> createSubAccount(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/member/consume_record")
    Observable<Map<String, Object>> getConsumeRecords(@FieldMap Map<String, Object> params);

    /**
     * The user check code comes from /mem/get_code, while OneHttpClient's matching action is
     * sdk/member/create_check_code.
     */
    @FormUrlEncoded
    @POST("/mem/get_code")
    Observable<Map<String, Object>> getUserCheckCode(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/sdk/auth/get_agreement")
    Observable<Map<String, Object>> getUserAgreement(@FieldMap Map<String, Object> params);
}
