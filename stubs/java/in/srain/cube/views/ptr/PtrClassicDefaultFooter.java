// Stand-in for the load-more fork of ultra-pull-to-refresh (in.srain.cube.views.ptr): the pull-up
// footer.
package in.srain.cube.views.ptr;

import android.content.Context;

public class PtrClassicDefaultFooter extends PtrClassicIndicator {
    public PtrClassicDefaultFooter(Context context) {
        super(context, true, "上拉加载更多", "正在加载...", "加载完成");
    }
}
