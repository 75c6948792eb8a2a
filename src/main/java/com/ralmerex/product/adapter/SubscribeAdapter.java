package com.ralmerex.product.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerex.util.CommonUtils;
import com.ralmerex.model.Subscribe;
import com.example.online.R;

import java.util.List;

/**
 * Two-level list of Subscribe items: groups are top-level entries, children come from
 * getChildren(); edit taps are forwarded to the listener.
 */
public class SubscribeAdapter extends BaseExpandableListAdapter {
    private OnSubscribeEditListener listener;
    private List<Subscribe> subscribes;
    private Context context;
    public SubscribeAdapter(Context context, List<Subscribe> subscribes) {
        this.context = context;
        this.subscribes = subscribes;
        // The Context must implement OnSubscribeEditListener, otherwise this cast throws
        // ClassCastException.
        listener = (OnSubscribeEditListener) context;
    }

    /**
     * Replaces the list by reference and refreshes the view.
     */
    public void setSubscribes(List<Subscribe> subscribes) {
        this.subscribes = subscribes;

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return subscribes == null ? 0 : subscribes.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // A null child list counts as zero children.
        return subscribes.get(i).getChildren() == null ? 0 : subscribes.get(i).getChildren().size();
    }

    @Override
    public Object getGroup(int i) {
        return subscribes.get(i);
    }

    @Override
    public Object getChild(int i, int i2) {
        return subscribes.get(i).getChildren().get(i2);
    }

    @Override
    public long getGroupId(int i) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return i;
    }

    @Override
    public long getChildId(int i, int i2) {
        return i2;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int i, boolean b, View view, ViewGroup viewGroup) {
        GroupHolder holder;
        final Subscribe mySubscribe = subscribes.get(i);
        if (view == null) {
            holder = new GroupHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_set_price, null);
            holder.edit = (TextView) view.findViewById(R.id.tvEdit);
            holder.arrow = (ImageView) view.findViewById(R.id.ivUpDown);
            holder.cateName = (TextView) view.findViewById(R.id.tvCateName);
            // The click listener is attached only when the view is inflated; it reads the model
            // from the tag set on each bind, so a reused view edits its current group.
            final GroupHolder clickHolder = holder;
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Subscribe model = (Subscribe) clickHolder.edit.getTag();
                    listener.onEdit(model);
                }
            });
            view.setTag(holder);
        } else {
            holder = (GroupHolder) view.getTag();
        }

        holder.edit.setTag(mySubscribe);
        holder.cateName.setText(mySubscribe.getCategoryName());

        // The boolean argument of getGroupView is the expanded state: up arrow when expanded, down
        // when collapsed.
        if (b) {
            holder.arrow.setImageResource(R.drawable.icon_up_b);
        } else {
            holder.arrow.setImageResource(R.drawable.icon_down_b);
        }
        return view;
    }

    @Override
    public View getChildView(int i, int i2, boolean b, View view, ViewGroup viewGroup) {
        ChildHolder holder;
        final Subscribe myMySubscribe = subscribes.get(i).getChildren().get(i2);
        if (view == null) {
            holder = new ChildHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_chiren_set_price, null);
            holder.edit = (TextView) view.findViewById(R.id.tvEdit);
            holder.cateName = (TextView) view.findViewById(R.id.tvCateName);
            holder.percent = (TextView) view.findViewById(R.id.tvPercent);
            // Same pattern as the group view: the listener is set once and the tag set on each
            // bind decides which child is edited.
            final ChildHolder clickHolder = holder;
            holder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Subscribe model = (Subscribe) clickHolder.edit.getTag();
                    listener.onEdit(model);
                }
            });
            view.setTag(holder);
        } else {
            holder = (ChildHolder) view.getTag();
        }
        holder.edit.setTag(myMySubscribe);

        if (!TextUtils.isEmpty(myMySubscribe.getCategoryName())) {
            holder.cateName.setText(myMySubscribe.getCategoryName());
        }
        // Shows the distribution, retail and staff markups as formatted percentages on one line,
        // in that order.
        holder.percent.setText("分销加价："+ CommonUtils.formatNumber(myMySubscribe.getDistributionPercent()) + "%"+"，零售加价："+ CommonUtils.formatNumber(myMySubscribe.getRetailPercent())+"%"+"，员工加价："+ CommonUtils.formatNumber(myMySubscribe.getStuffPercent())+"%");
        return view;
    }

    @Override
    public boolean isChildSelectable(int i, int i2) {
        return true;
    }

    public interface OnSubscribeEditListener {
        public void onEdit(Subscribe model);
    }


    private class ChildHolder {
        TextView cateName;
        TextView percent;
        TextView edit;
    }

    private class GroupHolder {
        TextView cateName;
        ImageView arrow;
        TextView edit;
    }
}
