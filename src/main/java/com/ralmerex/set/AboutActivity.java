/*
 * Runs the about screen: a version label, a QR image sized to half the screen width, and three
 * rows that start an update check, open a help web page or open a share board. A click on the
 * update row clears the ignore-update flag and calls UpdateChecker, whose answers come back
 * through the UpdateCallback methods below. onUpdateAvailable stores the URL and info, asks for
 * write-storage permission on Android 6.0+ when it is missing, and then downloads the APK through
 * XUpdate with a progress dialog before installing it. Sharing builds a web link with a title,
 * description and thumbnail and sends it to the tapped platform, reporting the outcome as toasts.
 */
package com.ralmerex.set;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmerex.myview.ConfirmDialog;
import com.ralmerex.util.CommonUtils;
import com.ralmerex.util.InstallPermissionUtils;
import com.ralmerex.util.LoadingHelper;
import com.ralmerex.util.ProgressHelper;
import com.ralmerex.util.ScreenUtils;
import com.ralmerex.util.TokenManager;
import com.ralmerex.util.UpdateChecker;
import com.example.online.BaseFragmentActivity;
import com.example.online.R;
import com.ralmerex.goods.WebGoodsActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.xuexiang.xupdate.XUpdate;
import com.xuexiang.xupdate._XUpdate;
import com.xuexiang.xupdate.service.OnFileDownloadListener;

import java.io.File;

public class AboutActivity extends BaseFragmentActivity implements View.OnClickListener, UpdateChecker.UpdateCallback {

    private TextView versionView;
    private UpdateChecker updateChecker;
    private RelativeLayout updateLayout, usedHelpLayout;
    private LoadingHelper loadingHelper;
    private ImageView qrCodeView;
    /**
     * apkUrl and updateInfo are set in onUpdateAvailable and read again in
     * onRequestPermissionsResult, because a granted permission comes back through that separate
     * callback.
     */
    private String versionName, apkUrl, updateInfo;

    @Override
    protected void initContentView() {
        setContentView(R.layout.aty_about);
    }

    @Override
    protected void initViews() {
        updateChecker = new UpdateChecker(context);
        // The version name read here is used only for the label below.
        versionName = updateChecker.getVersionName();

        findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
        titleView.setText("关于我们");
        qrCodeView = (ImageView) findViewById(R.id.ivQRcode);
        LinearLayout.LayoutParams qrlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Integer math halves the screen width and the height is then set to the same value, so
        // the QR view is square; a 1080-pixel-wide screen gives 540×540, and 1081 also gives 540
        // because the division truncates.
        qrlayoutParams.width = new ScreenUtils(this).getScreenWidth() * 1 / 2;
        qrlayoutParams.height = qrlayoutParams.width;
        qrCodeView.setLayoutParams(qrlayoutParams);

        updateLayout = (RelativeLayout) findViewById(R.id.rlUpdate);
        usedHelpLayout = (RelativeLayout) findViewById(R.id.rlUsedHelp);
        versionView = (TextView) findViewById(R.id.tvVersion);
        // When the checker returns no version name, the label keeps whatever text the layout gives
        // it.
        if (!TextUtils.isEmpty(versionName)) {
            versionView.setText("当前版本" + versionName);
        }
        onDataLoaded();
        // initListeners must run after the three row views are looked up above, because it
        // attaches listeners to them.
        initListeners();
    }

    protected void initListeners() {
        updateLayout.setOnClickListener(this);
        usedHelpLayout.setOnClickListener(this);
        findViewById(R.id.rlShare).setOnClickListener(this);
    }

    protected void onDataLoaded() {

    }

    /**
     * 释放资源
     */
    @Override
    protected void onDestroy() {
        // Recycles the share bitmap only when it exists and is not already recycled, then nulls
        // the field so the share board listener falls back to the bundled icon.
        if (shareBitmap != null && !shareBitmap.isRecycled()) {
            shareBitmap.recycle();
            shareBitmap = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlUpdate) {
            // Clears the flag that onUpdateIgnored sets to true, so a check started from this row
            // begins with the ignore state reset.
            TokenManager.setIgnoreUpdate(false);
            updateChecker.checkUpdate();
        } else if (v.getId() == R.id.rlUsedHelp) {
            startActivity(new Intent(context, WebGoodsActivity.class).putExtra("urlStr", "https://h5.shop.example/Home/UsedHelp"));
        } else if (v.getId() == R.id.rlShare) {
            showShareBoard();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also forwarded to the share SDK so it can finish share flows
        // that return to this activity.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 调用分享面板
     */
    private void showShareBoard() {
        //显示分享面板
        SHARE_MEDIA[] platforms = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE};
        // The board lists only the four platforms in the array; the tapped one is passed to
        // shareBoardListener, which performs the actual share.
        new ShareAction(this)
                .setDisplayList(platforms)
                .setShareboardclickCallback(shareBoardListener)
                .open();
    }

    /**
     * Fixed link, title and description sent as the shared web page.
     */
    private final String shareUrl = "http://www.senhua-app.example/Home/Appdload";
    private String shareTitle = "森华客户端下载";
    private String shareContent = "森华APP，全国最专业的红木供销平台";
    private Bitmap shareBitmap;

    /**
     * Reports success, failure and cancellation as toasts; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

            CommonUtils.showToast("分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

            CommonUtils.showToast("分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

            CommonUtils.showToast("分享取消");
        }
    };
    private ShareBoardlistener shareBoardListener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
            UMImage image;
            // The thumbnail uses shareBitmap when it is set; otherwise the share_icon drawable is
            // decoded again on each tap.
            if (shareBitmap != null)
                 image = new UMImage(AboutActivity.this, shareBitmap);
            else
                image = new UMImage(AboutActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.share_icon));
            UMWeb web = new UMWeb(shareUrl);
            web.setTitle(shareTitle);
            web.setThumb(image);
            web.setDescription(shareContent);
            // Shares only on the platform that was tapped, and shareListener receives the outcome.
            new ShareAction(AboutActivity.this).setPlatform(share_media).setCallback(shareListener).withMedia(web).share();

        }
    };


    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_WRITE = 2;


    @Override
    public void onUpdateAvailable(String apkUrl, int size, String updateInfo) {
        this.apkUrl = apkUrl;
        this.updateInfo = updateInfo;
        // Runtime permissions exist only from API 23 (M); older versions grant storage at install
        // time, so the download starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
                // The download is not started here; it resumes from onRequestPermissionsResult
                // using the stored fields.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE);
            } else {
                startUpdate(apkUrl, updateInfo);
            }
        } else {
            startUpdate(apkUrl, updateInfo);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE:
                // grantResults can be empty when the request is interrupted, so its length is
                // checked first; only the first entry is read because a single permission was
                // requested.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CommonUtils.log(">>>启动服务");
                    startUpdate(apkUrl, updateInfo);
                } else {
                    CommonUtils.showToast("更新失败，请在设置中打开读写权限！");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startUpdate(String url, String updateInfo) {
        CommonUtils.log(">>>启动服务");
        downloadApk(url);
    }

    @Override
    public void onAlreadyLatest() {
        CommonUtils.showToast("当前版本已经是最新版本");
    }

    @Override
    public void onUpdateIgnored() {
        // Saves the user's choice to ignore the update; the update row clears it again before its
        // next check.
        TokenManager.setIgnoreUpdate(true);
    }


    /**
     * 下载apk
     */
    private void downloadApk(String url) {
        // The APK is cached in the public Downloads directory, which is why write-storage
        // permission is obtained before this runs.
        XUpdate.newBuild(this)
                .apkCacheDir(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath())
                .build()
                .download(url, new OnFileDownloadListener() {

                    @Override
                    public void onStart() {
                        ProgressHelper.show(AboutActivity.this, "下载进度", false);
                    }

                    @Override
                    public void onProgress(float progress, long total) {
                        // progress is a 0–1 fraction turned into a whole percent; 0.456 gives
                        // Math.round(45.6) = 46.
                        ProgressHelper.setProgress(Math.round(progress * 100));
                    }

                    @Override
                    public boolean onCompleted(final File apkFile) {
                        ProgressHelper.dismiss();
                        CommonUtils.log(">>>apk下载完毕，文件路径：" + apkFile.getPath());
                        // When the app may install packages it installs immediately; otherwise it
                        // shows a non-cancelable dialog with the file path, whose only button
                        // starts the install.
                        if (InstallPermissionUtils.canInstall(AboutActivity.this)) {
                            _XUpdate.startInstallApk(AboutActivity.this, apkFile);
                        } else {
                            final ConfirmDialog dialog = new ConfirmDialog(context).builder().setTitle("apk下载完毕")
                                    .setMessage("文件路径：" + apkFile.getPath())
                                    .setPositiveText("立即安装")
                                    .hideNegative().setPositiveButton(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            _XUpdate.startInstallApk(AboutActivity.this, apkFile);
                                        }
                                    });
                            dialog.disableCancel();
                            dialog.show();
                        }
                        return false;
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failed download only closes the progress dialog; no message is shown.
                        ProgressHelper.dismiss();
                    }
                });
    }


}
