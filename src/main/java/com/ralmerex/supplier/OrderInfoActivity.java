/*
 * Shows the details of one order. loadData reads the order id from the launching intent, and
 * requestOrderDetail fetches the order with a bearer-token request, parses the nested data into a
 * GoodsOrder and hands it to bindOrderData. bindOrderData fills the text rows, shows or hides each
 * optional row, feeds the goods and log lists and, for state 0, starts a one-second countdown.
 * Buttons copy text to the clipboard, open the deliver and address-edit screens, or mark the order
 * as paid offline, which reloads the whole page on success. The edit screen's result updates the
 * shipping fields in place, and onDestroy stops the timer and unregisters from EventBus.
 */
package com.ralmerex.supplier;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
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
import com.ralmerex.model.MessageWrap;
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
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/* 
 * 订单详细
 */
public class OrderInfoActivity extends BaseActivity2 implements View.OnClickListener {

	/**
	 * Goods list adapter; it starts with no data and receives the order's item list in
	 * bindOrderData.
	 */
	private ProductItemAdapter goodsAdapter;
	/**
	 * Log list adapter, filled from the order's log list in bindOrderData.
	 */
	private OrderLogAdapter logAdapter;

	private final int cancel = 1;
	private final int items = 1;
	private final int remark = 2;

	/**
	 * Order id read from the launching intent's orderId extra, 0 when absent; it is sent as a
	 * query parameter in both requests and passed on to the deliver and address-edit screens.
	 */
	private int orderId;
	/**
	 * Last order parsed by requestOrderDetail; null until the first successful response, and
	 * replaced on each reload.
	 */
	private GoodsOrder order;

	private TextView orderStateDescText; // 状态描述
	private TextView shipNameText; // 收货人
	private TextView shipMobileText; // 手机号码
	private TextView shipAddressText; // 详细地址
	private TextView regionFullText; // 所在地区
	private TextView introText; // 留言
	private TextView orderSnText; // 订单编号
	private TextView shipCostText; // 运费
	private TextView totalAmountText; // 实付款
	private TextView productAmountText; // 商品金额
	private TextView createTimeDescText; // 下单时间
	private TextView payTypeText; // 支付方式

	private Button copyOrderSnButton; // 复制订单号
	private Button copyAddressButton; // 复制地址

	private TextView dayText; // 剩余天数
	private TextView hourText; // 剩余小时
	private TextView minuteText; // 剩余分钟
	private TextView secondText; // 剩余秒数
	/**
	 * Two-digit texts built by refreshCountdown for the hour, minute and second views.
	 */
	private String paddedHour;
	private String paddedMinute;
	private String paddedSecond;

	// 预售款
	private TextView payModeNameText; // 支付模式名称
	private LinearLayout depositLayout;
	private TextView depositAmountText; // 预付款

	private LinearLayout depositTimeLayout;
	private TextView depositTimeDescText; // 预售款支付时间

	private LinearLayout payEndDateLayout;
	private TextView payEndDateDescText; // 余款支付截止时间

	private LinearLayout payedTimeLayout;
	private TextView payedTimeDescText; // 付款时间

	private LinearLayout couponLayout; // 优惠券
	private TextView couponDiscountText; // 优惠券抵扣
	private LinearLayout redpackLayout; // 红包布局
	private TextView redpackDiscountText; // 红包抵扣
	private LinearLayout buycpnLayout; // 购券布局
	private TextView buycpnDiscountText; // 购券抵扣

	private TextView shippingTypeDescText; // 配送方式
	private Button deliverButton; // 发货
	private Button editAddressButton; // 修改收货地址

	private LinearLayout finishTimeLayout; // 完成时间
	private TextView finishTimeDescText;

	private LinearLayout shippingTimeLayout; // 发货时间
	private TextView shippingTimeDescText;

	private LinearLayout expressSnLayout; // 快递流水号
	private TextView expressSnText;

	private LinearLayout expressNameLayout; // 快递名称
	private TextView expressNameText;

	private Button setPayedButton; // 确定已线下汇款

	/**
	 * 审核状态描述
	 */
	private LinearLayout verifyStateLayout;
	private TextView verifyStateDescText;

	/**
	 * Current shipping data, seeded from the order in bindOrderData and overwritten by the
	 * address-edit result, then handed back to the edit screen the next time it opens so it starts
	 * from the latest values.
	 */
	private int regionId;
	private String shipName, shipMobile, shipAddress, regionFull;
	private LinearLayout bottomLayout; // 底部布局，订单状态为0时显示

	private RelativeLayout addressLayout; // 收货地址

	@Override
	protected void initTitle() {
		titleView.setText("订单详细");
	}

	@Override
	protected View createContentView() {
		// Inflates the page layout and binds every view before returning it, so the view fields
		// are set before any data can be bound.
		View view = CommonUtils.inflate(R.layout.aty_sell_order_info);
		initView(view);
		return view;
	}

	/**
	 * Binds every view field, wires the two lists and the click listeners, and registers with
	 * EventBus; bindOrderData dereferences these fields, so this must have run first.
	 */
	@Override
	protected void initView(View view) {
		CommonUtils.log(">>>initView");
		bottomLayout = (LinearLayout) view.findViewById(R.id.llBottom);

		addressLayout = (RelativeLayout) view.findViewById(R.id.rlAddress);
		shipNameText = (TextView) view.findViewById(R.id.tvShipName);
		shipMobileText = (TextView) view.findViewById(R.id.tvShipMobile);
		shipAddressText = (TextView) view.findViewById(R.id.tvShipAddress);
		regionFullText = (TextView) view.findViewById(R.id.tvRegionFull);

		introText = (TextView) view.findViewById(R.id.tvIntro);
		orderSnText = (TextView) view.findViewById(R.id.tvOrderSn);
		shipCostText = (TextView) view.findViewById(R.id.tvShipCost);
		totalAmountText = (TextView) view.findViewById(R.id.tvTotalAmount);
		productAmountText = (TextView) view.findViewById(R.id.tvProductAmount);

		RecyclerView goodsRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
		goodsRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER); // 去掉滑动到顶部和底部的阴影
		goodsRecyclerView.setHasFixedSize(true);
		// Nested scrolling is turned off for the goods list; the log list below gets the same
		// setup.
		goodsRecyclerView.setNestedScrollingEnabled(false);

		// Created without data; setNewData in bindOrderData supplies the items later.
		goodsAdapter = new ProductItemAdapter(context, null, false);
		goodsAdapter.setOnItemClickListener(new OnItemClickListener<ItemGoods>() {
			@Override
			public void onItemClick(BaseViewHolder holder, ItemGoods item, int position) {
				// Opening a product needs the network, so without it the tap only shows a toast.
				if (!CommonUtils.isNetworkAvailable()) {
					CommonUtils.showToastRes(R.string.not_network);
					return;
				}
				// The product page receives the tapped item's product id under the productId
				// extra.
				startActivity(new Intent(context, ProductInfoActivity.class).putExtra("productId", item.getProductId()));
			}
		});
		LinearLayoutManager goodsLayoutManager = new LinearLayoutManager(context);
		goodsLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		goodsRecyclerView.setLayoutManager(goodsLayoutManager);
		goodsRecyclerView.setAdapter(goodsAdapter);

		RecyclerView logRecyclerView = (RecyclerView) view.findViewById(R.id.logRecyclerview);
		logRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER); // 去掉滑动到顶部和底部的阴影
		logRecyclerView.setHasFixedSize(true);
		logRecyclerView.setNestedScrollingEnabled(false);
		// Log rows are separated by a divider drawn from the custom_divider drawable.
		logRecyclerView.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, R.drawable.custom_divider, 0, 0));

		logAdapter = new OrderLogAdapter(context);
		LinearLayoutManager logLayoutManager = new LinearLayoutManager(context);
		logLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		logRecyclerView.setLayoutManager(logLayoutManager);
		logRecyclerView.setAdapter(logAdapter);

		createTimeDescText = (TextView) view.findViewById(R.id.tvCreateTimeDesc);
		orderStateDescText = (TextView) view.findViewById(R.id.tvOrderStateDesc);
		payTypeText = (TextView) view.findViewById(R.id.tvPayType);

		copyOrderSnButton = (Button) view.findViewById(R.id.btnCopy);
		// The activity itself handles the copy, deliver, edit-address and set-paid buttons through
		// onClick.
		copyOrderSnButton.setOnClickListener(this);

		copyAddressButton = (Button) view.findViewById(R.id.btnCopyAddress);
		copyAddressButton.setOnClickListener(this);

		// 订单倒计时
		dayText = (TextView) view.findViewById(R.id.tvDay);
		hourText = (TextView) view.findViewById(R.id.tvHour);
		minuteText = (TextView) view.findViewById(R.id.tvMin);
		secondText = (TextView) view.findViewById(R.id.tvSecond);
		restTimeLayout = (LinearLayout) view.findViewById(R.id.llRestTime);

		payModeNameText = (TextView) view.findViewById(R.id.tvPayModeName);
		depositLayout = (LinearLayout) view.findViewById(R.id.llDeposit);
		depositAmountText = (TextView) view.findViewById(R.id.tvDepositAmount);

		depositTimeLayout = (LinearLayout) view.findViewById(R.id.llDepositTime);
		depositTimeDescText = (TextView) view.findViewById(R.id.tvDepositTimeDesc);

		payEndDateLayout = (LinearLayout) view.findViewById(R.id.llPayEndDateDesc);
		payEndDateDescText = (TextView) view.findViewById(R.id.tvPayEndDateDesc);

		payedTimeDescText = (TextView) view.findViewById(R.id.tvPayedTimeDesc);
		payedTimeLayout = (LinearLayout) view.findViewById(R.id.llPayedTimeDesc);

		couponLayout = (LinearLayout) view.findViewById(R.id.llCouponDiscount);
		couponDiscountText = (TextView) view.findViewById(R.id.tvCouponDiscount);
		redpackLayout = (LinearLayout) view.findViewById(R.id.llRedpackDiscount);
		redpackDiscountText = (TextView) view.findViewById(R.id.tvRedpackDiscount);
		buycpnLayout = (LinearLayout) view.findViewById(R.id.llBuycpnDiscount);
		buycpnDiscountText = (TextView) view.findViewById(R.id.tvBuycpnDiscount);

		shippingTypeDescText = (TextView) view.findViewById(R.id.tvShippingTypeDesc);
		deliverButton = (Button) view.findViewById(R.id.btnDeliver);
		deliverButton.setOnClickListener(this);
		editAddressButton = (Button) view.findViewById(R.id.btnEditAddress);
		editAddressButton.setOnClickListener(this);

		finishTimeLayout = (LinearLayout) view.findViewById(R.id.llFinishTimeDesc);
		finishTimeDescText = (TextView) view.findViewById(R.id.tvFinishTimeDesc);

		shippingTimeLayout = (LinearLayout) view.findViewById(R.id.llShippingTimeDesc);
		shippingTimeDescText = (TextView) view.findViewById(R.id.tvShippingTimeDesc);

		expressSnLayout = (LinearLayout) view.findViewById(R.id.llExpressSn);
		expressSnText = (TextView) view.findViewById(R.id.tvExpressSn);

		expressNameLayout = (LinearLayout) view.findViewById(R.id.llExpressName);
		expressNameText = (TextView) view.findViewById(R.id.tvExpressName);

		setPayedButton = (Button) view.findViewById(R.id.btnSetPayed);
		setPayedButton.setOnClickListener(this);

		verifyStateDescText = (TextView) view.findViewById(R.id.tvVerifyStateDesc);
		verifyStateLayout = (LinearLayout) view.findViewById(R.id.llVerifyState);

		/* 1.注册EventBus */
		EventBus.getDefault().register(this);
	}

	/**
	 * Copies the loaded order into the views and returns at once when no order has been parsed. It
	 * can run more than once, since a successful set-paid request reloads the page, so each
	 * optional row sets its visibility in both branches and the previous countdown timer is
	 * cancelled before a new one may start.
	 */
	private void bindOrderData() {
		if (order == null) {
			return;
		}
		// The empty-string prefix converts the value to text for setText; the other description
		// fields below use the same pattern.
		orderStateDescText.setText("" + order.getOrderStateDesc());

		// 收货信息
		regionId = order.getRegionId();
		// The shipping values are also kept in fields so the edit-address screen can be opened
		// with them.
		shipName = order.getShipName();
		shipMobile = order.getShipMobile();
		shipAddress = order.getShipAddress();
		regionFull = order.getRegionFull();

		// A non-empty receiver name decides whether the shipping block is filled; with no name the
		// whole address layout is hidden and none of the four values are shown.
		if (!TextUtils.isEmpty(shipName)) {
			shipNameText.setText("收货人：" + shipName);
			shipMobileText.setText("电话：" + shipMobile);
			regionFullText.setText("收货地区：" + regionFull);
			shipAddressText.setText("收货地址：" + shipAddress);
		} else {
			addressLayout.setVisibility(View.GONE);
		}

		// 商品列表
		if (order.getItemList() != null) {
			// Only a non-null list replaces the adapter data; a null list leaves the current rows
			// as they are.
			goodsAdapter.setNewData(order.getItemList());
		}

		// 实付款金额
		totalAmountText.setText("￥" + CommonUtils.formatPrice(order.getTotalAmount()));

		// 商品金额
		productAmountText.setText("￥" + CommonUtils.formatPrice(order.getProductAmount()));

		// The order number shown here is also what the copy button puts on the clipboard.
		orderSnText.setText("" + order.getOrderSn());
		shippingTypeDescText.setText("" + order.getShippingTypeDesc());

		// 有留言时显示留言
		if (!TextUtils.isEmpty(order.getOrderRemark())) {
			// The remark replaces the view's text only when present; otherwise the text from the
			// layout stays.
			introText.setText(order.getOrderRemark());
		}

		shipCostText.setText("" + order.getShippingCostDesc());
		createTimeDescText.setText("" + order.getCreateTimeDesc());
		payTypeText.setText("" + order.getPaymentTypeDesc());

		if (!TextUtils.isEmpty(order.getPayModeName())) {
			payModeNameText.setText(order.getPayModeName());
		}

		// The deposit row is shown only for a positive amount; zero or a negative amount hides it.
		if (order.getDepositAmount() > 0) {
			depositAmountText.setText("￥" + CommonUtils.formatPrice(order.getDepositAmount()));
			depositLayout.setVisibility(View.VISIBLE);
		} else {
			depositLayout.setVisibility(View.GONE);
		}

		// Each optional time or text row below follows one rule: a non-empty value fills its text
		// and shows the row, while an empty or null value hides the row.
		if (!TextUtils.isEmpty(order.getDepositTimeDesc())) {
			depositTimeDescText.setText(order.getDepositTimeDesc());
			depositTimeLayout.setVisibility(View.VISIBLE);
		} else {
			depositTimeLayout.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(order.getPayEndDateDesc())) {
			payEndDateDescText.setText(order.getPayEndDateDesc());
			payEndDateLayout.setVisibility(View.VISIBLE);
		} else {
			payEndDateLayout.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(order.getPayedTimeDesc())) {
			payedTimeDescText.setText(order.getPayedTimeDesc());
			payedTimeLayout.setVisibility(View.VISIBLE);
		} else {
			payedTimeLayout.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(order.getExpressName())) {
			expressNameText.setText(order.getExpressName());
			expressNameLayout.setVisibility(View.VISIBLE);
		} else {
			expressNameLayout.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(order.getShippingTimeDesc())) {
			shippingTimeDescText.setText(order.getShippingTimeDesc());
			shippingTimeLayout.setVisibility(View.VISIBLE);
		} else {
			shippingTimeLayout.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(order.getFinishTimeDesc())) {
			finishTimeDescText.setText(order.getFinishTimeDesc());
			finishTimeLayout.setVisibility(View.VISIBLE);
		} else {
			finishTimeLayout.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(order.getShippingSn())) {
			expressSnText.setText(order.getShippingSn());
			expressSnLayout.setVisibility(View.VISIBLE);
		} else {
			expressSnLayout.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(order.getVerifyStateDesc())) {
			verifyStateDescText.setText(order.getVerifyStateDesc());
			verifyStateLayout.setVisibility(View.VISIBLE);
		} else {
			verifyStateLayout.setVisibility(View.GONE);
		}

		// 优惠券
		if (order.getCouponDiscount() > 0) {
			// Discounts get a leading minus sign and are shown only when greater than zero; the
			// red packet and coupon-purchase rows below use the same rule.
			couponDiscountText.setText("-￥" + CommonUtils.formatPrice(order.getCouponDiscount()));
			couponLayout.setVisibility(View.VISIBLE);
		} else {
			couponLayout.setVisibility(View.GONE);
		}

		// 红包
		if (order.getRedpackDiscount() > 0) {
			redpackDiscountText.setText("-￥" + CommonUtils.formatPrice(order.getRedpackDiscount()));
			redpackLayout.setVisibility(View.VISIBLE);
		} else {
			redpackLayout.setVisibility(View.GONE);
		}

		// 购券
		if (order.getBuycpnDiscount() > 0) {
			buycpnDiscountText.setText("-￥" + CommonUtils.formatPrice(order.getBuycpnDiscount()));
			buycpnLayout.setVisibility(View.VISIBLE);
		} else {
			buycpnLayout.setVisibility(View.GONE);
		}

		// 判断是否有倒计时
		if (countdownTimer != null) {
			// A cancelled Timer cannot take new tasks, so a fresh Timer is created below when a
			// countdown is needed; cancelling first keeps a reload from leaving two timers
			// ticking.
			countdownTimer.cancel();
		}
		// State 0 is the only state with a countdown and the bottom action bar; any other state
		// hides the countdown row.
		if (order.getOrderState() == 0) {
			restTimeLayout.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE); // 订单状态为0，显示底部布局

			countdownTimer = new Timer();
			// The remaining time is copied into fields so the timer task can count it down without
			// touching the order.
			restDay = order.getRestDay(); // 剩余天
			restHour = order.getRestHour();
			restMinute = order.getRestMinute();
			restSecond = order.getRestSecond();

			// The first tick comes after one second and then every second; refreshCountdown is
			// called right away so the starting time shows without that one-second wait.
			countdownTimer.schedule(newCountdownTask(), 1000, 1000);
			refreshCountdown();
		} else {
			restTimeLayout.setVisibility(View.GONE);
		}

		// 是否可以物流发货
		if (order.getCanDelvery() == 1) {
			deliverButton.setVisibility(View.VISIBLE);
		} else {
			deliverButton.setVisibility(View.GONE);
		}

		// 是否可以修改收货地址
		if (order.getCanEditShipAddress() == 1) {
			editAddressButton.setVisibility(View.VISIBLE);
		} else {
			editAddressButton.setVisibility(View.GONE);
		}

		// 订单操作记录
		if (order.getOrderlogs() != null) {
			// As with the goods, only a non-null log list replaces the rows.
			logAdapter.setNewData(order.getOrderlogs());
		}

		// 是否可以设置为线下已支付
		if (order.getCanSetPayed() == 1) {
			setPayedButton.setVisibility(View.VISIBLE);
		} else {
			setPayedButton.setVisibility(View.GONE);
		}
	}

	// 倒计时
	private int restDay;
	/**
	 * Countdown state in days, hours, minutes and seconds left; it is changed by the timer task on
	 * the UI thread and read by refreshCountdown.
	 */
	private int restHour;
	private int restMinute;
	private int restSecond;
	/**
	 * Timer driving the countdown; null until the first order in state 0 is bound, and cancelled
	 * on rebind and in onDestroy.
	 */
	private Timer countdownTimer;

	/**
	 * Row holding the countdown views, visible only for state 0.
	 */
	private LinearLayout restTimeLayout;
	// 每次启动计时都要新建任务：同一个 TimerTask 不能被 schedule 两次
	private TimerTask newCountdownTask() {
		// The task runs on the Timer's background thread, so each tick posts its work to the UI
		// thread, where the fields and views are changed.
		return new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Once every part is zero or below, the timer is cancelled and the fields and
					// views stay as they are.
					if (restDay <= 0 && restHour <= 0 && restMinute <= 0 && restSecond <= 0) {
						countdownTimer.cancel();
						return;
					}

					// Borrowing works like a clock: seconds below zero become 59 and take one
					// minute, minutes below zero become 59 and take one hour, and hours below zero
					// become 23 and take one day, but only while days remain. Example: 0 days
					// 1:00:00 becomes 0 days 0:59:59, and 1 day 0:00:00 becomes 0 days 23:59:59.
					restSecond--;
					if (restSecond < 0) {
						restMinute--;
						restSecond = 59;

						if (restMinute < 0) {
							restMinute = 59;
							restHour--;

							if (restHour < 0 && restDay > 0) {
								restHour = 23;
								restDay--;
							}
						}
					}
					refreshCountdown();
				}
			});
		}
	};
	}

	/**
	 * 刷新倒计时
	 */
	private void refreshCountdown() {
		// 剩余天数
		if (restDay > 0) {
			// Days are shown with the day suffix only while at least one remains; at zero the day
			// view is hidden.
			dayText.setText(restDay + "天");
		} else {
			dayText.setVisibility(View.GONE);
		}

		// 剩余小时
		if (restHour < 10) {
			// Values under 10 get a leading zero so each part has two digits: 7 shows as 07, while
			// 12 stays 12. Minutes and seconds below follow the same rule.
			paddedHour = "0" + restHour;
		} else {
			paddedHour = "" + restHour;
		}

		// 剩余分钟
		if (restMinute < 10) {
			paddedMinute = "0" + restMinute;
		} else {
			paddedMinute = "" + restMinute;
		}

		// 剩余秒
		if (restSecond < 10) {
			paddedSecond = "0" + restSecond;
		} else {
			paddedSecond = "" + restSecond;
		}

		hourText.setText(paddedHour);
		minuteText.setText(paddedMinute);
		secondText.setText(paddedSecond);
	}

	@Override
	protected void loadData() {
		// The loading view is shown first; without network the page switches to the empty view and
		// no request is sent.
		showLoading();
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			showEmpty();
			return;
		}
		// A missing orderId extra gives 0, and that value is still sent to the server.
		orderId = getIntent().getIntExtra("orderId", 0);
		requestOrderDetail();
	}

	/**
	 * Fetches the order and either binds it or closes the page; after a network error the page
	 * stays open on the empty view.
	 */
	private void requestOrderDetail() {
		// This is a GET request, because the two-listener StringRequest constructor uses GET; the
		// order id goes in the query string.
		String url = "https://api.shop.example/api/order/getselldetail" + "?orderId=" + orderId;
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				// Any response first switches from the loading view to the content view.
				showContent();
				if (!TextUtils.isEmpty(result)) {
					CommonUtils.log("返回结果：" + result);
					// The response is parsed in two steps: the envelope into ResultData, then its
					// data part into GoodsOrder.
					ResultData resultData = JsonUtils.fromJson(result, ResultData.class);
					if (resultData.isSuccess()) {
						order = JsonUtils.fromJson(resultData.getData(), GoodsOrder.class);
						// When no order can be parsed, the page shows the empty view and a toast,
						// then closes.
						if (order == null) {
							showEmpty();
							CommonUtils.showToastRes(R.string.data_fail);
							finish();
						} else {
							bindOrderData();
						}
					} else {
						// A failure reported by the server closes the page and shows the server's
						// message.
						finish();
						CommonUtils.showToast(resultData.getMessage()); // 获取数据失败
					}
				} else {
					showEmpty();
					CommonUtils.showToastRes(R.string.data_fail); // 获取数据失败
					finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showEmpty();
				// A 401 status sends the user to the login screen; every error, with or without a
				// status, also shows the fetch-failed toast and the empty view.
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == 401) {
						LoginRedirector.toLogin(context);
					}
				}
				CommonUtils.showToastRes(R.string.data_fail); // 获取数据失败
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Each request carries the stored token as a bearer Authorization header, read
				// when Volley builds the request headers.
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + TokenManager.getToken());
				return headers;
			}
		};
		// Queued through the application instance's shared request queue.
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
	}

	@Override
	protected View createEmptyView() {
		// Layout shown whenever showEmpty is called.
		return CommonUtils.inflate(R.layout.loadpage_empty);
	}

	@Override
	public void onClick(View v) {
		// This network check guards every button handled here, the clipboard copies included.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		switch (v.getId()) {
		case R.id.tvCallPhone: // 点击拨打电话
			// The number comes from the stored phone value; when it is empty no dialog opens.
			if (TextUtils.isEmpty(TokenManager.getString("phone"))) {
				CommonUtils.showToast("电话获取异常，无法拨号");
				return;
			}
			new ConfirmDialog(context).builder().setTitle("温馨提示").setMessage("是否拨打该联系人电话" + TokenManager.getString("phone")).setPositiveText("拨打")
					.setPositiveButton(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// On API 23 and above the call permission must be granted at runtime;
							// if it is not, it is requested with code 3 and the call is placed
							// from onRequestPermissionsResult instead.
							if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
								String[] permissions = { Manifest.permission.CALL_PHONE };
								requestPermissions(permissions, 3);
								CommonUtils.log(">>>11111");
							} else {
								try {
									Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + TokenManager.getString("phone")));
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								} catch (Exception e) {
									// Any failure to start the call shows the cannot-call toast
									// instead of crashing.
									CommonUtils.showToastRes(R.string.not_call_phone);
									e.printStackTrace();
								}
							}
						}
					}).show();
			break;
		case R.id.btnCopyAddress:
			// Builds four labelled lines separated by CRLF from the order's own shipping getters.
			String address = "收货人：" + order.getShipName() + "\r\n电话：" + order.getShipMobile() + "\r\n收货地区：" + order.getRegionFull() + "\r\n收货地址："
					+ order.getShipAddress();
			copyToClipboard(address);
			break;
		case R.id.btnCopy: // 复制订单号
			copyToClipboard(order.getOrderSn());
			break;
		case R.id.btnDeliver: // 物流发货
			// The deliver screen receives the current order id.
			startActivity(new Intent(context, DeliverGoodsActivity.class).putExtra("orderId", orderId));
			break;
		case R.id.btnSetPayed: // 确认已线下汇款
			// Marking the order as paid needs confirmation in a dialog before the request is sent.
			new ConfirmDialog(this).builder().setTitle("确定将该订单设置为已付款？").setPositiveButton(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestSetPayed();
				}
			}).show();
			break;
		case R.id.btnEditAddress:
			// Request code 1 and the current shipping values are sent, and onActivityResult reads
			// the edited values back for the same code.
			startActivityForResult(new Intent(context, ModifyOrderAddressActivity.class).putExtra("orderId", orderId).putExtra("regionId", regionId)
					.putExtra("shipName", shipName).putExtra("shipMobile", shipMobile).putExtra("shipAddress", shipAddress).putExtra("regionFull", regionFull), 1);
			break;
		}
	}

	/**
	 * 确认已线下汇款
	 */
	private void requestSetPayed() {
		// The network check is repeated here because this runs from a dialog callback.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}
		// A loading dialog stays up until either listener dismisses it.
		LoadingDialog.show(context);
		// Uses the same GET and bearer-header pattern as the detail request, against the
		// offline-payment endpoint.
		String url = "https://api.shop.example/api/order/savelinedown" + "?orderId=" + orderId;
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				LoadingDialog.dismiss();
				if (!TextUtils.isEmpty(result)) {
					CommonUtils.log("返回结果：" + result);
					ResultData resultData = JsonUtils.fromJson(result, ResultData.class);
					// On success the whole page is reloaded, which rebinds the order and restarts
					// any countdown; the server's message is shown whether or not the request
					// succeeded.
					if (resultData.isSuccess()) {
						loadData();
					}
					CommonUtils.showToast("" + resultData.getMessage());
				} else {
					CommonUtils.showToastRes(R.string.data_fail); // 获取数据失败
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LoadingDialog.dismiss();
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == 401) {
						LoginRedirector.toLogin(context);
					}
				}
				CommonUtils.showToastRes(R.string.data_fail); // 获取数据失败
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + TokenManager.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 3 is the call-phone request made from the dial dialog.
		if (requestCode == 3) {
			// An empty result array counts as refused. When the permission is granted it is
			// checked again before the stored phone number is dialled.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 动态申请拨打电话权限的话SDK最低版本是23.
				if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					String[] callPermissions = { Manifest.permission.CALL_PHONE };
					requestPermissions(callPermissions, 3);
				} else {
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + TokenManager.getString("phone")));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			} else {
				CommonUtils.showToastRes(R.string.not_call_phone);
			}
		}
		// The superclass receives every permission result, code 3 included.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	};

	@Override
	protected void onDestroy() {
		// Stopping the timer keeps its thread from posting ticks after the page is gone.
		if (countdownTimer != null) {
			countdownTimer.cancel();
		}
		super.onDestroy();
		/* 2.注销EventBus */
		EventBus.getDefault().unregister(this);
	}

	/* 3.注解Subscribe说明在主线程处理消息 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGetMessage(MessageWrap messageWrap) {
		// Messages received through EventBus are only logged.
		CommonUtils.log(">>>" + messageWrap.message);
	}

	/**
	 * 复制信息到剪贴板
	 */
	private void copyToClipboard(String text) {
		// Places the text on the system clipboard as plain text under the label url, then confirms
		// with a toast.
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("url", text));
		CommonUtils.showToast("已复制到剪贴板！");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CommonUtils.log("requestCode>>>" + requestCode);
		CommonUtils.log("resultCode>>>" + resultCode);
		// Only the address-edit screen's result with result code 1 is handled; a null intent is
		// ignored.
		if (1 == requestCode && resultCode == 1) {
			if (data == null) {
				return;
			}
			// The stored fields are updated so later edits start from these values, and the four
			// address texts are rewritten directly without reloading the order.
			regionId = data.getIntExtra("regionId", 0);
			shipName = data.getStringExtra("shipName");
			shipMobile = data.getStringExtra("shipMobile");
			shipAddress = data.getStringExtra("shipAddress");
			regionFull = data.getStringExtra("regionFull");

			shipNameText.setText("收货人：" + shipName);
			shipMobileText.setText("电话：" + shipMobile);
			regionFullText.setText("收货地区：" + regionFull);
			shipAddressText.setText("收货地址：" + shipAddress);
		}
	}
}
