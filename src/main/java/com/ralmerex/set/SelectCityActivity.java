/*
 * Middle step of the region picker: lists the cities of the province chosen in
 * SelectRegionActivity. loadData reads flag, provinceName and the "children" list from the Intent.
 * A tap starts SelectAreaActivity with the same flag and province, the tapped city's name as
 * cityName, and that city's own children. This screen stays open until SelectAreaActivity closes
 * it through ActivityStack once an area is picked.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.recycler.adapter.BaseViewHolder;
import com.ralmerex.model.Region;
import com.ralmerex.set.adapter.RegionAdapter;
import com.ralmerex.util.CommonUtils;
import com.example.online.BaseActivity2;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends BaseActivity2 {
    private List<Region> regions;
    private RegionAdapter regionAdapter;
    private String provinceName;
    private int flag;

    @Override
    protected void initTitle() {
        titleView.setText("地区选择");
    }

    @Override
    protected View createContentView() {
        View v = CommonUtils.inflate(R.layout.aty_select_region);
        initView(v);
        return v;
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    protected void initView(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.custom_divider);
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);

        // Empty until loadData calls setNewData.
        regionAdapter = new RegionAdapter(context, null,false);
        regionAdapter.setOnItemClickListener(new com.recycler.adapter.listener.OnItemClickListener<Region>() {
            @Override
            public void onItemClick(BaseViewHolder viewHolder, Region region, int position) {
                CommonUtils.log("provinceName>>>"+provinceName);
                Intent intent = new Intent(context, SelectAreaActivity.class);
                // flag is forwarded unchanged so the last step can pick its destination.
                intent.putExtra("flag", flag);
                intent.putExtra("provinceName", provinceName);
                intent.putExtra("cityName", regions.get(position).getRegionName());
                Bundle bundle = new Bundle();
                // putParcelableArrayList needs an ArrayList, so the children must really be an
                // ArrayList of Parcelable Region objects, or this cast throws when the row is
                // tapped.
                bundle.putParcelableArrayList("children", (ArrayList<? extends Parcelable>) regions.get(position).getChildren());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(regionAdapter);
    }

    @Override
    protected void loadData() {
        showContent();
        flag = getIntent().getIntExtra("flag", 0);
        provinceName = getIntent().getStringExtra("provinceName");
        regions = getIntent().getParcelableArrayListExtra("children");
        // With a null or empty list nothing is listed, though the page has already been switched
        // to content.
        if (regions != null && regions.size() > 0) {
            regionAdapter.setNewData(regions);
        }
    }
}
