/*
 * Shows one order's details for the seller, loaded from the server by the id passed in the
 * launching intent. initData reads the id, createContentView inflates the layout and binds every
 * view, and loadData checks the network before requestOrderDetail fetches the order. A successful
 * fetch stores it in order, and bindOrder fills the views and shows or hides the optional rows and
 * action buttons. The buttons copy the order number or address, open the delivery screen, open the
 * address editor for a result, or mark the order paid. Marking it paid re-runs loadData, so the
 * server's new state drives the screen.
 */
package com.ralmerex.miniprogram;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.home.adapter.ProductItemAdapter;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.DividerItemDecoration;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.supplier.adapter.OrderLogAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.listener.OnItemClickListener;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单详细
 */
public class OrderInfoActivity extends BaseActivity2 implements View.OnClickListener {

    private LinearLayout bottomLayout;

    /**
     * Hidden by bindOrder when the order has no consignee name.
     */
    private RelativeLayout addressLayout;
    private TextView shipNameView;
    private TextView shipMobileView;
    private TextView regionFullView;
    private TextView shipAddressView;

    //商品
    private ProductItemAdapter goodsAdapter;

    //订单
    private int orderId;
    /**
     * Stays null until a detail request succeeds, and bindOrder does nothing while it is null;
     * each successful reload replaces it.
     */
    private GoodsOrder order;
    /**
     * These copies of the shipping details are refreshed from order on each bind and from the
     * editor's result; the copy-address button reads them.
     */
    private int regionId;
    private String shipName;
    private String shipMobile;
    private String shipAddress;
    private String regionFull;
    private TextView orderStateView;
    private TextView introView;
    private TextView totalAmountView;
    private TextView productAmountView;
    private TextView orderSnView;
    private TextView shipCostView;
    private Button deliverButton;
    private Button editAddressButton;
    private Button setPayedButton;

    private TextView createTimeView;
    private TextView payTypeView;
    private Button copyButton;
    private Button copyAddressButton;

    private LinearLayout finishTimeLayout;
    private TextView finishTimeView;
    private LinearLayout shippingTimeLayout;
    private TextView shippingTimeView;
    private LinearLayout expressSnLayout;
    private TextView expressSnView;
    private LinearLayout expressNameLayout;
    private TextView expressNameView;

    private LinearLayout couponLayout;
    private TextView couponView;
    private LinearLayout redpackLayout;
    private TextView redpackView;
    private LinearLayout buycpnLayout;
    private TextView buycpnView;
    private TextView shippingTypeView;

    private final int typeAll = 1;
    private final int typeDefault = 1;
    private final int typeSecond = 2;

    /**
     * Fed the order's operation logs by bindOrder; it starts empty.
     */
    private OrderLogAdapter logAdapter;
    private TextView payModeNameView;
    private LinearLayout depositLayout;
    private TextView depositAmountView;
    private LinearLayout depositTimeLayout;
    private TextView depositTimeView;
    private LinearLayout payEndDateLayout;
    private TextView payEndDateView;
    private LinearLayout payedTimeLayout;
    private TextView payedTimeView;

    @Override
    protected void initData() {
        titleView.setText("订单详细");
        orderId = getIntent().getIntExtra("orderId", 0);
    }

    @Override
    protected View createContentView() {
        View contentView = CommonUtils.inflate(R.layout.aty_sell_order_info);
        this.initView(contentView);
        return contentView;
    }

    @Override
    protected void initView(View rootView) {

        CommonUtils.log(">>>initView");

        bottomLayout = rootView.findViewById(R.id.llBottom);

        addressLayout = rootView.findViewById(R.id.rlAddress);
        shipNameView = rootView.findViewById(R.id.tvShipName);
        shipMobileView = rootView.findViewById(R.id.tvShipMobile);
        shipAddressView = rootView.findViewById(R.id.tvShipAddress);
        regionFullView = rootView.findViewById(R.id.tvRegionFull);

        introView = rootView.findViewById(R.id.tvIntro);
        orderSnView = rootView.findViewById(R.id.tvOrderSn);
        shipCostView = rootView.findViewById(R.id.tvShipCost);
        totalAmountView = rootView.findViewById(R.id.tvTotalAmount);
        productAmountView = rootView.findViewById(R.id.tvProductAmount);

        //商品
        final RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        // Both lists turn off over-scroll and nested scrolling, so they don't scroll on their own
        // apart from the enclosing layout.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Created with null data; the goods list is filled only when bindOrder receives a non-null
        // item list.
        goodsAdapter = new ProductItemAdapter(context, null, false);
        goodsAdapter.setOnItemClickListener(new OnItemClickListener<ItemGoods>() {
            @Override
            public void onItemClick(BaseViewHolder vh, ItemGoods data, int position) {
                // Opening a product needs the network, so a tap while offline only shows a toast;
                // otherwise the product page opens with the item's productId.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    return;
                }
                startActivity(new Intent(context, ProductInfoActivity.class)
                        .putExtra("productId", data.getProductId()));
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(goodsAdapter);

        //操作日志
        final RecyclerView logRecyclerView = rootView.findViewById(R.id.logRecyclerview);
        logRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        logRecyclerView.setHasFixedSize(true);
        logRecyclerView.setNestedScrollingEnabled(false);
        // Draws the custom divider drawable between log rows.
        logRecyclerView.addItemDecoration(new DividerItemDecoration(context, OrientationHelper.VERTICAL,
                R.drawable.custom_divider, 0, 0));
        logAdapter = new OrderLogAdapter(context);
        LinearLayoutManager logLayoutManager = new LinearLayoutManager(context);
        logLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        logRecyclerView.setLayoutManager(logLayoutManager);
        logRecyclerView.setAdapter(logAdapter);

        createTimeView = rootView.findViewById(R.id.tvCreateTimeDesc);
        orderStateView = rootView.findViewById(R.id.tvOrderStateDesc);
        payTypeView = rootView.findViewById(R.id.tvPayType);
        copyButton = rootView.findViewById(R.id.btnCopy);
        copyButton.setOnClickListener(this);
        copyAddressButton = rootView.findViewById(R.id.btnCopyAddress);
        copyAddressButton.setOnClickListener(this);

        payModeNameView = rootView.findViewById(R.id.tvPayModeName);
        depositLayout = rootView.findViewById(R.id.llDeposit);
        depositAmountView = rootView.findViewById(R.id.tvDepositAmount);
        depositTimeLayout = rootView.findViewById(R.id.llDepositTime);
        depositTimeView = rootView.findViewById(R.id.tvDepositTimeDesc);
        payEndDateLayout = rootView.findViewById(R.id.llPayEndDateDesc);
        payEndDateView = rootView.findViewById(R.id.tvPayEndDateDesc);
        payedTimeView = rootView.findViewById(R.id.tvPayedTimeDesc);
        payedTimeLayout = rootView.findViewById(R.id.llPayedTimeDesc);

        couponLayout = rootView.findViewById(R.id.llCouponDiscount);
        couponView = rootView.findViewById(R.id.tvCouponDiscount);
        redpackLayout = rootView.findViewById(R.id.llRedpackDiscount);
        redpackView = rootView.findViewById(R.id.tvRedpackDiscount);
        buycpnLayout = rootView.findViewById(R.id.llBuycpnDiscount);
        buycpnView = rootView.findViewById(R.id.tvBuycpnDiscount);
        shippingTypeView = rootView.findViewById(R.id.tvShippingTypeDesc);

        deliverButton = rootView.findViewById(R.id.btnDeliver);
        deliverButton.setOnClickListener(this);
        editAddressButton = rootView.findViewById(R.id.btnEditAddress);
        editAddressButton.setOnClickListener(this);

        finishTimeLayout = rootView.findViewById(R.id.llFinishTimeDesc);
        finishTimeView = rootView.findViewById(R.id.tvFinishTimeDesc);

        shippingTimeLayout = rootView.findViewById(R.id.llShippingTimeDesc);
        shippingTimeView = rootView.findViewById(R.id.tvShippingTimeDesc);

        expressSnLayout = rootView.findViewById(R.id.llExpressSn);
        expressSnView = rootView.findViewById(R.id.tvExpressSn);

        expressNameLayout = rootView.findViewById(R.id.llExpressName);
        expressNameView = rootView.findViewById(R.id.tvExpressName);

        setPayedButton = rootView.findViewById(R.id.btnSetPayed);
        setPayedButton.setOnClickListener(this);
    }

    /**
     * Copies the current order into the views. Optional rows follow one rule: a positive amount or
     * a non-empty text sets the value and makes the row VISIBLE, and anything else sets it GONE.
     * For example, a coupon discount of 0 hides the coupon row, while 5 shows it with "-￥" and the
     * formatted 5. Because each branch sets visibility both ways, rebinding after a reload keeps
     * the rows in step with the new data.
     */
    private void bindOrder() {

        if (order == null) {
            return;
        }

        orderStateView.setText("" + order.getOrderStateDesc());

        // A reload overwrites any values an earlier editor result put into these fields.
        regionId = order.getRegionId();
        shipName = order.getShipName();
        shipMobile = order.getShipMobile();
        shipAddress = order.getShipAddress();
        regionFull = order.getRegionFull();

        // Only the consignee name decides whether the address block is filled; the mobile, region
        // and address are not checked on their own.
        if (!TextUtils.isEmpty(shipName)) {
            shipNameView.setText("收货人：" + shipName);
            shipMobileView.setText("电话号码：" + shipMobile);
            regionFullView.setText("收货地区：" + regionFull);
            shipAddressView.setText("收货地址：" + shipAddress);
        } else {
            addressLayout.setVisibility(View.GONE);
        }

        // A null item list leaves the adapter's earlier data in place; logs are handled the same
        // way below.
        if (order.getItemList() != null) {
            goodsAdapter.setNewData(order.getItemList());
        }

        //展示价格
        totalAmountView.setText("￥" + CommonUtils.formatPrice(order.getTotalAmount()));
        // Order total and product amount come from different getters (total amount vs total
        // price). Both go through CommonUtils.formatPrice with a yuan sign in front.
        productAmountView.setText("￥" + CommonUtils.formatPrice(order.getTotalPrice()));
        orderSnView.setText("" + order.getOrderSn());
        shippingTypeView.setText("" + order.getTakeTypeDesc());
        // An empty remark leaves whatever text the layout already holds in the intro view; pay
        // mode name below works the same way.
        if (!TextUtils.isEmpty(order.getOrderRemark())) {
            introView.setText(order.getOrderRemark());
        }

        shipCostView.setText("￥" + CommonUtils.formatPrice(order.getShippingCost()));

        createTimeView.setText("" + order.getCreateTimeDesc());
        payTypeView.setText("" + order.getPaymentTypeDesc());

        if (!TextUtils.isEmpty(order.getPayModeName())) {
            payModeNameView.setText(order.getPayModeName());
        }

        // Only a strictly positive deposit shows the row; zero or negative hides it.
        if (order.getDepositAmount() > 0) {
            depositAmountView.setText("￥" + CommonUtils.formatPrice(order.getDepositAmount()));
            depositLayout.setVisibility(View.VISIBLE);
        } else {
            depositLayout.setVisibility(View.GONE);
        }

        // The deposit time, pay deadline, paid time, express name, shipping time, finish time and
        // shipping number rows all hide when their text is null or empty.
        if (!TextUtils.isEmpty(order.getDepositTimeDesc())) {
            depositTimeView.setText(order.getDepositTimeDesc());
            depositTimeLayout.setVisibility(View.VISIBLE);
        } else {
            depositTimeLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(order.getPayEndDateDesc())) {
            payEndDateView.setText(order.getPayEndDateDesc());
            payEndDateLayout.setVisibility(View.VISIBLE);
        } else {
            payEndDateLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(order.getPayedTimeDesc())) {
            payedTimeView.setText(order.getPayedTimeDesc());
            payedTimeLayout.setVisibility(View.VISIBLE);
        } else {
            payedTimeLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(order.getExpressName())) {
            expressNameView.setText(order.getExpressName());
            expressNameLayout.setVisibility(View.VISIBLE);
        } else {
            expressNameLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(order.getShippingTimeDesc())) {
            shippingTimeView.setText(order.getShippingTimeDesc());
            shippingTimeLayout.setVisibility(View.VISIBLE);
        } else {
            shippingTimeLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(order.getFinishTimeDesc())) {
            finishTimeView.setText(order.getFinishTimeDesc());
            finishTimeLayout.setVisibility(View.VISIBLE);
        } else {
            finishTimeLayout.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(order.getShippingSn())) {
            expressSnView.setText(order.getShippingSn());
            expressSnLayout.setVisibility(View.VISIBLE);
        } else {
            expressSnLayout.setVisibility(View.GONE);
        }

        //代金券折扣
        if (order.getCouponDiscount() > 0) {
            // Discounts are shown as negatives. A coupon discount of 5 displays "-￥" followed by
            // formatPrice(5); zero hides the row. Red-pack and buy-coupon discounts follow the
            // same rule.
            couponView.setText("-￥" + CommonUtils.formatPrice(order.getCouponDiscount()));
            couponLayout.setVisibility(View.VISIBLE);
        } else {
            couponLayout.setVisibility(View.GONE);
        }

        //红包折扣
        if (order.getRedpackDiscount() > 0) {
            redpackView.setText("-￥" + CommonUtils.formatPrice(order.getRedpackDiscount()));
            redpackLayout.setVisibility(View.VISIBLE);
        } else {
            redpackLayout.setVisibility(View.GONE);
        }

        if (order.getBuycpnDiscount() > 0) {
            buycpnView.setText("-￥" + CommonUtils.formatPrice(order.getBuycpnDiscount()));
            buycpnLayout.setVisibility(View.VISIBLE);
        } else {
            buycpnLayout.setVisibility(View.GONE);
        }

        // The deliver, edit-address and set-paid buttons each show only when their server flag
        // equals exactly 1; any other value hides them. This lets a reload after marking the order
        // paid update which actions are offered.
        if (order.getCanDelvery() == 1) {
            deliverButton.setVisibility(View.VISIBLE);
        } else {
            deliverButton.setVisibility(View.GONE);
        }

        if (order.getCanEditShipAddress() == 1) {
            editAddressButton.setVisibility(View.VISIBLE);
        } else {
            editAddressButton.setVisibility(View.GONE);
        }

        //日志操作
        if (order.getOrderlogs() != null) {
            logAdapter.setNewData(order.getOrderlogs());
        }

        if(order.getCanSetPayed() == 1){
            setPayedButton.setVisibility(View.VISIBLE);
        }else{
            setPayedButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        showLoading();
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showEmpty();
            return;
        }
        requestOrderDetail();
    }

    private void requestOrderDetail() {
        // The order id goes in as the query parameter; the three-argument StringRequest
        // constructor sends a GET.
        String parameters = "?id=" + orderId;
        StringRequest stringRequest = new StringRequest("https://api.shop.example/api/order/vorderdetail" + parameters,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Switches to content before parsing, so the branches below may still
                        // replace it with the empty view or close the screen.
                        showContent();

                        if (!TextUtils.isEmpty(response)) {
                            CommonUtils.log("返回结果：" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            // A success result carries the order in its data field, which is
                            // parsed a second time into GoodsOrder. A failed result closes the
                            // screen and shows the server's message.
                            if (resultData.isSuccess()) {
                                order = JsonUtils.fromJson(resultData.getData(), GoodsOrder.class);
                                // Unparseable order data shows the empty view, a toast, and then
                                // closes the screen.
                                if (order == null) {
                                    showEmpty();
                                    CommonUtils.showToastRes(R.string.data_fail);
                                    finish();
                                } else {
                                    bindOrder();
                                }
                            } else {
                                finish();
                                CommonUtils.showToast(resultData.getMessage());
                            }
                        } else {
                            showEmpty();
                            CommonUtils.showToastRes(R.string.data_fail);
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Every error shows the empty view and a toast. A 401 status also sends the user
                // to login; an error without a network response skips that check.
                showEmpty();
                if (volleyError != null && volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == 401) {//授权异常
                        LoginRedirector.toLogin(context);
                    }
                }
                CommonUtils.showToastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley asks for headers when it performs the request, so the bearer token is
                // read from TokenManager then, not when the request is built.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(stringRequest);
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    public void onClick(View v) {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        switch (v.getId()) {
            case R.id.btnCopy:
                copyToClipboard(order.getOrderSn());
                break;
            case R.id.btnCopyAddress:
                // Built from the cached shipping fields, not from order, so values returned by the
                // address editor are what gets copied. Lines are separated by CRLF.
                copyToClipboard("收货人：" + shipName + "\r\n"
                        + "电话：" + shipMobile + "\r\n"
                        + "收货地区：" + regionFull + "\r\n"
                        + "收货地址：" + shipAddress);
                break;
            case R.id.tvCallPhone://拨打电话
                // The number comes from TokenManager under the key "phone", not from the order; an
                // empty value stops here with a toast.
                if (TextUtils.isEmpty(TokenManager.getString("phone"))) {
                    CommonUtils.showToast("电话获取异常，无法拨号");
                    return;
                }
                new ConfirmDialog(context)
                        .builder().setTitle("温馨提示")
                        .setMessage("是否拨打该联系人电话" + TokenManager.getString("phone"))
                        .setPositiveText("拨打")
                        .setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // On Android 6.0 and later without CALL_PHONE, permission is
                                // requested with code 3 and the call is placed later in
                                // onRequestPermissionsResult. On older versions or when already
                                // granted, the call starts at once.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 3);
                                    CommonUtils.log(">>>11111");
                                } else {
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_CALL,
                                                Uri.parse("tel:" + TokenManager.getString("phone")));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        CommonUtils.showToastRes(R.string.not_call_phone);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).show();
                break;
            case R.id.btnDeliver://确认发货
                // The delivery screen receives only the order id.
                startActivity(new Intent(context, DeliverGoodsActivity.class)
                        .putExtra("orderId", orderId));
                break;
            case R.id.btnSetPayed://设置已付款
                // The set-paid request is sent only when the dialog's positive button is pressed.
                new ConfirmDialog(this).builder().setTitle("确定将该订单设置为已付款？")
                        .setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                requestSetPayed();

                            }
                        }).show();
                break;
            case R.id.btnEditAddress://编辑收货地址
                // Opens the editor with request code 1 and the current cached shipping values;
                // onActivityResult handles what comes back.
                startActivityForResult(new Intent(context, ModifyOrderAddressActivity.class)
                        .putExtra("orderId", orderId)
                        .putExtra("regionId", regionId)
                        .putExtra("shipName", shipName)
                        .putExtra("shipMobile", shipMobile)
                        .putExtra("shipAddress", shipAddress)
                        .putExtra("regionFull", regionFull), 1);
                break;
            default:
                break;
        }
    }

    private void requestSetPayed() {

        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }

        LoadingDialog.show(context);

        // The order id is sent as the orderId query parameter.
        String parameters = "?orderId=" + orderId;

        StringRequest stringRequest = new StringRequest("https://api.shop.example/api/order/savelinedown"
                + parameters,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dismiss();
                        if (!TextUtils.isEmpty(response)) {
                            CommonUtils.log("返回结果：" + response);
                            ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                            // On success the page reloads through loadData, so the flags and state
                            // rows reflect the order once marked paid. The server's message is
                            // shown whether or not it succeeded.
                            if (resultData.isSuccess()) {
                                loadData();
                            }
                            CommonUtils.showToast("" + resultData.getMessage());
                        } else {
                            CommonUtils.showToastRes(R.string.data_fail);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                // A 401 sends the user to login, and the generic failure toast follows in every
                // error case.
                if (volleyError != null && volleyError.networkResponse != null) {
                    if (volleyError.networkResponse.statusCode == 401) {//授权异常
                        LoginRedirector.toLogin(context);
                    }
                }
                CommonUtils.showToastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(stringRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 3);
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL,
                            Uri.parse("tel:" + TokenManager.getString("phone")));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                CommonUtils.showToastRes(R.string.not_call_phone);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces the current primary clip with plain text labelled "url" and confirms with a toast.
     */
    private void copyToClipboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", content));
        CommonUtils.showToast("已复制到剪贴板！");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtils.log("requestCode>>>" + requestCode);
        CommonUtils.log("resultCode>>>" + resultCode);
        if (1 == requestCode) {
            if (resultCode == 1) {

                // A result without data leaves the cached fields and views unchanged.
                if (data == null) {
                    return;
                }

                // A missing regionId falls back to 0.
                regionId = data.getIntExtra("regionId", 0);
                shipName = data.getStringExtra("shipName");
                shipMobile = data.getStringExtra("shipMobile");
                shipAddress = data.getStringExtra("shipAddress");
                regionFull = data.getStringExtra("regionFull");

                // Updates the address views locally without contacting the server; the next reload
                // replaces them with the server's values.
                shipNameView.setText("收货人：" + shipName);
                shipMobileView.setText("电话：" + shipMobile);
                regionFullView.setText("收货地区：" + regionFull);
                shipAddressView.setText("收货地址：" + shipAddress);
            }
        }
    }
}
