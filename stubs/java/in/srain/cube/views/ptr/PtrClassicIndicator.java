// Stand-in for the load-more fork of ultra-pull-to-refresh (in.srain.cube.views.ptr): a one-line
// text indicator shared by the classic header and footer; it answers pulls from its own side only.
package in.srain.cube.views.ptr;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

abstract class PtrClassicIndicator extends TextView implements PtrUIHandler {
    private final boolean bottom;
    private final String[] labels;

    PtrClassicIndicator(Context context, boolean bottom, String... labels) {
        super(context);
        this.bottom = bottom;
        this.labels = labels;
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setText(labels[0]);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setText(labels[0]);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame, boolean fromBottom) {
        if (fromBottom == bottom) {
            setText(labels[0]);
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame, boolean fromBottom) {
        if (fromBottom == bottom) {
            setText(labels[1]);
        }
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame, boolean fromBottom) {
        if (fromBottom == bottom) {
            setText(labels[2]);
        }
    }
}
