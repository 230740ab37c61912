// Stand-in for the load-more fork of ultra-pull-to-refresh (in.srain.cube.views.ptr): the
// pull-down header.
package in.srain.cube.views.ptr;

import android.content.Context;

public class PtrClassicDefaultHeader extends PtrClassicIndicator {
    public PtrClassicDefaultHeader(Context context) {
        super(context, false, "下拉刷新", "正在刷新...", "刷新完成");
    }
}
