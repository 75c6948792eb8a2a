/*
 * Shows the pictures attached to a product comment, one image per cell, taking each source path
 * from getImageFile.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.ralmerex.model.ProductCommentImage2;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

/**
 * 商品评价
 */
public class ProductCommentImage2Adapter extends BaseRecyclerAdapter<ProductCommentImage2> {

    private Context context;

    public ProductCommentImage2Adapter(Context context) {
        super(context, null, false);
        this.context = context;

    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_coment_img;
    }

    @Override
    protected void convert(BaseViewHolder holder, ProductCommentImage2 item, int position) {


        // A load is started only for a non-empty path. For an empty one the ImageView is not
        // touched, so it keeps whatever it displayed before.
        if (!TextUtils.isEmpty(item.getImageFile())) {
            CommonUtils.log("comment>>>" + item.getImageFile());
            ImageLoader.loadImage(context, item.getImageFile(), (ImageView) holder.getView(R.id.ivPic));
        }


    }

}
