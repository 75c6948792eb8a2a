/*
 * Renders product reviews. Each row shows the reviewer's avatar when there is one, the member
 * name, and the review text, which is hidden when empty. Below these sits a nested four-column
 * grid of the review's images. On every bind the grid gets a new layout manager and a new
 * ProductCommentImage2Adapter, filled through insert with the comment's image list. Its spacing
 * decoration is added only once per grid view.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.ralmerex.util.ImageLoader;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.ProductComment2;
import com.ralmerex.myview.ItemSpaceDecoration;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

public class ProductCommentAdapter extends BaseRecyclerAdapter<ProductComment2> {
    private Context context;
    /**
     * Positions at which a row's inner grid received its first spacing decoration.
     */
    private List<Integer> shownPositions = new ArrayList<>();
    public ProductCommentAdapter(Context context, boolean isOpenLoadMore) {
        super(context, null, isOpenLoadMore);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_evaluate;
    }

    @Override
    protected void convert(BaseViewHolder holder, ProductComment2 model, int position) {
        CommonUtils.log("position>>>>"+position);
        // The avatar is loaded only when its URL is non-empty; otherwise this bind does not touch
        // the image view.
        if (!TextUtils.isEmpty(model.getAvatar())) {
            ImageLoader.loadImage(context,model.getAvatar(), (ImageView) holder.getView(R.id.ivAvatar));
        }

        // Concatenating with "" turns a null name into the text "null" before it reaches setText.
        holder.setText(R.id.tvMemberName, ""+model.getMemberName());

        if (!TextUtils.isEmpty(model.getReviewContent())) {
            holder.setText(R.id.tvReviewContent, model.getReviewContent());
            holder.getView(R.id.tvReviewContent).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.tvReviewContent).setVisibility(View.GONE);
        }

        RecyclerView commentRecycleView = (RecyclerView) holder.getView(R.id.commentRecyclerview);
        commentRecycleView.setLayoutManager(new GridLayoutManager(context, 4));

        // With nested scrolling off, the inner grid moves with the outer list instead of scrolling
        // on its own. Making it not focusable keeps it from taking focus inside the outer list.
        commentRecycleView.setNestedScrollingEnabled(false);  //禁止随滚动
        commentRecycleView.setFocusable(false);

        // The spacing decoration is added only to an inner grid that has none, so rebinding a
        // recycled row view does not add another one.
        if (commentRecycleView.getItemDecorationCount() == 0) {
            shownPositions.add(position);
            int spacing = context.getResources().getDimensionPixelSize(R.dimen.margin_3);
            commentRecycleView.addItemDecoration(new ItemSpaceDecoration(spacing));
        }
        // A new image adapter on each bind means the grid shows only this comment's images,
        // whichever row the view held before.
        ProductCommentImage2Adapter commentImage2Adapter = new ProductCommentImage2Adapter(context);
        commentRecycleView.setAdapter(commentImage2Adapter);
        commentImage2Adapter.insert(model.getCommentImageList());
    }
}
