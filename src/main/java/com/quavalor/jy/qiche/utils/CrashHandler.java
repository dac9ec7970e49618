/*
 * Catches any exception that no thread handled and writes a report to logcat. The report holds the
 * time, thread name, device and stack trace, and when external storage is mounted it also goes to
 * a new file under Constant.LOGS. The exception is then passed to whichever handler was installed
 * before. getInstance has to be called early, because building the singleton is what installs it.
 */
package com.quavalor.jy.qiche.utils;

import android.os.Build;
import android.util.Log;

import com.quavalor.jy.qiche.Constant;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 全局异常处理：未捕获的异常写入日志目录下的文件，再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    private static CrashHandler instance;

    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
        // The previous handler is saved before it is replaced, so after the report is written the
        // crash still goes through that handler.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 第一次调用时安装
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        saveCrashInfo(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no earlier handler, the process is ended here so it does not keep running after
            // the crash.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        StringWriter stack = new StringWriter();
        ex.printStackTrace(new PrintWriter(stack));
        // One Date feeds both the time line in the report and the file name, so the two always
        // agree.
        Date now = new Date();
        String info = "time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(now) + "\n"
                + "thread: " + thread.getName() + "\n"
                + "device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                + " (" + Build.VERSION.SDK_INT + ")\n\n"
                + stack;
        Log.e(TAG, info);

        if (!FileUtil.avaiableSDCard()) {
            return;
        }
        File folder = new File(Constant.LOGS);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // Names have one-second resolution: a second crash within the same second gets the same
        // name, and FileWriter truncates, so the first report is overwritten.
        String fileName = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(now) + ".log";
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(folder, fileName));
            writer.write(info);
        } catch (IOException e) {
            Log.e(TAG, "saveCrashInfo", e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
