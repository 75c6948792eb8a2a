/*
 * Final step of a three-screen region picker: lists the areas of the city chosen in
 * SelectCityActivity and hands the choice to the screen that started the flow. loadData reads
 * flag, provinceName, cityName and the "children" list from the Intent and fills the adapter. A
 * tap builds an Intent whose target depends on flag, adds province, city, area id and area name,
 * starts it, then closes SelectRegionActivity and SelectCityActivity through ActivityStack and
 * finishes itself.
 */
package com.ralmerex.set;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.recycler.adapter.BaseViewHolder;
import com.ralmerex.model.Region;
import com.ralmerex.set.adapter.RegionAdapter;
import com.ralmerex.supplier.ModifyOrderAddressActivity;
import com.ralmerex.util.ActivityStack;
import com.ralmerex.util.CommonUtils;
import com.example.online.AuthenticationActivity;
import com.example.online.BaseActivity2;
import com.example.online.PerfectDistributorActivity;
import com.example.online.R;
import com.example.online.RegisterInfoActivity;
import com.ralmerex.home.BankEditActivity;

import java.util.List;

public class SelectAreaActivity extends BaseActivity2 {
    private List<Region> regions;
    private RegionAdapter regionAdapter;
    private String provinceName;
    private String cityName;
    /**
     * Copied from the "flag" extra that the two earlier picker screens pass along unchanged; 0
     * when the extra is absent.
     */
    private int flag;

    /**
     * Each constant below is compared with flag to pick the destination; a flag equal to none of
     * them, including the default 0, sends the result to AddressEditActivity.
     */
    private final int bankEditFlag = -111;
    private final int authenticationFlag = -222;
    private final int registerInfoFlag = -333;
    private final int userInfoFlag = -444;
    //修改订单收货地址
    private final int modifyOrderFlag = -1;
    //完善分销商资料
    private final int perfectDistributorFlag = -555;
    /**
     * 小程序修改订单收货地址
     */
    private final int miniProgramModifyOrderFlag = -666;

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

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
    protected void initView(View v) {
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.custom_divider);
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);

        // Starts with no items; loadData supplies the list later.
        regionAdapter = new RegionAdapter(context, null,false);
        regionAdapter.setOnItemClickListener(new com.recycler.adapter.listener.OnItemClickListener<Region>() {
            @Override
            public void onItemClick(BaseViewHolder viewHolder, Region region, int position) {
                CommonUtils.log("provinceName>>>" + provinceName);
                //如果是从设置银行卡进入这个页面，那么跳转到银行卡信息编辑页面
                Intent intent = new Intent(context, AddressEditActivity.class);
                if (flag == bankEditFlag) {
                    intent = new Intent(context, BankEditActivity.class);
                } else if (authenticationFlag == flag) {//如果是从实名认证进入这个页面，那么跳转到实名认证信息编辑页面
                    intent = new Intent(context, AuthenticationActivity.class);
                } else if (registerInfoFlag == flag) {
                    intent = new Intent(context, RegisterInfoActivity.class);
                } else if (userInfoFlag == flag){
                    intent = new Intent(context, UserInfoActivity.class);
                } else if (modifyOrderFlag == flag){
                    intent = new Intent(context, ModifyOrderAddressActivity.class);
                } else if (perfectDistributorFlag == flag){
                    intent = new Intent(context, PerfectDistributorActivity.class);
                } else if (miniProgramModifyOrderFlag == flag){
                    intent = new Intent(context, com.ralmerex.miniprogram.ModifyOrderAddressActivity.class);
                }
                intent.putExtra("provinceName", provinceName);
                intent.putExtra("cityName", cityName);
                // The area is read from regions by position rather than from the region argument,
                // so regions must be the same list the adapter shows, as loadData arranges through
                // setNewData.
                intent.putExtra("regionId", regions.get(position).getRegionId());
                intent.putExtra("regionName", regions.get(position).getRegionName());
                startActivity(intent);

                // 关闭选择页面
                ActivityStack.getInstance().finishActivity(SelectRegionActivity.class);
                ActivityStack.getInstance().finishActivity(SelectCityActivity.class);
                finish();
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
        // All values come from the Intent built in SelectCityActivity.
        flag = getIntent().getIntExtra("flag", 0);
        provinceName = getIntent().getStringExtra("provinceName");
        cityName = getIntent().getStringExtra("cityName");
        regions = getIntent().getParcelableArrayListExtra("children");
        // A null or empty list leaves the adapter empty even though showContent was already
        // called.
        if (regions != null && regions.size() > 0) {
            regionAdapter.setNewData(regions);
        }
    }
}
