/*
 * Keeps the login state in App's shared fields and changes them from server answers. loginByWxCode
 * posts WeChat's auth code to user/login, stores the parsed user through setUserInfo and saves the
 * user id in preferences. The clipboard checks send only a first clip item that wholly matches a
 * code pattern; convert posts it with the user id and sets App's flag when the answer code is 0.
 */
package com.braronix.naoli.manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.braronix.naoli.App;
import com.braronix.naoli.bean.UserInfoEntity;
import com.braronix.naoli.db.entity.ResponseData;
import com.braronix.naoli.mvp.model.Api;
import com.braronix.naoli.utils.PreferencesUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/** The login state, WeChat login by auth code, and VIP code and coupon conversion. */
public class AccountManager {
    public enum LoginStateEnum { NOLOGIN, LOGIN, VIP }

    public interface ConvertCodeCallback {
        void Success();

        /** code is the server's answer code, or -1 when no answer came. */
        void Error(String msg, int code);
    }

    /** The forms a clipboard text must have to be sent: a VIP code, a coupon code. */
    private static final Pattern VIP_CODE = Pattern.compile("VIP\\d{8}");
    /**
     * matches() needs the whole trimmed text to fit, so "QUAN123456" is sent while "QUAN1234567"
     * or "code QUAN123456" is not.
     */
    private static final Pattern COUPON_CODE = Pattern.compile("QUAN\\d{6}");
    private static final AccountManager INSTANCE = new AccountManager();
    private final Gson mGson = new Gson();

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /** Every logged-in user is LOGIN, or VIP when the server says so. */
    public LoginStateEnum getLoginState() {
        if (!App.sIsLogin) {
            return LoginStateEnum.NOLOGIN;
        }
        return App.sUserInfoEntity.isVip ? LoginStateEnum.VIP : LoginStateEnum.LOGIN;
    }

    /** Turns WeChat's auth code into the app's user, and keeps the user id for the next start. */
    public void loginByWxCode(String code, StudyManager.QueryCallback callback) {
        Map<String, String> form = new HashMap<>();
        form.put("code", code);
        Api.call("user/login", form, true, new StudyManager.QueryCallback() {
            @Override
            public void querySuccess(String json) {
                setUserInfo(json);
                // Saved after setUserInfo, so this is the id just parsed; App.onCreate reads it
                // back on the next start.
                PreferencesUtil.putString("userId", App.sUserInfoEntity.data.userId);
                callback.querySuccess(json);
            }

            @Override
            public void queryError(String msg) {
                callback.queryError(msg);
            }
        });
    }

    /**
     * Package-private so StudyManager can reuse it for user/info. A fresh object replaces the old
     * one, so nothing from the previous user carries over.
     */
    void setUserInfo(String json) {
        UserInfoEntity entity = mGson.fromJson(json, UserInfoEntity.class);
        App.sUserInfoEntity = entity;
        App.sIsAllOneVip = entity.isAllOneVip;
        App.sIsLogin = true;
    }

    /**
     * With an empty clip or one that is not a VIP code, nothing is sent and the callback is never
     * called.
     */
    public void checkAutoVipCode(Context context, ConvertCodeCallback callback) {
        String text = clipText(context);
        if (text != null && VIP_CODE.matcher(text).matches()) {
            convert("vip/convert", text, callback);
        }
    }

    public void checkAutoCoupon(Context context, ConvertCodeCallback callback) {
        String text = clipText(context);
        if (text != null && COUPON_CODE.matcher(text).matches()) {
            convert("coupon/convert", text, callback);
        }
    }

    /**
     * Unlike the clipboard checks, the typed code is sent without a pattern check.
     */
    public void convertCoupon(String code, ConvertCodeCallback callback) {
        convert("coupon/convert", code, callback);
    }

    private String clipText(Context context) {
        ClipData clip = ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        // Only the first item counts; coerceToText turns a non-text item into text, and trim lets
        // a padded copy still match.
        return clip.getItemAt(0).coerceToText(context).toString().trim();
    }

    private void convert(String path, String code, ConvertCodeCallback callback) {
        Map<String, String> form = new HashMap<>();
        // Read at call time; with no login it is whatever App holds, possibly null, which Api
        // posts as an empty field.
        form.put("userId", App.sUserInfoEntity.data.userId);
        form.put("code", code);
        Api.call(path, form, true, new StudyManager.QueryCallback() {
            @Override
            public void querySuccess(String json) {
                ResponseData<?> answer = mGson.fromJson(json, ResponseData.class);
                // A nonzero code is a refusal: the server's msg and code go to Error and no flag
                // is set.
                if (answer.code != 0) {
                    callback.Error(answer.msg, answer.code);
                    return;
                }
                // The path picks the flag: vip/convert sets sIsUserConvertVip, coupon/convert sets
                // sIsUserConvertCoupon.
                if (path.startsWith("vip")) {
                    App.sIsUserConvertVip = true;
                } else {
                    App.sIsUserConvertCoupon = true;
                }
                callback.Success();
            }

            @Override
            public void queryError(String msg) {
                // -1 covers a failed connection and also a non-2xx status, whose number arrives as
                // msg.
                callback.Error(msg, -1);
            }
        });
    }
}
