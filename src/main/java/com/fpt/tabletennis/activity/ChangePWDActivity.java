/*
 * Lets a user change the password by entering a phone number, a verification code and a new
 * password. Tapping the verify label checks the network and an 11-character phone, posts a code
 * request and starts a 60-second countdown on that label. Tapping the change button checks that no
 * field is empty, then posts the change request, and its JSON status reaches mHandler as message
 * 988. Status "1" clears the stored login, opens MainActivity and closes this screen, while any
 * other status only shows a failure toast.
 */
package com.fpt.tabletennis.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.BaseActivity;
import com.fpt.tabletennis.base.GlobalApplication;
import com.fpt.tabletennis.bean.LoginInfo;
import com.fpt.tabletennis.util.NetUtils;
import com.fpt.tabletennis.util.UrlUtils;
import com.fpt.tabletennis.util.VolleyUtils;
import com.fpt.tabletennis.widget.TimeCountTools;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePWDActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "ChangePWDActivity";
    private ImageView iv_back;
    private Button bt_change;
    private EditText et_phone;
    private EditText et_password;
    private EditText et_verify;
    /**
     * The verify label does two jobs: it is the click target for requesting a code, and it is the
     * view the countdown is attached to.
     */
    private TextView tv_verify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pwd);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        bt_change = findViewById(R.id.bt_change);
        bt_change.setOnClickListener(this);

        et_phone = findViewById(R.id.et_phone);
        et_verify = findViewById(R.id.et_verify);
        et_password = findViewById(R.id.et_password);
        tv_verify = findViewById(R.id.tv_verify);
        tv_verify.setOnClickListener(this);
    }

    //定义Handler对象
    private Handler mHandler = new Handler(){
        // The no-argument Handler binds to the looper of the thread that constructs the activity,
        // so handleMessage runs on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 988 is the code the change listener sets, and messages with any other code are
            // ignored.
            if(msg.what == 988){
                String status = (String) msg.obj;
                // The status comes from optString, so a reply without a status key yields an empty
                // string and lands in the failure branch.
                if (status.equals("1")){
                    Toast.makeText(ChangePWDActivity.this, "密码修改成功!", Toast.LENGTH_SHORT).show();
                    //退出登录
                    GlobalApplication.OPEN_ID = "";
                    GlobalApplication.ACCESS_TOKEN = "";
                    GlobalApplication.saveLoginStatus(false);

                    // MainActivity receives page 1 as an extra. finish runs after startActivity,
                    // so this screen is removed and the slide animation applies to the switch.
                    Intent intent = new Intent(ChangePWDActivity.this, MainActivity.class);
                    intent.putExtra("page", 1);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }else {
                    Toast.makeText(ChangePWDActivity.this, "修改密码失败!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches on the three views registered in onCreate; clicks from any other view fall
        // through.
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.bt_change:
                String phone = et_phone.getText().toString();
                String password = et_password.getText().toString();
                String verCode = et_verify.getText().toString();

                // judgeEmpty returns true when any field is empty, so the request goes out only
                // when all three hold text. A field of spaces counts as filled.
                if (!judgeEmpty(phone, verCode, password)){
                    changePWD(phone, verCode, password);
                }else {
                    Toast.makeText(ChangePWDActivity.this, "请完善信息!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_verify:
                // getCode reads et_phone again itself, so the code request uses whatever phone is
                // in the field at the moment of the tap.
                getCode(this, tv_verify);
                break;
        }
    }

    /**
     * Posts the change request with the current session id, name and token. A reply that is not
     * valid JSON counts as a failure.
     */
    private void changePWD(String phone, String verCode, String password) {
        String url = UrlUtils.getChangePWDUrl();
        Map<String, String> params = UrlUtils.getChangePWDParams(phone, verCode, password);
        //请求成功
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonRoot = new JSONObject(response);
                    String status = jsonRoot.optString("status");
                    Message msg = Message.obtain();
                    msg.what = 988;
                    msg.obj = status;
                    // The status is handed over as a message rather than acted on here, so all
                    // handling of the result lives in handleMessage.
                    mHandler.sendMessage(msg);
                } catch (JSONException e) {
                    Log.d(TAG, "JSONException: " + e.getMessage());
                    Toast.makeText(ChangePWDActivity.this, "修改密码失败!", Toast.LENGTH_SHORT).show();
                }
            }
        };
        //请求失败
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are only logged, and the user sees no toast for a network error.
                Log.d(TAG, "网络请求错误:" + volleyError.getMessage());

                try {
                    Log.e(TAG, "onErrorResponse() error: " + volleyError.getMessage());
                    NetworkResponse response = volleyError.networkResponse;
                    // networkResponse is null when no HTTP reply arrived, such as on a lost
                    // connection or a timeout, so then only the message is logged.
                    if (response != null) {
                        //根据返回的数据和状态码做相应的显示或处理
                        String err_data = new String(response.data, "UTF-8");
                        Log.e(TAG, "onErrorResponse() error respons is " + err_data);
                        Log.e(TAG, "onErrorResponse() error code is " + response.statusCode);
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "onErrorResponse() UnsupportedEncodingException: error msg is " + e.getMessage());
                } catch (Exception ex) {
                    Log.e(TAG, "onErrorResponse() Exception: error msg is " + ex.getMessage());
                }
            }
        };
        // The request is queued and this method returns at once. The result arrives later through
        // listener or errorListener.
        VolleyUtils.getInstance(this).addPostRequestJsonBodyWithLoginInfo(url, LoginInfo.getSessId(), LoginInfo.getSessName(), LoginInfo.getToken(), params, listener, errorListener);
    }

    /**
     * Each field is checked separately and the flag only ever goes from false to true, so one
     * empty field is enough. For example, phone "" with code and password filled returns true.
     */
    private boolean judgeEmpty(String phone, String verCode, String password){
        boolean b = false;
        if (TextUtils.isEmpty(phone)){
            b = true;
        }
        if (TextUtils.isEmpty(verCode)){
            b = true;
        }
        if (TextUtils.isEmpty(password)){
            b = true;
        }
        return b;
    }

    /**
     * 获取验证码
     */
    private void getCode(final Context context, TextView tx) {
        // The network check comes first, so no phone validation or request happens while offline.
        // The label is set enabled so the user can tap again.
        if (!NetUtils.isNetworkAvailable(context)) {
            tx.setEnabled(true);
            Snackbar.make(tx, "获取验证码失败，请检查网络是否连接!", Snackbar.LENGTH_SHORT).show();
            return;
        }
        //验证手机号码输入是否合法
        final String phone = et_phone.getText().toString().trim();
        // Only the trimmed length is checked, not that each character is a digit. " 1380000000 "
        // trims to 10 characters and is rejected, while any 11 characters pass.
        if (phone.length() != 11) { //不合法
            tx.setEnabled(true);
            Snackbar.make(tx, "请检查手机号码是否正确!", Snackbar.LENGTH_SHORT).show();
            return;
        }
        //获取验证码
        sendVerifyCode(phone);
        //开启计时器
        initCount(tx);
    }

    /**
     * 发送验证码
     * @param phone
     */
    private void sendVerifyCode(String phone) {
        // Uses the forgotten-password code endpoint and its parameters, built from the phone
        // alone.
        String url = UrlUtils.getForgotPWDCodeUrl();
        Map<String, String> params = UrlUtils.getForgotPWDCodeParams(phone);
        //请求成功
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                // The reply is compared as plain text. Only a body exactly equal to "ok" counts as
                // sent, and any other body, JSON included, shows the error toast.
                if (response.equals("ok")) {
                    Toast.makeText(ChangePWDActivity.this, "已发送验证码至您的手机!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(ChangePWDActivity.this, "发送验证码错误!", Toast.LENGTH_SHORT).show();
                }
            }
        };
        //请求失败
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // As with the change request, errors here are only logged and no toast is shown.
                Log.d(TAG, "网络请求错误:" + volleyError.getMessage());

                try {
                    Log.e(TAG, "onErrorResponse() error: " + volleyError.getMessage());
                    NetworkResponse response = volleyError.networkResponse;
                    if (response != null) {
                        //根据返回的数据和状态码做相应的显示或处理
                        String err_data = new String(response.data, "UTF-8");
                        Log.e(TAG, "onErrorResponse() error respons is " + err_data);
                        Log.e(TAG, "onErrorResponse() error code is " + response.statusCode);
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "onErrorResponse() UnsupportedEncodingException: error msg is " + e.getMessage());
                } catch (Exception ex) {
                    Log.e(TAG, "onErrorResponse() Exception: error msg is " + ex.getMessage());
                }
            }
        };
        // The session id, name and token are attached to this request as well.
        VolleyUtils.getInstance(this).addPostRequestJsonBodyWithLoginInfo(url, LoginInfo.getSessId(), LoginInfo.getSessName(), LoginInfo.getToken(), params, listener, errorListener);
    }

    /**
     * 初始化计数器
     */
    private void initCount(TextView tx){
        // 60000 ms in total with a 1000 ms interval gives 60 one-second ticks. The countdown
        // starts as soon as the request is queued, whatever its reply.
        new TimeCountTools(60000L, 1000L, tx).start();
    }
}
