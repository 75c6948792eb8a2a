/*
 * Pager adapter for a product's preview carousel. When a video path is set, the video fills page 0
 * with a play icon shown, and each image moves one page to the right; otherwise page numbers equal
 * image indexes. Each page view is inflated once and later reused from a queue of views that
 * destroyItem detached, with its holder kept in the view tag. A tap reports the page position to
 * OnPreviewClickListener, not the image index. setVideoPath changes getCount, and the pager only
 * reads the count again once it is told the data changed.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralmerex.util.ImageLoader;
import com.ralmerex.model.ProductImage;
import com.ralmerex.myview.SquareLayout;
import com.example.online.R;

import java.util.LinkedList;
import java.util.List;

public class ProductPreviewAdapter extends PagerAdapter {
    private Context context;
    private List<ProductImage> images;
    private String videoPath;

    /**
     * Holds only views that have already been removed from the pager, so each one can safely be
     * added back as a new page.
     */
    LinkedList<View> recycledViews = new LinkedList<>();

    private OnPreviewClickListener listener;

    public ProductPreviewAdapter(Context context, List<ProductImage> images, OnPreviewClickListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    @Override
    public int getCount() {
        // A video adds one page: 3 images give 4 pages, and a null image list still gives 1 page
        // for the video alone. Without a video, a null list gives 0 pages.
        if (!TextUtils.isEmpty(videoPath)) {
            return images != null ? images.size() + 1 : 1;
        } else {
            return images == null ? 0 : images.size();
        }

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        PreviewHolder holder;
        // Views released by destroyItem are reused from the front of recycledViews, keeping their
        // holder in the view tag.
        if (recycledViews.size() > 0) {
            view = recycledViews.getFirst();
            holder = (PreviewHolder) view.getTag();
            recycledViews.removeFirst();
        } else {
            holder = new PreviewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_preview, null);
            holder.imageView = (ImageView) view.findViewById(R.id.ivPic);
            holder.videoIcon = (ImageView) view.findViewById(R.id.ivVideo);
            holder.container = (SquareLayout) view.findViewById(R.id.slCurrentItem);
            // The listener is attached once per inflated view and reads the position from the
            // container's tag. instantiateItem resets that tag every time it reuses the view, so a
            // reused page reports its current position.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        int position = (Integer) v.getTag();
                        listener.onItemClick(position);
                    }
                }
            });
            view.setTag(holder);
        }
        holder.container.setTag(position);
        if (!TextUtils.isEmpty(videoPath) && position == 0) {
            holder.videoIcon.setVisibility(View.VISIBLE);

            ImageLoader.loadImage(context, videoPath, holder.imageView);
        } else {
            holder.videoIcon.setVisibility(View.GONE);

            // With a video, page p shows image p-1, so page 1 shows image 0.
            if (!TextUtils.isEmpty(videoPath)) {
                ImageLoader.loadImage(context, images.get(position - 1).getImagePath(), holder.imageView);
            } else {
                ImageLoader.loadImage(context, images.get(position).getImagePath(), holder.imageView);
            }
        }
        // The same view is both added to the container and returned as the page key, and
        // isViewFromObject matches the two by identity.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // Only a non-null object is queued for reuse.
        if (object != null) {
            recycledViews.addLast(view);
        }
    }

    class PreviewHolder {
        SquareLayout container;
        ImageView videoIcon;
        ImageView imageView;
    }

    /**
     * Receives the tapped page position; when a video is set, the video page is position 0.
     */
    public interface OnPreviewClickListener {
        void onItemClick(int pos);
    }
}
