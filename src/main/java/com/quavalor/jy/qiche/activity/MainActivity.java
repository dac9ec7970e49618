/*
 * Main screen that hosts four fragments in a ViewPager kept in step with a RadioGroup tab bar, and
 * checks for a newer app version on creation. onCheckedChanged maps each radio id to a page index
 * and onPageSelected maps the index back to a radio, so either control moves the other. The
 * version check compares the server's version name with the installed one. Accepting the prompt
 * downloads the package into Constant.PROJECT_FOLDER_PATH while a notification shows progress, and
 * the Handler opens the installer when the download finishes. An "error" extra equal to 1 shows a
 * forced-logout dialog, both on creation and when a new intent arrives.
 */
package com.quavalor.jy.qiche.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.quavalor.jy.qiche.BaseActivity;
import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.R;
import com.quavalor.jy.qiche.adapter.MainAdapter;
import com.quavalor.jy.qiche.core.api.ApiResult;
import com.quavalor.jy.qiche.core.api.SystemApiImpl;
import com.quavalor.jy.qiche.core.http.OkHttp;
import com.quavalor.jy.qiche.core.http.okdownload.OkDownloadEnqueueListener;
import com.quavalor.jy.qiche.core.http.okdownload.OkDownloadError;
import com.quavalor.jy.qiche.core.manager.UserManager;
import com.quavalor.jy.qiche.fragment.HomeFragment;
import com.quavalor.jy.qiche.fragment.ManageFragment;
import com.quavalor.jy.qiche.fragment.MineFragment;
import com.quavalor.jy.qiche.fragment.SessionFragment;
import com.quavalor.jy.qiche.fragment.StoreFragment;
import com.quavalor.jy.qiche.utils.CommonUtils;
import com.quavalor.jy.qiche.utils.CustomToast;
import com.quavalor.jy.qiche.utils.FileUtil;
import com.quavalor.jy.qiche.utils.Logutil;
import com.quavalor.jy.qiche.utils.SharedPrefUtils;
import com.quavalor.jy.qiche.utils.TimeRender;
import com.quavalor.jy.qiche.view.injectview.InjectView;
import com.quavalor.jy.qiche.view.injectview.Injector;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主页面Activity
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener,
                                                          ViewPager.OnPageChangeListener, ApiResult {
    @InjectView(R.id.pager)
    private ViewPager pager;
    @InjectView(R.id.rg_tab)
    private RadioGroup mRadioGroup;
    @InjectView(R.id.rb_home)
    private RadioButton mRbHome;
    @InjectView(R.id.rb_session)
    private RadioButton mRbSession;
    @InjectView(R.id.rb_store)
    private RadioButton mRbStore;
    @InjectView(R.id.rb_user)
    private RadioButton mRbUser;

    private MainAdapter mAdapter;
    private FragmentManager mFm;
    private List<Fragment> datas;
    /**
     * The fourth slot, userFragment, is chosen by user type in initData.
     */
    private Fragment homeFragment, sessionFragment, storeFragment;
    private Fragment userFragment;

    private int loginType = 0;
    /**
     * Taken from the "tabId" extra, default 0, and used as the starting page.
     */
    private int currentTabId = 0;

    private String version;
    /**
     * newVersionName holds the full local path of the downloaded package. It is set in
     * downloadNewVersion and read by the Handler and by the notification.
     */
    private String baseVersion, newVersionName;
    private String url;

    private final int MSG_DOWNLOAD_START = 0x1001;
    private final int MSG_DOWNLOAD_STOP = 0x1002;
    private final int SHOW_TOAST = 0x1003;

    /**
     * The Handler is created during field initialisation on the UI thread, so handleMessage runs
     * there. Download callbacks post messages here instead of touching the UI directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DOWNLOAD_STOP:
                    //版本下载完成
                    //提示用户安装
                    Intent installIntent = new Intent(Intent.ACTION_VIEW);
                    // Pointing ACTION_VIEW at the downloaded file with the Android package MIME
                    // type opens the system installer.
                    installIntent.setDataAndType(Uri.fromFile(new File(newVersionName)),
                            "application/vnd.android.package-archive");
                    startActivity(installIntent);
                    break;
                case SHOW_TOAST:
                    CustomToast.showToast(context, (String) msg.obj);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Injector.get(this).inject();

        // checkVersion returns immediately and answers through a callback, so initData builds the
        // tabs without waiting for it.
        checkVersion();

        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles an existing instance that receives a new intent, and shows the same dialog as
        // initData.
        if (intent.hasExtra("error")) {
            if (intent.getIntExtra("error", 0) == 1) {
                new AlertDialog.Builder(context)
                        .setMessage("用户异常登出，请重新登录")
                        .setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
    }

    /**
     * 获取app最新下载地址
     */
    private void checkVersion () {
        version = CommonUtils.getVersionName (this);
        SystemApiImpl.getDefault().getLatestVersion (version, "1", new ApiResult () {
            @Override
            public void onApiSuccess (String flag, JSONObject result) {
                baseVersion = result.optString ("newver");
                url = result.optString ("verurl");
                Logutil.i ("baseVersion" + baseVersion);
                // Any difference counts as an update, not only a higher version. For example,
                // installed "1.2" and server "1.1" still prompt. optString gives "" for a missing
                // key, so baseVersion is never null here. needUpdate defaults to true until the
                // user cancels once.
                if ( !baseVersion.equals (version) && SharedPrefUtils.getBoolean (MainActivity.this, "needUpdate", true) ) {
                    showNewVersionDialog();
                }
            }

            @Override
            public void onApiFailure (String flag, int code, String error) {

            }
        });
    }


    private void showNewVersionDialog () {
        AlertDialog.Builder builder = new AlertDialog.Builder (context);
        builder.setMessage ("是否下载更新？")
                .setNegativeButton ("取消", new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        dialog.dismiss ();
                        // Once stored as false, needUpdate suppresses every later prompt, whatever
                        // version the server reports.
                        SharedPrefUtils.setBoolean (MainActivity.this, "needUpdate", false);
                    }
                })
                .setPositiveButton (R.string.confirm, new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick (DialogInterface dialog, int which) {
                        dialog.dismiss ();
                        // Uses the url saved from the most recent successful version response.
                        downloadNewVersion (url);
                    }
                });
        builder.create().show();
    }

    /**
     * 下载最新版
     *
     * @param url 下载路径
     */
    private void downloadNewVersion (String url) {
        // An empty url stops here with a toast, so no folder is created and no download starts.
        if (TextUtils.isEmpty (url)) {
            CustomToast.showToast (context, "下载地址错误！");
            return;
        }
        boolean hasSDCard = FileUtil.avaiableSDCard ();
        if (hasSDCard) {       //判断是有SD卡
            File file = new File (Constant.PROJECT_FOLDER_PATH);
            if ( !file.exists () )
                file.mkdirs ();
            // The file name is "JYQC_" plus the yyyyMMdd date plus ".apk", so two downloads on the
            // same day write to the same path.
            newVersionName = Constant.PROJECT_FOLDER_PATH + "JYQC_" + TimeRender.getDate ("yyyyMMdd") + ".apk";
            OkHttp okHttpManager = OkHttp.getInstance ();
            // The server returns a relative path, which is appended to Constant.DOMAIN.
            okHttpManager.download (Constant.DOMAIN + url, newVersionName, new OkDownloadEnqueueListener () {
                // A notification is posted only when the percent changes. Several callbacks at 42
                // produce one update, and an initial 0 is skipped because onStart already posted
                // 0.
                private int lastProgress;

                @Override
                public void onStart (int id) {
                    sendNotivication (0);
                    handler.sendEmptyMessage (MSG_DOWNLOAD_START);
                }

                @Override
                public void onProgress (int progress, long cacheSize, long totalSize) {
                    if ( progress != lastProgress ) {
                        sendNotivication (progress);
                        lastProgress = progress;
                    }
                }

                @Override
                public void onRestart () {

                }

                @Override
                public void onPause () {

                }

                @Override
                public void onFinish () {
                    // The installer message is sent first, then the 100% notification is posted,
                    // which also carries an install intent.
                    handler.sendEmptyMessage (MSG_DOWNLOAD_STOP);
                    sendNotivication (100);
                }

                @Override
                public void onCancel () {

                }

                @Override
                public void onError (OkDownloadError okDownloadError) {
                    // The error text travels in msg.obj so the toast is shown on the UI thread.
                    Message message = handler.obtainMessage ();
                    message.what = SHOW_TOAST;
                    message.obj = okDownloadError.getMessage ();
                    handler.sendMessage (message);
                }
            });
        } else {                                    //没有SD卡
            CustomToast.showToast (context, "SD卡错误！");
        }
    }

    /**
     * Each call reuses notifyId 1000, so every update replaces the previous notification instead
     * of adding a new one. Below 100 it shows the percent; at 100 or more it shows the finished
     * text with the default sound, vibration and lights.
     */
    private void sendNotivication (int prograess) {
        NotificationManager manager = (NotificationManager) context.getSystemService (Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder (context);
        Bitmap bitmap = BitmapFactory.decodeResource (context.getResources (), R.mipmap.ic_logo_s);
        builder.setLargeIcon (bitmap);
        builder.setSmallIcon (android.R.drawable.ic_dialog_info);
        builder.setWhen (System.currentTimeMillis ());
        builder.setTicker ("安装包下载中……");
        builder.setContentTitle (context.getString (R.string.text_download_title));
        if ( prograess < 100 )
            builder.setContentText (context.getString (R.string.text_downloading, prograess + "%"));
        else {
            builder.setContentText (context.getString (R.string.text_download_over));
            builder.setDefaults (Notification.DEFAULT_ALL);
        }
        builder.setAutoCancel (true);
        // The installer is offered only once the archive is whole.
        if ( prograess >= 100 ) {
            Intent installIntent = new Intent (Intent.ACTION_VIEW);
            installIntent.setDataAndType (Uri.fromFile (new File (newVersionName)), "application/vnd.android.package-archive");
            // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request
            // code 0 instead of keeping stale ones.
            PendingIntent pendingIntent = PendingIntent.getActivity (context, 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent (pendingIntent);
        }
        int notifyId = 1000;
        manager.notify (notifyId, builder.build ());
    }

    private void initData () {
        // Saves the installed version name under "version" each time this screen is created.
        SharedPrefUtils.setString (this, "version", CommonUtils.getVersionName (this));
        if (getIntent().hasExtra("error")) {
            int error = getIntent().getIntExtra("error", 0);
            if (error == 1) {
                new AlertDialog.Builder(context)
                        .setMessage("用户异常登出，请重新登录").setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        }
        mFm = getSupportFragmentManager();
        datas = new ArrayList<>();
        homeFragment = new HomeFragment();
        sessionFragment = new SessionFragment();
        storeFragment = new StoreFragment();

        // User type 1 gets MineFragment and any other type gets ManageFragment, in the same slot.
        int userType = UserManager.getInstance().getUserType();
        if (1 != userType) {
            userFragment = new ManageFragment();
        }else {
            userFragment = new MineFragment();
        }
        datas.add(homeFragment);
        datas.add(sessionFragment);
        datas.add(storeFragment);
        datas.add(userFragment);
        mAdapter = new MainAdapter(mFm, datas);
        mRadioGroup.setOnCheckedChangeListener(this);
        pager.setAdapter(mAdapter);
        pager.setOnPageChangeListener(this);
        // The offscreen limit equals the page count, so all four fragments stay alive while the
        // user swipes between them.
        pager.setOffscreenPageLimit(datas.size());

        // Checking rb_home first moves the pager to page 0. Setting tabId then moves it again: for
        // tabId 2, onPageSelected checks mRbStore, whose onCheckedChanged asks for page 2, which
        // is already current.
        mRadioGroup.check(R.id.rb_home);

        currentTabId = getIntent().getIntExtra("tabId", 0);
        pager.setCurrentItem(currentTabId);
    }

    @Override
    public void onCheckedChanged (RadioGroup group, int checkedId) {
        // Radio ids map to pages 0 to 3 in the same order the fragments were added to datas.
        switch (checkedId) {
            case R.id.rb_home:
                pager.setCurrentItem(0);
                break;
            case R.id.rb_session:
                pager.setCurrentItem(1);
                break;
            case R.id.rb_store:
                pager.setCurrentItem(2);
                break;
            case R.id.rb_user:
                pager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected (int position) {
        // Positions outside 0 to 3 leave the radio selection unchanged.
        switch (position) {
            case 0:
                mRbHome.setChecked(true);
                break;
            case 1:
                mRbSession.setChecked(true);
                break;
            case 2:
                mRbStore.setChecked(true);
                break;
            case 3:
                mRbUser.setChecked(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged (int state) {

    }

    @Override
    public void onApiSuccess (String flag, JSONObject result) {

    }

    @Override
    public void onApiFailure (String flag, int code, String error) {

    }
}
