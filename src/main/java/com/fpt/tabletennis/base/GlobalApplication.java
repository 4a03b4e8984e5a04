/*
 * Sets up process-wide state once, when the application starts, and hands it out through static
 * getters: the app context, the main thread id, a WeChat API handle registered under APP_ID, an
 * OSS client and a private preferences file named "data". Every getter reads a static field that
 * only onCreate fills, so calls made before onCreate has run return null or 0. The login flag and
 * the phone number are written through one shared editor and read back through pref from the same
 * file.
 */
package com.fpt.tabletennis.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.oss.OSSClient;
import com.fpt.tabletennis.util.OSSUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 描述全局的一些数据信息 Application 类
 */
public class GlobalApplication extends Application {
    public static String APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * These fields are public, static and mutable, so any class can read or overwrite them; none
     * of them is written inside this class.
     */
    public static String ACCESS_TOKEN = "";
    public static boolean BIND = true;
    public static String OPEN_ID = "";
    public static String UNION_ID = "";
    public static String NICKNAME = "";
    public static String ICON = "";
    protected static Context context;
    protected static int mainThreadId;
    protected static OSSClient mOss;
    protected static SharedPreferences pref;
    protected static IWXAPI mWxApi;
    /**
     * The editor is created once and reused by every save method, so separate calls share its
     * pending edits until apply runs.
     */
    protected static SharedPreferences.Editor editor;
    @Override
    public void onCreate() {
        super.onCreate();

        //获取全局的Context
        context = getApplicationContext();
        //获取主线程的id
        mainThreadId = android.os.Process.myTid();

        // 将该app注册到微信
        registerToWX();
        mOss = OSSUtils.getOSSClient(this);
        // editor and pref open the same "data" file, so a value written through editor can be read
        // back through pref.
        editor = getSharedPreferences("data", MODE_PRIVATE).edit();
        pref = getSharedPreferences("data", MODE_PRIVATE);
    }

    /**
     * 将该app注册到微信
     */
    private void registerToWX() {
        //实例化
        mWxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
        // 将该app注册到微信
        mWxApi.registerApp(APP_ID);
    }

    public static IWXAPI getWxApi(){
        return mWxApi;
    }

    public static OSSClient getOSSClient() {
        return mOss;
    }

    /**
     * 获取全局的Context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * 获取主线程的id
     */
    public static int getMainThreadId() {
        return mainThreadId;
    }

    public static void saveLoginStatus(boolean status) {
        editor.putBoolean("LoginStatus", status);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // getLoginStatus sees the new value straight away.
        editor.apply();
    }

    public static boolean getLoginStatus() {
        // The result is false when the key was never saved, for example on first launch.
        return pref.getBoolean("LoginStatus", false);
    }

    /** Keeps the phone number for the login screen; the password is never stored (one kept earlier is removed). */
    public static void saveLoginParams(String phone, String password) {
        editor.putString("phone", phone);
        editor.remove("password");
        editor.apply();
    }

    public static SharedPreferences getPref() {
        return pref;
    }
}
