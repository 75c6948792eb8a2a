/*
 * Expandable list of subscribed categories. Each group is a top-level Subscribe shown with its
 * name and an arrow that follows its expanded state. Each child is one entry from its
 * getChildren() list, shown with its name and three markup percentages. Group and child rows both
 * have an edit button that hands the row's Subscribe to the hosting screen through
 * OnSubscribeEditListener. The constructor casts the context to that interface, so the context
 * must implement it. setSubscribes replaces the whole list and redraws.
 */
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

public class SubscribeAdapter extends BaseExpandableListAdapter {
    private OnSubscribeEditListener listener;
    private List<Subscribe> subscribes;
    private Context context;
    public SubscribeAdapter(Context context, List<Subscribe> subscribes) {
        this.context = context;
        this.subscribes = subscribes;
        listener = (OnSubscribeEditListener) context;
    }

    public void setSubscribes(List<Subscribe> subscribes) {
        this.subscribes = subscribes;

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups; the other accessors expect a non-null list.
        return subscribes == null ? 0 : subscribes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose children list is null has zero children.
        return subscribes.get(groupPosition).getChildren() == null ? 0 : subscribes.get(groupPosition).getChildren().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return subscribes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return subscribes.get(groupPosition).getChildren().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and hasStableIds returns false, so an id does not follow an item
        // when the data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
        GroupHolder holder;
        final Subscribe group = subscribes.get(groupPosition);
        // A row view is inflated only when the list offers none to reuse. Its holder is stored in
        // the view tag, and the click listener is attached once.
        if (view == null) {
            holder = new GroupHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_set_price, null);
            holder.edit = (TextView) view.findViewById(R.id.tvEdit);
            holder.arrow = (ImageView) view.findViewById(R.id.ivUpDown);
            holder.cateName = (TextView) view.findViewById(R.id.tvCateName);
            // At click time the listener reads the edit view's tag, which every bind resets. A
            // reused row therefore passes the group it shows now, not the group it was created
            // for.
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

        holder.edit.setTag(group);
        holder.cateName.setText(group.getCategoryName());

        // The arrow drawable is picked from the isExpanded flag that the list passes on each call.
        if (isExpanded) {
            holder.arrow.setImageResource(R.drawable.icon_up_b);
        } else {
            holder.arrow.setImageResource(R.drawable.icon_down_b);
        }
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup viewGroup) {
        ChildHolder holder;
        final Subscribe child = subscribes.get(groupPosition).getChildren().get(childPosition);
        if (view == null) {
            holder = new ChildHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_chiren_set_price, null);
            holder.edit = (TextView) view.findViewById(R.id.tvEdit);
            holder.cateName = (TextView) view.findViewById(R.id.tvCateName);
            holder.percent = (TextView) view.findViewById(R.id.tvPercent);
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
        holder.edit.setTag(child);

        // The name is set only when it is non-empty; otherwise the text view keeps its current
        // text.
        if (!TextUtils.isEmpty(child.getCategoryName())) {
            holder.cateName.setText(child.getCategoryName());
        }
        // Builds one line of three labelled percentages: distribution, retail and staff markup.
        // Each value goes through CommonUtils.formatNumber and is followed by a percent sign.
        holder.percent.setText("分销加价："+ CommonUtils.formatNumber(child.getDistributionPercent()) + "%"+"，零售加价："+ CommonUtils.formatNumber(child.getRetailPercent())+"%"+"，员工加价："+ CommonUtils.formatNumber(child.getStuffPercent())+"%");
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true makes every child selectable, so the list delivers child click events.
        return true;
    }

    /**
     * Called with the group or child model whose edit button was tapped.
     */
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
