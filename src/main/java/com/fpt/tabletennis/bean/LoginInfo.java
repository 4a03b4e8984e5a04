package com.fpt.tabletennis.bean;

import android.text.TextUtils;

/**
 * Holds the current session in static fields shared by the whole process, so no instance is ever
 * created. The values live only in memory and are empty again when the process restarts.
 */
public class LoginInfo {
    private static String sessId;
    private static String sessName;
    private static String token;
    private static String uid;
    private static String name;
    private static String mail;

    public static boolean isLogin() {
        // This returns true only when sessId, sessName and token are all non-null and non-empty;
        // uid, name and mail are not checked. For example, if token is "", the result is false.
        return !(TextUtils.isEmpty(sessId) || TextUtils.isEmpty(sessName) || TextUtils.isEmpty(token));
    }

    public static String getSessId() {
        return sessId;
    }

    public static void setSessId(String sessId) {
        LoginInfo.sessId = sessId;
    }

    public static String getSessName() {
        return sessName;
    }

    public static void setSessName(String sessName) {
        LoginInfo.sessName = sessName;
    }

    public static String getToken() {
        return token;
    }

    public static void setToken(String token) {
        LoginInfo.token = token;
    }

    public static String getUid() {
        return uid;
    }

    public static void setUid(String uid) {
        LoginInfo.uid = uid;
    }

    public static String getName() {
        return name;
    }

    public static void setName(String name) {
        LoginInfo.name = name;
    }

    public static String getMail() {
        return mail;
    }

    public static void setMail(String mail) {
        LoginInfo.mail = mail;
    }
}
