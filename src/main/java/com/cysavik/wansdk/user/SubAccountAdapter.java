/*
 * Binds a list of sub-accounts to one of two row layouts chosen by type. Type 0 rows show a title
 * and an enter button that is enabled only when the status is 1; other types show the uid, a
 * remark control and the amount title. Rows themselves are not clickable; clicks on the enter
 * button, the remark text or the remark button are forwarded to an optional OnItemClickListener
 * with the clicked view and the row position.
 */
package com.cysavik.wansdk.user;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysavik.wansdk.base.OnItemClickListener;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.utils.ViewHolder;

import java.util.List;

public class SubAccountAdapter extends BaseAdapter {
    private Context context;
    private List<SubAccount> listOfSubAccounts;
    private OnItemClickListener onItemClickListener;
    /**
     * Set only in the constructor; 0 selects the item_0 layout and any other value the item_1
     * layout.
     */
    private int type;

    public SubAccountAdapter(Context context, List<SubAccount> listOfSubAccounts, int type) {
        this.context = context;
        this.listOfSubAccounts = listOfSubAccounts;
        this.type = type;
    }

    @Override
    public int getCount() {
        return listOfSubAccounts.size();
    }

    @Override
    public SubAccount getItem(int i) {
        return listOfSubAccounts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Returning false for every position keeps the row from handling clicks, so only the child
     * controls react.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A recycled view keeps the layout it was inflated with, which stays correct only because
        // type never changes after construction.
        if (view == null) {
            String layoutName = type == 0 ? "wan_sub_account_item_0" : "wan_sub_account_item_1";
            view = View.inflate(context, ResourceUtils.getLayoutId(context, layoutName), null);
        }

        final SubAccount subAccount = listOfSubAccounts.get(i);

        if (type == 0) {
            TextView titleTextView = ViewHolder.get(view, ResourceUtils.getId(context, "titleTextView"));
            final TextView enterButton = ViewHolder.get(view, ResourceUtils.getId(context, "enterButton"));
            // The listener is attached on every bind because the view may be recycled, and it must
            // report the position i of the current row, not the one it was first bound to.
            enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(enterButton, i);
                    }
                }
            });
            // Only status 1 allows entry; any other status shows the sub-account's own status
            // title on a disabled button.
            if (subAccount.getStatus() == 1) {
                enterButton.setText("进入游戏 >");
                enterButton.setEnabled(true);
            } else {
                enterButton.setText(subAccount.getStatusTitle());
                enterButton.setEnabled(false);
            }

            titleTextView.setText(subAccount.getTitle());
        } else {
            TextView subAccountTextView = ViewHolder.get(view, ResourceUtils.getId(context, "subAccountTextView"));
            subAccountTextView.setText(subAccount.getUid());

            final TextView remarkTextView = ViewHolder.get(view, ResourceUtils.getId(context, "remarkTextView"));
            TextView remarkTextView2 = ViewHolder.get(view, ResourceUtils.getId(context, "remarkTextView2"));
            final View remarkButton = ViewHolder.get(view, ResourceUtils.getId(context, "remarkButton"));

            // Both views get their visibility set in each branch because a recycled row may still
            // show the state of a different sub-account.
            if (TextUtils.isEmpty(subAccount.getRemark())) {
                remarkTextView.setVisibility(View.VISIBLE);
                remarkButton.setVisibility(View.GONE);

                remarkTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(remarkTextView, i);
                        }
                    }
                });
            } else {
                remarkTextView.setVisibility(View.GONE);
                remarkButton.setVisibility(View.VISIBLE);
                remarkTextView2.setText("（" + subAccount.getRemark() + "）");

                remarkButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(remarkButton, i);
                        }
                    }
                });
            }

            TextView amountTextView = ViewHolder.get(view, ResourceUtils.getId(context, "amountTextView"));
            // String concatenation turns the amount title into text whatever its type; a null
            // value would show as the word null.
            amountTextView.setText("" + subAccount.getAmountTitle());
        }

        return view;
    }

    /**
     * May be set or replaced at any time; each click handler reads the field when clicked and
     * skips the call while it is null.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
