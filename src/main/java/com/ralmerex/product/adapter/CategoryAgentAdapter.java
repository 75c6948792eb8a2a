/*
 * Lists subscribed agent categories, each showing the agent shop name, the category name and a
 * cancel button. Tapping cancel opens a confirmation dialog, and confirming hands the row's
 * position to the hosting context through OnCancelListener.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.view.View;

import com.recycler.adapter.BaseViewHolder;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.ralmerex.model.Subscribe;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.util.CommonUtils;
import com.example.online.R;

/**
 * 代理分类列表
 */
public class CategoryAgentAdapter extends BaseRecyclerAdapter<Subscribe> {

    private OnCancelListener listener;
    private Context context;
    /**
     * The context must implement OnCancelListener or the cast throws ClassCastException; the list
     * starts with no data.
     */
    public CategoryAgentAdapter(Context context, boolean isOpenLoadMore) {
        super(context, null, isOpenLoadMore);
        this.listener = (OnCancelListener) context;
        this.context=context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_category_agent;
    }

    @Override
    protected void convert(BaseViewHolder holder, Subscribe item, int position) {

        CommonUtils.log("position>>>>"+position);

        holder.setText(R.id.tvAgentShopName, item.getAgentShopName() + ""); // 代理商名称
        holder.setText(R.id.tvCategoryName, item.getCategoryName() + ""); // 分类名称

        // The position is kept on the button's tag so the shared click handler knows which row it
        // came from; it is the position from the latest bind of that view.
        holder.getView(R.id.tvCancel).setTag(position);
        holder.setOnClickListener(R.id.tvCancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final int position= (int) view.getTag();


                //确认删除？
                new ConfirmDialog(context)
                        .builder()
                        .setMessage("确定删除该代理分类？")
                        .setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Only the positive button calls onCancel; removing the row is
                                // left to the listener.
                                listener.onCancel(position);

                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Implemented by the hosting context; receives the adapter position of the row to cancel.
     */
    public interface OnCancelListener {
        void onCancel(int position);
    }
}
