/*
 * Binds a phone number and password to a WeChat login and signs the user in. The user first taps
 * tv_verify to request an SMS code; this checks the network and an 11-character phone number,
 * posts the request and starts a 60-second countdown on the tapped view. Tapping bt_band then
 * reads the phone, password and code, adds GlobalApplication.OPEN_ID and UNION_ID, and posts them.
 * A reply without a status field is treated as a login: its session and user fields are stored in
 * LoginInfo, and then mHandler opens MainActivity and closes this screen. The band button stays
 * disabled while a bind request is in flight.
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONObject;

/**
 * 微信第三方登陆的绑定手机界面
 */
public class BandPhoneActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "BandPhoneActivity";
    private ImageView iv_back;
    private Button bt_band;
    private EditText et_phone;
    private EditText et_verify;
    private EditText et_password;
    private TextView tv_verify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_phone);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        bt_band = findViewById(R.id.bt_band);
        bt_band.setOnClickListener(this);

        et_phone = findViewById(R.id.et_phone);
        et_verify = findViewById(R.id.et_verify);

        et_password = findViewById(R.id.et_password);

        tv_verify = findViewById(R.id.tv_verify);
        tv_verify.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
                break;
            case R.id.bt_band:
                String phone = et_phone.getText().toString();
                String password = et_password.getText().toString();
                String code = et_verify.getText().toString();

                String openId = GlobalApplication.OPEN_ID;

                // Disabled before validation so repeated taps cannot send a second request. Every
                // path enables it again: the failed check below, and both Volley listeners once a
                // reply or an error arrives.
                bt_band.setEnabled(false);
                // judgeEmpty returns true when any value is null or empty. For example, an OPEN_ID
                // of "" with all fields filled still gives the 请完善信息 toast and sends no request.
                if (!judgeEmpty(phone,password,code,openId)){
                    // UNION_ID is passed as is; only openId takes part in the emptiness check.
                    bandPhone(openId,GlobalApplication.UNION_ID,phone,password,code);

                }else {
                    Toast.makeText(this,"请完善信息!",Toast.LENGTH_SHORT).show();
                    bt_band.setEnabled(true);
                }
                break;
            case R.id.tv_verify:
                getCode(this,tv_verify);
                break;
            default:
                break;
        }
    }

    /**
     * 手机绑定
     * @param openid 微信openid
     * @param unionId 微信unionId
     * @param phone   手机号
     * @param password 密码
     * @param code 验证码
     */
    private void bandPhone(String openid,String unionId,String phone,String password,String code) {
        String bandPhoneUrl = UrlUtils.getBandPhoneUrl();
        Map<String,String> params = UrlUtils.getBandPhoneParams(openid,unionId,phone,password,code);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG,response);
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");

                    // A missing or empty status is the success case, where the reply carries
                    // session_name, sessid, token and a user object. Any non-empty status,
                    // whatever its value, only shows 未知错误.
                    if (TextUtils.isEmpty(status)){
                        String sessionName = json.optString("session_name");
                        String sessionId = json.optString("sessid");
                        String token = json.optString("token");

                        JSONObject userObj = json.optJSONObject("user");
                        // Without a user object nothing is stored and no message is sent, so the
                        // screen stays open and the button is enabled again.
                        if (userObj!=null){
                            String uid = userObj.optString("uid");
                            String name = userObj.optString("name");
                            String mail = userObj.optString("mail");


                            // The session fields are stored only together with the user fields.
                            // The login status is saved before the handler switches screens, so
                            // MainActivity starts after this login is recorded.
                            LoginInfo.setSessName(sessionName);
                            LoginInfo.setSessId(sessionId);
                            LoginInfo.setToken(token);
                            LoginInfo.setUid(uid);
                            LoginInfo.setName(name);
                            LoginInfo.setMail(mail);

                            GlobalApplication.saveLoginStatus(true);
                            mHandler.sendEmptyMessage(999);
                        }
                    }else {
                        Toast.makeText(BandPhoneActivity.this,"未知错误",Toast.LENGTH_LONG).show();
                    }
                }catch (Exception e){
                    Log.e(TAG,"onResponse() Exception: " + e.getMessage());
                }
                // Enabled again after every reply, including the unknown-status and no-user
                // branches, so the user can retry.
                bt_band.setEnabled(true);
            }
        };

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
                // Failures are only logged; enabling the button again is the only visible effect.
                bt_band.setEnabled(true);
            }
        };

        // The current LoginInfo session values are sent along with the bind parameters built by
        // UrlUtils.
        VolleyUtils.getInstance(this).addPostRequestJsonBodyWithLoginInfo(bandPhoneUrl, LoginInfo.getSessId(),
                LoginInfo.getSessName(),LoginInfo.getToken() , params, listener, errorListener);
    }

    /**
     * Code 999 is sent only after a successful bind has been stored. MainActivity is started
     * before finish(), and this exit uses a bottom-to-top transition, unlike the slide used by the
     * back exits.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==999){
                Toast.makeText(BandPhoneActivity.this,"绑定成功!",Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(BandPhoneActivity.this,MainActivity.class);
                startActivity(intent);

                BandPhoneActivity.this.finish();
                BandPhoneActivity.this.overridePendingTransition( R.anim.option_entry_from_bottom,
                        R.anim.option_leave_from_top);
            }
        }
    };

    /**
     * 判断手机号、密码、验证码和openId是否有为空的
     */
    private boolean judgeEmpty(String phone, String password, String code,String openId) {
        // True when any one argument is null or empty; whitespace-only input does not count as
        // empty here, e.g. a password of " " passes.
        if (TextUtils.isEmpty(phone)||TextUtils.isEmpty(password)||TextUtils.isEmpty(code)||TextUtils.isEmpty(openId)){
            return true;
        }else {
            return false;
        }
    }


    /**
     * 获取验证码
     */
    private void getCode(Context context, TextView tv) {
        // With no network the tap only shows a Snackbar, and setEnabled(true) makes sure the
        // tapped view can be tapped again.
        if (NetUtils.isNetworkAvailable(context)) {
            String phone = et_phone.getText().toString().trim();
            // Only the length of the trimmed text is checked. For example, " 13800000000 " trims
            // to 11 characters and is sent, while a 10-digit number shows the Snackbar; the
            // content is not checked for digits.
            if (phone.length() == 11) {
                sendVerifyCode(phone);
                // The countdown starts as soon as the request is handed to VolleyUtils, without
                // waiting for the server reply, so it runs even if sending fails.
                initCount(tv);
            }else {
                tv.setEnabled(true);
                Snackbar.make(tv,"请检查手机号码是否正确!", Snackbar.LENGTH_SHORT).show();
            }
        } else {
            tv.setEnabled(true);
            Snackbar.make(tv,"获取验证码失败，请检查网络是否连接!", Snackbar.LENGTH_SHORT).show();
        }
    }


    /**
     * 网络请求 获取验证码
     * @param phone 手机号码
     */
    private void sendVerifyCode(String phone) {
        String verifyCodeUrl = UrlUtils.getVerifyCodeUrl();
        Map<String,String> params = UrlUtils.getVerifyCodeParams(phone);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG,response);
                // Only the exact body "ok" counts as sent; any other text, including a different
                // case or surrounding whitespace, shows the error toast.
                if (response.equals("ok")) {
                    Toast.makeText(BandPhoneActivity.this,"已发送验证码至您的手机!",Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(BandPhoneActivity.this,"发送验证码错误!",Toast.LENGTH_SHORT).show();
                }
            }
        };

        // A failed code request is only logged; the countdown that has already started keeps
        // running.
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

        VolleyUtils.getInstance(this).addPostRequestJsonBodyWithLoginInfo(verifyCodeUrl, LoginInfo.getSessId(),
                LoginInfo.getSessName(),LoginInfo.getToken() , params, listener, errorListener);
    }

    /**
     * 验证码倒计时
     */
    private void initCount(TextView tv) {
        // 60000 ms in total with a 1000 ms step, i.e. 60 one-second ticks, applied to the tapped
        // view.
        new TimeCountTools(60000, 1000, tv).start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key mirrors the back icon; returning true keeps the default back handling from
        // running after finish().
        if (keyCode ==KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
