/*
 * Builds card objects from a string-keyed reply map through MapValueHelper. id and title are
 * copied as strings, and balance, face value and deadline are converted to longs. Game name and
 * image are not in the map and are filled in afterwards by their setters.
 */
package com.cysavik.wansdk.finance;

import com.cysavik.wansdk.utils.MapValueHelper;

import java.util.Map;

/**
 * 玩币卡. The pay_card_list reply gives the balance in fen, the card_use/card replies in yuan:
 * each screen shows the unit its reply gives.
 */
public class WanCard {
    private String id;
    private String title;
    private long balance;
    private long faceValue;
    private long deadline;
    private String gameName;
    private String gameImg;

    /**
     * pay_card_list 的元素
     */
    public static WanCard create(Map<String, Object> map) {
        MapValueHelper helper = new MapValueHelper(map);
        WanCard wanCard = new WanCard();
        wanCard.id = helper.getString("id");
        wanCard.title = helper.getString("title");
        // longValue drops any fraction, so a balance of 12.5 becomes 12.
        wanCard.balance = helper.getBigDecimal("balance").longValue();
        wanCard.faceValue = helper.getBigDecimal("face_value").longValue();
        wanCard.deadline = helper.getBigDecimal("deadline").longValue();
        return wanCard;
    }

    /**
     * card_use / card 的元素
     */
    public static WanCard create1(Map<String, Object> map) {
        // Delegates to create, so the same keys are read and the same truncation to long applies.
        return create(map);
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public long getBalance() {
        return balance;
    }

    public long getFaceValue() {
        return faceValue;
    }

    /**
     * @return 有效期，秒
     */
    public long getDeadline() {
        return deadline;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getGameImg() {
        return gameImg;
    }

    public void setGameImg(String gameImg) {
        this.gameImg = gameImg;
    }
}
