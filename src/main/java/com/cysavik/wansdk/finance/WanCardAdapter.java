/*
 * List adapter that shows each wan card as a checkbox row with its title and its balance divided
 * by 100. Only the row whose position equals selectedIndex is checked. Selection is a single index
 * kept by the adapter, where -1 means no row is checked.
 */
package com.cysavik.wansdk.finance;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.utils.ViewHolder;

import java.util.List;

public class WanCardAdapter extends BaseAdapter {

    private List<WanCard> listOfWanCards;

    private Context context;

    int selectedIndex = -1;

    public WanCardAdapter(Context context, List<WanCard> list) {
        this.context = context;
        this.listOfWanCards = list;
    }

    @Override
    public int getCount() {
        return listOfWanCards.size();
    }

    @Override
    public WanCard getItem(int position) {
        return listOfWanCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only stores the index; rows show the change once the list redraws, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, ResourceUtils.getLayoutId(context,"wan_card_item"), null);
        }
        CheckBox checkBox = ViewHolder.get(convertView, ResourceUtils.getId(context,"titleCheckBox"));
        TextView cardBalanceTextView = ViewHolder.get(convertView, ResourceUtils.getId(context,"wanCardBalanceTextView"));
        WanCard wanCard = listOfWanCards.get(position);
        checkBox.setText("  " + wanCard.getTitle());
        cardBalanceTextView.setText(String.valueOf(wanCard.getBalance() / 100));
        // Both branches are needed because a recycled row keeps the checked state of the card it
        // showed before.
        if (selectedIndex == position) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        return convertView;
    }

}
