package com.fpt.tabletennis.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fpt.tabletennis.bean.LoginInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从自建服务器中获取STS信息的类
 */
public class STSGetter extends OSSFederationCredentialProvider {
    private static final String TAG = "STSGetter";
    private Context mContext;
    /**
     * Stays null until the asynchronous token response is parsed, and also stays null if that
     * request fails. Guarded by this object: the SDK reads it from its own threads.
     */
    private OSSFederationToken ossFederationToken;

    /**
     * Starts no request, so mContext and the token remain null.
     */
    public STSGetter() {
        super();
    }

    /**
     * Returns before the token arrives, because the request started here completes later on a
     * callback.
     */
    public STSGetter(Context context) {
        this.mContext = context;
        getOssParams();
    }

    /**
     * 返回阿里云的令牌
     */
    @Override
    public synchronized OSSFederationToken getFederationToken() {
        // Asked before the response is in, after a failed request or once the token has expired,
        // it asks the server again and waits up to 15 s for the answer. The SDK calls this from its
        // upload threads, never from the main thread, on which the answer arrives.
        if (ossFederationToken == null || ossFederationToken.getExpiration() <= System.currentTimeMillis() / 1000) {
            getOssParams();
            try {
                wait(15 * 1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (ossFederationToken == null) {
            Log.d(TAG, "OSSFederationToken为null");
        }
        return ossFederationToken;
    }

    /**
     * 向服务器获取令牌
     */
    private void getOssParams() {
        // 从Web服务器端获取参数
        String url = UrlUtils.getOssUrl();

        // 成功回调处理
        Response.Listener<String> success = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty body leaves the previous token unchanged.
                if (!TextUtils.isEmpty(response)) {
                    Log.d(TAG, "onResponse() STS response received");
                    try {
                        // 解析STS信息
                        JSONObject json = new JSONObject(response);
                        String accessKeyId = json.optString("AccessKeyId");
                        String accessKeySecret = json.optString("AccessKeySecret");
                        String expiration = json.optString("Expiration");
                        String securityToken = json.optString("SecurityToken");

                        // 构建OSS令牌; a status instead of credentials is a refusal, and builds none
                        if (TextUtils.isEmpty(json.optString("status"))) {
                            synchronized (STSGetter.this) {
                                ossFederationToken = new OSSFederationToken(accessKeyId, accessKeySecret,
                                        securityToken, expiration);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, e.toString());
                    }
                }
                // Wakes getFederationToken, which waits for this answer.
                synchronized (STSGetter.this) {
                    STSGetter.this.notifyAll();
                }
            }
        };

        // 错误回调处理
        Response.ErrorListener error = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                synchronized (STSGetter.this) {
                    STSGetter.this.notifyAll();
                }
                try {
                    Log.e(TAG, "onErrorResponse() error: " + error.getMessage());
                    // 输出错误响应内容及状态码
                    if (error.networkResponse != null) {
                        Log.e(TAG, "onErrorResponse() error respons is "
                                + new String(error.networkResponse.data, "UTF-8"));
                        Log.e(TAG,
                                "onErrorResponse() error code is " + error.networkResponse.statusCode);
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "onErrorResponse() UnsupportedEncodingException: error msg is "
                            + e.getMessage());
                } catch (Exception e) {
                    // Catches everything so the error callback itself never throws.
                    Log.e(TAG, "onErrorResponse() Exception: error msg is " + e.getMessage());
                }
            }
        };

        // 向服务器发送请求
        VolleyUtils.getInstance(mContext).addPostRequestJsonBodyWithLoginInfo(url, LoginInfo.getSessId(),
                LoginInfo.getSessName(), LoginInfo.getToken(), null, success, error);
    }
}
