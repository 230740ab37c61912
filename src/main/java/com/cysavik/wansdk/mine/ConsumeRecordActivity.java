/*
 * Lists the user's consumption records a page at a time in a pull-to-refresh list. Opening the
 * screen or pulling down calls loadData(true) to reload page 1, and pulling up calls
 * loadData(false) for the next page. Each request runs on an IO thread, and its result is applied
 * on the main thread. The activity and its adapter share the consumeRecords list: only the
 * activity changes it, then calls notifyDataSetChanged so the adapter redraws.
 */
package com.cysavik.wansdk.mine;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.cysavik.wansdk.finance.FinanceManager;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.view.Toaster;

import in.srain.cube.views.ptr.PtrClassicDefaultFooter;
import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ConsumeRecordActivity extends Activity implements View.OnClickListener {

    ImageButton backButton;
    ListView listView;
    PtrFrameLayout ptrFrameLayout;

    private ConsumeRecordAdapter consumeRecordAdapter;
    /**
     * Last page that loaded successfully; it starts at 1 and every successful refresh resets it to
     * 1.
     */
    private int page = 1;
    /**
     * Page size sent with each request, also used as the list's starting capacity.
     */
    private int limit = 10;
    private List<ConsumeRecord> consumeRecords = new ArrayList<>(limit);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_consume_record"));

        backButton = ResourceUtils.findView(this, "backButton");
        backButton.setOnClickListener(this);
        listView = ResourceUtils.findView(this, "list_view");
        ptrFrameLayout = ResourceUtils.findView(this, "ptr_frame");

        // header
        final PtrClassicDefaultHeader ptrClassicDefaultHeader = new PtrClassicDefaultHeader(this);
        ptrFrameLayout.setHeaderView(ptrClassicDefaultHeader);
        PtrClassicDefaultFooter ptrClassicDefaultFooter = new PtrClassicDefaultFooter(this);
        ptrFrameLayout.setFooterView(ptrClassicDefaultFooter);
        // Registering the header and footer as UI handlers lets them follow the pull, release and
        // complete states.
        ptrFrameLayout.addPtrUIHandler(ptrClassicDefaultHeader);
        ptrFrameLayout.addPtrUIHandler(ptrClassicDefaultFooter);
        // PtrDefaultHandler2 routes a pull-up to onLoadMoreBegin and a pull-down to
        // onRefreshBegin.
        ptrFrameLayout.setPtrHandler(new PtrDefaultHandler2() {
            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                loadData(false);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadData(true);
            }
        });

        // BOTH enables the pull-down refresh and the pull-up load-more gestures handled above.
        ptrFrameLayout.setMode(PtrFrameLayout.Mode.BOTH);

        consumeRecordAdapter = new ConsumeRecordAdapter(this, consumeRecords);
        listView.setAdapter(consumeRecordAdapter);

        // Initial fetch of page 1, so the list fills without the user having to pull.
        loadData(true);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == backButton.getId()) {
            finish();
        }
    }

    /**
     * isRefresh true reloads from page 1 and clears the list; false requests the next page and appends
     * to it.
     */
    private void loadData(final boolean isRefresh) {

        // The page number moves on only when its records arrive, so a failed load-more asks for
        // the same page again next time.
        final int nextPage = isRefresh ? 1 : page + 1;

        FinanceManager.getInstance().getConsumeRecords(nextPage, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ConsumeRecord>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(List<ConsumeRecord> list) {
                        // Example: with page at 3, a load-more requests page 4 and page becomes 4
                        // here; a refresh requests page 1 and resets page to 1.
                        page = nextPage;
                        // A refresh replaces the list instead of appending to it, so reloading
                        // page 1 does not duplicate rows already shown.
                        if (isRefresh) {
                            consumeRecords.clear();
                        }

                        consumeRecords.addAll(list);
                        consumeRecordAdapter.notifyDataSetChanged();
                        // refreshComplete runs on success and on failure alike, so the header or
                        // footer leaves its loading state either way.
                        ptrFrameLayout.refreshComplete();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list and page are left unchanged, and the error message
                        // is shown as a toast.
                        Toaster.show(ConsumeRecordActivity.this, e.getMessage());
                        ptrFrameLayout.refreshComplete();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
}
