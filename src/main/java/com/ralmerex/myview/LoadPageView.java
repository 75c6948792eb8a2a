/*
 * Is a FrameLayout that holds four pages: loading, error, empty and content. The constructor
 * inflates or creates them all once, adds each one that is not null, and then shows loading. Each
 * show method calls showPage, which makes one page visible and hides the rest. The click listener
 * goes to the error and empty pages, not to the container.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 页面状态容器：加载中 / 错误 / 空 / 内容，同一时间只显示其中一页。
 * 内容页在构造时创建一次，调用方在首次加载前即可使用内容页里的控件。
 * 点击错误页或空页时交给 setOnClickListener 设置的监听（通常是重新加载）。
 */
public abstract class LoadPageView extends FrameLayout {
    private final int emptyLayout;
    private View loadingView;
    private View errorView;
    private View emptyView;
    private View contentView;

    public LoadPageView(Context context, int loadingLayout, int errorLayout, int emptyLayout) {
        super(context);
        // Must be assigned before createEmptyView runs below, because that method reads it.
        this.emptyLayout = emptyLayout;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with attachToRoot false, so addPage adds the view and can set its layout params
        // first.
        loadingView = addPage(inflater.inflate(loadingLayout, this, false));
        errorView = addPage(inflater.inflate(errorLayout, this, false));
        // Subclasses may override createEmptyView; a null result is skipped by addPage and by
        // every show method.
        emptyView = addPage(createEmptyView());
        // This abstract call runs inside the base constructor, before a subclass's field
        // initializers and constructor body. Those fields cannot be used in createContentView.
        contentView = addPage(createContentView());
        showLoading();
    }

    /** 内容页，构造时调用一次 */
    protected abstract View createContentView();

    /** 空页，默认使用构造时给出的空布局 */
    public View createEmptyView() {
        return LayoutInflater.from(getContext()).inflate(emptyLayout, this, false);
    }

    private View addPage(View page) {
        if (page != null) {
            // Pages without layout params fill the whole container.
            if (page.getLayoutParams() == null) {
                page.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            addView(page);
        }
        return page;
    }

    /** 错误页和空页的点击监听 */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Null checks matter here because FrameLayout's constructor may call this before the pages
        // exist.
        if (errorView != null) {
            errorView.setOnClickListener(listener);
        }
        if (emptyView != null) {
            emptyView.setOnClickListener(listener);
        }
    }

    public void showLoading() {
        showPage(loadingView);
    }

    public void showContent() {
        showPage(contentView);
    }

    public void showError() {
        showPage(errorView);
    }

    public void showEmpty() {
        showPage(emptyView);
    }

    /**
     * If the page is null, such as a skipped empty page, all pages end up hidden.
     */
    private void showPage(View page) {
        setPageVisible(loadingView, page);
        setPageVisible(errorView, page);
        setPageVisible(emptyView, page);
        setPageVisible(contentView, page);
    }

    private static void setPageVisible(View view, View shown) {
        if (view != null) {
            view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
        }
    }
}
