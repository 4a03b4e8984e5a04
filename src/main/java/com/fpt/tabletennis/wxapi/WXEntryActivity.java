/*
 * Finishes WeChat login or sharing, then runs a chain of server requests. WeChat SDK results reach
 * onResp. A successful login passes its code to login(), and the openid and access_token it gets
 * back go to getUserInfo(). When getUserInfo() sends message 984, mHandler either signs in with
 * loginWX() or attaches WeChat to the current account with bind(), based on
 * GlobalApplication.BIND. Each step passes results on through static fields in GlobalApplication
 * and LoginInfo, so later steps depend on earlier ones having stored them. Network callbacks post
 * what codes to mHandler, which opens the next screen and finishes this activity.
 */
package com.fpt.tabletennis.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.activity.AccountActivity;
import com.fpt.tabletennis.activity.BandPhoneActivity;
import com.fpt.tabletennis.activity.MainActivity;
import com.fpt.tabletennis.base.GlobalApplication;
import com.fpt.tabletennis.bean.LoginInfo;
import com.fpt.tabletennis.util.UrlUtils;
import com.fpt.tabletennis.util.VolleyUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    // 返回信息的类型 -- 分享
    private final static int RETURN_MSG_TYPE_SHARE = 2;

    // 返回信息的类型， 1 -- 登陆
    private final static int RETURN_MSG_TYPE_LOGIN = 1;

    private final static String TAG = "WXEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // No layout is set; the SDK reads WeChat's result from the launching intent and calls back
        // onReq or onResp on this object before onCreate returns.
        GlobalApplication.getWxApi().handleIntent(getIntent(), this);

    }

    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
     */
    @Override
    public void onResp(BaseResp baseResp) {
        Log.d(TAG, "openId: " + baseResp.openId);
        Log.d(TAG, "错误码 : " + baseResp.errCode);
        // The default branch has no break, so any unlisted error falls through into the denied and
        // cancel cases. Every non-OK code therefore shows a failure toast and finishes the
        // activity.
        switch (baseResp.errCode) {

            default: // 发送失败等其他错误
            case BaseResp.ErrCode.ERR_AUTH_DENIED:// 用户拒绝授权

            case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
                // getType() tells a share result (2) from a login result (1), so the same error
                // code produces a share-specific or a login-specific message.
                if(RETURN_MSG_TYPE_SHARE == baseResp.getType()){
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
                }
                finish();
                break;

            case BaseResp.ErrCode.ERR_OK:
                switch (baseResp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        // This cast relies on a type of RETURN_MSG_TYPE_LOGIN always arriving as a
                        // SendAuth.Resp; the code is the short-lived authorization code the server
                        // exchanges.
                        String code = ((SendAuth.Resp)baseResp).code;
                        Log.d(TAG , "code = " + code);
                        //拿到了微信返回的code,立马再去请求access_token
                        if(!TextUtils.isEmpty(code)) {
                            // 拿着这个code请求access_token
                            login(code);
                        }
                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        Toast.makeText(this, "微信分享成功", Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
                break;
        }
    }

    /**
     * Sends the WeChat code with the app id to the server and expects JSON holding openid and
     * access_token. On success it starts getUserInfo(); on any failure it shows a toast and
     * finishes.
     */
    private void login( String code) {
        String url = UrlUtils.getUserInfoUrl();
        // 应用密钥只在服务器上，由服务器用code换取access_token
        Map<String, String> map = UrlUtils.getUserInfoParams(GlobalApplication.APP_ID, code);
        Log.d(TAG, "url: " + url);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not JSON throws JSONException here, which the catch below
                    // turns into a failure toast and finish().
                    JSONObject jo = new JSONObject(response);
                    String openId = jo.optString("openid");
                    String access_token = jo.optString("access_token");
                    // optString returns an empty string when the key is missing, so a response
                    // without openid is treated as a failed exchange.
                    if (TextUtils.isEmpty(openId)) {
                        Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    // getUserInfo() only queues a request, so the two assignments below run before
                    // its response listener can run, as long as that listener is called on this
                    // same thread. Handler message 984 later reads these fields.
                    getUserInfo(access_token, openId);

                    GlobalApplication.OPEN_ID = openId;
                    GlobalApplication.ACCESS_TOKEN = access_token;

                } catch (Exception e) {
                    Log.e(TAG, "onResponse() Exception: " + e.getMessage());
                    Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "网络请求错误:" + error.getMessage());
                // The toast and finish() come first, so the user always leaves this screen;
                // everything after them only writes diagnostics to the log.
                Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                finish();
                // The String(byte[], String) constructor declares the checked
                // UnsupportedEncodingException, so it must be caught. The general catch also
                // covers a null data array.
                try {
                    Log.e(TAG, "onErrorResponse() error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        String errorStr = new String(error.networkResponse.data, "UTF-8");
                        Log.e(TAG, "onErrorResponse() error respons is " + errorStr);
                        int errorCode = error.networkResponse.statusCode;
                        Log.e(TAG, "onErrorResponse() error code is " + errorCode);
                    }
                } catch (UnsupportedEncodingException e1) {
                    Log.e(TAG, "onErrorResponse() UnsupportedEncodingException: error msg is " + e1.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "onErrorResponse() Exception: error msg is " + e.getMessage());
                }
            }
        };

        VolleyUtils.getInstance(this).addPostRequestJsonBody(url, map, listener, errorListener);
    }

    /**
     * Asks the server for the WeChat user profile using the token and openid. It sends the current
     * LoginInfo session values as well, and keeps only unionid from the reply.
     */
    private void getUserInfo(final String access_token, final String openId) {
        final String url = UrlUtils.getUserUrl();
        Map<String, String> map = UrlUtils.getUserParams(access_token, openId);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing unionid is stored as an empty string, not null, and later goes to
                    // loginWX() or bind().
                    GlobalApplication.UNION_ID = jsonObject.optString("unionid"); // 获取unionId
                    // Hands off to mHandler, where case 984 reads OPEN_ID and UNION_ID back from
                    // GlobalApplication and picks the next request.
                    mHandler.sendEmptyMessage(984);

                } catch (JSONException e) {
                    Log.d(TAG, "JSONException:" + e.getMessage());
                    Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "网络请求错误:" + error.getMessage());
                Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                finish();
                try {
                    Log.e(TAG, "onErrorResponse() error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        String errorStr = new String(error.networkResponse.data, "UTF-8");
                        Log.e(TAG, "onErrorResponse() error respons is " + errorStr);
                        int errorCode = error.networkResponse.statusCode;
                        Log.e(TAG, "onErrorResponse() error code is " + errorCode);
                    }
                } catch (UnsupportedEncodingException e1) {
                    Log.e(TAG, "onErrorResponse() UnsupportedEncodingException: error msg is " + e1.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "onErrorResponse() Exception: error msg is " + e.getMessage());
                }
            }
        };

        // Unlike login(), this call adds the session id, session name and token currently held in
        // LoginInfo to the request.
        VolleyUtils.getInstance(WXEntryActivity.this).addPostRequestJsonBodyWithLoginInfo(url, LoginInfo.getSessId(), LoginInfo.getSessName(), LoginInfo.getToken(), map, listener, errorListener);
    }

    /**
     * Signs into the app account linked to this WeChat identity. An empty or missing status means
     * success; "3" means a phone number must be bound first; any other value is reported as
     * unknown.
     */
    private void loginWX(String openId, String unionId){
        String url = UrlUtils.getLoginUrl();
        Map<String, String> map = UrlUtils.getLoginParams1( openId,  unionId);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");

                    // For example, {"sessid":"a","session_name":"b","token":"c","user":{...}} has
                    // no status key, so optString yields "" and this success branch runs.
                    if(TextUtils.isEmpty(status)){
                        String session_name = jsonObject.optString("session_name");
                        String sessid = jsonObject.optString("sessid");
                        String token = jsonObject.optString("token");

                        JSONObject user = jsonObject.optJSONObject("user");
                        // Without a user object the listener stops here: nothing is stored, and
                        // there is no toast, message or finish().
                        if(user == null) return;
                        String uid = user.optString("uid");
                        String name = user.optString("name");
                        String mail = user.optString("mail");

                        String unionId = user.optString("unionid");
                        String sku = user.optString("sku");
                        String uuname = user.optString("uuname");

                        GlobalApplication.UNION_ID = unionId;
                        GlobalApplication.ICON = sku;
                        GlobalApplication.NICKNAME = uuname;

                        // These session values are the ones later sent by getUserInfo() and bind()
                        // through addPostRequestJsonBodyWithLoginInfo.
                        LoginInfo.setSessName(session_name);
                        LoginInfo.setSessId(sessid);
                        LoginInfo.setToken(token);
                        LoginInfo.setUid(uid);
                        LoginInfo.setName(name);
                        LoginInfo.setMail(mail);
                        // 登陆成功
                        GlobalApplication.saveLoginStatus(true);
                        // Message 999 moves the jump to MainActivity into mHandler, after all
                        // login state has been written.
                        mHandler.sendEmptyMessage(999);
                    }else{
                        // 状态 3：需要绑定手机号码
                        if(status.equals("3")){
                            // Message 991 leads to BandPhoneActivity, and this activity finishes
                            // there.
                            mHandler.sendEmptyMessage(991);
                        }else{
                            Toast.makeText(WXEntryActivity.this, "未知错误", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only logged here, with no toast or finish(), unlike the
                    // catch blocks in login() and getUserInfo().
                    Log.e(TAG, "onResponse() Exception: " + e.getMessage());
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "网络请求错误:" + error.getMessage());
                Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                finish();
                try {
                    Log.e(TAG, "onErrorResponse() error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        String errorStr = new String(error.networkResponse.data, "UTF-8");
                        Log.e(TAG, "onErrorResponse() error respons is " + errorStr);
                        int errorCode = error.networkResponse.statusCode;
                        Log.e(TAG, "onErrorResponse() error code is " + errorCode);
                    }
                } catch (UnsupportedEncodingException e1) {
                    Log.e(TAG, "onErrorResponse() UnsupportedEncodingException: error msg is " + e1.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "onErrorResponse() Exception: error msg is " + e.getMessage());
                }
            }
        };

        VolleyUtils.getInstance(this).addPostRequestJsonBody(url, map, listener, errorListener);
    }

    /**
     * Routes the request chain by message code: 999 login done, 991 phone binding needed, 984
     * profile fetched, 985 bind reply with its status in obj. Codes with no case here are ignored.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Opens MainActivity and shows the success toast; of the four codes, only this one
            // shows a toast.
            if(msg.what == 999){
                Toast.makeText(WXEntryActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                // overridePendingTransition must follow startActivity or finish() directly to set
                // the animation for this switch; it has no effect if called later.
                WXEntryActivity.this.overridePendingTransition(R.anim.option_entry_from_bottom, R.anim.option_leave_from_top);
            }else if(msg.what == 991){
                Intent intent = new Intent(WXEntryActivity.this, BandPhoneActivity.class);
                startActivity(intent);
                finish();
                WXEntryActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }else if(msg.what == 984){
                // BIND picks between two requests that both take the same openid and unionid: true
                // signs in with loginWX(), false attaches WeChat with bind().
                if(GlobalApplication.BIND){
                    loginWX(GlobalApplication.OPEN_ID, GlobalApplication.UNION_ID);
                }else{
                    bind(GlobalApplication.OPEN_ID, GlobalApplication.UNION_ID);
                }
            }else if(msg.what == 985){
                // The bind result code is passed on unchanged as the "status" extra, so
                // AccountActivity decides what it means.
                String status = (String) msg.obj;
                Intent intent = new Intent(WXEntryActivity.this, AccountActivity.class);
                intent.putExtra("status", status);
                startActivity(intent);
                finish();
                WXEntryActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        }
    };

    /**
     * Attaches the WeChat identity to the account of the current LoginInfo session. Every parsed
     * reply, whatever its status, ends in message 985 and AccountActivity.
     */
    private void bind(String openId, String unionId){
        String url = UrlUtils.getBandWXUrl();
        Map<String, String> map = UrlUtils.getBandWXParams( openId,  unionId);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    // Message.obtain takes a message from the system pool instead of creating one,
                    // and sendMessage hands it to mHandler's queue.
                    Message message = Message.obtain();
                    message.what = 985;
                    message.obj = status;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    Log.e(TAG, "onResponse() Exception: " + e.getMessage());
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "网络请求错误:" + error.getMessage());
                // A failed bind uses its own message, "微信绑定失败!", instead of the generic login
                // failure toast.
                Toast.makeText(WXEntryActivity.this, "微信绑定失败!", Toast.LENGTH_SHORT).show();
                finish();
                try {
                    Log.e(TAG, "onErrorResponse() error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        String errorStr = new String(error.networkResponse.data, "UTF-8");
                        Log.e(TAG, "onErrorResponse() error respons is " + errorStr);
                        int errorCode = error.networkResponse.statusCode;
                        Log.e(TAG, "onErrorResponse() error code is " + errorCode);
                    }
                } catch (UnsupportedEncodingException e1) {
                    Log.e(TAG, "onErrorResponse() UnsupportedEncodingException: error msg is " + e1.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "onErrorResponse() Exception: error msg is " + e.getMessage());
                }
            }
        };

        // The session values come from LoginInfo as it is right now; unlike loginWX(), this step
        // does not set them again first.
        VolleyUtils.getInstance(WXEntryActivity.this).addPostRequestJsonBodyWithLoginInfo(url, LoginInfo.getSessId(), LoginInfo.getSessName(), LoginInfo.getToken(),map, listener, errorListener);
    }
}
