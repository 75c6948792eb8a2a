/*
 * Backs a grid of picked images followed by one add cell. getCount adds the add cell only while
 * fewer than maxCount images are held. getView draws either an image with a delete button or the
 * add icon. A delete removes the image from the shared list, notifies the host context if it
 * implements OnImageRemoveListener, and redraws the grid.
 */
package com.ralmerex.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.online.R;
import com.ralmerex.model.ProductImage;
import com.ralmerex.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价图片九宫格：已选图片（可删除）+ 末尾的添加格（未满 maxCount 时显示）
 */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    private List<ProductImage> images = new ArrayList<>();
    /**
     * Defaults to 0, in which case getCount returns exactly images.size() and no add cell appears
     * until setMaxCount is called.
     */
    private int maxCount;
    private OnImageRemoveListener removeListener;

    public ImageGridAdapter(Context context) {
        this.context = context;
        if (context instanceof OnImageRemoveListener) {
            removeListener = (OnImageRemoveListener) context;
        }
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    /** 使用调用方的列表本身，之后对它的增删都会显示出来 */
    public void setData(List<ProductImage> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With maxCount 9, three images give four cells, the last being the add cell; nine images
        // give nine cells and the add cell disappears.
        return images.size() < maxCount ? images.size() + 1 : images.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no data item, so it returns null.
        return position < images.size() ? images.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.ivImage);
        View deleteView = view.findViewById(R.id.ivDelete);
        // Any position past the list is the add cell; the delete button must be hidden because a
        // recycled view may have shown it.
        if (position >= images.size()) {
            imageView.setImageResource(R.drawable.ic_add_image);
            deleteView.setVisibility(View.GONE);
            return view;
        }
        ImageLoader.loadImage(context, images.get(position).getImagePath(), imageView);
        deleteView.setVisibility(View.VISIBLE);
        // The listener is set again on every bind, so a recycled view always removes the image at
        // the position it currently shows.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This also removes the image from the caller's list, since setData keeps that
                // reference.
                ProductImage image = images.remove(position);
                if (removeListener != null) {
                    removeListener.onImageRemove(image);
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }

    public interface OnImageRemoveListener {
        void onImageRemove(ProductImage image);
    }
}
