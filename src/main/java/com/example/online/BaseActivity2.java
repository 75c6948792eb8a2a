/*
 * Wraps every screen in a title bar and a LoadPageView that switches between loading, error, empty
 * and content. Subclasses supply the title, data and content view, and report state through the
 * show methods.
 */
package com.example.online;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.ActivityStack;

/**
 * 页面基类：自带标题栏和加载中/错误/空/内容四种状态。
 * 顺序：initTitle -> initData -> createContentView -> loadData；点击错误页或空页时重新 loadData
 */
public abstract class BaseActivity2 extends AppCompatActivity {
    protected Context context;
    protected TextView titleView;
    protected ImageView backButton;
    /** 标题栏右侧文字，id 为 R.id.btnSave，默认隐藏 */
    protected TextView rightView;
    private LoadPageView loadPageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Registered with ActivityStack here and removed in onDestroy, so each screen leaves the
        // stack when it is destroyed.
        ActivityStack.getInstance().addActivity(this);
        setContentView(R.layout.activity_base2);
        titleView = (TextView) findViewById(R.id.tvTitle);
        backButton = (ImageView) findViewById(R.id.ivBack);
        rightView = (TextView) findViewById(R.id.btnSave);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initTitle and initData run before loadPageView exists, so calling a show method from
        // them throws NullPointerException; data read in initData is ready by the time
        // createContentView runs.
        initTitle();
        initData();
        loadPageView = new LoadPageView(this, R.layout.loadpage_loading, R.layout.loadpage_error, R.layout.loadpage_empty) {
            @Override
            protected View createContentView() {
                return BaseActivity2.this.createContentView();
            }

            @Override
            public View createEmptyView() {
                View emptyView = BaseActivity2.this.createEmptyView();
                // A subclass that returns null falls back to LoadPageView's own empty view.
                return emptyView != null ? emptyView : super.createEmptyView();
            }
        };
        loadPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any click on the LoadPageView shows loading first, then reloads.
                showLoading();
                loadData();
            }
        });
        ((FrameLayout) findViewById(R.id.flContent)).addView(loadPageView);
        loadData();
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected void initTitle() {
    }

    /** 创建内容前的准备，例如读取 Intent 参数 */
    protected void initData() {
    }

    protected abstract View createContentView();

    protected void initView(View view) {
    }

    /** 空页面，返回 null 时使用默认的空布局 */
    protected View createEmptyView() {
        return null;
    }

    /** 首次加载，以及点击错误页/空页时重新加载；默认直接显示内容 */
    protected void loadData() {
        // Subclasses that fetch data override this and must call showContent, showError or
        // showEmpty once the result is known.
        showContent();
    }

    protected void showLoading() {
        loadPageView.showLoading();
    }

    protected void showContent() {
        loadPageView.showContent();
    }

    protected void showError() {
        loadPageView.showError();
    }

    protected void showEmpty() {
        loadPageView.showEmpty();
    }
}
