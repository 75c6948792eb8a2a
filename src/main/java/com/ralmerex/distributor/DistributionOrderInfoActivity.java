/*
 * Shows the full detail of one distribution order: loadData reads the order id from the launching
 * intent and requestOrderDetail fetches it with a bearer-token GET through the app's Volley queue.
 * A successful body is parsed into a GoodsOrder kept in the order field, and bindOrderData fills
 * the views that initView looked up, showing or hiding each optional row. The item list feeds
 * DistriOrderItemAdapter, whose rows open the product page. onClick serves the copy buttons
 * through copyToClipboard and a confirm-then-dial flow, and every path needs the network.
 */
package com.ralmerex.distributor;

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
import com.ralmerex.distributor.adapter.DistriOrderItemAdapter;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.product.ProductInfoActivity;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.listener.OnItemClickListener;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能描述：分销订单详细信息页面
 */

public class DistributionOrderInfoActivity extends BaseActivity2 implements View.OnClickListener{
    private LinearLayout bottomLayout;
    private Button copyButton,copyAddressButton;
    private DistriOrderItemAdapter goodsAdapter;
    /**
     * Stays null until a successful response is parsed; bindOrderData and the copy cases in
     * onClick read it.
     */
    private GoodsOrder order;
    /**
     * Taken from the "orderId" intent extra in loadData (0 when the extra is absent) and sent as
     * the only query parameter.
     */
    private int orderId;         //订单Id
    /**
     * Text views filled by bindOrderData; each is looked up once in initView, which must run
     * before any binding.
     */
    private TextView shipNameView, shipMobileView, shipAddressView, regionView, orderSnView,orderStateView,
            shipCostView,
            totalAmountView,productAmountView,remarkView, createTimeView,payTypeView,payModeView,depositAmountView, depositTimeView,payEndView,
            payedTimeView,couponView,redpackView,buycpnView,shippingTypeView,
            finishTimeView,shippingTimeView,expressNameView,expressSnView,verifyStateView;
    private RelativeLayout addressLayout;
    /**
     * Row containers for optional fields; bindOrderData sets each one VISIBLE or GONE depending on
     * whether its value is present.
     */
    private LinearLayout depositLayout, depositTimeLayout,payEndLayout,payedTimeLayout,couponLayout,
            redpackLayout,buycpnLayout,shippingTimeLayout,finishTimeLayout,expressNameLayout,expressSnLayout,verifyStateLayout;

    @Override
    protected void initTitle() {
        titleView.setText("订单详细");
    }

    @Override
    protected View createContentView() {
        // initView runs before the view is returned, so every view field is set by the time
        // content exists.
        View view = CommonUtils.inflate(R.layout.aty_distri_order_info);
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        CommonUtils.log(">>>initView");
        bottomLayout = view.findViewById(R.id.llBottom);
        addressLayout = (RelativeLayout)view.findViewById(R.id.rlAddress);
        shipNameView = view.findViewById(R.id.tvShipName);
        shipMobileView = view.findViewById(R.id.tvShipMobile);
        shipAddressView = view.findViewById(R.id.tvShipAddress);
        regionView = view.findViewById(R.id.tvRegionFull);
        remarkView = view.findViewById(R.id.tvIntro);
        orderSnView = view.findViewById(R.id.tvOrderSn);
        shipCostView = view.findViewById(R.id.tvShipCost);
        totalAmountView = view.findViewById(R.id.tvTotalAmount);
        productAmountView = view.findViewById(R.id.tvProductAmount);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview);
        // The list is laid out inside the page rather than scrolling by itself, so over-scroll
        // glow and nested scrolling are turned off.
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        // Starts with no data; bindOrderData later supplies the items through setNewData.
        goodsAdapter = new DistriOrderItemAdapter(context, null);
        goodsAdapter.setOnItemClickListener(new OnItemClickListener<ItemGoods>() {
            @Override
            public void onItemClick(BaseViewHolder holder, ItemGoods data, int position) {
                // The product page needs the network, so the tap is refused with a toast when it
                // is offline.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    return;
                }
                // Only the tapped item's product id is handed to the product page.
                startActivity(new Intent(context, ProductInfoActivity.class)
                        .putExtra("productId",data.getProductId()));
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(goodsAdapter);
        createTimeView = view.findViewById(R.id.tvCreateTimeDesc);
        orderStateView = view.findViewById(R.id.tvOrderStateDesc);
        payTypeView = view.findViewById(R.id.tvPayType);
        copyButton = view.findViewById(R.id.btnCopy);
        // Both copy buttons share this activity's onClick, which tells them apart by view id.
        copyButton.setOnClickListener(this);
        copyAddressButton = view.findViewById(R.id.btnCopyAddress);
        copyAddressButton.setOnClickListener(this);
        payModeView = view.findViewById(R.id.tvPayModeName);
        depositLayout = view.findViewById(R.id.llDeposit);
        depositAmountView = view.findViewById(R.id.tvDepositAmount);
        depositTimeLayout = view.findViewById(R.id.llDepositTime);
        depositTimeView = view.findViewById(R.id.tvDepositTimeDesc);
        payEndLayout = view.findViewById(R.id.llPayEndDateDesc);
        payEndView = view.findViewById(R.id.tvPayEndDateDesc);
        payedTimeView = view.findViewById(R.id.tvPayedTimeDesc);
        payedTimeLayout = view.findViewById(R.id.llPayedTimeDesc);
        couponLayout = view.findViewById(R.id.llCouponDiscount);
        couponView = view.findViewById(R.id.tvCouponDiscount);
        redpackLayout = view.findViewById(R.id.llRedpackDiscount);
        redpackView = view.findViewById(R.id.tvRedpackDiscount);
        buycpnLayout = view.findViewById(R.id.llBuycpnDiscount);
        buycpnView = view.findViewById(R.id.tvBuycpnDiscount);
        shippingTypeView = view.findViewById(R.id.tvShippingTypeDesc);
        finishTimeLayout = view.findViewById(R.id.llFinishTimeDesc);
        finishTimeView = view.findViewById(R.id.tvFinishTimeDesc);
        shippingTimeLayout = view.findViewById(R.id.llShippingTimeDesc);
        shippingTimeView = view.findViewById(R.id.tvShippingTimeDesc);
        expressSnLayout = view.findViewById(R.id.llExpressSn);
        expressSnView = view.findViewById(R.id.tvExpressSn);
        expressNameLayout = view.findViewById(R.id.llExpressName);
        expressNameView = view.findViewById(R.id.tvExpressName);
        verifyStateView = view.findViewById(R.id.tvVerifyStateDesc);
        verifyStateLayout = view.findViewById(R.id.llVerifyState);
    }

    //绑定订单数据
    private void bindOrderData(){
        // A call before the response has been parsed does nothing.
        if(order == null)
            return;

        // Prefixing an empty string turns whatever the getter returns into a String for setText.
        orderStateView.setText(""+order.getOrderStateDesc());
        // The ship name decides the whole address block: when it is empty, mobile, region and
        // address are not shown either, and the block is hidden.
        if(!TextUtils.isEmpty(order.getShipName())){
            shipNameView.setText("收货人："+order.getShipName());
            shipMobileView.setText("电话："+order.getShipMobile());
            regionView.setText("收货地区："+order.getRegionFull());
            shipAddressView.setText("收货地址："+order.getShipAddress());
        }else addressLayout.setVisibility(View.GONE);

        // A null item list leaves the adapter with whatever data it already holds.
        if(order.getItemList() != null)
            goodsAdapter.setNewData(order.getItemList());
        // Amounts go through formatPrice and get a leading "￥".
        totalAmountView.setText("￥" + CommonUtils.formatPrice(order.getTotalAmount()));
        productAmountView.setText("￥" + CommonUtils.formatPrice(order.getProductAmount()));

        orderSnView.setText("" + order.getOrderSn());
        shippingTypeView.setText(""+order.getShippingTypeDesc());
        // With an empty remark the view keeps the text set in the layout.
        if(!TextUtils.isEmpty(order.getOrderRemark()))
            remarkView.setText(order.getOrderRemark());

        shipCostView.setText("" + order.getShippingCostDesc());
        createTimeView.setText("" + order.getCreateTimeDesc());
        payTypeView.setText(""+order.getPaymentTypeDesc());

        if(!TextUtils.isEmpty(order.getPayModeName()))
            payModeView.setText(order.getPayModeName());

        // Only a positive deposit is shown; a deposit of 0 hides the row and its amount view keeps
        // its old text.
        if(order.getDepositAmount() > 0){
            depositAmountView.setText("￥" + CommonUtils.formatPrice(order.getDepositAmount()));
            depositLayout.setVisibility(View.VISIBLE);
        }else depositLayout.setVisibility(View.GONE);

        // Each optional date or text field follows the same rule: non-empty text is shown with its
        // row made visible, while empty or null text hides the row.
        if(!TextUtils.isEmpty(order.getDepositTimeDesc())) {
            depositTimeView.setText(order.getDepositTimeDesc());
            depositTimeLayout.setVisibility(View.VISIBLE);
        }else depositTimeLayout.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(order.getPayEndDateDesc())) {
            payEndView.setText(order.getPayEndDateDesc());
            payEndLayout.setVisibility(View.VISIBLE);
        }else payEndLayout.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(order.getPayedTimeDesc())) {
            payedTimeView.setText(order.getPayedTimeDesc());
            payedTimeLayout.setVisibility(View.VISIBLE);
        }else payedTimeLayout.setVisibility(View.GONE);

        //快递公司
        if(!TextUtils.isEmpty(order.getExpressName())) {
            expressNameView.setText(order.getExpressName());
            expressNameLayout.setVisibility(View.VISIBLE);
        }else expressNameLayout.setVisibility(View.GONE);

        //发货时间
        if(!TextUtils.isEmpty(order.getShippingTimeDesc())) {
            shippingTimeView.setText(order.getShippingTimeDesc());
            shippingTimeLayout.setVisibility(View.VISIBLE);
        }else shippingTimeLayout.setVisibility(View.GONE);

        //订单完成时间
        if(!TextUtils.isEmpty(order.getFinishTimeDesc())) {
            finishTimeView.setText(order.getFinishTimeDesc());
            finishTimeLayout.setVisibility(View.VISIBLE);
        }else finishTimeLayout.setVisibility(View.GONE);

        //快递单号
        if(!TextUtils.isEmpty(order.getShippingSn())) {
            expressSnView.setText(order.getShippingSn());
            expressSnLayout.setVisibility(View.VISIBLE);
        }else expressSnLayout.setVisibility(View.GONE);

        //核销状态
        if(!TextUtils.isEmpty(order.getVerifyStateDesc())) {
            verifyStateView.setText(order.getVerifyStateDesc());
            verifyStateLayout.setVisibility(View.VISIBLE);
        }else verifyStateLayout.setVisibility(View.GONE);

        // Each discount row appears only for a value above zero; for example a coupon discount of
        // 5 shows "-￥" followed by formatPrice(5), and 0 hides the row.
        if(order.getCouponDiscount() > 0){
            couponView.setText("-￥" + CommonUtils.formatPrice(order.getCouponDiscount()));
            couponLayout.setVisibility(View.VISIBLE);
        }else couponLayout.setVisibility(View.GONE);

        if(order.getRedpackDiscount() > 0){
            redpackView.setText("-￥" + CommonUtils.formatPrice(order.getRedpackDiscount()));
            redpackLayout.setVisibility(View.VISIBLE);
        }else redpackLayout.setVisibility(View.GONE);

        if(order.getBuycpnDiscount() > 0){
            // Unlike the coupon and red-pack rows, this amount is written without the leading
            // minus sign.
            buycpnView.setText("￥" + CommonUtils.formatPrice(order.getBuycpnDiscount()));
            buycpnLayout.setVisibility(View.VISIBLE);
        }else buycpnLayout.setVisibility(View.GONE);
    }

    @Override
    protected void loadData() {
        // The loading state is shown first; with no network the page switches to the empty view
        // and returns before the order id is even read.
        showLoading();
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showEmpty();
            return;
        }
        // The id has to be read before requestOrderDetail, which builds the query from this field.
        orderId = getIntent().getIntExtra("orderId",0);
        requestOrderDetail();
    }

    /**
     * 功能 请求并显示订单详细
     */
    private void requestOrderDetail() {
        // With only a URL and two listeners, Volley's StringRequest issues a GET.
        String url = "https://api.shop.example/api/order/getbuydetail";
        // For an orderId of 42 the final query is "?orderId=42".
        String params = "?orderId="+orderId;
        StringRequest stringRequest = new StringRequest(url+params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The content view is shown first; the failure branches below replace it
                        // with the empty view before closing the page.
                        showContent();
                        // An empty body is treated as a failed load: the page shows the empty
                        // view, toasts and closes itself.
                        if(TextUtils.isEmpty(response)){
                            showEmpty();
                            CommonUtils.showToastRes(R.string.data_fail);
                            finish();
                        }else{
                            CommonUtils.log("返回结果："+ response);
                            ResultData resultData = JsonUtils.fromJson(response,ResultData.class);
                            // A body that is no result (a proxy's error page) counts as an empty one.
                            if(resultData == null){
                                showEmpty();
                                CommonUtils.showToastRes(R.string.data_fail);
                                finish();
                                return;
                            }
                            // Only a successful result carries order data; its data payload is
                            // parsed a second time into GoodsOrder.
                            if(resultData.isSuccess()){
                                order = JsonUtils.fromJson(resultData.getData(),
                                        GoodsOrder.class);
                                // Data that does not parse into an order is handled like an empty
                                // body.
                                if(order == null){
                                    showEmpty();
                                    CommonUtils.showToastRes(R.string.data_fail);
                                    finish();
                                }else bindOrderData();  //绑定订单数据
                            }else{
                                // A refusal from the server closes the page and shows the server's
                                // own message instead of the generic failure text.
                                finish();
                                CommonUtils.showToast(resultData.getMessage());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP errors leave the page open on the empty view, unlike the parse
                // failures, which close it.
                showEmpty();
                // Each part of the chain is null-checked because an error may come with no HTTP
                // response at all; only a 401 status sends the user to login.
                if(volleyError!=null && volleyError.networkResponse!=null
                        && volleyError.networkResponse.statusCode==401)
                    LoginRedirector.toLogin(context);
                // The failure toast is shown on every error, including after a 401 redirect.
                CommonUtils.showToastRes(R.string.data_fail);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The header map is built anew each time Volley asks for headers, so the token is
                // read at that moment.
                HashMap<String,String> headers = new HashMap<>();
                headers.put("Authorization","Bearer "+ TokenManager.getToken());
                return headers;
            }
        };
        // The request is sent through the application-wide queue, not a queue owned by this
        // activity.
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(stringRequest);
    }

    @Override
    protected View createEmptyView() {
        // Inflated fresh whenever the base class asks for the empty view.
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    public void onClick(View v) {
        // Every button here, including the copy ones, is refused while offline.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }

        switch (v.getId()){
            case R.id.tvCallPhone:      //拨打电话
                // The number to dial is the stored "phone" string from TokenManager, not a field
                // of the order; with no stored number the dialog never opens.
                if(TextUtils.isEmpty(TokenManager.getString("phone"))){
                    CommonUtils.showToast("电话获取异常，无法拨号");
                    return;
                }
                //自定义确认弹窗
                ConfirmDialog dialog = new ConfirmDialog(context);
                dialog.builder().setTitle("温馨提示")
                        .setMessage("是否拨打该联系人电话" + TokenManager.getString("phone"))
                        .setPositiveText("拨打")
                        .setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //判断系统版本是否大于6.0
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        String[] permissions = {Manifest.permission.CALL_PHONE};
                                        // When the permission is missing, this tap only requests
                                        // it (request code 3) and places no call; the dial happens
                                        // on a later tap once it is granted.
                                        requestPermissions(permissions, 3);
                                        CommonUtils.log(">>>11111");
                                    } else {
                                        // Starting the call can throw, for example when no app
                                        // handles ACTION_CALL, so failures are turned into a
                                        // toast.
                                        try {
                                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + TokenManager.getString("phone")));
                                            // The intent is marked as a new task before it is
                                            // started.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    //一点要添加
                                            startActivity(intent);
                                        } catch (Exception e) {
                                            CommonUtils.showToastRes(R.string.not_call_phone);
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Below Android 6.0 the permission is granted at install time,
                                    // so the call is started directly.
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + TokenManager.getString("phone")));
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    //一点要添加
                                        startActivity(intent);
                                    } catch (Exception e) {
                                        CommonUtils.showToastRes(R.string.not_call_phone);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }).show();
                break;
            case R.id.btnCopyAddress:   // 复制订单联系人信息
                // Lines are joined with "\r\n" so the copied contact reads as four lines: name,
                // phone, region and address.
                String contactInfo = "收货人：" + order.getShipName()+"\r\n电话："+order.getShipMobile()
                        +"\r\n收货地区："+order.getRegionFull()+"\r\n收货地址："+order.getShipAddress();
                copyToClipboard(contactInfo);
                break;
            case R.id.btnCopy:          //复制订单编号
                // Copies only the order number, as returned by getOrderSn.
                copyToClipboard(order.getOrderSn());
                break;
        }
    }

    /**
     * 功能 复制到剪贴板
     */
    private void copyToClipboard(String message){
        // Fetches the system clipboard service on every call instead of keeping a reference.
        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is plain text with the label "url", whatever the message holds; it replaces the
        // current primary clip.
        clipboard.setPrimaryClip(ClipData.newPlainText("url", message));
        CommonUtils.showToast("已复制到剪贴板！");
    }
}
