/*
 * Screen that inflates its layout and finds its views by resource name, wires a back button that
 * finishes it, and fills a ViewPager with MyWanCardFragment pages titled by two tab strings.
 */
package com.cysavik.wansdk.mine;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.cysavik.wansdk.base.TabFragmentPagerAdapter;
import com.cysavik.wansdk.utils.ResourceUtils;

import java.util.Arrays;

/**
 * 我的玩币卡: page 0 the usable cards, page 1 all cards.
 */
public class MyWanCardActivity extends FragmentActivity implements View.OnClickListener {

    ImageButton backButton;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_my_wan_card"));

        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);

        viewPager = ResourceUtils.findView(this, "viewPager");
        // Both pages use the same fragment class; the adapter receives that class together with
        // the two titles in this order.
        viewPager.setAdapter(new TabFragmentPagerAdapter<MyWanCardFragment>(getSupportFragmentManager(),
                Arrays.asList("可用玩币卡", "全部玩币卡"), MyWanCardFragment.class));
    }

    @Override
    public void onClick(View view) {
        // Ids are compared because this listener is shared; only the back button does anything
        // here.
        if (view.getId() == backButton.getId()) {
            finish();
        }
    }
}
