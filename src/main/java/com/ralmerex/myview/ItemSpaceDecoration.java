/*
 * Gives every RecyclerView item the same spacing on all sides.
 */
package com.ralmerex.myview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项间距：每项四周各留出一半间距，相邻两项之间正好是 space 像素（线性和网格布局都适用）。
 */
public class ItemSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public ItemSpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = space / 2;
        // With space 9: half is 4 and the other side gets 9 - 4 = 5, so two neighbors are 5 + 4 =
        // 9 apart even when space is odd.
        outRect.set(half, half, space - half, space - half);
    }
}
