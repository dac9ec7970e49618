/*
 * Starts process-wide services when the application is created. It sets up the iFlytek speech
 * utility with the app id from resources, records the static instance and application context,
 * obtains the crash handler, and copies a bundled logo asset into the project folder. It also owns
 * a lazily created DataHelper keyed by the account, which destroyDataHelper discards so the next
 * request builds a fresh one.
 */
package com.quavalor.jy.qiche;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.quavalor.jy.qiche.db.DataHelper;
import com.quavalor.jy.qiche.utils.CrashHandler;
import com.iflytek.cloud.SpeechUtility;
import com.tencent.android.tpush.XGPushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class YPQCApplication extends Application {

    private static final String TAG = "YPQCApplication";

    public static YPQCApplication mInstance;

    public static YPQCApplication getInstance() {
        if (mInstance == null) {
            synchronized (YPQCApplication.class) {
                mInstance = new YPQCApplication();
            }
        }

        return mInstance;
    }

    private static Context context;
    private static DataHelper dataHelper;

    private String account;

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate.");

        // 讯飞APPID
        SpeechUtility.createUtility(this, "appid=" + getString(R.string.app_id));

        mInstance = this;
        context = getApplicationContext();

        // 初始化全局异常
        CrashHandler.getInstance();
        // Runs on every start and overwrites any earlier copy; a failure is only printed and does
        // not stop startup.
        copyDataToSDCard();

        Log.d(TAG, "onCreate.account = " + account);
        if (account != null)
            XGPushManager.registerPush(getApplicationContext(), account);
    }

    @Override
    public void onTerminate() {
        Log.d(TAG, "onTerminate.");

        destroyApplication();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        Log.d(TAG, "onLowMemory.");

        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.d(TAG, "onTrimMemory.");

        super.onTrimMemory(level);
    }

    private void destroyApplication() {
        XGPushManager.unregisterPush(getApplicationContext());
        destroyDataHelper();
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        YPQCApplication.context = context;
    }

    /**
     * copy image to sdcard
     */
    private void copyDataToSDCard() {
        // Opens the bundled asset by its plain file name and writes it into the project folder,
        // creating the folder first. Bytes move in 1024-byte chunks until read returns -1. The
        // nested finally blocks close the output stream and then the input stream, even when a
        // write fails.
        String name = "ic_logo.jpg";
        String destPath = Constant.PROJECT_FOLDER_PATH;
        try {
            InputStream inputStream = getApplicationContext().getAssets().open(
                    new File(name).getPath());
            try {
                File file = new File(destPath, name);
                file.getParentFile().mkdirs();
                OutputStream outputStream = new FileOutputStream(file);
                try {
                    byte buffer[] = new byte[1024];
                    int length = 0;
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                } finally {
                    outputStream.close();
                }
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public synchronized static DataHelper getDataHelper() {
        return getDataHelper(context);
    }

    /**
     * The first caller fixes the helper's context and account. Later calls return that same
     * instance whatever context they pass, until destroyDataHelper clears it. Synchronization
     * keeps two threads from both building one.
     */
    public synchronized static DataHelper getDataHelper(Context c) {
        if (dataHelper == null) {
            dataHelper = DataHelper.getInstance(c, getInstance().getAccount());
            Log.d(TAG, "getDataHelper.dataHelper = " + dataHelper);
        }
        return dataHelper;
    }

    /**
     * Only drops the static reference; the next getDataHelper call builds a new helper for
     * whatever account is current then.
     */
    public static void destroyDataHelper() {
        if (dataHelper != null) {
            dataHelper = null;
            Log.d(TAG, "destroyDataHelper.dataHelper = " + dataHelper);
        }
    }

    public String getAccount() {
        Log.d(TAG, "getAccount.account = " + account);
        return account;
    }

    /**
     * A new account does not reach an existing DataHelper; destroyDataHelper must run first for
     * the helper to pick it up.
     */
    public void setAccount(String account) {
        Log.d(TAG, "setAccount.account = " + account);
        this.account = account;
    }
}
