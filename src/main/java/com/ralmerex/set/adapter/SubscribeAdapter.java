/*
 * Two-level checklist of agentable categories for an ExpandableListView: top-level Subscribe
 * entries are groups, and their getChildren lists are the child rows. Tapping a row's check icon
 * flips isAgented between 0 and 1 on the shared model objects and passes the change down to
 * children or up to the group. It then redraws the list and calls onCheckChanged on the host,
 * which must be the Context passed to the constructor.
 */
package com.ralmerex.set.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.online.R;
import com.ralmerex.model.Subscribe;
import com.ralmerex.util.CommonUtils;

import java.util.List;

/**
 * 可代理的分类：一级分类为组，二级分类为子项。点勾选图标改变 isAgented（组连同其子项一起改，
 * 子项全选时组也选中），再通知页面（页面须实现 OnCheckChangeListener）
 */
public class SubscribeAdapter extends BaseExpandableListAdapter {

    public interface OnCheckChangeListener {
        void onCheckChanged();
    }

    private final Context context;
    private final OnCheckChangeListener listener;
    /**
     * The Subscribe objects are edited in place, so the list the caller passed in holds every
     * tap's result.
     */
    private List<Subscribe> subscribes;

    public SubscribeAdapter(Context context, List<Subscribe> subscribes) {
        this.context = context;
        // A Context that does not implement OnCheckChangeListener throws ClassCastException here.
        this.listener = (OnCheckChangeListener) context;
        this.subscribes = subscribes;
    }

    /**
     * Replaces the list reference and redraws; a null list shows no groups.
     */
    public void setData(List<Subscribe> subscribes) {
        this.subscribes = subscribes;
        notifyDataSetChanged();
    }

    private List<Subscribe> children(int groupPosition) {
        return subscribes.get(groupPosition).getChildren();
    }

    @Override
    public int getGroupCount() {
        return subscribes == null ? 0 : subscribes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose children list is null reports zero children and cannot expand.
        return children(groupPosition) == null ? 0 : children(groupPosition).size();
    }

    @Override
    public Subscribe getGroup(int groupPosition) {
        return subscribes.get(groupPosition);
    }

    @Override
    public Subscribe getChild(int groupPosition, int childPosition) {
        return children(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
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
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final Subscribe group = getGroup(groupPosition);
        View view = bind(convertView, R.layout.item_subscribe_group, group);
        // The listener is set again on every bind because a recycled convertView may now show a
        // different group.
        view.findViewById(R.id.ivCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 becomes 0 and anything else becomes 1; every child gets the same value, so
                // checking a group checks all its subcategories.
                int agented = group.getIsAgented() == 1 ? 0 : 1;
                group.setIsAgented(agented);
                if (group.getChildren() != null) {
                    for (Subscribe child : group.getChildren()) {
                        child.setIsAgented(agented);
                    }
                }
                changed();
            }
        });
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final Subscribe group = getGroup(groupPosition);
        final Subscribe child = getChild(groupPosition, childPosition);
        View view = bind(convertView, R.layout.item_subscribe_child, child);
        view.findViewById(R.id.ivCheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: a group has three children, two at 1; tapping the third sets it to 1,
                // the loop finds no 0 and the group becomes 1; unchecking any child sets the group
                // back to 0.
                child.setIsAgented(child.getIsAgented() == 1 ? 0 : 1);
                int agented = 1;
                // getChildren is non-null here, because a child row exists only when
                // getChildrenCount found a list.
                for (Subscribe sibling : group.getChildren()) {
                    if (sibling.getIsAgented() == 0) {
                        agented = 0;
                    }
                }
                group.setIsAgented(agented);
                changed();
            }
        });
        return view;
    }

    private View bind(View convertView, int layoutId, Subscribe subscribe) {
        // Both item layouts must contain tvName and ivCheck, since bind looks them up in either.
        View view = convertView != null ? convertView : CommonUtils.inflate(context, layoutId);
        ((TextView) view.findViewById(R.id.tvName)).setText(subscribe.getCategoryName());
        ((ImageView) view.findViewById(R.id.ivCheck)).setImageResource(subscribe.getIsAgented() == 1 ? R.drawable.icon_xzsa : R.drawable.icon_xzs);
        return view;
    }

    private void changed() {
        // Redraw first so the icons show the new state, then tell the host.
        notifyDataSetChanged();
        listener.onCheckChanged();
    }
}
