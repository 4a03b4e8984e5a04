/*
 * Runs a phone-and-password login screen whose two fields are prefilled from
 * GlobalApplication.getPref(); it also offers a switch to WXLoginActivity and a back button. The
 * login button sends the trimmed input to login(), which posts it through VolleyUtils to
 * UrlUtils.getLoginUrl(). The success listener treats an empty "status" as success. It copies
 * session, token and user fields into LoginInfo and GlobalApplication, saves the login state and
 * the entered values, then sends 999 to mHandler, which opens MainActivity and finishes this
 * screen. A non-empty status, a parse exception or a network error only shows a toast, so the user
 * stays on this screen.
 */
package com.fpt.tabletennis.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.BaseActivity;
import com.fpt.tabletennis.base.GlobalApplication;
import com.fpt.tabletennis.bean.LoginInfo;
import com.fpt.tabletennis.util.UrlUtils;
import com.fpt.tabletennis.util.VolleyUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = PhoneLoginActivity.class.getSimpleName();

    private ImageView iv_wx_login;
    private EditText et_phone;
    private EditText et_password;
    private Button bt_phone_login;
    private ImageView iv_back;

    /**
     * Only message 999 does anything: a toast, then MainActivity replaces this screen with a slide
     * animation; the success listener sends it after all login data is stored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 999) {
                Toast.makeText(PhoneLoginActivity.this, "登录成功!", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(PhoneLoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.option_entry_from_bottom, R.anim.option_leave_from_top);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_login);
        iv_wx_login = findViewById(R.id.iv_wx_login);
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        bt_phone_login = findViewById(R.id.bt_phone_login);

        iv_wx_login.setOnClickListener(this);
        bt_phone_login.setOnClickListener(this);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        // 回显用户名和密码
        SharedPreferences prefs = GlobalApplication.getPref();
        // The "" defaults leave both fields blank when nothing has been saved yet.
        String account = prefs.getString("phone", "");
        String password = prefs.getString("password", "");
        et_phone.setText(account);
        et_password.setText(password);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wx_login:
                startActivity(new Intent(this, WXLoginActivity.class));
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            case R.id.bt_phone_login:
                // Only surrounding spaces are removed; empty values still go to login() unchanged.
                String account = et_phone.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                login(account, password);
                break;
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
        }
    }

    /**
     * Back closes the screen with the push_right_in/push_left_out animation and returns true so
     * the key is consumed; every other key keeps its default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            return true;
        }else{
            return super.onKeyDown(keyCode, event);

        }
    }

    /**
     * Enqueues the request and returns at once; the result arrives later in one of the two
     * listeners built here.
     */
    private void login(String phone, String password) {
        String url = UrlUtils.getLoginUrl();
        Map<String, String> params = UrlUtils.getLoginParams(phone, password);

        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // 响应中含有会话和令牌，不打印原文
                Log.d(TAG, "onResponse() received login response");
                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.optString("status");

                    // optString yields "" for a missing key, so a response without "status" takes
                    // the success path.
                    if (TextUtils.isEmpty(status)) {
                        String session_name = object.optString("session_name");
                        String sessid = object.optString("sessid");
                        String token = object.optString("token");
                        JSONObject user = object.optJSONObject("user");
                        // With no "user" object nothing is stored, no message is sent and no toast
                        // appears, so the screen stays as it is.
                        if (null != user) {
                            String uid = user.optString("uid");
                            String name = user.optString("name");
                            String mail = user.optString("mail");
                            GlobalApplication.UNION_ID = user.optString("unionid");
                            GlobalApplication.ICON = user.optString("sku");
                            GlobalApplication.NICKNAME = user.optString("uuname");

                            LoginInfo.setSessName(session_name);
                            LoginInfo.setSessId(sessid);
                            LoginInfo.setToken(token);

                            LoginInfo.setUid(uid);
                            LoginInfo.setName(name);
                            LoginInfo.setMail(mail);

                            // These saves and the LoginInfo setters above all run before message
                            // 999 is sent, so the session data is in place before MainActivity is
                            // started.
                            GlobalApplication.saveLoginStatus(true);
                            GlobalApplication.saveLoginParams(phone, password);

                            mHandler.sendEmptyMessage(999);
                        }
                    } else {
                        // "2" is shown as a wrong phone or password; any other non-empty status
                        // gets the generic unknown-error toast.
                        if (status.equals("2")) {
                            Toast.makeText(PhoneLoginActivity.this, "用户名或密码不正确!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(PhoneLoginActivity.this, "未知错误", Toast.LENGTH_LONG).show();
                        }
                    }

                } catch (Exception e) {
                    // Reached when the body is not valid JSON or any step above throws; whatever
                    // was stored before the throw stays stored.
                    Toast.makeText(PhoneLoginActivity.this, "登录失败!", Toast.LENGTH_LONG).show();
                    Log.e(TAG, "onResponse() Exception: " + e.getMessage());
                }
            }
        };

        // Toasts the failure first, then logs the server's body and HTTP status when one came
        // back.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "网络请求错误:" + volleyError.getMessage());
                Toast.makeText(PhoneLoginActivity.this, "登录失败!", Toast.LENGTH_LONG).show();
                try {
                    Log.e(TAG, "onErrorResponse() error: " + volleyError.getMessage());
                    // networkResponse is null when no HTTP response was received, for example when
                    // the connection failed, so only the message is logged then.
                    if (null != volleyError.networkResponse) {
                        String error = new String(volleyError.networkResponse.data, "UTF-8");
                        Log.e(TAG, "onErrorResponse() error respons is " + error);

                        int errorCode = volleyError.networkResponse.statusCode;
                        Log.e(TAG, "onErrorResponse() error code is " + errorCode);
                    }

                } catch (UnsupportedEncodingException uee) {
                    Log.e(TAG, "onErrorResponse() UnsupportedEncodingException: error msg is " + uee.getMessage());

                } catch (Exception e) {
                    Log.e(TAG, "onErrorResponse() Exception: error msg is " + e.getMessage());

                }
            }
        };


        // The URL, params and both listeners are handed to the shared VolleyUtils instance; the
        // params come from UrlUtils.getLoginParams.
        VolleyUtils.getInstance(this).addPostRequestJsonBody(url, params, successListener, errorListener);
    }

}
