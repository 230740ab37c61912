/*
 * Turns a list of WanCard objects into display-only list rows. Each row shows the card's game
 * image, title, face value, balance and expiry date, plus a stamp for expired or emptied cards.
 * Rows are inflated only when the list has none to recycle, and each child view is looked up
 * through ViewHolder by resource id.
 */
package com.cysavik.wansdk.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysavik.wansdk.finance.WanCard;
import com.cysavik.wansdk.network.ImageLoader;
import com.cysavik.wansdk.utils.DateUtils;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.utils.ViewHolder;

import java.util.List;

public class WanCardAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so changes to the caller's list show up after
     * notifyDataSetChanged.
     */
    private List<WanCard> wanCards;

    public WanCardAdapter(Context context, List<WanCard> wanCards) {
        this.context = context;
        this.wanCards = wanCards;
    }

    @Override
    public int getCount() {
        return wanCards.size();
    }

    @Override
    public WanCard getItem(int i) {
        return wanCards.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row is disabled, so ListView does not report clicks on them.
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = View.inflate(context, ResourceUtils.getLayoutId(context, "wan_wan_card_item"), null);
        }

        ImageView iconImageView = ViewHolder.get(view, ResourceUtils.getId(context, "iconImageView"));
        TextView titleTextView = ViewHolder.get(view, ResourceUtils.getId(context, "titleTextView"));
        TextView amountTextView = ViewHolder.get(view, ResourceUtils.getId(context, "amountTextView"));
        TextView balanceTextView = ViewHolder.get(view, ResourceUtils.getId(context, "balanceTextView"));
        TextView limitationTextView = ViewHolder.get(view, ResourceUtils.getId(context, "limitationTextView"));
        ImageView usedImageView = ViewHolder.get(view, ResourceUtils.getId(context, "usedImageView"));

        WanCard wanCard = wanCards.get(i);
        ImageLoader.load(context, wanCard.getGameImg(), iconImageView);
        titleTextView.setText(wanCard.getTitle());
        amountTextView.setText(String.valueOf(wanCard.getFaceValue()));
        balanceTextView.setText("￥" + String.valueOf(wanCard.getBalance()));
        limitationTextView.setText("仅适用于该游戏-有效期至 "
                + DateUtils.format(wanCard.getDeadline(), "yyyy-MM-dd"));

        // Deadline is in seconds; expired cards take precedence over used-up ones
        int usedImageViewVisibility = View.GONE;
        // Integer division drops the milliseconds. With the clock at 5,999 ms the comparison uses
        // 5 s, so a deadline of 4 is expired and a deadline of 5 is not, because the test is
        // strict.
        if (wanCard.getDeadline() < System.currentTimeMillis() / 1000) {
            usedImageViewVisibility = View.VISIBLE;
            usedImageView.setImageResource(ResourceUtils.getDrawableId(context, "wan_icon_out"));
        } else if (wanCard.getBalance() == 0) {
            usedImageViewVisibility = View.VISIBLE;
            usedImageView.setImageResource(ResourceUtils.getDrawableId(context, "wan_icon_used"));
        }
        // The visibility starts at GONE on every call, because a recycled row may still carry the
        // stamp of the card it showed before.
        usedImageView.setVisibility(usedImageViewVisibility);

        return view;
    }
}
