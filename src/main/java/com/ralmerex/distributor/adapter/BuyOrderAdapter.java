/*
 * Binds a buyer's order list and runs a per-second payment countdown on those rows. convert fills
 * each row: totals, a nested list of products, the verify state, and the action buttons for the
 * order state. Button taps go to listeners that the host sets through casts. updateOrders hands
 * over the list that the countdown uses. A java.util.Timer then ticks every second on the UI
 * thread. Each tick lowers every order's remaining day, hour, minute and second fields and calls
 * notifyItemChanged with a payload. The payload path in onBindViewHolder redraws only the
 * countdown through bindRestTime and showRestTime. cancelTimer stops the ticks.
 */
package com.ralmerex.distributor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ralmerex.util.CommonUtils;
import com.ralmerex.home.OrderInfoActivity;
import com.ralmerex.model.GoodsOrder;
import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.OnApplyRefund;
import com.ralmerex.model.OnOrderCancelListener;
import com.ralmerex.model.OnOrderPayListener;
import com.ralmerex.model.OnOrderReceiptListener;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.product.EvaluateProductActivity;
import com.ralmerex.supplier.adapter.ProductOrderAdapter;
import com.example.online.LoadPageFragment;
import com.example.online.R;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.listener.OnItemClickListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description: 采购商订单列表 适配器
 */
public class BuyOrderAdapter extends BaseRecyclerAdapter<GoodsOrder> {

    private Context context;
    /**
     * Each listener field is set by casting the given context or fragment, so the host must
     * implement the matching interface or the cast throws ClassCastException.
     */
    private OnOrderPayListener payListener;
    private OnOrderReceiptListener receiptListener;
    private OnOrderCancelListener cancelListener;
    private OnApplyRefund applyRefundListener;
    /**
     * Kept apart from the adapter's own data list. The countdown changes and reads these items by
     * index, so the list has to line up with the displayed rows.
     */
    private List<GoodsOrder> orders;
    public BuyOrderAdapter(Context context, List<GoodsOrder> datas,boolean openLoadMore) {
        super(context, datas,openLoadMore);
        this.context = context;
    }

    public void setPayListener(Context context) {
        this.payListener = (OnOrderPayListener)context;
    }
    /**
     * The fragment overload does the same cast as the Context one.
     */
    public void setPayListener(LoadPageFragment fragment) {
        this.payListener = (OnOrderPayListener)fragment;
    }

    public void setReceiptListener(Context context) {
        this.receiptListener = (OnOrderReceiptListener)context;
    }
    public void setReceiptListener(LoadPageFragment fragment) {
        this.receiptListener = (OnOrderReceiptListener)fragment;
    }

    /**
     * Does the same thing as setPayListener; both assign payListener.
     */
    public void bindPayListener(Context context) {
        this.payListener = (OnOrderPayListener) context;
    }
    public void bindPayListener(LoadPageFragment fragment) {
        this.payListener = (OnOrderPayListener)fragment;
    }

    public void setCancelListener(Context context) {
        this.cancelListener = (OnOrderCancelListener)context;
    }
    public void setCancelListener(LoadPageFragment fragment) {
        this.cancelListener = (OnOrderCancelListener)fragment;
    }

   /**
    * Non-null while a countdown is scheduled; restartCountdown replaces it on each updateOrders
    * call.
    */
   Timer countdownTimer;

    public void updateOrders(List<GoodsOrder> list){
        this.orders=list;   //使用最新的数据倒计时
        restartCountdown(); //重新开始倒计时
    }

    /**
     * The old timer is cancelled before a new one starts, so repeated updates never leave two
     * timers each lowering the same orders.
     */
    private void restartCountdown() {
        if (countdownTimer!=null){
            countdownTimer.cancel();
            countdownTimer=null;
        }
        if (orders!=null) {
            countdownTimer = new Timer();
            // Delay 0 and period 1000 ms: the first tick runs at once, then one runs each second
            // on the Timer's own thread.
            countdownTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    ((Activity) BuyOrderAdapter.this.mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This loop runs through the Activity's runOnUiThread, so mContext
                            // must be an Activity. Changing the items here keeps them in step with
                            // binding on the same thread.
                            for (int i = 0; i < orders.size(); i++) {
                                GoodsOrder item = orders.get(i);
                                int day = item.getRestDay();
                                int h = item.getRestHour();
                                int m = item.getRestMinute();
                                int sec = item.getRestSecond();
                                // Orders that are already at zero are skipped and not refreshed.
                                // Example: 1 day, 0:00:00 borrows down to 0 days, 23:59:59.
                                if (day > 0 || h > 0 || m > 0 || sec > 0) {
                                    sec = sec - 1;
                                    if (sec < 0) {
                                        m = m - 1;
                                        if (m < 0) {
                                            h = h - 1;
                                            if (h < 0) {
                                                if (day > 0) {
                                                    h = 23;
                                                    day -= 1;
                                                }
                                            }
                                            m = 59;
                                        }
                                        sec = 59;
                                    }
                                    item.setRestDay(day);
                                    item.setRestHour(h);
                                    item.setRestMinute(m);
                                    item.setRestSecond(sec);
                                    // A non-null payload sends the rebind to the payload overload
                                    // of onBindViewHolder, which redraws only the countdown and
                                    // not the whole row.
                                    notifyItemChanged(i, "aaaa"); //刷新一条数据从新绑定。
                                 CommonUtils.log("刷新>>>>"+i);
                                }
                            }
                        }
                    });
                }
            }, 0,1000);
        }
    }

    /**
     * The totals and descriptions are concatenated with "", so a null value shows as the text
     * "null".
     */
    @Override
    protected void convert(BaseViewHolder holder, final GoodsOrder order, final int position) {
        holder.setText(R.id.tvOrderSn, "" + order.getOrderSn());
        holder.setText(R.id.tvOrderState, "" + order.getOrderStateDesc());
        holder.setText(R.id.tvNumber,""+order.getTotalNum());
        holder.setText(R.id.tvPrice,"￥"+ CommonUtils.formatPrice(order.getTotalAmount()));

        // A new layout manager and ProductOrderAdapter are built on every bind. Nested scrolling
        // is turned off so the inner list does not scroll on its own inside the row.
        if (order.getItemList()!=null && order.getItemList().size()>0) {
            holder.getView(R.id.mRecyclerView).setVisibility(View.VISIBLE);
            RecyclerView itemRecycler = (RecyclerView) holder.getView(R.id.mRecyclerView);
            itemRecycler.setNestedScrollingEnabled(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            itemRecycler.setLayoutManager(linearLayoutManager);
            ProductOrderAdapter adapter = new ProductOrderAdapter(context, order.getItemList(),false);
            // A product tap opens the details of the order that the product itself carries, not
            // the outer row's order.
            adapter.setOnItemClickListener(new OnItemClickListener<ItemGoods>() {
                @Override
                public void onItemClick(BaseViewHolder holder, ItemGoods data, int position) {
                    context.startActivity(new Intent(context, OrderInfoActivity.class)
                            .putExtra("orderId",data.getOrderId()));
                }
            });
            itemRecycler.setAdapter(adapter);
        }else {
            holder.getView(R.id.mRecyclerView).setVisibility(View.GONE);
        }
        holder.setOnClickListener(R.id.llItemOrder, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.log(">>>点击了" + position);
                context.startActivity(new Intent(context, OrderInfoActivity.class)
                        .putExtra("orderId",order.getOrderId()));
            }
        });

        /**审核状态
         */
        if (TextUtils.isEmpty(order.getVerifyStateDesc())){
            // The verify-state block shows only when the order has a non-empty description.
            holder.getView(R.id.llVerifyState).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.llVerifyState).setVisibility(View.VISIBLE);
            holder.setText(R.id.tvVerifyStateDesc,""+order.getVerifyStateDesc());
        }


        // Each button carries its order as a tag, so the click handlers read the order from the
        // view that was tapped.
        holder.getView(R.id.btnConfirm).setTag(order);
        holder.getView(R.id.btnLjfk).setTag(order);
        holder.getView(R.id.btnCancel).setTag(order);
        holder.getView(R.id.btnEvaluate).setTag(order);//评论

        //去评论
        holder.setOnClickListener(R.id.btnEvaluate, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.log(">>>点击了" + position);
                GoodsOrder order_ = (GoodsOrder) view.getTag();
                context.startActivity(new Intent(context, EvaluateProductActivity.class)
                        .putExtra("orderId",order_.getOrderId())
                        .putParcelableArrayListExtra("itemList",(ArrayList<ItemGoods>)order_.getItemList()));
            }
        });
//确认收货
        holder.setOnClickListener(R.id.btnConfirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.log(">>>点击了" + position);
                GoodsOrder order_ = (GoodsOrder) view.getTag();
                // receiptListener must be set before this tap, because it is called without a null
                // check; the same holds for the pay and cancel listeners.
                receiptListener.orderReceipt(order_.getOrderId());
            }
        });


        //立即付款
        holder.setOnClickListener(R.id.btnLjfk, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.log(">>>点击了" + position);
                GoodsOrder order_ = (GoodsOrder) view.getTag();
                // Passes orderAmount, while the row's price label shows totalAmount.
                payListener.orderPay(order_.getOrderId(),order_.getOrderAmount());
            }
        });

        holder.setOnClickListener(R.id.btnCancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.log(">>>点击了" + position);
               final GoodsOrder order_ = (GoodsOrder) view.getTag();
                // The cancel listener runs only after the user confirms in the dialog.
                new ConfirmDialog(context).builder()
                        .setMessage("确定取消该订单？")
                        .setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                cancelListener.orderCancel(order_.getOrderId());
                            }
                        }).show();
            }
        });

        // Every shown state sets all four buttons, because a recycled row keeps the visibility
        // from its last binding. States 1, 3 without comment rights, and unknown codes hide the
        // whole bottom bar instead.
        switch (order.getOrderState()){
            case 0: //待付款
                holder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
                holder.getView(R.id.btnCancel).setVisibility(View.VISIBLE);
                holder.getView(R.id.btnLjfk).setVisibility(View.VISIBLE);
                holder.getView(R.id.btnConfirm).setVisibility(View.GONE);
                holder.getView(R.id.btnEvaluate).setVisibility(View.GONE);
                break;
            case 1: //待发货
                holder.getView(R.id.llBottom).setVisibility(View.GONE);
                break;
            case 2: //待收货
                holder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
                holder.getView(R.id.btnCancel).setVisibility(View.GONE);
                holder.getView(R.id.btnLjfk).setVisibility(View.GONE);
                holder.getView(R.id.btnEvaluate).setVisibility(View.GONE);
                holder.getView(R.id.btnConfirm).setVisibility(View.VISIBLE);
                break;
            case 3: //已完成
                // Only a comment flag equal to 1 shows the evaluate button.
                if (order.getCanComment()==1) {
                    holder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
                    holder.getView(R.id.btnCancel).setVisibility(View.GONE);
                    holder.getView(R.id.btnLjfk).setVisibility(View.GONE);
                    holder.getView(R.id.btnConfirm).setVisibility(View.GONE);
                    holder.getView(R.id.btnEvaluate).setVisibility(View.VISIBLE);
                }else {
                    holder.getView(R.id.llBottom).setVisibility(View.GONE);
                }
                break;
            default:
                holder.getView(R.id.llBottom).setVisibility(View.GONE);
                break;
        }

        // The countdown is drawn on every full bind too; a ParseException is only printed.
        try {
            bindRestTime(holder,position);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
           onBindViewHolder(holder, position);/**当payloads为空的时候，说明是 notifyItemChanged(pos)传进来的参数,
             即整个item有更新，需要重新bind数据，所以直接传给onBindViewHolder()重新处理*/
        } else { //局部更新某个item时。
            // When orders is null or empty, a payload update does nothing, so the row keeps its
            // old countdown text.
            if (orders != null && orders.size() > 0) {
                BaseViewHolder viewHolder = (BaseViewHolder)holder;
                try {
                    bindRestTime(viewHolder, position);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Reads the order from orders rather than from the adapter data, using the same position. The
     * countdown row shows while any of the four fields is above zero.
     */
    private void bindRestTime(BaseViewHolder holder, int position) throws ParseException {
        if (orders==null)
            return;
        GoodsOrder order = orders.get(position);
        int day = order.getRestDay();
        int h = order.getRestHour();
        int m = order.getRestMinute();
        int sec = order.getRestSecond();
        if (day > 0 || h > 0 || m > 0 || sec > 0) {
            holder.getView(R.id.llRestTime).setVisibility(View.VISIBLE);
            showRestTime(day, h, m, sec,holder);
        } else {
            holder.getView(R.id.llRestTime).setVisibility(View.GONE);
        }
    }

    /**
     * Shows one second less than the stored values: a stored 0:59:59 displays as 00:59:58.
     * Borrowing works as in the timer tick, so 1 day, 0:00:00 displays as 0 days, 23:59:59.
     */
    private void showRestTime(int day, int h, int m, int sec,BaseViewHolder holder) {
        sec = sec - 1;
        if (sec < 0) {
            m = m - 1;
            if (m < 0) {
                h = h - 1;
                if (h < 0) {
                    if (day > 0) {
                        h = 23;
                        day -= 1;
                    }else {
                        holder.getView(R.id.llRestTime).setVisibility(View.GONE);
                        return;
                    }
                }
                m = 59;
            }
            sec = 59;
        }
        // Pads values under 10 to two digits, so 5 gives "05".
        String h_ = h < 10 ? "0" + h : "" + h;
        String m_ = m < 10 ? "0" + m : "" + m;
        String sec_ = sec < 10 ? "0" + sec : "" + sec;

        // The day label shows only for a positive day count, and its suffix is added here.
        if (day > 0) {
            holder.getView(R.id.tvDay).setVisibility(View.VISIBLE);
            holder.setText(R.id.tvDay, day + "天");
        } else {
            holder.getView(R.id.tvDay).setVisibility(View.GONE);
        }
        holder.setText(R.id.tvHour, "" + h_);
        holder.setText(R.id.tvMin, "" + m_);
        holder.setText(R.id.tvSecond, "" + sec_);
    }

    /**
     * Only cancels the timer; the field keeps its reference, and a later updateOrders cancels it
     * again and creates a new one.
     */
    public void cancelTimer(){
        if (countdownTimer!=null)
            countdownTimer.cancel();
    }

    @Override
    protected int getItemLayoutId() {
        // Rows use this layout, and convert looks up its views by id.
        return R.layout.item_buy_order;
    }

}
