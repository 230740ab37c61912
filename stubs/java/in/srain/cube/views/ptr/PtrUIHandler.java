// Stand-in for the load-more fork of ultra-pull-to-refresh (in.srain.cube.views.ptr): what a
// header or footer view hears from PtrFrameLayout; fromBottom tells a pull-up from a pull-down.
package in.srain.cube.views.ptr;

public interface PtrUIHandler {
    void onUIReset(PtrFrameLayout frame);

    void onUIRefreshPrepare(PtrFrameLayout frame, boolean fromBottom);

    void onUIRefreshBegin(PtrFrameLayout frame, boolean fromBottom);

    void onUIRefreshComplete(PtrFrameLayout frame, boolean fromBottom);
}
