package com.ralmerex.product.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.ProductImage;
import com.d.a.a.b_2;
import com.d.a.d_2;
import com.example.online.R;

import java.util.List;

/**
 * Binds one ProductImage per row; the requested load size depends on whether the model carries a
 * positive width and height.
 */
public class ProductImageAdapter extends b_2<ProductImage> {
    private Context context;

    public ProductImageAdapter(Context context, List<ProductImage> mDatas, boolean isOpenLoadMore) {
        super(context, mDatas, isOpenLoadMore);
        this.context = context;
    }

    @Override
    protected int b() {
        return R.layout.image_list_item;
    }

    @Override
    protected void a(d_2 holder, final ProductImage model, int pos) {
        // An empty path returns before the image view is touched.
        if (TextUtils.isEmpty(model.getImagePath())) {
            return;
        } else {
            if (model.getImageWidth() > 0 && model.getImageHeight() > 0) {
            CommonUtils.log("getImagePath>>>"+model.getImageWidth());
            CommonUtils.log("getImagePath>>>"+model.getImageHeight());
            CommonUtils.log("getImagePath>>>"+model.getImagePath());
                // Wide images are requested at the fixed 1024, 1500 instead of their own size, so
                // 2048x3000 and 1100x400 both pass 1024, 1500.
                if (model.getImageWidth() > 1024) {
                    com.a.a.d_2.c(context).b(model.getImagePath())
                            .a(0.1f)
                            .a(new com.a.a.h.g().b(5000000L).b(1024, 1500))
                            .a((ImageView) holder.c(R.id.ivPic));
                } else {
                    com.a.a.d_2.c(context).b(model.getImagePath())
                            .a(0.1f)
                            .a(new com.a.a.h.g().b(5000000L).b(model.getImageWidth(), model.getImageHeight()))
                            .a((ImageView) holder.c(R.id.ivPic));
                }
            } else {
                // Missing or non-positive dimensions fall back to the fixed 800, 1300.
                com.a.a.d_2.c(context).b(model.getImagePath())
                        .a(0.1f)
                        .a(new com.a.a.h.g().b(5000000L).b(800, 1300))
                        .a((ImageView) holder.c(R.id.ivPic));
            }
        }
    }

}
