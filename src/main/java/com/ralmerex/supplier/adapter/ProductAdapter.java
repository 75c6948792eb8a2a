/*
 * Binds the product rows of an inventory list: a type badge chosen by productBelong, the name,
 * code and price, and a bottom bar of action buttons whose visibility depends on saleState.
 * Off-shelf, on-shelf, sold and delete taps go to a ProductActionListener taken from the host, and
 * delete only after a confirmation dialog. The edit button and a tap on the row open other screens
 * directly with the product id. setListener must be called with a host that implements
 * ProductActionListener before any of those four buttons is tapped.
 */
package com.ralmerex.supplier.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ralmerex.model.Product;
import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.product.AddProductActivity;
import com.ralmerex.product.ProductInfoActivity;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.ImageLoader;
import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.example.online.LoadPageFragment;
import com.example.online.R;

import java.util.List;

public class ProductAdapter extends BaseRecyclerAdapter<Product> {
    private Context context;
    /**
     * Receives the off, shelf, sold and delete actions; it stays null until setListener is called.
     */
    private ProductActionListener listener;

    public ProductAdapter(Context context, List<Product> datas, boolean isOpenLoadMore) {
        super(context, datas, isOpenLoadMore);
        this.context = context;
    }

    /**
     * Casts the fragment to ProductActionListener, so a host that does not implement it fails here
     * with ClassCastException.
     */
    public void setListener(LoadPageFragment adapterHost) {
        listener = (ProductActionListener) adapterHost;
    }

    /**
     * Does the same cast for an activity or other Context host.
     */
    public void setListener(Context context) {
        listener = (ProductActionListener) context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_inventory_product;
    }

    @Override
    protected void convert(final BaseViewHolder viewHolder, final Product product, final int position) {
        // productBelong 1 and 2 each pick a badge, and any other value sets it to transparent, so
        // every bind replaces the badge a recycled row showed before.
        if (product.getProductBelong() == 1) {
            viewHolder.getView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_ly);
        } else if (product.getProductBelong() == 2) {
            viewHolder.getView(R.id.ivProducType).setBackgroundResource(R.drawable.icon_zy);
        } else {
            viewHolder.getView(R.id.ivProducType).setBackgroundResource(R.color.transparent);
        }
        ImageLoader.loadImage(context,product.getImgDefault(), (ImageView) viewHolder.getView(R.id.ivPic));
        viewHolder.setText(R.id.tvGoodsName, "" + product.getProductName());
        viewHolder.setText(R.id.tvGoodsSn, "编码："+product.getProductSn());
        viewHolder.setText(R.id.tvCPrice, "￥" + CommonUtils.formatPrice(product.getCprice()));
        // Rows are recycled, so states 1, 0 and 3 each set all five buttons. State 1 shows edit,
        // off and sold; state 0 shows edit and shelf; state 3 shows edit, shelf and delete; any
        // other state hides the whole bar.
        if (product.getSaleState() == 1) {//上架
            viewHolder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.btnEdit).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.btnOff).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.btnShelf).setVisibility(View.GONE);
            viewHolder.getView(R.id.btnSold).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.btnDelete).setVisibility(View.GONE);
        } else if (product.getSaleState() == 0) {//下架
            viewHolder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.btnEdit).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.btnOff).setVisibility(View.GONE);
            viewHolder.getView(R.id.btnShelf).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.btnSold).setVisibility(View.GONE);
            viewHolder.getView(R.id.btnDelete).setVisibility(View.GONE);
        } else if (product.getSaleState() == 3) {
            viewHolder.getView(R.id.llBottom).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.btnEdit).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.btnOff).setVisibility(View.GONE);
            viewHolder.getView(R.id.btnShelf).setVisibility(View.VISIBLE);
            viewHolder.getView(R.id.btnSold).setVisibility(View.GONE);
            viewHolder.getView(R.id.btnDelete).setVisibility(View.VISIBLE);
        } else {
            viewHolder.getView(R.id.llBottom).setVisibility(View.GONE);
        }

        // position is the one captured when the row was bound, and it is passed on unchanged with
        // the product.
        viewHolder.setOnClickListener(R.id.btnOff, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.log(">>>点击了" + position);
                listener.onOffProduct(position, product);
            }
        });
        viewHolder.setOnClickListener(R.id.btnEdit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.log(">>>点击了" + position);
                context.startActivity(new Intent(context, AddProductActivity.class)
                        .putExtra("productId", product.getProductId()));
            }
        });
        viewHolder.setOnClickListener(R.id.btnShelf, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.log(">>>点击了" + position);
                listener.onShelfProduct(position, product);
            }
        });
        viewHolder.setOnClickListener(R.id.btnSold, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.log(">>>点击了" + position);
                listener.onSoldProduct(position, product);
            }
        });
        // Deletion reaches the listener only through the dialog's positive button.
        viewHolder.setOnClickListener(R.id.btnDelete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.log(">>>点击了" + position);
                //弹出删除确认框
                new ConfirmDialog(context).builder().setMessage("确定删除该商品？")
                        .setPositiveButton(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onDeleteProduct(position, product);
                            }
                        }).show();
            }
        });
        // The row's click handler reads the product back from this tag, so it opens the product
        // last bound to the row.
        viewHolder.getView(R.id.rlProduct).setTag(product);
        viewHolder.setOnClickListener(R.id.rlProduct, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the tap only shows a toast.
                if (!CommonUtils.isNetworkAvailable()) {
                    CommonUtils.showToastRes(R.string.not_network);
                    return;
                }
                Product product = (Product) v.getTag();
                context.startActivity(new Intent(context, ProductInfoActivity.class)
                        .putExtra("productId", product.getProductId()));
            }
        });
    }

    /**
     * Each call gets the bound position and the product of the tapped row.
     */
    public interface ProductActionListener {
        void onOffProduct(int position, Product product);

        void onShelfProduct(int position, Product product);

        void onSoldProduct(int position, Product product);

        void onDeleteProduct(int position, Product product);
    }
}
