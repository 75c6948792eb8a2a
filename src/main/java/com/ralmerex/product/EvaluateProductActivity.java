/*
 * Lets the user review the goods of one order with an overall grade, three star ratings, and text
 * and photos for each item, all sent to the back end as one JSON request. Loading first fetches
 * temporary OSS credentials, then builds the OSS client and uploader on a background thread.
 * Photos picked through the media picker get random names and are uploaded under a date-based
 * folder. Submitting lists every photo's key; if any photo is not yet marked as stored, it is
 * uploaded again and the save is skipped. Temporary files live in a folder on external storage
 * that onDestroy deletes.
 */
package com.ralmerex.product;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RatingBar;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.oss.MainLooperHandler;
import com.ralmerex.oss.OssUploadCallback;
import com.ralmerex.oss.OssUploadListener;
import com.ralmerex.oss.OssUploader;
import com.ralmerex.oss.UploadProgressCallback;
import com.ralmerex.home.adapter.ImageGridAdapter;
import com.ralmerex.model.ItemGoods;
import com.ralmerex.model.OssConfig;
import com.ralmerex.model.ProductImage;
import com.ralmerex.model.ResultData;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.product.adapter.EvaluateProductAdapter;
import com.ralmerex.util.ActivityContext;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.FileUtil;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.TokenManager;
import com.dmcbig.mediapicker.PickerActivity;
import com.dmcbig.mediapicker.entity.Media;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 评价产品
 * 
 */
public class EvaluateProductActivity extends BaseActivity2 implements View.OnClickListener ,ImageGridAdapter.OnImageRemoveListener,EvaluateProductAdapter.OnImageAddListener{

	/**
	 * Endpoint handed to initOssClient once the credentials arrive.
	 */
	private final static String ossEndpoint = "https://oss-cn-hangzhou.aliyuncs.com";
	private final static String ossDemoEndpoint = "http://oss-demo.aliyuncs.com:23450";

	/* OSS 服务配置数据Bean */
	private OssConfig ossConfig;
	/**
	 * Built on a worker thread inside initOssClient, so it stays null until that thread has run.
	 */
	private OSS oss;
	/**
	 * Bound to the main looper in requestOssConfig before the client is built; every upload and
	 * progress callback is given it.
	 */
	private MainLooperHandler mainHandler;
	/**
	 * Null until initOssClient's thread has run; while it is null, uploadImage starts nothing.
	 */
	private OssUploader ossUploader;
	private OssUploadListener uploadListener;
	private EvaluateProductAdapter adapter;
	private Button confirmButton;
	private int orderId;//订单ID
	private List<ItemGoods>  itemList;//某个订单中的商品列表
	private RadioGroup reputationGroup;
	private AppCompatRatingBar productRatingBar, serviceRatingBar, deliveryRatingBar;
	/**
	 * onAddImages replaces this with the image grid's own list, so additions in onActivityResult
	 * and removals in onImageRemove change the list that grid holds.
	 */
	private List<ProductImage> productImages = new ArrayList<ProductImage>();
    private ImageGridAdapter imagePicker;
    public final int minImageCount=3;
    public final int maxImageCount=5;
    /**
     * Result of the latest pick; read only when the picker returns the expected result code.
     */
    private ArrayList<Media> selectedMedia;
    private ActivityContext activityContext;
	/**
	 * Set to 1, 0 or -1 by the reputation radio group; starts at 1.
	 */
	private int creditMark=1;//整体评分
    /**
     * The three star ratings start at 5.0 and change only when the user moves a bar.
     */
    private float serviceMark=5.0f;//服务评分
    private float productMark=5.0f;//商品评分
    private float deliveryMark=5.0f;//物流评分
	/**
	 * initUploadDirectory turns this into xall/yyyyMM/dd/; each object key is this prefix followed
	 * by an image name.
	 */
	private String ossDirectory="xall";
    private String year;
    private String month;
    private String day;
    /**
     * Created in initUploadDirectory and deleted as a whole in onDestroy.
     */
    private String tempDirectory=Environment.getExternalStorageDirectory()+"/Czy/temporary/";
	private int pendingUploads=1;

	@Override
	protected void initData() {
		// A missing extra gives order id 0.
		orderId = getIntent().getIntExtra("orderId",0);
		itemList=getIntent().getParcelableArrayListExtra("itemList");
		// itemList may be absent. Each item starts with review mark 2, and submitEvaluation sends
		// that value unless it is changed later.
		if(itemList!=null) {
			for (int i = 0; i<itemList.size();i++){
				itemList.get(i).setReviewMark(2);
			}
		}
		titleView.setText("评价");
		backButton.setVisibility(View.VISIBLE);
		rightView.setVisibility(View.GONE);
		
		
	}

	@Override
	protected View createContentView() {
		// 设置页的有效视图
		View view = CommonUtils.inflate(R.layout.aty_evaluate_product);
		// initData must already have read itemList, because initView builds the list adapter from
		// it.
		initView(view);
		return view;
	}

	@Override
	protected View createEmptyView() {
		return CommonUtils.inflate(R.layout.loadpage_empty);
	}

	@Override
	protected void loadData() {
		
		// 网络不能用，直接返回，给出提示。
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			showError();
			return;
		}
		// The content stays behind the loading view until requestOssConfig's response calls
		// showContent.
		showLoading();
		requestOssConfig();
	}

	@Override
	protected void initView(View view) {
		RecyclerView recyclerview=(RecyclerView)view.findViewById(R.id.evaluateRecyclerview);
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerview.setLayoutManager(linearLayoutManager);
		// The adapter and this activity share the same ItemGoods objects, so review text and
		// images set in the list are what submitEvaluation reads.
		adapter=new EvaluateProductAdapter(context,itemList);
		recyclerview.setAdapter(adapter);
		confirmButton=(Button)view.findViewById(R.id.btnEstablish);
		confirmButton.setOnClickListener(this);
		//添加监听器
		reputationGroup=(RadioGroup)view.findViewById(R.id.rgReputation);
		productRatingBar=(AppCompatRatingBar)view.findViewById(R.id.rbarProductMark);
		serviceRatingBar=(AppCompatRatingBar)view.findViewById(R.id.rbarServiceMark);
		deliveryRatingBar=(AppCompatRatingBar)view.findViewById(R.id.rbarDeliveryMark);
		this.bindRatingListeners();
		// Runs once per view creation, which matters because initUploadDirectory appends to
		// ossDirectory.
		this.initUploadDirectory();//初始化上传目录
	}

	/**
	 * 给评分相关控件添加监听器
	 */
	private void bindRatingListeners(){

		reputationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Praise maps to 1, middle to 0 and negative to -1. Other ids leave creditMark
				// unchanged.
				switch (checkedId){
					case R.id.rbPraise:
						//好评
						creditMark=1;
						break;
					case R.id.rbMiddle:
						//中评
						creditMark=0;
						break;
					case R.id.rbNegative:
						//差评
						creditMark=-1;
						break;
				}
			}
		});


		productRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// Changes made in code are ignored; only a drag or tap by the user updates the
				// stored mark.
				if(fromUser){
					productMark=rating;
				}
			}
		});
		serviceRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if(fromUser){
					serviceMark=rating;
				}
			}
		});


		deliveryRatingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				if(fromUser){
					deliveryMark=rating;
				}
			}
		});
	}


	/**
	 * 初始化OSS客户端
	 * @param endpoint
	 * @param bucketName
	 */
	public void initOssClient(String endpoint,String bucketName,OssUploadListener listener) {
		OSSLog.enableLog();
		// Uses the key pair and security token from ossConfig, so requestOssConfig must have
		// parsed it before this call.
		OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossConfig.getAccessKeyId(), ossConfig.getAccessKeySecret(), ossConfig.getSecurityToken());
		ClientConfiguration conf = new ClientConfiguration();
		// Connect timeout is 15 000 ms and socket timeout is 120 000 ms. At most 5 requests run at
		// once, and a failed request is retried up to 2 times.
		conf.setConnectionTimeout(15 * 1000);
		conf.setSocketTimeout(120 * 1000);
		conf.setMaxConcurrentRequest(5);
		conf.setMaxErrorRetry(2);
		// The client and uploader are created on a new thread and assigned to the fields from
		// there. An upload requested before that finishes finds ossUploader null and is not
		// started.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 初始化OSSClient
				oss = new OSSClient(getApplicationContext(), MyApplication.getInstance().rewriteUrl(endpoint), credentialProvider, conf);
				//初始化上传管理器
				ossUploader=new OssUploader(oss,bucketName,listener);
				// No upload callback: the review itself hands the image keys to the back end.
				ossUploader.setCallbackAddress(null);
			}
		}).start();
	}


	/**
	 * 初始化上传目录
	 */

	private void initUploadDirectory(){
		/*待删除的临时文件夹*/

		File tempFile=new File(tempDirectory);
		// mkdirs also creates any missing parent folders of the temporary path.
		if(!tempFile.exists()){
			tempFile.mkdirs();
		}

		Date date= new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		String currentDate=sdf.format(date).toString();
		// Splitting the yyyy-MM-dd text gives year, month and day as two-digit-padded parts:
		// [yyyy, MM, dd].
		String[] dateItem=currentDate.split("-");
	    year=dateItem[0];
	    month=dateItem[1];
	    day=dateItem[2];
		// Appends to the current value, so a second call would nest another date path after the
		// first.
		ossDirectory=ossDirectory+"/"+year+month+"/"+day+"/";
		CommonUtils.log(">>>"+ossDirectory);
		//上传的位置：xall/yyyyMM/dd/
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only this result code reads picked media. For any other code with request code 5, the
		// grid is still refreshed and the existing list is uploaded again.
		if (resultCode==19901026){
			selectedMedia = data.getParcelableArrayListExtra("select_result");
			for (Media media:selectedMedia) {
				File file=new File(media.path);
				String name=file.getName();
				CommonUtils.log("index>>>"+name.indexOf("."));
				int dotIndex=name.lastIndexOf(".");
				CommonUtils.log("dotIndex>>>"+dotIndex);
				// lastIndexOf takes only the final extension, so "archive.tar.gz" keeps ".gz"; a
				// name without a dot gets an empty extension.
				String extension=dotIndex < 0 ? "" : name.substring(dotIndex);
				CommonUtils.log("extension>>>"+extension);
				// The new name is a random UUID plus the original extension, including its dot
				// (none when the name has none). Hyphens are then stripped, so "photo.jpg" becomes
				// 32 hex characters followed by ".jpg".
				String uuidName=(UUID.randomUUID()+extension);
				CommonUtils.log("uuidName>>>"+uuidName);
				String newName=uuidName.replace("-","");
				CommonUtils.log("newName>>>"+newName);
				CommonUtils.log(">>>"+file.getAbsolutePath());
				ProductImage productImage=new ProductImage();
				productImage.setImagePath(file.getAbsolutePath());
				productImage.setImageName(newName);
				// Only request code 5 adds the image. For other request codes the ProductImage is
				// built and dropped.
				if(requestCode==5) {
					productImages.add(productImage);
				}
			}
			}
		if (requestCode==5) {
			imagePicker.setData(productImages);
			// After 50 ms, every image in the list is uploaded, including ones from earlier picks.
			// Each goes under ossDirectory plus its stored name, so a repeat upload reuses the
			// same key.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					for(int i=0;i<productImages.size();i++) {
						uploadImage(ossDirectory +productImages.get(i).getImageName(), productImages.get(i).getImagePath(), productImages.get(i),0);
					}
				}
			}, 50);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onImageRemove(ProductImage image) {
		// Removes by equality from the list shared with the grid; an upload already under way for
		// that image is not stopped.
		productImages.remove(image);
	}


	private void submitEvaluation(){
		// Disabling blocks a second submit. The early return below and both Volley callbacks
		// enable the button again.
		confirmButton.setEnabled(false);
		// A photo not stored yet (its upload failed) is uploaded again, and nothing is saved this
		// time: a later submit sends its key.
		boolean uploading = false;
		JSONObject json=new JSONObject();
		JSONObject jsObject=new JSONObject();
		try {
			// The body has two parts: "ordercomment" with the order-wide marks and order id, and
			// "productcommentList" with one entry per item.
			jsObject.put("creditMark", creditMark);
			jsObject.put("productMark",productMark);
			jsObject.put("serviceMark", serviceMark);
			jsObject.put("deliveryMark",deliveryMark);
			jsObject.put("orderId",orderId);
			json.put("ordercomment", jsObject);
			JSONArray jsArray=new JSONArray();
			for(int i=0;i<itemList.size();i++) {
				JSONObject js = new JSONObject();
				js.put("productId", itemList.get(i).getProductId());
				js.put("reviewMark", itemList.get(i).getReviewMark());
				js.put("reviewContent",itemList.get(i).getEvaluateContent());
				js.put("oitemId", itemList.get(i).getOitemId());
				js.put("orderId", itemList.get(i).getOrderId());
				List<ProductImage> images=itemList.get(i).getImagelist();
				JSONArray imgArray = new JSONArray();
				if(images!=null) {
					for (int j = 0; j < images.size(); j++) {
						JSONObject jsonImg=new JSONObject();
						// The saved path is "/" followed by the object key. For example, key
						// xall/yyyyMM/dd/abc.jpg is sent as /xall/yyyyMM/dd/abc.jpg. The path is
						// listed even while its upload is still pending.
						jsonImg.put("imageFile","/"+ossDirectory+images.get(j).getImageName());
						imgArray.put(jsonImg);
						if (!images.get(j).isPost()) {
							uploadImage(ossDirectory + images.get(j).getImageName(), images.get(j).getImagePath(), images.get(j), 0);
							uploading = true;
						}
					}
				}
					js.put("productCommentImageList", imgArray);


					jsArray.put(js);

			}
			json.put("productcommentList",jsArray);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (uploading) {
			confirmButton.setEnabled(true);
			CommonUtils.showToast("图片尚未上传成功，请稍后再提交");
			return;
		}
		CommonUtils.log(""+json.toString());
		LoadingDialog.show(context);
		// Posts the JSON body with a bearer token read from TokenManager when Volley asks for
		// headers.
		JsonObjectRequest request = new JsonObjectRequest("https://api.shop.example/api/order/saveordercomment", json, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						LoadingDialog.dismiss();
						confirmButton.setEnabled(true);
						if (response != null) {
							CommonUtils.log("返回结果：" + response.toString());
							ResultData result = JsonUtils.fromJson(response.toString(), ResultData.class);
							// On success, both order-list broadcasts go out and the activity
							// finishes; the server's message is shown as a toast in either case.
							if (result.isSuccess()) {
								sendBroadcast(new Intent("czy.ACTION_ORDER_ALL"));
								sendBroadcast(new Intent("czy.ACTION_ORDER_SEARCH"));
								finish();
							}
							CommonUtils.showToast(result.getMessage());
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						confirmButton.setEnabled(true);
						LoadingDialog.dismiss();
						// A 401 status leads to the login screen. Any other status, or no response
						// at all, shows the generic failure text.
						if(error!=null&&error.networkResponse!=null){
							if(error.networkResponse.statusCode==401){
								LoginRedirector.toLogin(context);
							}else {
								CommonUtils.showToastRes(R.string.data_fail);
							}
						}else {
							CommonUtils.showToastRes(R.string.data_fail);
						}
					}
				}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + TokenManager.getToken());
				return headers;
			}
		};

		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
	}

	private void uploadImage(String objectKey, String uploadFilePath, final ProductImage image,int index){
		CommonUtils.log("ossPath>>>"+objectKey);
		CommonUtils.log("path>>>"+uploadFilePath);
		
		// Without a network, shows a toast, dismisses any loading dialog and returns; the image is
		// not queued for later.
		if(!CommonUtils.isNetworkAvailable()){
	  			CommonUtils.showToastRes(R.string.not_network);
	  			LoadingDialog.dismiss();
	  			return ;
	  	}

		if (ossUploader != null) {
			// Each upload gets a completion callback bound to its image and a new progress
			// callback.
			ossUploader.asyncPutObject(objectKey, uploadFilePath,createUploadCallback(image),new UploadCallbackFactory<PutObjectRequest>().createProgressCallback());
		}

	}

	@Override
	public void onClick(View v) {

		switch(v.getId()){
			case R.id.btnEstablish:
			if(!CommonUtils.isNetworkAvailable()){
	  			CommonUtils.showToastRes(R.string.not_network);
	  			return ;
	  		}
			this.submitEvaluation();
			break;
		}
	}


	/**
	 * 创建Upload的回调接口，以完成事件的监听，这里完成主线程刷新
	 * @param uploadImage
	 * @return
	 */

	public OssUploadCallback<PutObjectRequest, PutObjectResult> createUploadCallback(final ProductImage uploadImage){
		// The callback holds mainHandler and the image. The success runnable goes in runOnMain's
		// first slot and the failure runnable in its second.
		OssUploadCallback<PutObjectRequest, PutObjectResult> callback = new OssUploadCallback(mainHandler,uploadImage) {

			@Override
			public void onFailure(OSSRequest request, ClientException clientException,
								  ServiceException serviceException) {
				handleFailure((PutObjectRequest) request, clientException, serviceException);
			}

			@Override
			public void onSuccess(OSSRequest request, OSSResult result) {
				handleSuccess((PutObjectRequest) request, (PutObjectResult) result);
			}

			public void handleSuccess(final PutObjectRequest request, final PutObjectResult result) {
				Log.d("PutObject", "UploadSuccess");
				Log.d("ETag", result.getETag());
				Log.d("RequestId", result.getRequestId());


				String log = request.getObjectKey() + " upload success! <br>";
				log += "ETag: " + result.getETag() + "<br>";
				log += "RequestId: " + result.getRequestId() + "<br>";
				log += "ServerCallbackReturnBody: " + result.getServerCallbackReturnBody() + "<br>";

				runOnMain(new Runnable() {
					@Override
					public void run() {
						LoadingDialog.dismiss();
						CommonUtils.log(">>>上传成功");
					}
				}, null);

				// The base class's onSuccess runs only after the dialog dismissal has been posted.
				super.onSuccess(request, result);
			}

			public void handleFailure(final PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
					LoadingDialog.dismiss();

				String errorMsg = "";
				CommonUtils.log(">>>上传失败");
				// 请求异常
				if (clientException != null) {
					// 本地异常如网络异常等
					clientException.printStackTrace();
					errorMsg = clientException.toString();
				}
				// If both exceptions are present, the service exception's text replaces the client
				// exception's text in the toast.
				if (serviceException != null) {
					// 服务异常
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
					errorMsg = serviceException.toString();
				}

				final String errorResult = new String(errorMsg);
				runOnMain(null, new Runnable() {
					@Override
					public void run() {
						CommonUtils.showToast("图片上传失败：" + errorResult);
					}
				});

				super.onFailure(request, clientException, serviceException);
			}
		};
		return callback;
	}



	private class UploadCallbackFactory<T> {

		public UploadProgressCallback<T> createProgressCallback() {
			return new UploadProgressCallback<T>(mainHandler) {
				@Override
				public void onProgress(T request, final long currentSize, final long totalSize) {

					// Multiplies before dividing in long arithmetic so the percentage is not
					// truncated to 0. For example, 512 of 2048 bytes gives 51200 / 2048 = 25.
					final int progress = (int)(100 * currentSize / totalSize);
					runOnMain(new Runnable() {
						@Override
						public void run() {
							CommonUtils.log("进度: " + String.valueOf(progress) + "%");
						}
					});

					super.onProgress(request, currentSize, totalSize);
				}
			};
		}
	}

	@Override
	public void onAddImages(ImageGridAdapter imageGridAdapter, List<ProductImage> productImages, int imageCount) {
		// Keeps the grid's list and adapter so that onActivityResult writes the picked images back
		// into that grid.
		this.productImages=productImages;
		this.imagePicker=imageGridAdapter;
		Intent intent=new Intent(context, PickerActivity.class);
		intent.putExtra("select_mode",100);
		// The picker's limit shrinks by imageCount. With maxImageCount 5 and imageCount 2, up to 3
		// items can be picked.
		intent.putExtra("max_select_count",maxImageCount-imageCount);
		// Request code 5 is the value onActivityResult checks before adding images.
		startActivityForResult(intent,5);
	}




	/**
	 * 获取工具Token
	 */
	private void requestOssConfig() {
		// When offline, this returns with a toast and leaves the loading view from loadData in
		// place.
		if (!CommonUtils.isNetworkAvailable()) {
			CommonUtils.showToastRes(R.string.not_network);
			return;
		}

		/** 请求URL */
		String requestUrl = "https://api.shop.example/api/oss/getassumerole";
		StringRequest request = new StringRequest(requestUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				showContent();
				// An empty response shows a toast and the OSS client is never built, so later
				// uploads are not started.
				if (!TextUtils.isEmpty(response)) {
					CommonUtils.log("返回结果：" + response);
					ResultData result = JsonUtils.fromJson(response, ResultData.class);
					if (result.isSuccess()) {
						ossConfig=JsonUtils.fromJson(result.getData(),OssConfig.class);
						if(ossConfig!=null){
							// Created before initOssClient because every upload callback is
							// constructed with this handler.
							mainHandler=new MainLooperHandler(Looper.getMainLooper());
							initOssClient(ossEndpoint, "your-bucket-name", uploadListener);
						}
					} else {
						CommonUtils.showToast(result.getMessage());
					}

				}else{
					CommonUtils.showToast("没有获取到属性");
				}

			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any error switches to the error view. A 401 also opens login, and the generic
				// failure toast appears in every case.
				showError();
				if (error != null && error.networkResponse != null) {
					if (error.networkResponse.statusCode == 401) {
						LoginRedirector.toLogin(context);
					}
				}
				CommonUtils.showToastRes(R.string.data_fail);
			}
		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer " + TokenManager.getToken());
				return headers;
			}
		};
		MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
	}
	@Override
	protected void onDestroy() {
		// Removes the temporary folder made in initUploadDirectory before the base class tears
		// down.
		FileUtil.deleteDir(tempDirectory);
		super.onDestroy();
	}
}
