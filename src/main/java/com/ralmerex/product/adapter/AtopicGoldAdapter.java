/*
 * Shows a list of topic blocks, each with a cover image, a name, a nested three-column grid of its
 * products and a days/hours/minutes/seconds countdown. setAtopicGolds hands over the list that
 * holds the countdown values and starts a one-second Timer. On each tick, run on the UI thread,
 * the timer subtracts a second from every item still above zero in the model and calls
 * notifyItemChanged with a payload. A non-empty payload sends onBindViewHolder down the partial
 * path, which redraws only the countdown text through updateCountdownText and formatCountdown. An
 * empty payload list gets the full bind in convert. The timer keeps running until stopCountdown or
 * the next setAtopicGolds cancels it.
 */
package com.ralmerex.product.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.listener.OnItemClickListener;
import com.ralmerex.model.AtopicGold;
import com.ralmerex.model.Product;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 专题商品
 */
public class AtopicGoldAdapter extends BaseRecyclerAdapter<AtopicGold> {

    private Context context;
    private List<Integer> selectedIndexes = new ArrayList<>();

    /**
     * Holds the countdown values and is read by adapter position, so it is expected to line up
     * item for item with the list the adapter displays. While it is null, ticks and partial
     * rebinds do nothing.
     */
    private List<AtopicGold> atopicGolds;

    public AtopicGoldAdapter(Context context, List<AtopicGold> data, boolean isOpenLoadMore) {
        super(context, data, isOpenLoadMore);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_atopic_gold;
    }

    /**
     * Replaces the countdown list and restarts the timer; passing null cancels the running timer
     * and starts none.
     */
    public void setAtopicGolds(List<AtopicGold> atopicGolds) {
        this.atopicGolds = atopicGolds;
        startCountdown();
    }

    Timer refreshTimer;

    private void startCountdown() {
        // Cancels any earlier timer first, so repeated calls do not leave two timers ticking the
        // same items.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (atopicGolds != null) {
            refreshTimer = new Timer();
            // Starts at once (delay 0) and repeats every 1000 ms on the Timer's own thread. The
            // work is posted to the UI thread because notifyItemChanged touches views, and the
            // cast requires mContext to be an Activity.
            refreshTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setAtopicGolds(null) may have come after this tick was queued.
                            if (atopicGolds == null) {
                                return;
                            }
                            for (int i = 0; i < atopicGolds.size(); i++) {
                                AtopicGold atopicGold = atopicGolds.get(i);

                                int day = atopicGold.getRestDay();
                                int hour = atopicGold.getRestHour();
                                int min = atopicGold.getRestMinute();
                                int second = atopicGold.getRestSecond();

                                // Items already at 0d 00:00:00 are skipped, so they stay at zero
                                // and get no refresh.
                                if (day > 0 || hour > 0 || min > 0 || second > 0) {

                                    // Borrow chain: 1 day 0:00:00 becomes 0 days 23:59:59, and 0d
                                    // 2:00:00 becomes 0d 1:59:59. hour can only drop below zero
                                    // while day is positive, because the all-zero case was
                                    // filtered out above.
                                    second--;
                                    if (second < 0) {
                                        min--;
                                        if (min < 0) {
                                            hour--;
                                            if (hour < 0) {
                                                if (day > 0) {
                                                    day--;
                                                    hour = 23;
                                                }
                                            }
                                            min = 59;
                                        }
                                        second = 59;
                                    }
                                    atopicGold.setRestDay(day);
                                    atopicGold.setRestHour(hour);
                                    atopicGold.setRestMinute(min);
                                    atopicGold.setRestSecond(second);

                                    // Any non-empty payload makes onBindViewHolder take the
                                    // countdown-only path, so the image and nested grid are not
                                    // rebuilt every second.
                                    notifyItemChanged(i, "aaaa");
                                    CommonUtils.log("刷新>>>>" + i);
                                }
                            }
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, final AtopicGold item, int position) {

        ImageLoader.loadImage(context, item.getImgDefault(), (ImageView) holder.getView(R.id.ivImgDefault));
        holder.setText(R.id.tvAtopicName, "" + item.getAtopicName());

        // The nested grid is shown only when the topic has products; otherwise it is hidden, so a
        // recycled row does not keep another topic's grid.
        if (item.getProductList() != null && item.getProductList().size() > 0) {
            holder.getView(R.id.mRecyclerView).setVisibility(View.VISIBLE);
            RecyclerView mRecyclerView = (RecyclerView) holder.getView(R.id.mRecyclerView);
            // With nested scrolling off, scrolls on the inner grid are not dispatched as nested
            // scrolls to the outer list.
            mRecyclerView.setNestedScrollingEnabled(false);
            GridLayoutManager gridLayout = new GridLayoutManager(context, 3);
            gridLayout.setOrientation(GridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(gridLayout);
            // A new inner adapter is built on every full bind; tapping a product opens
            // ProductInfoActivity with its productId.
            AtopicProductAdapter mAdapter = new AtopicProductAdapter(context, item.getProductList(), false);
            mAdapter.setOnItemClickListener(new OnItemClickListener<Product>() {
                @Override
                public void onItemClick(BaseViewHolder holder, Product item, int position) {
                    context.startActivity(new Intent(context, ProductInfoActivity.class).putExtra("productId", item.getProductId()));
                }
            });
            mRecyclerView.setAdapter(mAdapter);
        } else {
            holder.getView(R.id.mRecyclerView).setVisibility(View.GONE);
        }

		/*倒计时*/

        try {
            updateCountdownText(holder, position);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty payloads mean a full bind. A non-empty payload only redraws the countdown, and is
     * ignored while the countdown list is null or empty.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (atopicGolds != null && atopicGolds.size() > 0) {
                try {
                    updateCountdownText((BaseViewHolder) holder, position);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }
    }

	/*更新Textview*/

    private void updateCountdownText(BaseViewHolder holder, int position) throws ParseException {

        // Rows whose values are all zero are not redrawn here, so their text keeps what was last
        // set.
        if (atopicGolds == null) {
            return;
        }
        AtopicGold atopicGold = atopicGolds.get(position);
        int day = atopicGold.getRestDay();
        int hour = atopicGold.getRestHour();
        int min = atopicGold.getRestMinute();
        int second = atopicGold.getRestSecond();

        if (day > 0 || hour > 0 || min > 0 || second > 0) {

            formatCountdown(day, hour, min, second, holder);
        }
    }

    /**
     * Shows the stored time minus one second, using the same borrow chain as the timer: a stored
     * 0d 0:01:00 displays 00:00:59. Hours, minutes and seconds under 10 get a leading zero, so 7
     * becomes "07". The day view is hidden when the displayed day count is 0. If the borrow runs
     * out with no day left, the method returns without touching the views.
     */
    private void formatCountdown(int day, int hour, int min, int second, BaseViewHolder holder) {

        second--;
        if (second < 0) {
            min--;
            if (min < 0) {
                hour--;
                if (hour < 0) {
                    if (day > 0) {
                        day--;
                        hour = 23;
                    } else return;
                }
                min = 59;
            }
            second = 59;
        }

        String shour = "" + hour;
        if (hour < 10) {
            shour = "0" + shour;
        }
        String smin = "" + min;
        if (min < 10) {
            smin = "0" + smin;
        }

        String ssecond = "" + second;
        if (second < 10) {
            ssecond = "0" + ssecond;
        }

        if (day > 0) {
            holder.getView(R.id.tvDay).setVisibility(View.VISIBLE);
            holder.setText(R.id.tvDay, day + "天");
        } else {
            holder.getView(R.id.tvDay).setVisibility(View.GONE);
        }

        holder.setText(R.id.tvHour, "" + shour);
        holder.setText(R.id.tvMin, "" + smin);
        holder.setText(R.id.tvSecond, "" + ssecond);
    }

    /**
     * Cancels the timer but keeps the reference; a later setAtopicGolds cancels it again and
     * creates a new one.
     */
    public void stopCountdown() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }
}
