/*
 * Settings screen that shows the cache size and update status, and handles clearing the cache,
 * opening the feedback, share and about screens, updating the app, and logging out. On creation it
 * asks the server for the latest version and stores the version string and download path in
 * fields. The version row and the download flow read those fields later. Accepting the update
 * dialog downloads the package and mirrors its progress in one notification. On finish, the file's
 * signer is checked against the installed app before the file goes to the installer. Download and
 * cache-clearing results reach the UI through two handlers instead of touching views directly.
 */
package com.quavalor.jy.qiche.activity.user;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.YPQCApplication;
import com.quavalor.jy.qiche.activity.MainActivity;
import com.quavalor.jy.qiche.activity.session.SessionManager;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
import com.quavalor.jy.qiche.core.http.OkHttp;
import com.quavalor.jy.qiche.core.http.okdownload.OkDownloadEnqueueListener;
import com.quavalor.jy.qiche.core.http.okdownload.OkDownloadError;
import com.quavalor.jy.qiche.core.listener.OnActionListener;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.service.MessageReceiver;
import com.quavalor.jy.qiche.utils.CommonUtils;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.DataCleanManager;
import com.quavalor.jy.qiche.utils.FileUtil;
import com.quavalor.jy.qiche.utils.Logutil;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;
import com.quavalor.jy.qiche.utils.TimeRender;
import com.quavalor.jy.qiche.view.CustomProgressDialog;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * 设置
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "SettingActivity";
    private TextView cacheSize;
    private TextView versionCode;
    /**
     * Message codes for the download handler: the download listener sends start and stop, and the
     * toast code carries an error text in obj.
     */
    private final int MSG_DOWNLOAD_START = 0x1001;
    private final int MSG_DOWNLOAD_STOP = 0x1002;
    private final int SHOW_TOAST = 0x1003;
    private Button exitBtn;
    private TextView layFeedback;
    private View feedbackDeliver;
    /**
     * Installed version name; it is compared with baseVersion, which, like url, stays null until
     * checkVersion succeeds.
     */
    private String version;
    private String baseVersion;
    private String url;
    /**
     * Full path of the downloaded package; it is set when a download starts and read again by the
     * notification and the handler to verify and install the file.
     */
    private String newVersionName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initBase();
        initView();
    }

    private void initBase() {
        context = this;
        showTitleView(R.string.title_activity_setting);
        showBackView();
        showStatusView();
        version = CommonUtils.getVersionName(this);
        checkVersion();
    }

    private void initView() {
        cacheSize = (TextView) findViewById(R.id.cache_size);
        versionCode = (TextView) findViewById(R.id.version_code);
        exitBtn = (Button) findViewById(R.id.exit_btn);
        layFeedback = (TextView) findViewById(R.id.lay_feedback);
        feedbackDeliver = findViewById(R.id.feedback_deliver);
        // The feedback row and its divider are hidden unless the user manager reports a custom
        // user for this context.
        if (!UserManager.getInstance().isCustom(context)) {
            layFeedback.setVisibility(View.GONE);
            feedbackDeliver.setVisibility(View.GONE);
        }
        findViewById(R.id.lay_clear_cache).setOnClickListener(this);
        findViewById(R.id.lay_help_center).setOnClickListener(this);
        findViewById(R.id.lay_feedback).setOnClickListener(this);
        findViewById(R.id.lay_share).setOnClickListener(this);
        findViewById(R.id.lay_about_us).setOnClickListener(this);
        findViewById(R.id.lay_check_version).setOnClickListener(this);
        findViewById(R.id.exit_btn).setOnClickListener(this);
        // The logout button shows only for a logged-in user.
        if (!checkLogin(false)) {
            exitBtn.setVisibility(View.GONE);
        }
        setCacheSize();
    }


    /**
     * 检查是否为最新版本
     */
    private void checkVersion() {
        // Asks for the latest version, passing the installed version and "1". On success it stores
        // newver and verurl; on failure it leaves both fields and the version row unchanged.
        SystemApiImpl.getDefault().getLatestVersion(version, "1", new ApiResult() {
            @Override
            public void onApiSuccess(String flag, JSONObject result) {
                baseVersion = result.optString("newver");
                url = result.optString("verurl");
                Logutil.i("baseVersion" + baseVersion);
                // The strings are compared exactly, not by version order, so any server value that
                // differs from the installed one, even a lower one, is shown as a new version.
                if (!baseVersion.equals(version)) {
                    versionCode.setText("有新版本" + baseVersion);
                } else {
                    versionCode.setText("当前版本" + baseVersion);
                }
            }

            @Override
            public void onApiFailure(String flag, int errorCode, String message) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick.v = " + v);
        Intent intent = null;
        switch (v.getId()) {
            case R.id.exit_btn:
                logout();
                break;
            case R.id.lay_clear_cache:
                clearCache();
                break;
            case R.id.lay_help_center:
            case R.id.lay_feedback:
                intent = new Intent(context, FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_share:
                intent = new Intent(context, ShareAppActivity.class);
                startActivity(intent);
                break;
            case R.id.lay_check_version:
                // Before checkVersion succeeds, baseVersion is null, so equals is false and the
                // update dialog opens; confirming it then reaches the empty-url check in
                // downloadNewVersion.
                if(version.equals(baseVersion)){
                    CustomToast.showToast(context,"当前版本已经是最新版本！");
                }else{
                    showNewVersionDialog();
                }
                break;
            case R.id.lay_about_us:
                intent = new Intent(context, AboutUsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void showNewVersionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("是否下载更新？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Uses the url saved by checkVersion, a path that downloadNewVersion appends to
                // the domain constant.
                downloadNewVersion(url);
            }
        });
        builder.create().show();
    }

    private void downloadNewVersion(String url) {
        if (TextUtils.isEmpty(url)) {
            CustomToast.showToast(context, "下载地址错误！");
            return;
        }
        // Storage must be available; otherwise a toast is shown and nothing is downloaded.
        if (FileUtil.avaiableSDCard()) {
            File folder = new File(Constant.PROJECT_FOLDER_PATH);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The name joins the project folder, the prefix, an eight-digit year-month-day stamp
            // from TimeRender and .apk, so downloads on the same day share one path.
            newVersionName = Constant.PROJECT_FOLDER_PATH + "JYQC_" + TimeRender.getDate("yyyyMMdd") + ".apk";
            Log.d(TAG,"downloadNewVersion.newVersionName = "+newVersionName);
            OkHttp okHttpManager = OkHttp.getInstance();
            okHttpManager.download(Constant.DOMAIN + url, newVersionName,
                    new OkDownloadEnqueueListener() {
                        // Last percent posted for this download, starting at 0.
                        private int lastProgress;

                        @Override
                        public void onStart(int id) {
                            sendNotivication(0);
                            handler.sendEmptyMessage(MSG_DOWNLOAD_START);
                        }

                        @Override
                        public void onRestart() {

                        }

                        @Override
                        public void onProgress(int progress, long cacheSize, long totalSize) {
                            // Posts only when the percent changes: reports of 37, 37, 38 give two
                            // notifications, and a first report of 0 is skipped because onStart
                            // already posted 0.
                            if (progress != lastProgress) {
                                sendNotivication(progress);
                                lastProgress = progress;
                            }

                        }

                        @Override
                        public void onFinish() {
                            // The stop message goes to the handler first, which verifies the file
                            // and opens the installer; the 100 percent notification follows and
                            // runs its own signature check.
                            handler.sendEmptyMessage(MSG_DOWNLOAD_STOP);
                            sendNotivication(100);
                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(OkDownloadError error) {
                            // The error text travels in msg.obj, and the handler's SHOW_TOAST case
                            // shows it as a toast.
                            Message msg = handler.obtainMessage();
                            msg.what = SHOW_TOAST;
                            msg.obj = error.getMessage();
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onPause() {

                        }
                    });
        } else {
            CustomToast.showToast(context, "SD卡错误！");
        }
    }

    /**
     * Rebuilds the whole notification on each call; the fixed id 1000 makes every call replace the
     * previous download notification instead of stacking.
     */
    private void sendNotivication(int prograess) {
        Log.d(TAG,"sendNotivication.prograess = "+prograess);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_logo_s);
        builder.setLargeIcon(bitmap);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker("安装包下载中……");
        builder.setContentTitle(context.getString(R.string.text_download_title));
        // Below 100 the text shows the percent, so 42 becomes "42%" in the downloading string; at
        // 100 or more it shows the finished text and uses the default sound, vibration and lights.
        if (prograess < 100) {
            builder.setContentText(context.getString(R.string.text_downloading, (prograess + "%")));
        } else {
            builder.setContentText(context.getString(R.string.text_download_over));
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        builder.setAutoCancel(true);

        // No tap action is attached below 100. At 100 it is attached only if the
        // downloaded archive passes the signature check.
        if (prograess >= 100 && isSignedLikeInstalledApp(newVersionName)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(
                    Uri.fromFile(new File(newVersionName)),
                    "application/vnd.android.package-archive");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }

        manager.notify(1000, builder.build());
    }

    /**
     * True only when the file parses as a package with at least one signature and the same package
     * name as this app. Its signature array must also equal the installed app's, element by
     * element in the same order. If either side can't be read, it returns false.
     */
    private boolean isSignedLikeInstalledApp(String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Handles download messages on the thread that created the activity, so the installer launch
     * and toasts run there.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_STOP:
                    // A package that fails the signer check is deleted and never handed to the
                    // installer.
                    if (!isSignedLikeInstalledApp(newVersionName)) {
                        new File(newVersionName).delete();
                        CustomToast.showToast(context, "安装包校验失败！");
                        break;
                    }
                    // Opens the system package installer on the verified file through a file URI.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(
                            Uri.fromFile(new File(newVersionName)),
                            "application/vnd.android.package-archive");
                    startActivity(intent);
                    break;
                case MSG_DOWNLOAD_START:
                    break;
                case SHOW_TOAST:
                    CustomToast.showToast(context, (String) msg.obj);
                    break;
                default:
                    break;
            }
        };
    };


    /**
     * Refreshes the cache size row when the clearing thread reports that it is done.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_CACHE) {
                setCacheSize();
            }
        }

    };
    /**
     * Message code for mHandler; it is unrelated to the notification id that happens to share the
     * number.
     */
    private static int UPDATE_CACHE = 1000;

    /**
     * An error while computing the size is printed, and the previous text stays in place.
     */
    private void setCacheSize() {
        try {
            cacheSize.setText(DataCleanManager.getTotalCacheSize(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearCache() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.setting_clear_cache);
        builder.setNegativeButton(R.string.text_cancel, null).setPositiveButton(R.string.text_confirm,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final CustomProgressDialog progressDialog = new CustomProgressDialog(context);
                        progressDialog.setCancelable(false);
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.show();
                        progressDialog.setMessage("正在删除中…");
                        // Clearing runs off the main thread; afterwards a fixed three-second pause
                        // keeps the progress dialog up before the size refresh is posted and the
                        // dialog is cancelled.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    DataCleanManager.clearAllCache(context);
                                    Thread.sleep(3000);
                                    mHandler.obtainMessage(UPDATE_CACHE).sendToTarget();
                                    progressDialog.cancel();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                            }
                        }).start();

                    }
                });
        builder.show();
    }

    // 退出登录

    private void logout() {
        // Success and failure of the server logout both end in onLogout, so local state is cleared
        // either way.
        UserManager.getInstance().logout(new OnActionListener() {
            @Override
            public void onActionSuccess() {
                Log.d(TAG, "onActionSuccess");
                onLogout();
            }

            @Override
            public void onActionFailure(int code, String message) {
                Log.d(TAG, "onActionFailure.message = " + message);
                onLogout();
            }
        });
    }

    /**
     * Clears user and session data and cancels message notifications, passing -1. It then blanks
     * the stored password, drops cookies, unregisters push and destroys the data helper before
     * restarting at the main screen.
     */
    private void onLogout() {
        UserManager.getInstance().clear();
        SessionManager.getInstance().clearData();
        MessageReceiver.cancelNotification(context, -1);
        SharedPrefUtils.setString(context, "password", "");//清除本地密码
        OkHttp.getInstance().deleteCookie();
        XGPushManager.unregisterPush(getApplicationContext());
        YPQCApplication.destroyDataHelper();
        Intent intent = new Intent(context, MainActivity.class);
        // New task plus clear task empties the back stack, so Back cannot return to screens of the
        // logged-out user.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
