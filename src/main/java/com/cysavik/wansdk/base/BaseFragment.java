/*
 * Base for fragments that show a grid inside a pull-to-refresh frame and reload data from both
 * gestures. Subclasses call the four-argument onCreateView with their layout. On first use it
 * inflates the layout, wires the grid and frame in initView, then requests a fresh load; later
 * calls reuse the same root view. Pulling down calls loadData(true) and pulling up calls
 * loadData(false). Subclasses override loadData and onItemClick, which do nothing here.
 */
package com.cysavik.wansdk.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cysavik.wansdk.utils.ResourceUtils;

import in.srain.cube.views.ptr.PtrClassicDefaultFooter;
import in.srain.cube.views.ptr.PtrClassicDefaultHeader;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;

public abstract class BaseFragment extends Fragment implements OnItemClickListener {
    protected View rootView;
    protected GridView gridView;
    protected PtrFrameLayout ptrFrameLayout;

    /**
     * This overload takes an extra layout id and is not the framework callback, so a subclass's
     * own onCreateView must forward to it. The view is built once per fragment instance, so
     * returning to the fragment reuses rootView without loading again.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState,int resourceId) {
        if (rootView == null) {
            rootView = inflater.inflate(resourceId, container,false);
            initView();
            loadData(true);
        }

        //缓存的RootView需要判断是否已经被加过parent， 如果有parent需要从parent删除掉， 否则会发生这个RootView已经有parent的错误
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    protected void initView() {
        // Ids are resolved by name at runtime, so the layout must contain views named gridView and
        // ptr_frame. If ptr_frame is missing, ptrFrameLayout is null and the setup below fails.
        gridView = rootView.findViewById(ResourceUtils.getId(getContext(),"gridView"));
        ptrFrameLayout = rootView.findViewById(ResourceUtils.getId(getContext(),"ptr_frame"));
        PtrClassicDefaultHeader ptrClassicDefaultHeader = new PtrClassicDefaultHeader(getContext());
        ptrFrameLayout.setHeaderView(ptrClassicDefaultHeader);
        PtrClassicDefaultFooter ptrClassicDefaultFooter = new PtrClassicDefaultFooter(getContext());
        ptrFrameLayout.setFooterView(ptrClassicDefaultFooter);
        // Header and footer are added both as views and as UI handlers, so they also receive the
        // pull progress and refresh state changes.
        ptrFrameLayout.addPtrUIHandler(ptrClassicDefaultHeader);
        ptrFrameLayout.addPtrUIHandler(ptrClassicDefaultFooter);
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
        ptrFrameLayout.setMode(PtrFrameLayout.Mode.BOTH);
    }

    protected void loadData(boolean isRefresh){

    }

    @Override
    public void onItemClick(View view, int position) {

    }
}
