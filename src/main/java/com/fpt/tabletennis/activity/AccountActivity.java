/*
 * Lets the user bind or unbind a WeChat account. onCreate sets the two labels from
 * GlobalApplication.UNION_ID and may then override them with a status extra from the launching
 * intent. The status label text (解绑 or 绑定) then decides what a tap on the row does. Unbinding
 * posts to the server with the session stored in LoginInfo, and the Volley callback passes the
 * status to mHandler, which clears UNION_ID and flips the labels on success. Binding starts a
 * WeChat SDK auth request instead of calling the server here.
 */
package com.fpt.tabletennis.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.BaseActivity;
import com.fpt.tabletennis.base.GlobalApplication;
import com.fpt.tabletennis.bean.LoginInfo;
import com.fpt.tabletennis.util.UrlUtils;
import com.fpt.tabletennis.util.VolleyUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 帐号设置
 */
public class AccountActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_back;
    private RelativeLayout rl_band_wx;
    private TextView tv_band_status;
    private TextView tv_band;
    private static final String TAG = "AccountActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        rl_band_wx = findViewById(R.id.rl_band_wx);
        rl_band_wx.setOnClickListener(this);

        tv_band_status = findViewById(R.id.tv_band_status);
        tv_band = findViewById(R.id.tv_band);

        Log.d(TAG,GlobalApplication.UNION_ID);

        // An empty id or the literal text "null" both count as not bound; any other value shows
        // the unbind action, e.g. a stored id "abc" gives 解绑 / 已绑定.
        if (TextUtils.isEmpty(GlobalApplication.UNION_ID)||GlobalApplication.UNION_ID.equals("null")
                || GlobalApplication.UNION_ID==null){
            tv_band_status.setText("绑定");
            tv_band.setText("未绑定");
        }else {
            tv_band_status.setText("解绑");
            tv_band.setText("已绑定");
        }

        // The intent status is applied after the UNION_ID check, so a status of "1" turns an
        // unbound display into bound. "2" only logs that the user is not logged in, and any other
        // value or a missing extra leaves the labels as set above.
        Intent intent = getIntent();
        String status = intent.getStringExtra("status");
        if (!TextUtils.isEmpty(status)){
            if (status.equals("1")) {
                Toast.makeText(this,"微信绑定成功!" ,Toast.LENGTH_SHORT).show();
                tv_band_status.setText("解绑");
                tv_band.setText("已绑定");
            }else if (status.equals("2")){
                Log.d(TAG,"未登录");
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
                break;
            case R.id.rl_band_wx:
                // The label is the only state consulted here: its trimmed text 解绑 means an account
                // is bound and the tap unbinds, while any other text starts the bind flow.
                if (tv_band_status.getText().toString().trim().equals("解绑")){
                    unbind();
                }else {
                    GlobalApplication.BIND=false;
                    wxLogin();
                }

                break;
            default:
                break;

        }
    }

    /**
     * 绑定微信
     */
    public void wxLogin(){
        // Without the WeChat client installed, no request is sent and only a toast is shown.
        if (!GlobalApplication.getWxApi().isWXAppInstalled()){
            Toast.makeText(this,"您还未安装微信客户端!",Toast.LENGTH_SHORT).show();
        }else {
            SendAuth.Req req = new SendAuth.Req();
            // sendReq only hands the request to the WeChat client; the authorization result is not
            // returned to this method.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            GlobalApplication.getWxApi().sendReq(req);
        }
    }

    /**
     * 解绑
     */
    private void unbind() {
        // No body parameters are sent (null); only the session id, session name and token from
        // LoginInfo go with the request.
        String unbindUrl = UrlUtils.getUnbindUrl();
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG,response);
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");

                    // The status travels as the message object under code 990 so that mHandler
                    // updates the labels. optString yields an empty string when status is missing,
                    // and that value matches neither branch there.
                    Message msg = Message.obtain();
                    msg.what=990;
                    msg.obj=status;
                    mHandler.sendMessage(msg);

                }catch (Exception e){
                    Log.e(TAG,"onResponse() Exception: " + e.getMessage());
                }
            }
        };

        // Network or server failures are only logged; the labels keep their current state and no
        // toast is shown.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "网络请求错误:" + error.getMessage());
                try {
                    Log.e(TAG, "onErrorResponse() error: " + error.getMessage());
                    if (error.networkResponse != null) {
                        Log.e(TAG, "onErrorResponse() error respons is " + new String(error.networkResponse.data, "UTF-8"));
                        Log.e(TAG, "onErrorResponse() error code is " + error.networkResponse.statusCode);
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "onErrorResponse() UnsupportedEncodingException: error msg is " + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "onErrorResponse() Exception: error msg is " + e.getMessage());
                }
            }
        };

        VolleyUtils.getInstance(this).addPostRequestJsonBodyWithLoginInfo(unbindUrl, LoginInfo.getSessId(),
                LoginInfo.getSessName(),LoginInfo.getToken() , null, listener, errorListener);
    }

    /**
     * Code 990 carries an unbind result and 985 a bind result, both with a string status where "1"
     * means success and "2" means not logged in.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==990){
                String status = (String) msg.obj;
                if (status.equals("1")) {
                    // The bound state is read from UNION_ID, so unbinding clears it.
                    GlobalApplication.UNION_ID = "";
                    Toast.makeText(AccountActivity.this,"微信解绑成功!" ,Toast.LENGTH_SHORT).show();
                    tv_band_status.setText("绑定");
                    tv_band.setText("未绑定");
                }else if (status.equals("2")){
                    Log.d(TAG,"未登录");
                }
            }else if (msg.what==985){
                String status = (String) msg.obj;
                if (status.equals("1")) {
                    Toast.makeText(AccountActivity.this,"微信绑定成功!" ,Toast.LENGTH_SHORT).show();
                    tv_band_status.setText("解绑");
                    tv_band.setText("已绑定");
                }else if (status.equals("2")){
                    Log.d(TAG,"未登录");
                }
            }
        }
    };


    /**
     * Handles the back key like the back icon, returning true so the default back handling does
     * not run on top of finish().
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
