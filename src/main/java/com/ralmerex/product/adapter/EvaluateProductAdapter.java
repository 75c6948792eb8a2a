/*
 * Builds the review form for each purchased item: picture, name, an image grid of up to five
 * photos, a text box and a three-way rating. Input is written straight back into the ItemGoods
 * model through view tags, so the models rather than the views hold the review as the list
 * scrolls. Adding photos is delegated to the hosting context via OnImageAddListener, which
 * receives the item's grid adapter, its image list and the insertion index. The grid adapter is
 * stored on the item at bind time so the grid click handler can pass it along.
 */
package com.ralmerex.product.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.recycler.adapter.BaseRecyclerAdapter;
import com.recycler.adapter.BaseViewHolder;
import com.ralmerex.home.adapter.ImageGridAdapter;
import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.ProductImage;
import com.ralmerex.myview.DragGridView;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.ImageLoader;
import com.example.online.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价商品
 */
public class EvaluateProductAdapter extends BaseRecyclerAdapter<ItemGoods> {

    private Context context;
    private EvaluateProductAdapter parentAdapter;
    private OnImageAddListener imageAddListener;

    /**
     * The context must implement OnImageAddListener or the cast throws ClassCastException;
     * load-more is always off.
     */
    public EvaluateProductAdapter(Context context, List<ItemGoods> data) {
        super(context, data, false);
        this.context = context;
        imageAddListener = (OnImageAddListener) context;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_evaluate_product;
    }

    public interface OnImageAddListener{
        void onAddImages(ImageGridAdapter adapter,List<ProductImage> imagelist,int index);
    }

    /**
     * Upper limit of photos per item, applied both to the grid adapter and to the add check in
     * itemClickListener.
     */
    public final int maxImageCount = 5;

    @Override
    protected void convert(BaseViewHolder holder, ItemGoods item, int position) {
        ImageLoader.loadImage(context, item.getImgDefault(), (ImageView) holder.getView(R.id.ivGoodsImg));
        holder.setText(R.id.tvGoodsName, "" + item.getProductName());

        final DragGridView gridImages = (DragGridView) holder.getView(R.id.gridGallery); //图片集合
        // The item on the grid's tag is what the shared itemClickListener reads back to know which
        // product was tapped.
        gridImages.setTag(item);
        gridImages.init(context);

        // A new grid adapter is made on every bind and filled from the item only when it already
        // has images.
        ImageGridAdapter imageAdapter = new ImageGridAdapter(context);
        imageAdapter.setMaxCount(maxImageCount);
        gridImages.setAdapter(imageAdapter);
        gridImages.setOnItemClickListener(itemClickListener);
        if(item.getImagelist()!=null && item.getImagelist().size()>0){
            imageAdapter.setData(item.getImagelist());
        }
        item.setAdapter(imageAdapter);

        //评价内容
        final EditText etContent = (EditText) holder.getView(R.id.etContent);
        // The tag is set before the text below, so watchers fired by setText write into this item
        // rather than the one the row showed before.
        etContent.setTag(item);
        etContent.addTextChangedListener(new EvaluateTextWatcher(holder));
        if(TextUtils.isEmpty(item.getEvaluateContent())){
            holder.setText(R.id.etContent,"");
        }else{
            holder.setText(R.id.etContent,item.getEvaluateContent());
        }


        //评价标志
        RadioGroup radioGroup = (RadioGroup) holder.getView(R.id.rgEvaluate);
        radioGroup.setTag(item);

        // Marks 0, 1 and 2 select negative, middle and praise; any other value leaves the group's
        // check as it was.
        switch (item.getReviewMark()){
            case 0: radioGroup.check(R.id.rbNegative);   break;
            case 1: radioGroup.check(R.id.rbMiddle);   break;
            case 2: radioGroup.check(R.id.rbPraise);  break;
            default: break;
        }

        // The listener reads the item from the group's tag, so a user's choice updates whichever
        // item the row currently shows.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                ItemGoods goods = (ItemGoods) radioGroup.getTag();
                switch (checkedId){
                    case R.id.rbNegative: goods.setReviewMark(0); break;
                    case R.id.rbMiddle: goods.setReviewMark(1);  break;
                    case R.id.rbPraise: goods.setReviewMark(2);  break;
                    default: break;
                }
            }
        });
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
            // The tapped grid's tag gives the item that this grid belongs to.
            final ItemGoods goods = (ItemGoods) adapterView.getTag();

            if(goods.getImagelist()==null){ //第一次确保不为null
                goods.setImagelist(new ArrayList<ProductImage>());
            }

            // A tap at the index equal to the image count is the add cell after the last photo.
            // With 3 photos, tapping index 3 asks the host for more and passes 3 as the insertion
            // index; taps on existing photos do nothing here.
            if(goods.getImagelist()!=null && position == goods.getImagelist().size()){ //添加图片
                if(CommonUtils.isNetworkAvailable()){
                    final int numImages = goods.getImagelist().size(); //当前图片数量
                    if (numImages >= maxImageCount) { // 图片已满
                        CommonUtils.showToast("你最多只能添加" + maxImageCount + "张图片！");
                    } else {
                        imageAddListener.onAddImages(goods.getAdapter(),goods.getImagelist(),numImages);
                    }
                }else{
                    CommonUtils.showToastRes(R.string.not_network);
                }
            }
        }
    };

    class EvaluateTextWatcher implements TextWatcher{
        BaseViewHolder holder;

        public EvaluateTextWatcher(BaseViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String content=editable.toString();
            // The item is read from the EditText's tag at change time, so after a row is reused
            // the text goes to whichever item is bound now.
            ItemGoods goods = (ItemGoods) holder.getView(R.id.etContent).getTag();

            // Empty input is stored as an empty string rather than null.
            if(TextUtils.isEmpty(content)){
                goods.setEvaluateContent("");
            }else{
                CommonUtils.log("content>>>"+content);
                goods.setEvaluateContent(content);
            }

        }
    }



}
