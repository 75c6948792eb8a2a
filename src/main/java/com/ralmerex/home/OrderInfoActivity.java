/*
 * Shows one order's details from the server and lets the user act on it. loadData reads orderId
 * from the launching intent and calls requestOrderDetail. That request's response is parsed into a
 * GoodsOrder, which bindOrderData copies into the views that initView looked up once. Depending on
 * getOrderState, bindOrderData either starts a one-second countdown from the order's remaining
 * days, hours, minutes and seconds, or shows the confirm-receipt action. onClick routes the copy,
 * pay, cancel, receipt and call buttons to clipboard writes, confirmation dialogs and further
 * requests. Each request sends the stored token as a Bearer header and sends the user to login on
 * HTTP 401.
 */
package com.ralmerex.home;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.ralmerex.goods.OrderPayActivity;
import com.ralmerex.home.adapter.ProductItemAdapter;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.product.ProductInfoActivity;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.listener.OnItemClickListener;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener itself, so one onClick handles every view whose listener is set to
 * this activity: pay, cancel, receipt and both copy buttons.
 */
public class OrderInfoActivity extends BaseActivity2 implements OnClickListener {
    private RelativeLayout addressLayout;
    private LinearLayout bottomLayout;
    private LinearLayout depositLayout;
    private LinearLayout shipCostLayout;

    private TextView shipNameView;
    private TextView shipMobileView;
    private TextView shipAddressView;
    private TextView regionFullView;
    private TextView totalView;
    private TextView shipCostView;
    private TextView codCostView;
    private TextView totalAmountView;
    private TextView productAmountView;
    private TextView cancelView;
    private TextView paymentView;
    private TextView deleteView;
    private TextView orderStateView;
    private TextView createTimeView;
    private TextView shopNameView;
    private TextView orderSnView;
    private TextView orderRemarkView;
    private TextView paymentTypeView;
    private TextView shippingTypeView;
    private TextView deliverView;
    private TextView dayView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;

    private Button copyOrderSnButton;
    private Button copyAddressButton;

    private LinearLayout restTimeLayout;
    private TextView payModeNameView;

    private TextView depositAmountView;
    private LinearLayout depositTimeLayout;
    private TextView depositTimeView;

    private LinearLayout payEndDateLayout;
    private TextView payEndDateView;

    private LinearLayout payedTimeLayout;
    private TextView payedTimeView;

    private LinearLayout couponLayout;
    private TextView couponView;

    private LinearLayout redpackLayout;
    private TextView redpackView;

    private LinearLayout buycpnLayout;
    private TextView buycpnView;

    private TextView verifyStateView;
    private LinearLayout verifyStateLayout;

    private LinearLayout finishTimeLayout;
    private TextView finishTimeView;

    private LinearLayout shippingTimeLayout;
    private TextView shippingTimeView;

    private LinearLayout expressSnLayout;
    private TextView expressSnView;

    private LinearLayout expressNameLayout;
    private TextView expressNameView;

    /**
     * Drives countdownTask. It is created in bindOrderData only for order state 0, and it is
     * cancelled either when the count reaches zero or in onDestroy.
     */
    private Timer countdownTimer;
    /**
     * Remaining time split into units, seeded from the order and lowered by one second per tick.
     * The tick wraps seconds and minutes to 59 and hours to 23 when they borrow.
     */
    private int restDay;
    private int restHour;
    private int restMinute;
    private int restSecond;
    /**
     * Zero-padded two-digit strings that updateCountdown builds for the hour, minute and second
     * views.
     */
    private String hourText;
    private String minuteText;
    private String secondText;

    private ProductItemAdapter goodsAdapter;

    /**
     * Detail parsed from the last successful requestOrderDetail. It is null until then, and
     * bindOrderData returns at once while it is null.
     */
    private GoodsOrder order;
    /**
     * Order id from the launching intent, or 0 when the extra is absent. It is placed in the query
     * string of every request in this class.
     */
    private int orderId;

    /**
     * Runs once per second on the Timer's background thread and posts its work to the UI thread,
     * because views may only be changed there. A TimerTask can be scheduled only once, so this
     * instance must go to one Timer at most.
     */
    TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Subtracts one second with borrowing. For 1 d 0 h 0 m 0 s: seconds go to -1,
                    // so minutes borrow and seconds become 59. Minutes then go to -1 and wrap to
                    // 59, and hours go to -1. Since a day remains, hours wrap to 23 and the day
                    // drops, giving 0 d 23 h 59 m 59 s.
                    if (restDay > 0 || restHour > 0 || restMinute > 0 || restSecond > 0) {
                        restSecond--;
                        if (restSecond < 0) {
                            restMinute--;
                            restSecond = 59;
                            if (restMinute < 0) {
                                restMinute = 59;
                                restHour--;
                                // Minutes only go negative when minutes and seconds were both
                                // zero. Because the outer test guarantees some unit is positive,
                                // hours or days are then positive, so the borrow always lands on a
                                // non-negative value.
                                if (restHour < 0 && restDay > 0) {
                                    restHour = 23;
                                    restDay--;
                                }
                            }
                        }
                        updateCountdown();
                    } else {
                        // Stops ticking once every unit is zero; the last rendered value stays on
                        // screen.
                        countdownTimer.cancel();
                    }
                }
            });
        }
    };

    @Override
    protected void initTitle() {
        titleView.setText("订单详细");
    }

    @Override
    protected View createContentView() {
        // Inflates the order layout and wires its views through initView before returning it.
        View view = CommonUtils.inflate(R.layout.aty_order_info);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        CommonUtils.log(">>>initView");
        shipCostLayout = (LinearLayout) view.findViewById(R.id.llShipCost);
        bottomLayout = (LinearLayout) view.findViewById(R.id.llBottom);
        addressLayout = (RelativeLayout) view.findViewById(R.id.rlAddress);
        shipNameView = (TextView) view.findViewById(R.id.tvShipName);
        shipMobileView = (TextView) view.findViewById(R.id.tvShipMobile);
        shipAddressView = (TextView) view.findViewById(R.id.tvShipAddress);
        regionFullView = (TextView) view.findViewById(R.id.tvRegionFull);
        orderRemarkView = (TextView) view.findViewById(R.id.tvIntro);
        orderSnView = (TextView) view.findViewById(R.id.tvOrderSn);
        totalView = (TextView) view.findViewById(R.id.tvTotal);
        shipCostView = (TextView) view.findViewById(R.id.tvShipCost);
        codCostView = (TextView) view.findViewById(R.id.tvCodCost);
        totalAmountView = (TextView) view.findViewById(R.id.tvTotalAmount);
        productAmountView = (TextView) view.findViewById(R.id.tvProductAmount);
        paymentView = (TextView) view.findViewById(R.id.tvPayment);
        cancelView = (TextView) view.findViewById(R.id.tvCancel);
        deleteView = (TextView) view.findViewById(R.id.tvDelete);
        // Pay and cancel are routed to onClick. Both sit in the bottom bar, which bindOrderData
        // shows or hides by order state.
        paymentView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);//取消阴影
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Starts with no list; bindOrderData fills it with the order's items through reset and
        // insert.
        goodsAdapter = new ProductItemAdapter(context, null, false);
        //设置点击事件
        goodsAdapter.setOnItemClickListener(new OnItemClickListener<ItemGoods>() {
            @Override
            public void onItemClick(BaseViewHolder viewHolder, ItemGoods goods, int position) {
                // Opening a product needs the network, so an offline tap only shows a toast.
                // Otherwise the item's productId is passed to the product screen.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    return;
                }
                startActivity(new Intent(context, ProductInfoActivity.class)
                        .putExtra("productId", goods.getProductId()));
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(goodsAdapter);
        createTimeView = (TextView) view.findViewById(R.id.tvCreateTimeDesc);
        orderStateView = (TextView) view.findViewById(R.id.tvOrderStateDesc);
        shopNameView = (TextView) view.findViewById(R.id.tvShopName);
        paymentTypeView = (TextView) view.findViewById(R.id.tvPayType);
        copyOrderSnButton = (Button) view.findViewById(R.id.btnCopy);
        copyOrderSnButton.setOnClickListener(this);
        copyAddressButton = (Button) view.findViewById(R.id.btnCopyAddress);
        copyAddressButton.setOnClickListener(this);
        dayView = (TextView) view.findViewById(R.id.tvDay);
        hourView = (TextView) view.findViewById(R.id.tvHour);
        minuteView = (TextView) view.findViewById(R.id.tvMin);
        secondView = (TextView) view.findViewById(R.id.tvSecond);
        restTimeLayout = (LinearLayout) view.findViewById(R.id.llRestTime);
        payModeNameView = (TextView) view.findViewById(R.id.tvPayModeName);
        //订金金额
        depositLayout = (LinearLayout) view.findViewById(R.id.llDeposit);
        depositAmountView = (TextView) view.findViewById(R.id.tvDepositAmount);
        depositTimeLayout = (LinearLayout) view.findViewById(R.id.llDepositTime);
        depositTimeView = (TextView) view.findViewById(R.id.tvDepositTimeDesc);
        //尾款截止日期
        payEndDateLayout = (LinearLayout) view.findViewById(R.id.llPayEndDateDesc);
        payEndDateView = (TextView) view.findViewById(R.id.tvPayEndDateDesc);
        deliverView = (TextView) view.findViewById(R.id.tvDeliver);
        // Confirm-receipt action; bindOrderData makes it visible only for order state 2.
        deliverView.setOnClickListener(this);

        //付款时间
        payedTimeView = (TextView) view.findViewById(R.id.tvPayedTimeDesc);
        payedTimeLayout = (LinearLayout) view.findViewById(R.id.llPayedTimeDesc);

        couponLayout = (LinearLayout) view.findViewById(R.id.llCouponDiscount);
        couponView = (TextView) view.findViewById(R.id.tvCouponDiscount);
        redpackLayout = (LinearLayout) view.findViewById(R.id.llRedpackDiscount);
        redpackView = (TextView) view.findViewById(R.id.tvRedpackDiscount);
        buycpnLayout = (LinearLayout) view.findViewById(R.id.llBuycpnDiscount);
        buycpnView = (TextView) view.findViewById(R.id.tvBuycpnDiscount);

        //配送方式
        shippingTypeView = (TextView) view.findViewById(R.id.tvShippingTypeDesc);
        verifyStateView = (TextView) view.findViewById(R.id.tvVerifyStateDesc);
        verifyStateLayout = (LinearLayout) view.findViewById(R.id.llVerifyState);
        //确认收货时间
        finishTimeLayout = (LinearLayout) view.findViewById(R.id.llFinishTimeDesc);
        finishTimeView = (TextView) view.findViewById(R.id.tvFinishTimeDesc);
        //发货时间
        shippingTimeLayout = (LinearLayout) view.findViewById(R.id.llShippingTimeDesc);
        shippingTimeView = (TextView) view.findViewById(R.id.tvShippingTimeDesc);
        //物流编号
        expressSnLayout = (LinearLayout) view.findViewById(R.id.llExpressSn);
        expressSnView = (TextView) view.findViewById(R.id.tvExpressSn);
        //配送方
        expressNameLayout = (LinearLayout) view.findViewById(R.id.llExpressName);
        expressNameView = (TextView) view.findViewById(R.id.tvExpressName);
    }

    /**
     * Copies the current order into the views. Optional rows such as deposit, payment time and
     * discounts are only made visible when their value is non-empty or positive. The express,
     * shipping-time, finish-time and tracking rows are explicitly shown or hidden, so a second
     * call after receiveOrder updates them both ways.
     */
    private void bindOrderData() {
        if (order == null) {
            return;
        }
        // Appending an empty string converts the value to text before setText.
        orderStateView.setText(order.getOrderStateDesc() + "");
        // Consignee details count as present only when the ship name is non-empty. Without a name,
        // the whole address block is hidden.
        if (!TextUtils.isEmpty(order.getShipName())) {
            shipNameView.setText("收货人：" + order.getShipName());
            shipMobileView.setText("电话：" + order.getShipMobile());
            regionFullView.setText("收货地区：" + order.getRegionFull());
            shipAddressView.setText("收货地址：" + order.getShipAddress());
        }
        else {
            addressLayout.setVisibility(View.GONE);
        }
        // reset runs before insert so a repeated bind replaces the item list instead of adding to
        // it. A null list leaves the adapter unchanged.
        if(order.getItemList() != null){
            goodsAdapter.reset();
            goodsAdapter.insert(order.getItemList());
        }
        // Amounts go through CommonUtils.formatPrice and get the currency sign prepended.
        totalAmountView.setText("￥" + CommonUtils.formatPrice(order.getTotalAmount()));
        productAmountView.setText("￥" + CommonUtils.formatPrice(order.getProductAmount()));
        orderSnView.setText(order.getOrderSn() + "");
        // An empty shop name clears the view instead of leaving its previous text.
        if (!TextUtils.isEmpty(order.getShopName())) {
            shopNameView.setText(order.getShopName() + "");
        }
        else {
            shopNameView.setText("");
        }
        if (!TextUtils.isEmpty(order.getOrderRemark())) {
            orderRemarkView.setText(order.getOrderRemark());
        }
        shippingTypeView.setText(order.getShippingTypeDesc() + "");
        shipCostView.setText(order.getShippingCostDesc() + "");
        createTimeView.setText(order.getCreateTimeDesc() + "");
        paymentTypeView.setText(order.getPaymentTypeDesc() + "");

        //支付方式
        if (!TextUtils.isEmpty(order.getPayModeName())) {
            payModeNameView.setText(order.getPayModeName());
        }
        //定金金额
        if (order.getDepositAmount() > 0) {
            depositAmountView.setText("￥" + CommonUtils.formatPrice(order.getDepositAmount()));
            depositLayout.setVisibility(View.VISIBLE);
        }
        //定金支付时间
        if (!TextUtils.isEmpty(order.getDepositTimeDesc())) {
            depositTimeView.setText(order.getDepositTimeDesc());
            depositTimeLayout.setVisibility(View.VISIBLE);
        }
        //尾款截止时间(为空则无尾款截止日期)
        if (!TextUtils.isEmpty(order.getPayEndDateDesc())) {
            payEndDateView.setText(order.getPayEndDateDesc());
            payEndDateLayout.setVisibility(View.VISIBLE);
        }
        //付款时间
        if (!TextUtils.isEmpty(order.getPayedTimeDesc())) {
            payedTimeView.setText(order.getPayedTimeDesc());
            payedTimeLayout.setVisibility(View.VISIBLE);
        }
        //验证状态
        if (!TextUtils.isEmpty(order.getVerifyStateDesc())) {
            verifyStateView.setText(order.getVerifyStateDesc());
            verifyStateLayout.setVisibility(View.VISIBLE);
        }
        //优惠券抵扣
        if (order.getCouponDiscount() > 0) {
            couponView.setText("-￥" + CommonUtils.formatPrice(order.getCouponDiscount()));
            couponLayout.setVisibility(View.VISIBLE);
        }
        //红包抵扣
        if (order.getRedpackDiscount() > 0) {
            redpackView.setText("-￥" + CommonUtils.formatPrice(order.getRedpackDiscount()));
            redpackLayout.setVisibility(View.VISIBLE);
        }
        //购券抵扣
        if (order.getBuycpnDiscount() > 0) {
            buycpnView.setText("-￥" + CommonUtils.formatPrice(order.getBuycpnDiscount()));
            buycpnLayout.setVisibility(View.VISIBLE);
        }
        // State 0 shows the bottom bar and starts the countdown. State 2 hides the countdown and
        // swaps pay and cancel for the receipt action. Every other state hides the bottom bar.
        if (order.getOrderState() == 0) {
            bottomLayout.setVisibility(View.VISIBLE);
            // The first scheduled tick comes after one second, so updateCountdown is called
            // directly to show the starting value at once.
            countdownTimer = new Timer();
            restDay = order.getRestDay();
            restHour = order.getRestHour();
            restMinute = order.getRestMinute();
            restSecond = order.getRestSecond();
            countdownTimer.schedule(countdownTask, 1000, 1000);
            updateCountdown();
        } else if (order.getOrderState() == 2) {
            bottomLayout.setVisibility(View.VISIBLE);
            restTimeLayout.setVisibility(View.GONE);
            deliverView.setVisibility(View.VISIBLE);
            paymentView.setVisibility(View.GONE);
            cancelView.setVisibility(View.GONE);
        }
        else {
            bottomLayout.setVisibility(View.GONE);
            restTimeLayout.setVisibility(View.GONE);
        }
        //配送方名称
        if (!TextUtils.isEmpty(order.getExpressName())) {
            expressNameView.setText(order.getExpressName());
            expressNameLayout.setVisibility(View.VISIBLE);
        }
        else {
            expressNameLayout.setVisibility(View.GONE);
        }
        //发货时间
        if (!TextUtils.isEmpty(order.getShippingTimeDesc())) {
            shippingTimeView.setText(order.getShippingTimeDesc());
            shippingTimeLayout.setVisibility(View.VISIBLE);
        }
        else {
            shippingTimeLayout.setVisibility(View.GONE);
        }
        //确认收货时间
        if (!TextUtils.isEmpty(order.getFinishTimeDesc())) {
            finishTimeView.setText(order.getFinishTimeDesc());
            finishTimeLayout.setVisibility(View.VISIBLE);
        }
        else {
            finishTimeLayout.setVisibility(View.GONE);
        }
        //物流单号
        if (!TextUtils.isEmpty(order.getShippingSn())) {
            expressSnView.setText(order.getShippingSn());
            expressSnLayout.setVisibility(View.VISIBLE);
        }
        else {
            expressSnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Renders the remaining time. Days appear with the day suffix only while positive, and hours,
     * minutes and seconds are padded to two digits. For example, 2 d 5 h 3 m 9 s shows as 2 plus
     * the suffix, then 05, 03 and 09.
     */
    private void updateCountdown() {
        if (restDay > 0) {
            dayView.setText(restDay + "天");
        } else {
            // Once days reach zero the day view is hidden, and nothing in this class shows it
            // again.
            dayView.setVisibility(View.GONE);
        }
        if (restHour < 10) {
            hourText = "0" + restHour;
        } else {
            hourText = "" + restHour;
        }
        if (restMinute < 10) {
            minuteText = "0" + restMinute;
        } else {
            minuteText = "" + restMinute;
        }
        if (restSecond < 10) {
            secondText = "0" + restSecond;
        } else {
            secondText = "" + restSecond;
        }
        hourView.setText(hourText);
        minuteView.setText(minuteText);
        secondView.setText(secondText);
    }
    @Override
    protected void loadData() {
        showLoading();
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showEmpty();
            return;
        }
        orderId = getIntent().getIntExtra("orderId", 0);
        requestOrderDetail();
    }

    /**
     * Fetches the order detail with a GET request carrying orderId in the query string. On success
     * the envelope's data is parsed into order and bound. An empty body, a null parse or an
     * unsuccessful result closes the activity, while a transport error shows the empty view and a
     * toast.
     */
    private void requestOrderDetail() {
        String lastHalfUrl = "?orderId=" + orderId;
        StringRequest req = new StringRequest(
                "https://api.shop.example/api/order/getbuydetail" + lastHalfUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // Content is shown first; each failure branch below then switches to the
                        // empty view or finishes.
                        showContent();
                        if (!TextUtils.isEmpty(result)) {
                            CommonUtils.log("返回结果：" + result);
                            ResultData resultData = JsonUtils.fromJson(result, ResultData.class);
                            // The envelope's data field is parsed a second time, this time into a
                            // GoodsOrder.
                            if (resultData.isSuccess()) {
                                order = JsonUtils.fromJson(resultData.getData(), GoodsOrder.class);
                                if (order == null) {
                                    showEmpty();
                                    CommonUtils.showToastRes(R.string.data_fail);
                                    finish();
                                } else {
                                    bindOrderData();
                                }
                            } else {
                                // The server's message is shown right after finish, so the user
                                // still sees why the screen closed.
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
                showEmpty();
                // A 401 status sends the user to the login screen; the failure toast is shown in
                // either case.
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                }
                CommonUtils.showToastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header map is built each time Volley asks for headers, so the current token
                // from TokenManager is used.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(req);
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
                // Reads from order, so the detail must already be loaded when this button is
                // tapped.
                copyToClipboard(order.getOrderSn());
                break;
            case R.id.btnCopyAddress:
                // Joins the four consignee lines with CRLF separators, using the same labels as
                // the address block.
                String address = "收货人：" + order.getShipName() + "\r\n" +
                        "电话：" + order.getShipMobile() + "\r\n" +
                        "收货地区：" + order.getRegionFull() + "\r\n" +
                        "收货地址：" + order.getShipAddress();
                copyToClipboard(address);
                break;
            case R.id.tvPayment:
                // Paying first asks the server for the payable amount; requestPayPrice opens the
                // payment screen on success.
                requestPayPrice(orderId);
                break;
            case R.id.tvDeliver:
                // Receipt, delete and cancel each ask for confirmation, and their action runs only
                // from the dialog's positive button.
                ConfirmDialog confirmDialog = new ConfirmDialog(this);
                confirmDialog.builder().setTitle("确定货已收到？")
                        .setPositiveButton(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                receiveOrder(orderId);
                            }
                        })
                        .show();
                break;
            case R.id.tvDelete:
                ConfirmDialog deleteDialog = new ConfirmDialog(this);
                deleteDialog.builder().setTitle("确定删除该订单？")
                        .setPositiveButton(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deleteOrder();
                            }
                        })
                        .show();
                break;
            case R.id.tvCancel:
                ConfirmDialog cancelDialog = new ConfirmDialog(this);
                cancelDialog.builder().setTitle("确定取消该订单？")
                        .setPositiveButton(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cancelOrder();
                            }
                        })
                        .show();
                break;
            // Dials the number stored under the phone key in TokenManager. It refuses with a toast
            // when that value is empty, and otherwise asks the user to confirm first.
            case R.id.tvCallPhone: {
                if (TextUtils.isEmpty(TokenManager.getString("phone"))){
                    CommonUtils.showToast("电话获取异常，无法拨号");
                    return;
                }
                ConfirmDialog callDialog = new ConfirmDialog(context);
                callDialog.builder().setTitle("温馨提示")
                        .setMessage("是否拨打该联系人电话" + TokenManager.getString("phone"))
                        .setPositiveText("拨打").setPositiveButton(new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        //判断拨号权限
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            String[] permissions = {Manifest.permission.CALL_PHONE};
                            //3是自己定义的请求码，必须>=0
                            requestPermissions(permissions, 3);
                            CommonUtils.log(">>>11111");
                        }
                        else {
                            try {
                                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+TokenManager.getString("phone")));
                                // Any exception while starting the call intent is caught and
                                // reported with a toast.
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
            }
        }
    }

    /**
     * Confirms receipt with a POST carrying orderId. On success it sends three broadcast intents,
     * then reloads the detail so bindOrderData shows the new state. The server message is shown
     * whether or not the call succeeded.
     */
    private void receiveOrder(int orderId) {
        LoadingDialog.show(context);
        String lastHalfUrl = "?orderId=" + orderId;
        StringRequest req = new StringRequest(Request.Method.POST,
                "https://api.shop.example/api/order/receipt" + lastHalfUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(result)) {
                            CommonUtils.showToastRes(R.string.data_fail);
                            return;
                        }
                        else {
                            CommonUtils.log(">>>"+result);
                            ResultData resultData = JsonUtils.fromJson(result, ResultData.class);
                            if (resultData.isSuccess()) {
                                context.sendBroadcast(new Intent("czy.ACTION_RECEIVED_WAIT"));
                                context.sendBroadcast(new Intent("czy.ACTION_ORDER_ALL"));
                                sendBroadcast(new Intent("czy.ACTION_ORDER_SEARCH"));
                                // Reloading replaces order and rebinds the views. If the state is
                                // no longer 0 or 2, bindOrderData hides the bottom bar and the
                                // receipt action with it.
                                requestOrderDetail();
                            }
                            CommonUtils.showToast(resultData.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                CommonUtils.showToastRes(R.string.data_fail);
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(req);
    }
    /**
     * Asks the server for the amount to pay for orderId. On success it opens OrderPayActivity with
     * the id and the text of the returned data as orderAmount. An unsuccessful result shows the
     * server message instead.
     */
    public void requestPayPrice(final int orderId) {
        LoadingDialog.show(context);
        String lastHalfUrl = "?orderId=" + orderId;
        StringRequest req = new StringRequest(
                "https://api.shop.example/api/order/getpayprice" + lastHalfUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        LoadingDialog.dismiss();
                        if (TextUtils.isEmpty(result)) {
                            CommonUtils.showToastRes(R.string.data_fail);
                            return;
                        }
                        else {
                            CommonUtils.log(">>>"+result);
                            ResultData resultData = JsonUtils.fromJson(result, ResultData.class);
                            if (resultData.isSuccess()) {
                                startActivity(new Intent(context, OrderPayActivity.class)
                                        .putExtra("orderId", orderId)
                                        .putExtra("orderAmount", resultData.getData().toString())
                                );
                            }
                            else {
                                CommonUtils.showToast(resultData.getMessage());
                            }
                            return;
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                CommonUtils.showToastRes(R.string.data_fail);
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(req);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 3) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    String[] callPermissions = {Manifest.permission.CALL_PHONE};
                    //3是自己定义的请求码，必须>=0
                    requestPermissions(callPermissions, 3);
                } else {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+TokenManager.getString("phone")));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            } else {
                CommonUtils.showToastRes(R.string.not_call_phone);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void deleteOrder() {
    }

    /**
     * Cancels the order with a POST, checking the network again because the dialog may outlive a
     * connection change. On success it sends three broadcast intents and closes the screen. The
     * server message is shown in both outcomes, and an empty body gets a fixed failure toast.
     */
    private void cancelOrder() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        LoadingDialog.show(context);
        String lastHalfUrl = "?orderId=" + orderId;
        StringRequest req = new StringRequest(
                Request.Method.POST,
                "https://api.shop.example/api/order/cancel" + lastHalfUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        LoadingDialog.dismiss();
                        if (!TextUtils.isEmpty(result)) {
                            CommonUtils.log("返回结果：" + result);
                            ResultData resultData = JsonUtils.fromJson(result, ResultData.class);
                            if (resultData.isSuccess()) {
                                sendBroadcast(new Intent("czy.ACTION_ORDER_SEARCH"));
                                sendBroadcast(new Intent("czy.ACTION_ORDER_ALL"));
                                sendBroadcast(new Intent("czy.ACTION_PAYMENT_WAIT"));
                                finish();
                            }
                            CommonUtils.showToast("" + resultData.getMessage());
                        } else {
                            CommonUtils.showToast("取消订单失败");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LoadingDialog.dismiss();
                if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    LoginRedirector.toLogin(context);
                }
                CommonUtils.showToastRes(R.string.data_fail);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(req);
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no more ticks post updates to a destroyed screen. The timer stays
        // null unless the order was in state 0.
        if (countdownTimer != null) countdownTimer.cancel();
        super.onDestroy();
    }

    /**
     * Replaces the primary clip with the given plain text under a fixed label, then confirms with
     * a toast.
     */
    private void copyToClipboard(String content) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", content));
        CommonUtils.showToast("已复制到剪贴板！");
    }
}
