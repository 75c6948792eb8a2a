/*
 * Adds no behavior to LinearLayoutManager; the constructor only forwards orientation and reverse
 * layout.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * 线性布局管理器，RecyclerView 高度为 wrap_content 时按内容测量。
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
