/*
 * Callback that reports a clicked view and its position in a list or grid.
 */
package com.cysavik.wansdk.base;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);
}
