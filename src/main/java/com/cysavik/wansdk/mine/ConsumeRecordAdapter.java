/*
 * Adapts a list of consumption records to the rows of a ListView. It reads the list it was given
 * directly, so the rows follow whatever the owner has put in that list when notifyDataSetChanged
 * is called. getView inflates a row only when no recycled view is passed in, then fills five text
 * fields from the record at that position.
 */
package com.cysavik.wansdk.mine;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.wansdk.utils.DateUtils;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.utils.ViewHolder;

import java.util.List;

public class ConsumeRecordAdapter extends BaseAdapter {

    private Context context;
    private List<ConsumeRecord> consumeRecords;

    public ConsumeRecordAdapter(Context context, List<ConsumeRecord> consumeRecords) {
        this.context = context;
        this.consumeRecords = consumeRecords;
    }

    @Override
    public int getCount() {
        return consumeRecords.size();
    }

    @Override
    public ConsumeRecord getItem(int i) {
        return consumeRecords.get(i);
    }

    /**
     * Uses the position as the id, so an id is tied to a place in the list, not to a record.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Every row is disabled, so taps neither select nor click items and the list is display-only.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // ListView passes in a recycled row when it has one, so inflation happens only for new
        // rows.
        if (view == null) {
            view = View.inflate(context, ResourceUtils.getLayoutId(context, "wan_consume_record_item"), null);
        }

        TextView dateTextView = ViewHolder.get(view, ResourceUtils.getId(context, "dateTextView"));
        TextView amountTextView = ViewHolder.get(view, ResourceUtils.getId(context, "amountTextView"));
        TextView gameTextView = ViewHolder.get(view, ResourceUtils.getId(context, "gameTextView"));
        TextView goodsTextView = ViewHolder.get(view, ResourceUtils.getId(context, "goodsTextView"));
        TextView payMethodTextView = ViewHolder.get(view, ResourceUtils.getId(context, "payMethodTextView"));

        ConsumeRecord consumeRecord = consumeRecords.get(i);
        dateTextView.setText(DateUtils.format(consumeRecord.getAddTime(), "yyyy-MM-dd HH:mm"));
        // A minus sign is prepended to show the amount as spent; for example, an amount of 6
        // displays as -6.
        amountTextView.setText("-" + consumeRecord.getAmount());
        gameTextView.setText(consumeRecord.getGameName());
        goodsTextView.setText(consumeRecord.getProductName());
        payMethodTextView.setText(consumeRecord.getPayName());

        return view;
    }
}
