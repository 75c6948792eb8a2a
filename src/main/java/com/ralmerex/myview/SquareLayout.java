/*
 * Is a FrameLayout made square by measuring its height with the width's constraints.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 正方形容器：高度等于宽度。
 */
public class SquareLayout extends FrameLayout {

    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec twice gives the height the same mode and size as the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
