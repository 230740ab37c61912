/*
 * Shows one category of the user's cards in a paged, pull-to-refresh grid provided by
 * BaseFragment. The category comes from the fragment's "index" argument and is passed to
 * FinanceManager on every load. Loaded cards build up in a list shared with the adapter, and a
 * refresh replaces them.
 */
package com.cysavik.wansdk.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysavik.wansdk.base.BaseFragment;
import com.cysavik.wansdk.finance.FinanceManager;
import com.cysavik.wansdk.finance.WanCard;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MyWanCardFragment extends BaseFragment{
    /**
     * Card category taken from the "index" argument. Bundle.getInt yields 0 if the key is absent,
     * and getArguments must not be null.
     */
    private int itemType;
    View noDataView;
    private WanCardAdapter wanCardAdapter;
    private List<WanCard> wanCards=new ArrayList<>(10);

    /**
     * Last page that loaded. It starts at 1, so the first load-more asks for page 2.
     */
    private int page=1;
    private int limit=10;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState, ResourceUtils.getLayoutId(getContext(), "wan_fragment_my_wan_card"));
    }

    @Override
    protected void initView() {
        super.initView();
        noDataView=rootView.findViewById(ResourceUtils.getId(getContext(),"view_no_data"));
        noDataView.setVisibility(View.GONE);
        itemType=getArguments().getInt("index");
        wanCardAdapter=new WanCardAdapter(getContext(),wanCards);
        gridView.setAdapter(wanCardAdapter);
    }

    @Override
    protected void loadData(final boolean isRefresh) {
        // A refresh restarts at page 1; otherwise the next page is asked for. The page moves on
        // only when its cards arrive, so a failed load asks for the same page again.
        final int nextPage=isRefresh?1:page+1;
        FinanceManager.getInstance().getAllWanCard(nextPage,limit,itemType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<WanCard>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<WanCard> wanCardList) {
                        page=nextPage;
                        // A refresh replaces the cards; a later page is appended to them.
                        if(isRefresh){
                            wanCards.clear();
                        }
                        wanCards.addAll(wanCardList);
                        wanCardAdapter.notifyDataSetChanged();
                        // The pull-to-refresh indicator is ended on both success and error.
                        ptrFrameLayout.refreshComplete();
                        // The empty view shows only when a refresh returns no cards. An empty
                        // later page keeps the existing cards and hides it.
                        int noDataVisibility=isRefresh&&wanCards.size()==0?View.VISIBLE:View.GONE;
                        noDataView.setVisibility(noDataVisibility);

                    }

                    @Override
                    public void onError(Throwable e) {
                        Toaster.show(getContext(),e.getMessage());
                        ptrFrameLayout.refreshComplete();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

}
