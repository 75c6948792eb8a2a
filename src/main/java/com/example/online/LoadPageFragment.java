/*
 * Base fragment that wraps subclass content in a status view with loading, error, empty and
 * content states, and runs fetchData lazily. onCreate and onDestroyView reset the flags. Whichever
 * of onViewCreated or setUserVisibleHint first sees both a created view and a visible hint calls
 * lazyLoad once, then reports visibility through onVisibilityChanged. Subclasses supply fetchData
 * and createContentView and switch states with showLoading, showError, showEmpty and hideStatus.
 * The status view outlives view recreation and is detached from its old parent before it is
 * returned again.
 */
package com.example.online;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralmerex.myview.LoadPageView;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.ViewUtil;

/**
 * fragment基类：带加载中/错误/空页面状态，并在可见时懒加载数据
 */
public abstract class LoadPageFragment extends Fragment {
    /**
     * Non-null once a view exists since the last reset; setUserVisibleHint ignores hints until
     * then, which leaves onViewCreated to handle a hint that arrived early.
     */
    private View rootView;
    /**
     * Holds the last visibility reported, so onVisibilityChanged(false) fires only on a change
     * from visible; resetLoadState sets it to true.
     */
    private boolean isFragmentVisible;
    /**
     * Set on each reset and cleared right after lazyLoad, so data loads once per view lifetime.
     */
    private boolean needsLazyLoad = false;

    public Context context;

    public LoadPageView loadPageView;

    private boolean isDirty = false;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 只在首次创建视图时处理；可见时立即触发懒加载
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (needsLazyLoad) {
                    lazyLoad();
                    needsLazyLoad = false;
                }
                onVisibilityChanged(true);
                isFragmentVisible = true;
            }
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resetLoadState();
    }

    /**
     * Runs in onCreate and onDestroyView, so a recreated view loads its data again the next time
     * it becomes visible.
     */
    private void resetLoadState() {
        needsLazyLoad = true;
        isFragmentVisible = true;
        rootView = null;
        isDirty = true;
    }

    protected void lazyLoad() {
        fetchData();
    }

    /**
     * 复用已有的状态视图，重新使用前先从原父布局中移除
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtils.log(">>>>onCreateView");
        if (loadPageView == null) {
            // The overrides forward to this fragment, so the subclass builds the content and empty
            // views.
            loadPageView = new LoadPageView(CommonUtils.getContext(), R.layout.sf_view_custom_progress_dialog, R.layout.loadpage_error, R.layout.loadpage_empty) {
                @Override
                protected View createContentView() {
                    return LoadPageFragment.this.createContentView();
                }

                @Override
                public View createEmptyView() {
                    return LoadPageFragment.this.createEmptyView();
                }
            };
            // Any tap on the status view calls fetchData again, for example to retry from the
            // error page.
            loadPageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.log(">>>> 点击了");
                    fetchData();
                }
            });
        } else {
            // The kept view is reused when the view is recreated; Android refuses to add a view
            // that still has a parent, so it is detached first.
            ViewUtil.removeSelfFromParent(loadPageView);
        }
        return loadPageView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        CommonUtils.log("setUserVisibleHint>>>");
        if (rootView == null) {
            return;
        }

        if (needsLazyLoad && isVisibleToUser) {
            lazyLoad();
            needsLazyLoad = false;
        }
        // Every visible hint reports true, even a repeated one; false is reported once per change
        // from visible to hidden.
        if (isVisibleToUser) {
            onVisibilityChanged(true);
            isFragmentVisible = true;
        } else if (isFragmentVisible){
            isFragmentVisible = false;
            onVisibilityChanged(false);
        }
    }

    protected void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetLoadState();
    }


    protected abstract void fetchData();

    protected abstract View createContentView();

    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    protected void showLoading() {
        // Lets status calls run before onCreateView; a view built here uses the loadpage_loading
        // layout and has no click listener, and onCreateView then reuses it as it is.
        ensureLoadPageView();
        loadPageView.showLoading();
    }

    protected void showError() {
        ensureLoadPageView();
        loadPageView.showError();
    }

    protected void hideStatus() {
        // Does nothing until a status view exists.
        if (loadPageView == null) {
            return;
        }
        loadPageView.showContent();
    }

    protected void showEmpty() {
        ensureLoadPageView();
        loadPageView.showEmpty();
    }

    private void ensureLoadPageView() {
        if (loadPageView == null) {
            loadPageView = new LoadPageView(CommonUtils.getContext(), R.layout.loadpage_loading, R.layout.loadpage_error, R.layout.loadpage_empty) {
                @Override
                protected View createContentView() {
                    return LoadPageFragment.this.createContentView();
                }

                @Override
                public View createEmptyView() {
                    return LoadPageFragment.this.createEmptyView();
                }
            };
        }
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Applies the slide-in animation to every launch from this fragment; the fragment must be
        // attached, since getActivity is dereferenced.
        getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
    }
}
