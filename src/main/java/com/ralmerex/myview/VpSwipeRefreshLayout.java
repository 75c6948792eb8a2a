/*
 * Is a SwipeRefreshLayout that stops intercepting a gesture once it turns out mainly horizontal,
 * so the gesture reaches child views. Each ACTION_DOWN records the start point and clears the
 * flag. On each ACTION_MOVE, the movement is compared with the touch slop. The flag then lasts
 * until ACTION_UP or ACTION_CANCEL.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 下拉刷新布局：横向滑动（如 ViewPager 翻页）不被当作下拉刷新拦截。
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float startX;
    private float startY;
    private boolean dragHorizontally;

    public VpSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The device's distance a finger must move before it counts as a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                dragHorizontally = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal, the rest of it is never intercepted.
                if (dragHorizontally) {
                    return false;
                }
                float distanceX = Math.abs(ev.getX() - startX);
                float distanceY = Math.abs(ev.getY() - startY);
                // With slop 16: dx 30 and dy 10 is horizontal; dx 12 and dy 4 is below the slop
                // and goes to the parent logic.
                if (distanceX > touchSlop && distanceX > distanceY) {
                    dragHorizontally = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragHorizontally = false;
                break;
        }
        // Every case not returned above falls through to the normal pull-to-refresh interception.
        return super.onInterceptTouchEvent(ev);
    }
}
