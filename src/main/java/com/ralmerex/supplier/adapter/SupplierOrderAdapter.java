/*
 * Lists supplier orders with a summary, a nested product list, verification status,
 * state-dependent action buttons and a live day/hour/minute/second countdown. setOrders stores the
 * list and starts a one-second Timer. The timer's task switches to the UI thread, decrements each
 * order's remaining time in place and calls notifyItemChanged with a payload. That payload sends
 * binding through the payload overload of onBindViewHolder, which redraws only the countdown
 * through updateRestTime; a full bind runs convert instead. stopCountdown cancels the timer, and
 * the verify button passes the order's orderId to the VerifyCallback.
 */
package com.ralmerex.supplier.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.SupplierOrder;
import com.ralmerex.supplier.DeliverGoodsActivity;
import com.ralmerex.supplier.ModifyPriceActivity;
import com.ralmerex.supplier.OrderInfoActivity;
import com.example.online.R;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.listener.OnItemClickListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 工作：供应商订单列表适配器
 */

public class SupplierOrderAdapter extends com.recycler.adapter.BaseRecyclerAdapter<SupplierOrder> {

    private Context context;
    /**
     * The countdown mutates this list and updateRestTime indexes it by adapter position. It has to
     * hold the same orders, in the same order, as the displayed rows.
     */
    private List<SupplierOrder> orders;
    /**
     * Null until startCountdown runs. Only one timer is kept, because each start cancels the
     * previous one.
     */
    Timer countdownTimer;

    public SupplierOrderAdapter(Context context, List< SupplierOrder> orders, boolean isOpenLoadAnimation) {
        super(context, orders, isOpenLoadAnimation);
        this.context = context;
        this.orders = orders;
    }
    /**
     * Receives the orderId when a verify button is tapped. It must be set before any such tap,
     * because the listener calls it without a null check.
     */
    private VerifyCallback verifyCallback;

    public void setVerifyCallback(VerifyCallback verifyCallback) {
        this.verifyCallback = verifyCallback;
    }


    @Override
    protected int getItemLayoutId() {
        return R.layout.item_supplier_order;
    }

    /**
     * The constructor never starts the countdown; only this method does, after swapping in the new
     * list.
     */
    public void setOrders(List<SupplierOrder> orders) {
        this.orders = orders;
        startCountdown();
    }
    //启动计时任务
    private void startCountdown() {
        // Cancelling first keeps a single timer ticking; two live timers would each decrement the
        // same orders every second.
        if (countdownTimer != null) {//在重新启动定时器之前一定要杀掉它
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // With a null list no timer is created, so counting begins only after a later setOrders
        // with data.
        if (orders != null) {
            countdownTimer = new Timer();
            // Timer tasks run on a background thread, so the edits and notifyItemChanged are
            // posted to the UI thread. The cast requires the adapter's context to be an Activity.
            // The first tick runs at once (delay 0) and then repeats every 1000 ms.
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < orders.size(); i++) {
                                SupplierOrder order = orders.get(i);

                                int day = order.getRestDay();
                                int hour = order.getRestHour();
                                int min = order.getRestMinute();
                                int second = order.getRestSecond();

                                // Orders already at zero are skipped and not redrawn. For example,
                                // 1 day 0:00:00 becomes second -1, then minute 59 and second 59.
                                // Hour then goes to -1 and rolls to 23 with day 0, giving 0 days
                                // 23:59:59.
                                if (day > 0 || hour > 0 || min > 0 || second > 0) {
                                    second--;
                                    if (second < 0) {
                                        min--;
                                        second = 59;
                                        if (min < 0) {
                                            min = 59;
                                            hour--;
                                            if (hour < 0 && day > 0) {
                                                hour = 23;
                                                day--;
                                            }
                                        }
                                    }
                                    order.setRestDay(day);
                                    order.setRestHour(hour);
                                    order.setRestMinute(min);
                                    order.setRestSecond(second);
                                    // The non-null payload makes RecyclerView call the payload
                                    // overload below instead of doing a full rebind.
                                    notifyItemChanged(i, "aaaa");
                                    CommonUtils.log("刷新>>>>" + i);
                                }
                            }
                        }
                    });
                }
            }, 0, 1 * 1000);
        }
    }


    @Override
    protected void convert(BaseViewHolder viewHolder, SupplierOrder item, int position) {

        viewHolder.setText(R.id.tvOrderSn, "" + item.getOrderSn());
        viewHolder.setText(R.id.tvOrderState, "" + item.getOrderStateDesc());//orderStateDesc

        viewHolder.setText(R.id.tvNumber, "" + item.getTotalNum());
        viewHolder.setText(R.id.tvPrice, "￥" + CommonUtils.formatPrice(item.getProductAmount()));
        viewHolder.setText(R.id.tvShopName, "" + item.getMemberRealName());
        viewHolder.setText(R.id.tvCreateTime, "" + item.getCreateTime());

        //商品列表
        if (item.getItemList() != null && item.getItemList().size() > 0) {
            // A new layout manager and ProductOrderAdapter are built on each full bind from this
            // order's itemList. Tapping a product opens OrderInfoActivity with that product's
            // orderId.
            viewHolder.getView(R.id.mRecyclerView).setVisibility(View.VISIBLE);
            RecyclerView productRecyclerView = (RecyclerView) viewHolder.getView(R.id.mRecyclerView);
            productRecyclerView.setNestedScrollingEnabled(false);//去掉嵌套滚动效果

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            productRecyclerView.setLayoutManager(layoutManager);
            ProductOrderAdapter productOrderAdapter = new ProductOrderAdapter(context, item.getItemList(), false);
            productOrderAdapter.setOnItemClickListener(new OnItemClickListener<ItemGoods>() {
                @Override
                public void onItemClick(BaseViewHolder baseViewHolder, ItemGoods data, int position) {

                    Intent intent = new Intent(context, OrderInfoActivity.class);
                    intent.putExtra("orderId", data.getOrderId());
                    context.startActivity(intent);
                }
            });
            productRecyclerView.setAdapter(productOrderAdapter);
        } else {
            viewHolder.getView(R.id.mRecyclerView).setVisibility(View.GONE);
        }


        //核销状态
        if (TextUtils.isEmpty(item.getVerifyStateDesc())) {
            viewHolder.getView(R.id.llVerifyState).setVisibility(View.GONE);
        } else {
            viewHolder.getView(R.id.llVerifyState).setVisibility(View.VISIBLE);
            viewHolder.setText(R.id.tvVerifyStateDesc, "" + item.getVerifyStateDesc());//tvVerifyStateDesc
        }

        //订单状态
        if (item.getOrderState() == 0) {
            // State 0 shows the bar with only the edit-price button. In state 1 the deliver button
            // is shown. If verification is supported (isSupportVerify == 1), verifyState 2 swaps
            // deliver for verify and any other verifyState hides the bar; without verification
            // support the bar shows deliver. Every other order state hides the bar.
            viewHolder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.btnEditPrice).setVisibility(View.VISIBLE);
            // Each button's tag is set only where that button is made visible, and its listener
            // reads the tag, so a tap acts on the order bound to this row.
            viewHolder.getView(R.id.btnEditPrice).setTag(item);
            viewHolder.getView(R.id.btnDeliver).setVisibility(View.GONE);
            viewHolder.getView(R.id.btnVerify).setVisibility(View.GONE);
        } else if (item.getOrderState() == 1) {
            viewHolder.getView(R.id.btnEditPrice).setVisibility(View.GONE);
            viewHolder.getView(R.id.btnDeliver).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.btnDeliver).setTag(item);

            if (item.getIsSupportVerify() == 1) {//是否支持核销
                if (item.getVerifyState() == 2) {//可核销
                    viewHolder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.btnVerify).setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.btnDeliver).setVisibility(View.GONE);
                    viewHolder.getView(R.id.btnVerify).setTag(item);
                } else {
                    viewHolder.getView(R.id.llBottom).setVisibility(View.GONE);
                }

            } else {
                viewHolder.getView(R.id.btnVerify).setVisibility(View.GONE);
                viewHolder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
            }

        } else {
            viewHolder.getView(R.id.llBottom).setVisibility(View.GONE);
        }

        //修改价格
        viewHolder.setOnClickListener(R.id.btnEditPrice, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupplierOrder supplierOrder = (SupplierOrder) v.getTag();

                // The raw cast needs getItemList to return an ArrayList at runtime, and
                // putParcelableArrayListExtra needs its elements to be Parcelable.
                context.startActivity(new Intent(context, ModifyPriceActivity.class)
                        .putExtra("orderId", supplierOrder.getOrderId())
                        .putExtra("orderSn", supplierOrder.getOrderSn())
                        .putExtra("totalNum", supplierOrder.getTotalNum())
                        .putExtra("productAmount", supplierOrder.getProductAmount())
                        .putParcelableArrayListExtra("itemList", (ArrayList) supplierOrder.getItemList()));
            }
        });

        //发货
        viewHolder.setOnClickListener(R.id.btnDeliver, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener uses the item captured from this bind rather than the view tag.
                context.startActivity(new Intent(context, DeliverGoodsActivity.class)
                        .putExtra("orderId", item.getOrderId()));
            }
        });

        //核销
        viewHolder.setOnClickListener(R.id.btnVerify, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SupplierOrder supplierOrder = (SupplierOrder) v.getTag();

                verifyCallback.verifyOrder(supplierOrder.getOrderId());
            }
        });

        //更新倒计时
        try {
            // A full bind also draws the countdown, so a newly shown row shows its time before the
            // next tick.
            updateRestTime(viewHolder, position);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position, List payloads) {
        // An empty payload list means a full bind through the base adapter. A non-empty one comes
        // from the timer's notifyItemChanged and only redraws the countdown.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (orders != null && orders.size() > 0) {
                BaseViewHolder viewHolder = (BaseViewHolder) holder;
                try {
                    updateRestTime(viewHolder, position);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        }
    }


    /**
     * 更新倒计时
     */
    private void updateRestTime(BaseViewHolder viewHolder, int position) throws ParseException {

        if (orders == null) return;
        SupplierOrder order = orders.get(position);

        int day = order.getRestDay();
        int hour = order.getRestHour();
        int min = order.getRestMinute();
        int second = order.getRestSecond();

        // A row is hidden only when all four fields are zero or below. Otherwise the row is shown
        // and drawn from copies of the stored values.
        if (day <= 0 && hour <= 0 && min <= 0 && second <= 0) {
            viewHolder.getView(R.id.llRestTime).setVisibility(View.GONE);
        } else {
            viewHolder.getView(R.id.llRestTime).setVisibility(View.VISIBLE);
            renderCountdown(day, hour, min, second, viewHolder);
        }

    }


    //渲染：天时分秒
    private void renderCountdown(int day, int hour, int min, int second, BaseViewHolder viewHolder) {
        // This works on copies, so the stored order is unchanged, and the shown time is one second
        // below the stored one. For example, stored 0:00:10 displays 00:00:09, and stored 2 days
        // 0:00:00 displays 1天 23:59:59.
        second--;
        if (second < 0) {
            min--;
            second = 59;
            if (min < 0) {
                min = 59;
                hour--;
                if (hour < 0) {
                    hour = 23;
                    if (day > 0) {
                        day--;
                    } else {
                        // When the borrow runs past zero days, the row is hidden and nothing is
                        // drawn.
                        viewHolder.getView(R.id.llRestTime).setVisibility(View.GONE);
                        return;
                    }
                }
            }
        }

        //处理05、04的情况
        String hourText = hour < 10 ? "0" + hour : hour + "";
        String minuteText = min < 10 ? "0" + min : min + "";
        String secondText = second < 10 ? "0" + second : second + "";


        // The day view appears only for one day or more; hour, minute and second are always
        // written, zero-padded to two digits.
        if (day > 0) {
            viewHolder.getView(R.id.tvDay).setVisibility(View.VISIBLE);
            viewHolder.setText(R.id.tvDay, day + "天");
        } else {
            viewHolder.getView(R.id.tvDay).setVisibility(View.GONE);
        }

        viewHolder.setText(R.id.tvHour, "" + hourText);
        viewHolder.setText(R.id.tvMin, "" + minuteText);
        viewHolder.setText(R.id.tvSecond, "" + secondText);


    }


    /**
     * Cancels the timer but leaves the field set. A later setOrders cancels it again, which has no
     * effect, and then starts a new one.
     */
    public void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
    }

    /**
     * Implemented by the screen passed to setVerifyCallback. It receives the orderId of the
     * row whose verify button was tapped.
     */
    public interface VerifyCallback {
        void verifyOrder(int orderId);
    }
}
