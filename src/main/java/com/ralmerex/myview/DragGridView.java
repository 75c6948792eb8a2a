/*
 * Is a GridView that measures itself tall enough for all of its rows, so it does not scroll on its
 * own.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 图片网格：按全部格子的高度测量，放在列表项中使用，不自行滚动。
 */
public class DragGridView extends GridView {

    public DragGridView(Context context) {
        super(context);
    }

    public DragGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 每次绑定时调用：去掉点击高亮 */
    public void init(Context context) {
        // The context argument is unused; only the selector changes.
        setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold. With AT_MOST it lets
        // the grid measure every row instead of a limited height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
