/*
 * Screen where a member applies for a special fund. It loads any saved application and, in
 * parallel, temporary storage credentials: the first fills the form and the audit panel, the
 * second is used to build an OSS uploader on a background thread. Each of the three images (ID
 * front, ID back, business licence) comes from the camera or the gallery, gets a random file name
 * under a dated key prefix, is shown at once and is uploaded asynchronously. The key strings in
 * idFrontUrl, idBackUrl and licenseUrl are shared by upload, display and submit, and submitApply
 * posts them with the chosen amount once no image needs uploading again. Gallery copies live in a
 * temporary directory that onDestroy removes.
 */
package com.ralmerex.set;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.ralmerex.oss.OssUploadCallback;
import com.ralmerex.oss.OssUploadListener;
import com.ralmerex.oss.OssUploader;
import com.ralmerex.oss.MainLooperHandler;
import com.ralmerex.oss.UploadProgressCallback;
import com.ralmerex.util.ImageLoader;
import com.ralmerex.util.ActivityContext;
import com.ralmerex.util.JsonUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.LoginRedirector;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.FileUtil;
import com.ralmerex.myview.LoadingDialog;
import com.ralmerex.model.OssConfig;
import com.ralmerex.model.ProductImage;
import com.ralmerex.model.ResultData;
import com.ralmerex.model.SpecialFund;
import com.example.online.BaseActivity2;
import com.example.online.MyApplication;
import com.example.online.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请专项金
 */

public class SpecialFundsActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * Icon for the audit state: showSpecialApply picks it from the audit state, and a successful
     * submit sets the in-review icon.
     */
    private ImageView ivSpState; // 审核状态
    /**
     * Made visible here only for a rejected application; tapping it hides the state panel so the
     * form can be edited and sent again.
     */
    private Button btnEdit; // 重新编辑
    /**
     * Panel that covers the form while an application exists; it is hidden when none has been made
     * or when the user chooses to edit.
     */
    private LinearLayout llState; // 审核状态布局
    private TextView tvStateDesc; // 审核状态说明
    /**
     * Filled and shown only when a rejected application comes back with a non-empty reason.
     */
    private TextView tvAuditReason; // 审核未通过原因
    private Button btnSubmit; // 提交
    private EditText etRealName; // 姓名
    private EditText etMobile; // 联系方式
    private TextView tvUploadZm; // 上传正面照
    private TextView tvUploadFm; // 反面照
    private TextView tvUploadYyzz; // 营业执照
    private ImageView ivCardZm; // 身份证正面
    private ImageView ivCardFm; // 身份证反面
    private ImageView ivYyzz; // 营业执照
    /**
     * Filled at runtime by addAmountOptions with one button per option, each button's id being its
     * index in moneyOptions.
     */
    private RadioGroup rgApplyAmount; // 申请金额

    /**
     * Output Uri handed to the camera: a file Uri below Android 7.0 and a media-store content Uri
     * from 7.0 on.
     */
    private Uri photoUri; // 拍照输出Uri
    /**
     * Camera target path set by takePhoto and read back in onActivityResult; a gallery pick
     * overwrites it with the resolved source path.
     */
    private String imagePath;// 图片路径
    /**
     * Random name of the last camera file, used as the final segment of that image's storage key.
     */
    private String imageFileName;
    /**
     * Turns a gallery content Uri into a file path for copying.
     */
    private ActivityContext uriPathResolver; // 相册获取
    private int requestCode;
    /**
     * Gallery images are copied here under new names, and onDestroy deletes the whole directory.
     */
    private String storageDir = Environment.getExternalStorageDirectory() + "/App/temporary/"; // 存储文件目录
    /**
     * initData turns this into "xall/yyyyMM/dd/", so every key built in this session starts with
     * that day's path.
     */
    private String ossKeyPrefix = "xall"; // 阿里云对象keyname前缀
    /**
     * Created on the main looper just before the client is built, then handed to every upload and
     * progress callback.
     */
    private MainLooperHandler mainHandler;
    /**
     * Stays null until the credentials arrive and the background thread in startOssClient has run;
     * uploadImage checks it before uploading.
     */
    private OssUploader ossUploader;
    /**
     * Temporary key id, secret and security token returned by the credential request.
     */
    private OssConfig ossConfig;
    private OSS ossClient;
    /**
     * These three hold the local path and name of the image picked in this session for each slot;
     * each stays null until its slot is filled, and submitApply uses it to upload again.
     */
    private ProductImage idFrontProductImage;
    private ProductImage idBackProductImage;
    private ProductImage licenseProductImage;
    /**
     * Saved application from the server; it is also the source of the agreement text and of the
     * amount options.
     */
    private SpecialFund specialFund;
    private static final String OSS_ENDPOINT = "https://oss-cn-hangzhou.aliyuncs.com";
    private static final String OSS_DEMO_ENDPOINT = "http://oss-demo.aliyuncs.com:23450";

    /**
     * Camera codes 1 to 3 and gallery codes 11 to 33 are all distinct, so one value routes both
     * the permission result and the activity result back to the right image slot.
     */
    public static final int REQUEST_CAMERA_FRONT = 1; // 身份证正面
    public static final int REQUEST_CAMERA_BACK = 2; // 身份证反面
    public static final int REQUEST_CAMERA_LICENSE = 3; // 营业执照
    public static final int REQUEST_ALBUM_FRONT = 11; // 相册打开，身份正面
    public static final int REQUEST_ALBUM_BACK = 22; // 身份证反面
    public static final int REQUEST_ALBUM_LICENSE = 33; // 营业执照

    /**
     * Base that is put in front of a stored key to load that image for display.
     */
    private String urlPrefix;
    /**
     * Storage key of the ID front image. It comes from the server at load, is replaced by
     * ossKeyPrefix plus the new file name when a new image is picked, and is sent as idcardZhenurl
     * on submit.
     */
    private String idFrontUrl; // 身份证正面照
    private String idBackUrl; // 身份证反面照
    private String licenseUrl; // 营业执照
    /**
     * Amount to submit, equal to the chosen option times 10000, so option "3" gives 30000.
     */
    private double applyAmount; // 申请金额
    private CheckBox cbAgree; // 同意协议复选框
    private TextView tvSpecialAgreement; // 专项金协议
    /**
     * Options from the server's comma-separated list, in units of ten thousand; "1,3,5" gives
     * buttons labelled 1万, 3万 and 5万.
     */
    private String[] moneyOptions; // 申请金额选项
    /**
     * Picker dialogs, each built on first use and reused afterwards.
     */
    private Dialog idFrontDialog;
    private Dialog idBackDialog;
    private Dialog licenseDialog;

    /**
     * Requires API 23 because the image pickers call Activity.requestPermissions, which that level
     * introduced.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEdit: // 编辑
                // Editing restores the form title and uncovers the form; the fields keep the
                // values loaded from the server.
                titleView.setText("申请专项金");
                llState.setVisibility(View.GONE);
                break;
            case R.id.btnSubmit: // 提交
                // The agreement box is checked first, before any validation or upload starts.
                if (cbAgree.isChecked()) {
                    submitApply();
                } else {
                    CommonUtils.showToast("请选择同意《配件专项金申请协议》");
                }
                break;
            case R.id.tvUploadZm: // 上传正面照

                showIdFrontPicker();
                break;
            case R.id.tvUploadFm: // 上传反面照
                showIdBackPicker();
                break;
            case R.id.tvUploadYyzz: // 上传营业执照
                showLicensePicker();
                break;
            case R.id.tvSpecialAgreement:
                // Nothing opens until the saved application has loaded, because the agreement text
                // comes from it.
                if (specialFund != null) {
                    startActivity(new Intent(context, SpecialAgreementActivity.class).putExtra("agreement", specialFund.getAgreement()));
                }
                break;
        }
    }


    @Override
    protected void initTitle() {
        titleView.setText("申请专项金");
    }

    @Override
    protected View createContentView() {
        View view = CommonUtils.inflate(R.layout.aty_special_funds);
        // The views are bound as soon as the layout is inflated, so the listeners attached in
        // initListeners refer to this layout.
        initView(view);
        return view;
    }

    @Override
    protected View createEmptyView() {
        return CommonUtils.inflate(R.layout.loadpage_empty);
    }

    @Override
    protected void initView(View view) {
        ivSpState = (ImageView) view.findViewById(R.id.ivSpState); // 审核状态
        btnEdit = (Button) view.findViewById(R.id.btnEdit); // 编辑
        llState = (LinearLayout) view.findViewById(R.id.llState); // 状态布局
        tvStateDesc = (TextView) view.findViewById(R.id.tvStateDesc); // 审核状态说明
        tvAuditReason = (TextView) view.findViewById(R.id.tvAuditReason); // 审核未通过原因
        btnSubmit = (Button) view.findViewById(R.id.btnSubmit); // 提交
        etRealName = (EditText) view.findViewById(R.id.etRealName); // 姓名
        etMobile = (EditText) view.findViewById(R.id.etMobile); // 联系方式
        tvUploadZm = (TextView) view.findViewById(R.id.tvUploadZm); // 上传正面照
        tvUploadFm = (TextView) view.findViewById(R.id.tvUploadFm); // 反面照
        tvUploadYyzz = (TextView) view.findViewById(R.id.tvUploadYyzz); // 营业执照
        ivCardZm = (ImageView) view.findViewById(R.id.ivCardZm); // 身份证正面
        ivCardFm = (ImageView) view.findViewById(R.id.ivCardFm); // 身份证反面
        ivYyzz = (ImageView) view.findViewById(R.id.ivYyzz); // 营业执照
        rgApplyAmount = (RadioGroup) view.findViewById(R.id.rgApplyAmount); // 申请金额
        cbAgree = (CheckBox) view.findViewById(R.id.cbAgree); // 同意协议
        tvSpecialAgreement = (TextView) view.findViewById(R.id.tvSpecialAgreement);
        initListeners();
    }

    private void initListeners() {
        btnEdit.setOnClickListener(this);
        tvUploadZm.setOnClickListener(this);
        tvUploadFm.setOnClickListener(this);
        tvUploadYyzz.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        rgApplyAmount.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                CommonUtils.log(">>>" + checkedId);
                // The checked id is the button index set in addAmountOptions, so it indexes
                // moneyOptions directly; checking id 2 among "1,3,5" sets applyAmount to 5 × 10000
                // = 50000.
                applyAmount = Double.parseDouble(moneyOptions[checkedId]) * 10000;
            }
        });
        tvSpecialAgreement.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 创建存储图片文件目录
        File storageDirFile = new File(storageDir);
        // Made once per screen so that the gallery copies in onActivityResult have somewhere to
        // go.
        if (!storageDirFile.exists()) {
            storageDirFile.mkdirs();
        }

        // Formatting as yyyy-MM-dd and splitting on "-" gives zero-padded year, month and day
        // strings, so the prefix becomes "xall/" + yyyyMM + "/" + dd + "/".
        String time = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String[] timeArr = time.split("-");
        String year = timeArr[0];
        String month = timeArr[1];
        String day = timeArr[2];
        ossKeyPrefix = ossKeyPrefix + "/" + year + month + "/" + day + "/";
        uriPathResolver = new ActivityContext();
    }

    @Override
    protected void loadData() {
        // The loading view stays up until the application response switches it to content or
        // error.
        showLoading();
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            showError();
            return;
        }
        // Both requests go out together. Only the application request chooses between the content
        // and error views; a failed credential request only shows a toast.
        loadSpecialApply();
        loadOssConfig();
    }

    /**
     * 获取阿里云 OSS临时凭证
     */
    private void loadOssConfig() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        // The request carries a bearer token, and the reply wraps the credentials in the data
        // field of a ResultData.
        StringRequest request = new StringRequest("https://api.app.example/api/oss/getassumerole", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    CommonUtils.log("返回结果：" + response);
                    ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                    if (resultData.isSuccess()) {
                        ossConfig = JsonUtils.fromJson(resultData.getData(), OssConfig.class);
                        if (ossConfig != null) {
                            // The handler is created before the uploader, so every upload and
                            // progress callback gets a non-null handler bound to the main thread.
                            mainHandler = new MainLooperHandler(Looper.getMainLooper());
                            // No listener is passed, so upload results arrive only through the
                            // per-upload callbacks from createUploadCallback.
                            startOssClient(OSS_ENDPOINT, "example-bucket",null); // 初始化Ossclient
                        }
                    } else {
                        CommonUtils.showToast(resultData.getMessage());
                    }
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A 401 also sends the user to the login screen; the failure toast is shown in
                // every case.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 401) {// 授权失败
                    LoginRedirector.toLogin(context);
                }
                CommonUtils.showToastRes(R.string.data_fail);
            }
        }){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    /**
     * 初始化OSSclient
     */
    public void startOssClient(final String endpoint, final String bucketName, final OssUploadListener listener) {
        OSSLog.enableLog();
        // Requests are signed with the temporary key id, secret and security token from ossConfig,
        // so ossConfig must be loaded before this is called.
        final OSSCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(ossConfig.getAccessKeyId(),
                ossConfig.getAccessKeySecret(), ossConfig.getSecurityToken());
        final ClientConfiguration conf = new ClientConfiguration();
        // Connection timeout 15 s, socket timeout 120 s, up to 5 concurrent requests and 2 retries
        // after a failure.
        conf.setConnectionTimeout(15 * 1000); // 连接时间
        conf.setSocketTimeout(120 * 1000); // Socket超时
        conf.setMaxConcurrentRequest(5); // 最大请求数
        conf.setMaxErrorRetry(2); // 失败后最大重试次数
        // The client is built off the main thread. Until that finishes, ossUploader is null and
        // uploadImage shows a failure toast instead of uploading.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The endpoint passes through the application's rewriteUrl before the client uses
                // it.
                ossClient = new OSSClient(getApplicationContext(), MyApplication.getInstance().rewriteUrl(endpoint), credentialProvider,
                        conf);
                ossUploader = new OssUploader(ossClient, bucketName, listener);
                // No upload callback: the application itself hands the image keys to the back end.
                ossUploader.setCallbackAddress(null);
            }
        }).start();
    }

    /**
     * 专项金申请页数据请求
     */
    private void loadSpecialApply() {
        StringRequest request = new StringRequest("https://api.app.example/api/member/getpartspecialapply", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CommonUtils.log(">>>" + response);
                // showContent runs before parsing, so the form is shown, possibly empty, even when
                // the data field holds no application.
                showContent();
                ResultData resultData = JsonUtils.fromJson(response, ResultData.class);
                if (resultData.isSuccess()) {
                    specialFund = JsonUtils.fromJson(resultData.getData(), SpecialFund.class);
                    if (specialFund != null) {
                        showSpecialApply();
                    }
                } else {
                    // An unsuccessful result replaces the content with the error view.
                    showError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showError();
                // No error object gives the generic failure text and no network response gives the
                // no-network text. An HTTP error gives the generic text, plus a login redirect on
                // 401.
                if (error == null) {
                    CommonUtils.showToastRes(R.string.data_fail);
                } else if (error.networkResponse == null) {
                    CommonUtils.showToastRes(R.string.not_network);
                } else {
                    CommonUtils.showToastRes(R.string.data_fail);
                    if (error.networkResponse.statusCode == 401) {// 授权失败
                        LoginRedirector.toLogin(context);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer " + TokenManager.getToken());
                return headers;
            }
        };
        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    private void showSpecialApply() {
        // The server's keys are kept in the fields, so a submit without new picks sends them back
        // unchanged.
        urlPrefix = specialFund.getPreFix();
        idFrontUrl = specialFund.getIdCardZhenUrl();
        idBackUrl = specialFund.getIdCardFanUrl();
        licenseUrl = specialFund.getLicenceUrl();
        if (!TextUtils.isEmpty(specialFund.getRealName())) {
            etRealName.setText(specialFund.getRealName());
        }
        if (!TextUtils.isEmpty(specialFund.getMobile())) {
            etMobile.setText(specialFund.getMobile());
        }
        // Each stored image is loaded from urlPrefix plus its key; an empty key leaves its view as
        // it is.
        if (!TextUtils.isEmpty(idFrontUrl)) {
            ImageLoader.loadImage(context, urlPrefix + idFrontUrl, ivCardZm);
        }
        if (!TextUtils.isEmpty(idBackUrl)) {
            ImageLoader.loadImage(context, urlPrefix + idBackUrl, ivCardFm);
        }
        if (!TextUtils.isEmpty(licenseUrl)) {
            ImageLoader.loadImage(context, urlPrefix + licenseUrl, ivYyzz);
        }

        // 审核
        int isApplyed = specialFund.getIsApplyed();
        // An isApplyed value of 1 shows the state panel over the form. Audit states 0, 1 and 2
        // mean in review, approved and rejected, and any other value sets no state text.
        if (isApplyed == 1) { // 已申请过
            llState.setVisibility(View.VISIBLE);
            switch (specialFund.getAuditState()) {
                case 0: // 审核中
                    titleView.setText("审核中");
                    ivSpState.setImageResource(R.drawable.icon_shz);
                    tvStateDesc.setText("您的专项金正在审核中...");
                    break;
                case 1: // 审核通过
                    titleView.setText("审核通过");
                    ivSpState.setImageResource(R.drawable.icon_tjcg);
                    tvStateDesc.setText("已申请过配件专项金");
                    break;
                case 2: // 审核未通过
                    titleView.setText("审核未通过");
                    ivSpState.setImageResource(R.drawable.icon_shwtg);
                    tvStateDesc.setText("很抱歉，您提交的配件专项金申请未通过审核");
                    if (!TextUtils.isEmpty(specialFund.getAuditReason())) {
                        tvAuditReason.setVisibility(View.VISIBLE);
                        tvAuditReason.setText(specialFund.getAuditReason());
                    }
                    // Editing is offered only for a rejection.
                    btnEdit.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            llState.setVisibility(View.GONE);
        }


        String moneyList = specialFund.getMoneyList();
        if (!TextUtils.isEmpty(moneyList)) {
            CommonUtils.log("moneyList>>>" + moneyList);
            moneyOptions = moneyList.split(",");
            if (moneyOptions != null && moneyOptions.length > 0) {
                boolean isExist = false;
                // Selects the option equal to the saved amount: with "1,3,5", a saved 30000
                // matches 3 × 10000. With no match, such as a saved 20000, the first option is
                // used, giving 10000.
                for (int i = 0; i < moneyOptions.length; i++) {
                    if (specialFund.getApplyAmount() == Double.parseDouble(moneyOptions[i]) * 10000) {
                        applyAmount = Double.parseDouble(moneyOptions[i]) * 10000;
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    applyAmount = Double.parseDouble(moneyOptions[0]) * 10000;
                }
                // The buttons are added after applyAmount is set, so the checked button and the
                // amount to submit point to the same option.
                addAmountOptions(moneyOptions);
            }
        }
    }

    /**
     * 显示申请金额
     *
     * @param moneyArr
     */
    private void addAmountOptions(String[] moneyArr) {
        for (int i = 0; i < moneyArr.length; i++) {
            RadioButton rbMoney =
                    (RadioButton) LayoutInflater.from(context).inflate(R.layout.item_radio_button, null);
            // Each label is the formatted option number followed by 万, so "3" shows as 3万.
            rbMoney.setText(CommonUtils.formatNumber(Double.parseDouble(moneyArr[i])) + "万");

            CommonUtils.log("moneyList>>>" + moneyArr[i]);
            // The id equals the index so that the change listener in initListeners can index
            // moneyOptions with it.
            rbMoney.setId(i);
            // The first option is checked by default, and a later option equal to the saved amount
            // is checked too. The group keeps only one button checked, so such a match replaces
            // the default.
            if (i == 0) {
                rbMoney.setChecked(true);
            }
            if (Double.parseDouble(moneyArr[i]) * 10000 == specialFund.getApplyAmount()) {
                rbMoney.setChecked(true);
            }
            RadioGroup.LayoutParams params =
                    new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                            RadioGroup.LayoutParams.WRAP_CONTENT);
            // Adding 0.5 before the cast rounds to the nearest pixel, so 22.6 becomes 23 rather
            // than 22.
            int margin = (int) (getResources().getDimension(R.dimen.margin_15) + 0.5f);
            // Every button but the first gets a left margin, which spaces out the row.
            if (i != 0) {
                params.setMargins(margin, 0, 0, 0);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            rgApplyAmount.addView(rbMoney, params);
        }
    }

    private void submitApply() {
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        // Only the name and mobile are required here; no image slot has to be filled.
        if (TextUtils.isEmpty(etRealName.getText().toString())) {
            CommonUtils.showToast("请输入姓名！");
            return;
        }
        if (TextUtils.isEmpty(etMobile.getText().toString())) {
            CommonUtils.showToast("请输入联系方式！");
            return;
        }

        // Any picked image whose ProductImage is not marked as posted is uploaded again under the
        // same key it was first given. uploadImage is asynchronous, so nothing is saved this time:
        // the keys are sent by a later submit, once every image is stored.
        boolean uploading = false;
        if (idFrontProductImage != null && !idFrontProductImage.isPost()) {
            uploadImage(idFrontUrl, idFrontProductImage.getImagePath(), idFrontProductImage);
            uploading = true;
        }
        if (idBackProductImage != null && !idBackProductImage.isPost()) {
            uploadImage(idBackUrl, idBackProductImage.getImagePath(), idBackProductImage);
            uploading = true;
        }
        if (licenseProductImage != null && !licenseProductImage.isPost()) {
            uploadImage(licenseUrl, licenseProductImage.getImagePath(), licenseProductImage);
            uploading = true;
        }
        if (uploading) {
            CommonUtils.showToast("图片尚未上传成功，请稍后再提交");
            return;
        }

        // A null key is left out of the body, because JSONObject.put with a null value removes
        // that name; keys from the server or from new picks are sent as they are.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("applyAmount", applyAmount);
            jsonBody.put("realName", etRealName.getText().toString());
            jsonBody.put("mobile", etMobile.getText().toString());
            jsonBody.put("idcardZhenurl", idFrontUrl);
            jsonBody.put("idcardFanurl", idBackUrl);
            jsonBody.put("licenceUrl", licenseUrl);
            CommonUtils.log(">>>" + jsonBody.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The dialog blocks the form until one of the two listeners closes it.
        LoadingDialog.show(context);
        JsonObjectRequest request =
                new JsonObjectRequest(Request.Method.POST, "https://api.app.example/api/member/savepartspecialapply", jsonBody, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        LoadingDialog.dismiss();
                        // A null response only closes the dialog.
                        if (jsonObject == null) {
                            return;
                        }
                        CommonUtils.log("jsonObject>>>" + jsonObject.toString());
                        if (!TextUtils.isEmpty(jsonObject.toString())) {
                            ResultData data = JsonUtils.fromJson(jsonObject.toString(), ResultData.class);
                            if (data == null) {
                                CommonUtils.showToastRes(R.string.data_fail);
                                return;
                            }
                            // On success the panel shows the application as in review, with the
                            // reason and edit button hidden, so editing is not offered again until
                            // the screen reloads.
                            if (data.isSuccess()) {
                                llState.setVisibility(View.VISIBLE);
                                tvAuditReason.setVisibility(View.GONE);
                                btnEdit.setVisibility(View.GONE);

                                titleView.setText("提交成功");
                                ivSpState.setImageResource(R.drawable.icon_shz);
                                tvStateDesc.setText("您的配件专项金申请已提交成功");
                            }
                            // The server's message is shown whether or not the save succeeded.
                            CommonUtils.showToast("" + data.getMessage());
                        } else {
                            CommonUtils.showToastRes(R.string.data_fail);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LoadingDialog.dismiss();
                        // Errors only close the dialog and show a toast: no network response or no
                        // body reads as no network, and anything else as a generic failure.
                        if (error == null) {
                            CommonUtils.showToastRes(R.string.data_fail);
                        } else if (error.networkResponse == null) {// 请求出错
                            CommonUtils.showToastRes(R.string.not_network);
                        } else if (error.networkResponse.data == null) {
                            CommonUtils.showToastRes(R.string.not_network);
                        } else {
                            CommonUtils.showToastRes(R.string.data_fail);
                        }
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Authorization", "Bearer " + TokenManager.getToken());
                        return headers;
                    }
                };

        MyApplication.getInstance().addToRequestQueueWithDefaultRetry(request);
    }

    /**
     * 上传身份证正面照片
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showIdFrontPicker() {
        // Built once and reused. Each of its two entries closes the dialog first, then starts its
        // action or asks for the permission, passing the request code so that
        // onRequestPermissionsResult can resume the same action.
        if (idFrontDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.select_type, null);
            view.findViewById(R.id.tvPaizhao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    idFrontDialog.dismiss();
                    // The camera entry needs the CAMERA permission, while the gallery entry asks
                    // for write access to external storage.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[] {Manifest.permission.CAMERA},
                                REQUEST_CAMERA_FRONT);
                    } else {
                        takePhoto(REQUEST_CAMERA_FRONT);
                    }
                }
            });
            view.findViewById(R.id.tvChooseImg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    idFrontDialog.dismiss();
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_ALBUM_FRONT);
                    } else {
                        pickImage(REQUEST_ALBUM_FRONT);
                    }
                }
            });
            idFrontDialog = new Dialog(context, R.style.AlertDialogStyle);
            idFrontDialog.setContentView(view);
            idFrontDialog.getWindow().setGravity(Gravity.CENTER);
        }
        idFrontDialog.show();
    }

    /**
     * 上传身份证反面照片
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showIdBackPicker() {
        // Same flow as the front picker, but with the ID-back request codes, so the result lands
        // in the back slot.
        if (idBackDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.select_type, null);
            view.findViewById(R.id.tvPaizhao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    idBackDialog.dismiss();
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[] {Manifest.permission.CAMERA},
                                REQUEST_CAMERA_BACK);
                    } else {
                        takePhoto(REQUEST_CAMERA_BACK);
                    }
                }
            });
            view.findViewById(R.id.tvChooseImg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    idBackDialog.dismiss();
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_ALBUM_BACK);
                    } else {
                        pickImage(REQUEST_ALBUM_BACK);
                    }
                }
            });
            idBackDialog = new Dialog(context, R.style.AlertDialogStyle);
            idBackDialog.setContentView(view);
            idBackDialog.getWindow().setGravity(Gravity.CENTER);
        }
        idBackDialog.show();
    }

    /**
     * 上传营业执照
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void showLicensePicker() {
        // Same flow again with the licence request codes, so the result fills the licence slot.
        if (licenseDialog == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.select_type, null);
            view.findViewById(R.id.tvPaizhao).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    licenseDialog.dismiss();
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[] {Manifest.permission.CAMERA},
                                REQUEST_CAMERA_LICENSE);
                    } else {
                        takePhoto(REQUEST_CAMERA_LICENSE);
                    }
                }
            });
            view.findViewById(R.id.tvChooseImg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    licenseDialog.dismiss();
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                REQUEST_ALBUM_LICENSE);
                    } else {
                        pickImage(REQUEST_ALBUM_LICENSE);
                    }
                }
            });
            licenseDialog = new Dialog(context, R.style.AlertDialogStyle);
            licenseDialog.setContentView(view);
            licenseDialog.getWindow().setGravity(Gravity.CENTER);
        }
        licenseDialog.show();
    }

    /**
     * 进入拍照
     */
    private void takePhoto(int requestCode) {
        // 创建存储图片文件
        String photoDir = Environment.getExternalStorageDirectory() + "/App/";
        // Camera photos go straight into the App directory, outside storageDir, so the deletion in
        // onDestroy does not reach them.
        File photoDirFile = new File(photoDir);
        if (!photoDirFile.exists()) {
            photoDirFile.mkdirs();
        }
        // A random UUID has 36 characters, four of them hyphens; removing those leaves 32 hex
        // digits, giving a name of 32 hex digits plus ".jpg".
        imageFileName = java.util.UUID.randomUUID() + ".jpg";
        imageFileName = imageFileName.replace("-", "");
        imagePath = Environment.getExternalStorageDirectory() + "/App/" + imageFileName;
        File imgFile = new File(imagePath);
        // The empty file is created up front at imagePath; if that fails, the error is only
        // logged.
        if (!imgFile.exists()) {
            try {
                imgFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // From Android 7.0 an app may not pass a file Uri to another app, so a content Uri is
        // obtained by inserting the path into the media store.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // 7.0以下的系统
            photoUri = Uri.fromFile(imgFile);
        } else { // 7.0以上系统兼容相机打开
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DATA, imagePath);
            photoUri = getContentResolver()
                    .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
        Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The request code tells onActivityResult which slot the photo is for, and the photo
        // itself is read from imagePath, not from the returned intent.
        startActivityForResult(photoIntent, requestCode);
    }

    /**
     * 进入相册选择图片
     */
    private void pickImage(int requestCode) {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The picked image comes back as a content Uri in the data of the result intent.
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When offline, the result is dropped before its code is checked, so the new image is
        // neither shown nor uploaded and the slot keeps its old state.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            return;
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Camera result: show imagePath, record it in a new ProductImage, set the slot key
                // to ossKeyPrefix plus the file name ("xall/yyyyMM/dd/" + 32 hex digits + ".jpg"),
                // then upload under that key.
                case REQUEST_CAMERA_FRONT: // 身份证正面
                    ImageLoader.loadImage(context, imagePath, ivCardZm);
                    // A new ProductImage replaces the slot's previous one, so the posted state of
                    // an earlier pick no longer counts.
                    idFrontProductImage = new ProductImage();
                    idFrontProductImage.setImagePath(imagePath);
                    idFrontProductImage.setImageName(imageFileName);
                    idFrontUrl = ossKeyPrefix + imageFileName;
                    LoadingDialog.show(context);
                    uploadImage(idFrontUrl, imagePath, idFrontProductImage);
                    break;
                case REQUEST_CAMERA_BACK: // 身份证反面
                    ImageLoader.loadImage(context, imagePath, ivCardFm);
                    idBackProductImage = new ProductImage();
                    idBackProductImage.setImagePath(imagePath);
                    idBackProductImage.setImageName(imageFileName);
                    idBackUrl = ossKeyPrefix + imageFileName;
                    LoadingDialog.show(context);
                    uploadImage(idBackUrl, imagePath, idBackProductImage);
                    break;
                case REQUEST_CAMERA_LICENSE: // 营业执照
                    ImageLoader.loadImage(context, imagePath, ivYyzz);
                    licenseProductImage = new ProductImage();
                    licenseProductImage.setImagePath(imagePath);
                    licenseProductImage.setImageName(imageFileName);
                    licenseUrl = ossKeyPrefix + imageFileName;
                    LoadingDialog.show(context);
                    uploadImage(licenseUrl, imagePath, licenseProductImage);
                    break;
                // Gallery result: resolve the Uri to a path, copy the file into storageDir under a
                // random name that keeps its extension, then key and upload the copy as with a
                // camera photo.
                case REQUEST_ALBUM_FRONT: // 身份证正面
                    final Uri idFrontImgUri = data.getData();
                    imagePath = uriPathResolver.getPath(context, idFrontImgUri);
                    ImageLoader.loadImage(context, imagePath, ivCardZm);
                    File idFrontFile = new File(imagePath);
                    String idFrontFileName = idFrontFile.getName();
                    // The suffix runs from the last dot, so "IMG_1.png" keeps ".png" and its copy
                    // is named with 32 hex digits plus ".png".
                    String idFrontSuffix = idFrontFileName
                            .substring(idFrontFileName.lastIndexOf("."));
                    String idFrontPicName = (java.util.UUID.randomUUID() + idFrontSuffix)
                            .replace("-", "");
                    CommonUtils.log(">>>" + idFrontFile.getAbsolutePath());
                    File idFrontStorageFile = new File(storageDir + "/" + idFrontPicName);
                    // A failed copy is only logged; the ProductImage still points at the copy's
                    // path.
                    try {
                        FileUtil.copyFile(idFrontFile, idFrontStorageFile);
                        CommonUtils.log(">>>" + idFrontStorageFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    idFrontProductImage = new ProductImage();
                    idFrontProductImage.setImagePath(idFrontStorageFile.getAbsolutePath());
                    idFrontProductImage.setImageName(idFrontStorageFile.getName());
                    idFrontUrl = ossKeyPrefix + idFrontProductImage.getImageName();
                    LoadingDialog.show(context);
                    uploadImage(idFrontUrl, idFrontProductImage.getImagePath(), idFrontProductImage);
                    break;
                // Same steps as the front case, filling the ID back slot.
                case REQUEST_ALBUM_BACK: // 身份证反面
                    final Uri idBackImgUri = data.getData();
                    imagePath = uriPathResolver.getPath(context, idBackImgUri);
                    ImageLoader.loadImage(context, imagePath, ivCardFm);
                    File idBackFile = new File(imagePath);
                    String idBackFileName = idBackFile.getName();
                    String idBackSuffix = idBackFileName
                            .substring(idBackFileName.lastIndexOf("."));
                    String idBackPicName = (java.util.UUID.randomUUID() + idBackSuffix)
                            .replace("-", "");
                    CommonUtils.log(">>>" + idBackFile.getAbsolutePath());
                    File idBackStorageFile = new File(storageDir + "/" + idBackPicName);
                    try {
                        FileUtil.copyFile(idBackFile, idBackStorageFile);
                        CommonUtils.log(">>>" + idBackStorageFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    idBackProductImage = new ProductImage();
                    idBackProductImage.setImagePath(idBackStorageFile.getAbsolutePath());
                    idBackProductImage.setImageName(idBackStorageFile.getName());
                    idBackUrl = ossKeyPrefix + idBackProductImage.getImageName();
                    LoadingDialog.show(context);
                    uploadImage(idBackUrl, idBackProductImage.getImagePath(), idBackProductImage);
                    break;
                // Same steps again, filling the licence slot.
                case REQUEST_ALBUM_LICENSE: // 营业执照
                    final Uri licenseImgUri = data.getData();
                    imagePath = uriPathResolver.getPath(context, licenseImgUri);
                    ImageLoader.loadImage(context, imagePath, ivYyzz);
                    File licenseFile = new File(imagePath);
                    String licenseFileName = licenseFile.getName();
                    String licenseSuffix = licenseFileName
                            .substring(licenseFileName.lastIndexOf("."));
                    String licensePicName = (java.util.UUID.randomUUID() + licenseSuffix)
                            .replace("-", "");
                    CommonUtils.log(">>>" + licenseFile.getAbsolutePath());
                    File licenseStorageFile = new File(storageDir + "/" + licensePicName);
                    try {
                        FileUtil.copyFile(licenseFile, licenseStorageFile);
                        CommonUtils.log(">>>" + licenseStorageFile.getAbsolutePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    licenseProductImage = new ProductImage();
                    licenseProductImage.setImagePath(licenseStorageFile.getAbsolutePath());
                    licenseProductImage.setImageName(licenseStorageFile.getName());
                    licenseUrl = ossKeyPrefix + licenseProductImage.getImageName();
                    LoadingDialog.show(context);
                    uploadImage(licenseUrl, licenseProductImage.getImagePath(), licenseProductImage);
                    break;
            }
        }
    }

    /**
     * 上传图片文件到OSS
     *
     * @param path
     */
    private void uploadImage(String key, String path, ProductImage productImage) {
        CommonUtils.log("path>>>" + path);
        // When offline, nothing is uploaded and the dialog opened by the caller is closed here.
        if (!CommonUtils.isNetworkAvailable()) {
            CommonUtils.showToastRes(R.string.not_network);
            LoadingDialog.dismiss();
            return;
        }
        // Until loadOssConfig has succeeded and the background thread has built the uploader,
        // ossUploader is null: the loading dialog is closed and the user told. The image then
        // stays unposted, so submitApply tries it again.
        if (ossUploader != null) {
            // The callback carries the slot's ProductImage so the result can be tied to it, and
            // each upload gets a new progress callback that logs percentages.
            ossUploader.asyncPutObject(key, path, createUploadCallback(productImage),
                    new ProgressCallbackFactory().createProgressCallback());
        } else {
            LoadingDialog.dismiss();
            CommonUtils.showToast("图片上传失败，请稍后重试");
        }
    }

    /**
     * Builds the callback for one upload. Success and failure each close the loading dialog, log
     * details and then call the superclass with the same request and result.
     */
    public OssUploadCallback<PutObjectRequest, PutObjectResult> createUploadCallback(
            final ProductImage productImage) {
        // Made with the main-thread handler and the ProductImage of the slot being uploaded.
        return new OssUploadCallback(mainHandler, productImage) {
            @Override
            public void onSuccess(OSSRequest request, OSSResult result) {
                // The request and result are cast to the put types named in the method's return
                // type.
                handleUploadSuccess((PutObjectRequest) request, (PutObjectResult) result);
            }

            public void handleUploadSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.d("PutObject", "UploadSuccess");
                Log.d("ETag", result.getETag());
                Log.d("RequestId", result.getRequestId());

                String objectKey = request.getObjectKey();
                String eTag = result.getETag();
                String requestId = result.getRequestId();
                String serverCallbackReturnBody = result.getServerCallbackReturnBody();
                // Closing the dialog is wrapped in a runnable for runOnMain, passed in the first
                // slot; the failure path uses the second slot.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        CommonUtils.log(">>>上传成功");

                    }
                }, null);
                // The superclass call comes last, after the dialog work has been handed over.
                super.onSuccess(request, result);
            }

            @Override
            public void onFailure(OSSRequest request, ClientException clientException,
                    ServiceException serviceException) {
                handleUploadFailure((PutObjectRequest) request, clientException, serviceException);
            }

            public void handleUploadFailure(PutObjectRequest request,
                    ClientException clientException, ServiceException serviceException) {
                LoadingDialog.dismiss();
                // When both exceptions are present, info ends up as the service exception's text
                // because it is assigned second; with neither, it stays empty and the toast shows
                // only its prefix.
                String info = "";
                CommonUtils.log(">>>上传失败");
                // 请求异常
                if (clientException != null) {
                    // 本地异常，如网络异常等。
                    clientException.printStackTrace();
                    info = clientException.toString();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    info = serviceException.toString();
                }
                // A single-assignment local is made so the inner runnable can read the message.
                String result = new String(info);
                runOnMain(null, new Runnable() {
                    @Override
                    public void run() {
                        CommonUtils.showToast("图片上传失败：" + result);
                    }
                });
                super.onFailure(request, clientException, serviceException);
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Each case checks the permission again instead of reading grantResults, then resumes the
        // camera or gallery action for the slot given by requestCode; a refusal shows a toast
        // pointing to the app settings.
        switch (requestCode) {
            case REQUEST_CAMERA_FRONT: // 身份证正面
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    CommonUtils.showToast("请在应用管理中打开“相机”权限！");
                } else {
                    takePhoto(REQUEST_CAMERA_FRONT);
                }
                break;
            case REQUEST_CAMERA_BACK: // 身份证反面
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    CommonUtils.showToast("请在应用管理中打开“相机”权限！");
                } else {
                    takePhoto(REQUEST_CAMERA_BACK);
                }
                break;
            case REQUEST_CAMERA_LICENSE: // 营业执照
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    CommonUtils.showToast("请在应用管理中打开“相机”权限！");
                } else {
                    takePhoto(REQUEST_CAMERA_LICENSE);
                }
                break;
            case REQUEST_ALBUM_FRONT: // 身份证正面
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    CommonUtils.showToast("请在应用管理中打开“读写存储”访问权限！");
                } else {
                    pickImage(REQUEST_ALBUM_FRONT);
                }
                break;
            case REQUEST_ALBUM_BACK: // 身份证反面
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    CommonUtils.showToast("请在应用管理中打开“读写存储”访问权限！");
                } else {
                    pickImage(REQUEST_ALBUM_BACK);
                }
                break;
            case REQUEST_ALBUM_LICENSE: // 营业执照
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    CommonUtils.showToast("请在应用管理中打开“读写存储”访问权限！");
                } else {
                    pickImage(REQUEST_ALBUM_LICENSE);
                }
                break;
        }
        // The base class also receives every permission result, after the slot handling above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // 删除多余的临时文件
        FileUtil.deleteDir(storageDir);
        // The temporary gallery copies are deleted before the base class tears down.
        super.onDestroy();
    }

    /**
     * 阿里云上传进度通知
     */
    private class ProgressCallbackFactory<T> {
        /**
         * Each call makes a new progress callback bound to mainHandler that logs the upload
         * percentage.
         */
        public UploadProgressCallback<T> createProgressCallback() {
            return new UploadProgressCallback<T>(mainHandler) {
                @Override
                public void onProgress(T request, final long currentSize, final long totalSize) {
                    // Multiplying before dividing keeps long division from truncating: 512 of 2048
                    // bytes gives 100 × 512 / 2048 = 25, while 512 / 2048 alone would give 0.
                    final int progress = (int) (100 * currentSize / totalSize); // 当前进度
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.log("进度: " + progress + "%");
                        }
                    });
                    // The superclass is called after the log line is handed over.
                    super.onProgress(request, currentSize, totalSize);
                }
            };
        }
    }
}
