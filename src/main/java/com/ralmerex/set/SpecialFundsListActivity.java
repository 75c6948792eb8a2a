/*
 * Pages through parts special-fund detail records for a chosen date range and shows them in a
 * RecyclerView with pull-to-refresh and load-more. Every fetch goes through requestOrders, which
 * sends pageIndex, pageSize and the two dates as query parameters with a bearer token. The shared
 * loadMode field tells the response handlers whether the rows replace the list (first load or
 * refresh) or are appended (load more). pageIndex is moved before each request and restored from
 * previousPageIndex when a request fails or returns no rows, so the next attempt repeats the same
 * page. Changing either date reloads from page one.
 */
package com.ralmerex.set;

import android.app.DatePickerDialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.RequestParams;
import com.ralmerex.util.DateUtils;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.SpecialFundsData;
import com.ralmerex.model.SpecialFundsOrder;
import com.ralmerex.myview.VpSwipeRefreshLayout;
import com.ralmerex.myview.WrapContentLinearLayoutManager;
import com.ralmerex.myview.DividerItemDecoration;
import com.ralmerex.set.adapter.LoadMoreAdapter;
import com.recycler.adapter.listener.OnLoadMoreListener;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配件专项金明细列表（加载更多）
 */
public class SpecialFundsListActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private VpSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoadMoreAdapter adapter;
    private View emptyView;

    private List<SpecialFundsOrder> orders;

    /**
     * The 1-based page number sent with the next request. Load-more moves it forward; a refresh or
     * a date change resets it to 1.
     */
    private int pageIndex = 1;
    private int pageSize = 20;

    /**
     * The value pageIndex held before its last change, used to roll it back after a failed or
     * empty response.
     */
    private int previousPageIndex = 1;

    /**
     * Stays 0 until a refresh or load-more sets one of the constants below. The success handler
     * uses 0 to switch the page to content, and the error handler uses it to switch to the error
     * state.
     */
    private int loadMode;//0为首次加载
    private final int refreshMode = -1;//下拉刷新
    private final int loadMoreMode = -2;//加载更多

    /**
     * These are sent as the from/to parameters. onClick splits them on '-' into year, month and
     * day, so they must keep that shape.
     */
    private String fromDate;
    private String toDate;
    private LinearLayout fromDateLayout;
    private LinearLayout toDateLayout;
    private TextView fromDateText;
    private TextView toDateText;
    /**
     * Each dialog is built on its first tap and then reused, so later openings are not re-seeded
     * from the date strings.
     */
    private DatePickerDialog fromDatePicker;
    private DatePickerDialog toDatePicker;

    @Override
    protected void initData() {
        titleView.setText("专项金明细");
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(R.layout.aty_special_funds_list);
        initView(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    protected void initView(View contentView) {
        refreshLayout = (VpSwipeRefreshLayout) contentView.findViewById(R.id.swipeLayout);
        refreshLayout.setOnRefreshListener(this);

        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);
        DividerItemDecoration divider = new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 0);
        recyclerView.addItemDecoration(divider);
        recyclerView.scrollToPosition(0);
        // Inflated against the list's parent without attaching it, so it gets that container's
        // layout params. The adapter shows it when a successful response has no data or a total of
        // 0.
        emptyView = LayoutInflater.from(context).inflate(R.layout.loadpage_empty, (ViewGroup) recyclerView.getParent(), false);

        adapter = new LoadMoreAdapter(context);
        // The adapter's footer has loading, failed and end states, each with its own layout.
        // loadFailed and loadEnd below switch between them.
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_failed_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        adapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(boolean isLoadAgainMode) {
                CommonUtils.log(">>>加载更多");
                // With no network the footer goes to failed before pageIndex is touched, so
                // nothing needs rolling back.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    adapter.loadFailed();
                    return;
                }
                // Save the current page before stepping forward. For example, pageIndex 3 becomes
                // previous 3 and page 4 is requested; on an error, pageIndex goes back to 3.
                previousPageIndex = pageIndex;
                pageIndex++;

                // The handlers read loadMode only when the response arrives, so it must be set
                // before the request is sent.
                loadMode = loadMoreMode;
                requestOrders();
            }
        });
        recyclerView.setAdapter(adapter);

        fromDateLayout = (LinearLayout) contentView.findViewById(R.id.llFromeDate);
        toDateLayout = (LinearLayout) contentView.findViewById(R.id.llToDate);
        fromDateText = (TextView) contentView.findViewById(R.id.tvFromDate);
        toDateText = (TextView) contentView.findViewById(R.id.tvToDate);

        initDateFields();
    }

    /**
     * 初始化日期字段
     */
    private void initDateFields() {
        fromDate = DateUtils.getDefaultFromDate();
        toDate = DateUtils.getCurrentDate();
        fromDateText.setText("" + fromDate);
        toDateText.setText("" + toDate);

        // Both date rows share this activity's onClick, which tells them apart by view id.
        fromDateLayout.setOnClickListener(this);
        toDateLayout.setOnClickListener(this);
    }


    @Override
    protected void loadData() {
        // With no network, the loading state is replaced by the error state and no request is
        // sent. loadMode is still 0 here, so a successful response switches the page to content.
        showLoading();
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
            return;
        }
        requestOrders();
    }

    /**
     * 请求配件专项资金明细
     */
    private void requestOrders() {
        // The parameters are read from the fields at call time, so callers set pageIndex, the
        // dates and loadMode first.
        RequestParams params = new RequestParams();
        params.put("pageIndex", "" + pageIndex);
        params.put("pageSize", "" + pageSize);
        params.put("from", "" + fromDate);
        params.put("to", "" + toDate);

        CommonUtils.log(">>>" + params.toString());

        // The body is a ResultData envelope whose data payload is parsed a second time into
        // SpecialFundsData.
        Response.Listener<String> success = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The spinner is stopped on every response, whether or not a pull was running.
                refreshLayout.setRefreshing(false);
                if (loadMode == 0) {
                    //首次加载成功，显示内容页
                    showContent();
                }

                if (!TextUtils.isEmpty(response)) {
                    CommonUtils.log("返回结果：" + response);
                    ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                    // A successful envelope with no data payload shows the empty view and returns
                    // without touching the rows.
                    if (resultData.isSuccess()) {
                        if (resultData.getData() == null) {
                            adapter.setEmptyView(emptyView);
                            return;
                        }

                        SpecialFundsData data = JsonUtils.fromJson(resultData.getData(), SpecialFundsData.class);
                        List<SpecialFundsOrder> list = data.getRows();
                        // In load-more mode the rows are appended. An empty page means the
                        // previous page was the last, so the footer shows the end state and
                        // pageIndex steps back. A short page, for example 7 rows with pageSize 20,
                        // is appended and also ends loading.
                        if (loadMode == loadMoreMode) {
                            if (list == null || list.size() == 0) {
                                adapter.loadEnd();
                                pageIndex = previousPageIndex;
                                CommonUtils.showToast("已经加载玩了");
                            } else {
                                adapter.setLoadMoreData(list);
                                if (list.size() < pageSize) {
                                    CommonUtils.showToast("已经加载玩了~");
                                    adapter.loadEnd();
                                }
                            }
                        } else {
                            // A first load or refresh replaces the list. The decision uses total,
                            // not the row count. A total of 0 clears the adapter and shows the
                            // empty view. A total of 12 with pageSize 20 fills the list and marks
                            // the end at once, so no load-more request follows.
                            orders = list;
                            if (data.getTotal() == 0) {//total是int类型，没有取到默认为0
                                adapter.reset();

                                adapter.setEmptyView(emptyView);
                            } else {
                                adapter.setNewData(orders);
                                if (data.getTotal() < pageSize) {
                                    adapter.loadEnd();
                                }
                            }
                        }
                    } else {
                        // For a non-success envelope, only load-more mode rolls back the page and
                        // shows the failed footer. Other modes keep the current list.
                        if (loadMode == loadMoreMode) {
                            pageIndex = previousPageIndex;
                            adapter.loadFailed();
                        }
                    }
                } else {
                    // An empty body rolls back the page and shows the failed footer in every mode.
                    pageIndex = previousPageIndex;
                    adapter.loadFailed();
                }
            }
        };

        // Every error rolls pageIndex back. On the first load the error page is shown, and during
        // load-more the footer shows failed.
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                refreshLayout.setRefreshing(false);
                pageIndex = previousPageIndex;
                if (loadMode == 0) {
                    showError();
                }

                if (loadMode == loadMoreMode) {
                    adapter.loadFailed();
                }
                // A 401 status sends the user to login. Other statuses, and errors that carry no
                // network response at all, get a generic failure toast.
                if (volleyError != null && volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == 401) {
                        LoginRedirector.toLogin(context);
                    } else {
                        CommonUtils.showToastRes(R.string.data_fail);
                    }
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                }
            }
        };

        // The parameters go into the query string. getHeaders is overridden to attach the stored
        // token as a Bearer Authorization header.
        StringRequest request = new StringRequest("https://api.parts.example/api/member/getpartspecialitemlist?" + params.toString(), success, error) {
            @Override
            public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        // The application's shared queue sends the request. Volley delivers the result to the
        // listeners above on the main thread.
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);//添加进请求队列
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llFromeDate:
                if (fromDatePicker == null) {
                    // DatePickerDialog months start at 0, so a month of 3 in the string is passed
                    // as 2.
                    String[] split = fromDate.split("-");
                    fromDatePicker = new DatePickerDialog(context, fromDateListener, Integer.valueOf(split[0]), Integer.valueOf(split[1]) - 1, Integer.valueOf(split[2]));
                    // Dates after the current moment cannot be picked.
                    fromDatePicker.getDatePicker().setMaxDate(new Date().getTime());
                }
                fromDatePicker.show();
                break;
            case R.id.llToDate:
                if (toDatePicker == null) {
                    String[] split = toDate.split("-");
                    toDatePicker = new DatePickerDialog(context, toDateListener, Integer.valueOf(split[0]), Integer.valueOf(split[1]) - 1, Integer.valueOf(split[2]));
                    toDatePicker.getDatePicker().setMaxDate(new Date().getTime());
                }
                toDatePicker.show();
                break;
        }
    }

    /**
     * The picked date is rebuilt as year-month-day with no zero padding (month 3, day 5 gives
     * "-3-5"). The label is updated and the list reloads from page one.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            //month 从零开始
            fromDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            fromDateText.setText(fromDate);
            reloadFromFirstPage();
        }
    };

    private DatePickerDialog.OnDateSetListener toDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            //month 从零开始
            toDate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
            toDateText.setText(toDate);
            reloadFromFirstPage();
        }
    };

    /**
     * 重新加载第一页的数据
     */
    private void reloadFromFirstPage() {
        // With no network only a toast appears. The new date stays stored and applies to the next
        // request.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }

        // This is the same reset as onRefresh, but the spinner is started by hand because no pull
        // gesture started it.
        previousPageIndex = pageIndex;
        pageIndex = 1;

        loadMode = refreshMode;
        refreshLayout.setRefreshing(true);
        requestOrders();
    }

    @Override
    public void onRefresh() {
        // The pull gesture starts the spinner itself, so it must be stopped when no request is
        // sent.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            refreshLayout.setRefreshing(false);
            return;
        }

        previousPageIndex = pageIndex;
        pageIndex = 1;

        // Refresh mode makes the success handler replace the list instead of appending to it.
        loadMode = refreshMode;
        requestOrders();
    }
}
