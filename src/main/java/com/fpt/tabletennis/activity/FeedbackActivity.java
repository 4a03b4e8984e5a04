/*
 * Lets the user type feedback and submit it. The submit button rejects empty text with a toast;
 * otherwise feedback posts the text with the session id, name and token, and the JSON status
 * reaches mHandler as message 995. Status "1" shows success and closes the screen, and any other
 * status shows a failure toast. Tapping the edit area toggles the soft keyboard, and both the back
 * arrow and the hardware back key close the screen with the same slide animation.
 */
package com.fpt.tabletennis.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.BaseActivity;
import com.fpt.tabletennis.bean.LoginInfo;
import com.fpt.tabletennis.util.UrlUtils;
import com.fpt.tabletennis.util.VolleyUtils;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "FeedbackActivity";
    private ImageView iv_back;
    private Button bt_commit;
    private EditText et_input;
    private LinearLayout ll_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        iv_back = findViewById(R.id.iv_back);
        ll_edit = findViewById(R.id.ll_edit);
        et_input = findViewById(R.id.et_input);
        bt_commit = findViewById(R.id.bt_commit);

        iv_back.setOnClickListener(this);
        ll_edit.setOnClickListener(this);
        bt_commit.setOnClickListener(this);
    }

    private Handler mHandler = new Handler(){
        // Handles only message 995 from the submit listener. A status missing from the reply
        // arrives as an empty string and counts as failure.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 995){
                String str = (String) msg.obj;
                if (str.equals("1")){
                    Toast.makeText(FeedbackActivity.this, "提交反馈成功!", Toast.LENGTH_SHORT).show();
                    // finish comes before overridePendingTransition so the slide animation applies
                    // to closing this screen.
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }else {
                    Toast.makeText(FeedbackActivity.this, "提交反馈失败!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.ll_edit:
                // toggleSoftInput shows the keyboard when it is hidden and hides it when it is
                // shown. HIDE_NOT_ALWAYS leaves open a keyboard that was forced open.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.bt_commit:
                String content = et_input.getText().toString();
                // Only an empty string is refused, so text made only of spaces is still sent.
                if (!TextUtils.isEmpty(content)){
                    feedback(content);
                }else {
                    Toast.makeText(FeedbackActivity.this, "输入内容不能为空!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void feedback(String content) {
        String url = UrlUtils.getFeedbackUrl();
        Map<String, String> params = UrlUtils.getFeedbackParams(content);
        //加载成功
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, s);
                try {
                    JSONObject jsonRoot = new JSONObject(s);
                    String status = jsonRoot.optString("status");
                    Message msg = Message.obtain();
                    msg.what = 995;
                    msg.obj = status;
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                    Log.e(TAG, "onResponse() Exception: " + e.getMessage());
                }
            }
        };
        //加载失败
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged, and the user gets no notice of a failed request.
                Log.d(TAG, "网络请求错误:" + volleyError.getMessage());
                try {
                    Log.e(TAG, "onErrorResponse() error: " + volleyError.getMessage());
                    NetworkResponse response = volleyError.networkResponse;
                    // networkResponse is null when no HTTP reply arrived, so then only the message
                    // is logged.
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
        // The request is queued asynchronously, and the reply comes back through the two listeners
        // above.
        VolleyUtils.getInstance(this).addPostRequestJsonBodyWithLoginInfo(url, LoginInfo.getSessId(), LoginInfo.getSessName(), LoginInfo.getToken(), params, listener, errorListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that closing uses the same slide animation as the back
        // arrow. All other keys go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
