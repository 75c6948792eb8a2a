/*
 * Loads product detail images into rows with Glide and chooses the requested target size from the
 * image's reported dimensions. A row with an empty image path returns at once and gets no new
 * load. Every load first requests a thumbnail at a tenth of full size. It also sets a video frame
 * time of 5,000,000 microseconds, which only affects paths that Glide decodes as video.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.ProductImage;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.example.online.R;

import java.util.List;

public class ProductImageAdapter extends BaseRecyclerAdapter<ProductImage> {
    private Context context;

    public ProductImageAdapter(Context context, List<ProductImage> mDatas, boolean isOpenLoadMore) {
        super(context, mDatas, isOpenLoadMore);
        this.context = context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.image_list_item;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ProductImage model, int pos) {
        // A null or empty path returns without starting a load, so the image view keeps whatever
        // it showed before.
        if (TextUtils.isEmpty(model.getImagePath())) {
            return;
        } else {
            // The reported size is used only when both dimensions are positive; otherwise the
            // fixed 800x1300 target below applies.
            if (model.getImageWidth() > 0 && model.getImageHeight() > 0) {
            CommonUtils.log("getImagePath>>>"+model.getImageWidth());
            CommonUtils.log("getImagePath>>>"+model.getImageHeight());
            CommonUtils.log("getImagePath>>>"+model.getImagePath());
                // Wider images are capped at a fixed 1024x1500 target, whatever their aspect
                // ratio. For example, a 2048x3000 image is requested at 1024x1500, while a
                // 750x1200 image is requested at its own 750x1200.
                if (model.getImageWidth() > 1024) {
                    Glide.with(context).load(model.getImagePath())
                            .thumbnail(0.1f)
                            .apply(new RequestOptions().frame(5000000L).override(1024, 1500))
                            .into((ImageView) holder.getView(R.id.ivPic));
                } else {
                    Glide.with(context).load(model.getImagePath())
                            .thumbnail(0.1f)
                            .apply(new RequestOptions().frame(5000000L).override(model.getImageWidth(), model.getImageHeight()))
                            .into((ImageView) holder.getView(R.id.ivPic));
                }
            } else {
                Glide.with(context).load(model.getImagePath())
                        .thumbnail(0.1f)
                        .apply(new RequestOptions().frame(5000000L).override(800, 1300))
                        .into((ImageView) holder.getView(R.id.ivPic));
            }
        }
    }

}
