/*
 * Gives screens a shared onCreate: the subclass sets its layout, then optional title, back, search
 * and header views are looked up by id, the back view is wired to close the screen, and initViews
 * runs last.
 */
package com.example.online;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmerex.util.ActivityStack;

/**
 * 页面基类：子类在 initContentView 里 setContentView，基类再绑定布局里的标题栏和搜索框，然后 initViews
 */
public abstract class BaseFragmentActivity extends AppCompatActivity {
    protected Context context;
    /** 布局里 id 为 tvTitle 的标题（可能没有） */
    protected TextView titleView;
    /** 布局里 id 为 ivBack 的返回键（可能没有），点击关闭页面 */
    protected View backView;
    /** 布局里 id 为 etSearch 的搜索框（可能没有） */
    protected EditText searchEdit;
    /** 布局里 id 为 btnSearch 的搜索按钮（可能没有） */
    protected View searchButton;
    /** 布局里 id 为 headerView 的标题下方区域（可能没有），默认隐藏，子类需要时显示 */
    protected View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        ActivityStack.getInstance().addActivity(this);
        // Must come first, because before setContentView every findViewById below returns null.
        initContentView();
        titleView = (TextView) findViewById(R.id.tvTitle);
        backView = findViewById(R.id.ivBack);
        searchEdit = (EditText) findViewById(R.id.etSearch);
        searchButton = findViewById(R.id.btnSearch);
        headerView = findViewById(R.id.headerView);
        // Any of these views may be null when the layout lacks it, and only the back view is
        // checked here, so subclasses must check the others before use.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        initViews();
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** 子类在这里 setContentView */
    protected abstract void initContentView();

    /**
     * Runs after all the views are bound, so subclasses can use titleView and the others here.
     */
    protected void initViews() {
    }
}
