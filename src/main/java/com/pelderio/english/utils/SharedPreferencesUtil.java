/*
 * Stores the logged-in user's phone, token, login flags and serialized profile in one private
 * preferences file named after TAG. initSharedPreference must run once before getInstance, which
 * otherwise returns null. Every accessor is synchronized on the single instance, and every setter
 * commits synchronously, blocking until the value is written to disk. The profile goes through
 * SerializableUtil as a Base64 string, and reading it falls back to a new UserEntity whenever
 * nothing usable is stored.
 */
package com.pelderio.english.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelderio.english.learn.entity.UserEntity;

import java.io.IOException;

/**
 * 保存用户信息工具类
 */

public class SharedPreferencesUtil {
    /**
     * logcat check
     */
    private final static String TAG = "SharedPreferencesUtil";
    /**
     * confige util class
     */
    private static SharedPreferencesUtil mSharedPreferencesUtil;
    /**
     * sharedPreferences key
     */
    private final static String KEY_USER = "KEY_USER";
    private final static String KEY_TOKEN = "KEY_TOKEN";
    private final static String KEY_PHONE = "KEY_PHONE";
    private final static String KEY_PWD = "KEY_PWD";
    private final static String PHONE_LOGIN = "PHONE_LOGIN";
    private final static String IS_LOGIN = "IS_LOGIN";

    private SharedPreferences mSharedPreferences;

    private SharedPreferencesUtil(Context context) {
        // Only the SharedPreferences is kept, not the context itself.
        mSharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);

    }

    /**
     * 先初始化调用init之后再调用getInstance
     */
    public static synchronized void initSharedPreference(Context context) {
        // Later calls are ignored, even if they pass a different context.
        if (mSharedPreferencesUtil == null) {
            mSharedPreferencesUtil = new SharedPreferencesUtil(context);
        }
    }

    public static synchronized SharedPreferencesUtil getInstance() {

        return mSharedPreferencesUtil;
    }

    /**
     * 手机号
     */
    public synchronized String getPhone() {
        return mSharedPreferences.getString(KEY_PHONE, "");
    }

    public synchronized void setPhone(String phone) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_PHONE, phone);
        editor.commit();
    }

    /**
     * 密码：不保存在本地（下次启动凭 token 登录），设置时只清除以前保存的值
     */
    public synchronized String getPwd() {
        return mSharedPreferences.getString(KEY_PWD, "");
    }

    public synchronized void setPwd(String pwd) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove(KEY_PWD);
        editor.commit();
    }

    /**
     * 是否手机登录
     */
    public synchronized boolean isPhoneLogin() {
        // Defaults to true when the flag has never been written, so a fresh install counts as
        // phone login.
        return mSharedPreferences.getBoolean(PHONE_LOGIN, true);
    }

    public synchronized void setPhoneLogin(boolean phoneLogin) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PHONE_LOGIN, phoneLogin);
        editor.commit();
    }

    /**
     * 是否已登录
     */
    public synchronized Boolean isLogin() {
        // Defaults to false until setLogin runs; the primitive value is boxed into a Boolean on
        // return.
        return mSharedPreferences.getBoolean(IS_LOGIN, false);
    }

    public synchronized void setLogin(boolean login) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(IS_LOGIN, login);
        editor.commit();
    }

    /**
     * 获取token
     */
    public synchronized String getToken() {
        return mSharedPreferences.getString(KEY_TOKEN, "");
    }

    public synchronized void setToken(String token) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(KEY_TOKEN, token);
        editor.commit();
    }

    /**
     * 个人信息
     */
    public synchronized UserEntity getUserInfo() {
        // A missing profile reads as an empty string, which makes str2Obj throw IOException, so a
        // first launch takes the catch branch and gets a new UserEntity.
        try {
            UserEntity userInfo = (UserEntity) SerializableUtil.str2Obj(
                    mSharedPreferences.getString(KEY_USER, ""));
            // Null here means the stored class could not be loaded.
            if (userInfo == null) {
                return new UserEntity();
            }
            return userInfo;
        } catch (IOException e) {
            LogManager.Companion.e(TAG, e.getMessage());
            return new UserEntity();
        }
    }

    public synchronized void setUserInfo(UserEntity userInfo) {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        try {
            // A null user is stored as an empty string, which later reads back as a new
            // UserEntity. If serialization fails, nothing is committed and the old profile stays.
            editor.putString(KEY_USER, SerializableUtil.obj2Str(userInfo));
            editor.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
