/*
 * Draws a divider after each visible item of a RecyclerView. getItemOffsets reserves room behind
 * each item equal to the divider's size. onDraw then paints the divider into that room. For a
 * vertical orientation the divider is a horizontal line below each item; any other orientation
 * value draws a vertical line to the right of each item.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线：在每一项之后画一条 drawableRes 的分割线。
 * 纵向列表（orientation 为 VERTICAL）画横线，左右各缩进 marginStart / marginEnd 像素；
 * 横向列表画竖线，上下各缩进这两个值。
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final Drawable divider;
    private final int marginStart;
    private final int marginEnd;

    public DividerItemDecoration(Context context, int orientation, int drawableRes, int marginStart, int marginEnd) {
        this.orientation = orientation;
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        this.marginStart = marginStart;
        this.marginEnd = marginEnd;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            // Adds space below each item equal to the divider's height; if that height is 0, the
            // divider overlaps the next item.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Loops only over children laid out on screen, not over all adapter items.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Starts below the item's bottom margin and adds its Y translation, so the line
                // moves with an animated item. For example, bottom 200, margin 8 and translation 0
                // give a top of 208.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                // Spans the parent's inner width minus marginStart on the left and marginEnd on
                // the right.
                divider.setBounds(parent.getPaddingLeft() + marginStart, top,
                        parent.getWidth() - parent.getPaddingRight() - marginEnd, top + divider.getIntrinsicHeight());
            } else {
                // Same rule across: right edge plus right margin plus X translation.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop() + marginStart,
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom() - marginEnd);
            }
            // One Drawable is reused: its bounds are set again before each draw.
            divider.draw(canvas);
        }
    }
}
