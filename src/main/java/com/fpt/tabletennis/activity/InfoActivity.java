/*
 * Shows one activity's details and lets a logged-in user sign up for it, paying first when it has
 * a price. onCreate binds the views and reads the "id" extra, then setData posts a detail request.
 * The reply is parsed into an InfoItem and sent to mHandler, which fills the views or closes the
 * screen. Tapping sign-up reads the cost back from tv_cost, so it only acts once the details have
 * been shown. Free sign-ups report success straight to mHandler. Paid ones go through Ping++ and
 * come back via onActivityResult, which sends the same kind of message to mHandler.
 */
package com.fpt.tabletennis.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.BaseActivity;
import com.fpt.tabletennis.base.GlobalApplication;
import com.fpt.tabletennis.bean.InfoItem;
import com.fpt.tabletennis.bean.LoginInfo;
import com.fpt.tabletennis.util.UrlUtils;
import com.fpt.tabletennis.util.VolleyUtils;
import com.fpt.tabletennis.view.BMProgress;
import com.pingplusplus.android.Pingpp;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情页面
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "InfoActivity";
    /**
     * Holds the activity id from the launching Intent; setData and both apply methods use it.
     * getStringExtra returns null when the extra is absent.
     */
    private String id = "";
    // 返回
    private ImageView iv_back;
    // 报名
    private Button bt_apply;
    // 背景图片
    private ImageView iv_competition_img;
    // 标题
    private TextView tv_title;
    // 活动名
    private TextView tv_activity_name;
    // 开始时间
    private TextView tv_start_time;
    // 结束时间
    private TextView tv_stop_time;
    // 地点
    private TextView tv_location;
    // 参赛费用
    private TextView tv_cost;
    // 详情
    private TextView tv_info;
    // 报名进度条
    private BMProgress bm_progress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        iv_competition_img = findViewById(R.id.iv_competition_img);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        bt_apply = findViewById(R.id.bt_apply);
        bt_apply.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_activity_name = findViewById(R.id.tv_activity_name);
        tv_start_time = findViewById(R.id.tv_start_time1);
        tv_stop_time = findViewById(R.id.tv_stop_time1);
        tv_location = findViewById(R.id.tv_location);
        tv_cost = findViewById(R.id.tv_cost);
        tv_info = findViewById(R.id.tv_info);
        bm_progress = findViewById(R.id.bm_progress);
        // The id is read only after every view is bound, because the detail reply later writes
        // into those views through mHandler.
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        setData(id);
    }
    /**
     * Posts the detail request with the id-based params from UrlUtils and the session id, session
     * name and token from LoginInfo. The parsed result goes to mHandler rather than being written
     * to the views here.
     */
    private void setData(String id) {
        String url = UrlUtils.getActivityDetailUrl();
        Map<String, String> map = UrlUtils.getActivityDetailParams(id);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A detail reply is recognised by an empty or absent "status" field. Any
                    // non-empty status counts as no data and sends 993, which shows a toast and
                    // closes the screen.
                    if (TextUtils.isEmpty(jsonObject.optString("status"))){
                        String id = jsonObject.optString("id");
                        String acturl = jsonObject.optString("acturl");
                        String actname = jsonObject.optString("actname");
                        String actdesc = jsonObject.optString("actdesc");
                        String actplace = jsonObject.optString("actplace");
                        String actprice = jsonObject.optString("actprice");
                        String actstart = jsonObject.optString("actstart");
                        String actexit = jsonObject.optString("actexit");
                        String bmjz = jsonObject.optString("bmjz");
                        String created = jsonObject.optString("created");
                        // optInt yields an int, which is turned into text for InfoItem and parsed
                        // back with Integer.parseInt in the handler.
                        String zhuangt = jsonObject.optInt("zhuangt") + "";
                        InfoItem item = new InfoItem(id,acturl,actname,actdesc, actplace, actprice, actstart, actexit, bmjz, created, zhuangt);
                        // Message.obtain reuses a pooled message; what 994 selects the branch that
                        // fills the views, and obj carries the item.
                        Message message = Message.obtain();
                        message.what = 994;
                        message.obj = item;
                        mHandler.sendMessage(message);
                    }else {
                        mHandler.sendEmptyMessage(993);
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is only logged, leaving the views empty and
                    // the screen open.
                    Log.e(TAG, "onResponse() Exception: " + e.getMessage());
                }
            }
        };
        // Network failures are only logged: the status code, plus the body decoded as UTF-8 when
        // the server sent one. Nothing is shown to the user.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "网络请求错误:" + volleyError.getMessage());
                try {
                    Log.e(TAG, "onErrorResponse() error: " + volleyError.getMessage());
                    if (volleyError.networkResponse != null) {
                        Log.e(TAG, "onErrorResponse() error respons is " + new String(volleyError.networkResponse.data, "UTF-8"));
                        Log.e(TAG, "onErrorResponse() error code is " + volleyError.networkResponse.statusCode);
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "onErrorResponse() UnsupportedEncodingException: error msg is " + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "onErrorResponse() Exception: error msg is " + e.getMessage());
                }
            }
        };
        VolleyUtils.getInstance(InfoActivity.this).addPostRequestJsonBodyWithLoginInfo(url, LoginInfo.getSessId(), LoginInfo.getSessName(), LoginInfo.getToken(), map, listener, errorListener);
    }
    // 994: 详情获取成功  993: 无数据  986: 支付结果
    private Handler mHandler = new Handler() {
        // The no-argument Handler binds to the Looper of the thread that builds the activity, so
        // handleMessage runs there and can update the views.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 994) {
                InfoItem result = (InfoItem)msg.obj;
                // BMProgress receives the creation time, the bmjz value and the start time in that
                // order, then the numeric state on the next line.
                bm_progress.setTime(result.getCreated(),result.getBmjz(),result.getActstart());
                // zhuangt holds a whole number: the reply's state, or 0 when it is missing or not a number.
                bm_progress.setProgress(Integer.parseInt(result.getZhuangt()));
                // Glide loads the acturl image into the header and shows info_bg instead if
                // loading fails.
                Glide.with(InfoActivity.this).load(result.getActurl()).error(R.mipmap.info_bg).into(iv_competition_img);
                // The activity name fills both the title bar and the name field.
                tv_title.setText(result.getActname());
                tv_activity_name.setText(result.getActname());
                tv_start_time.setText(result.getActstart());
                tv_stop_time.setText(result.getActexit());
                tv_location.setText(result.getActplace());
                // The price text set here is what onClick later reads and converts to cents.
                tv_cost.setText(result.getActprice());
                tv_info.setText(result.getActdesc());
            }else if (msg.what == 993){
                Toast.makeText(InfoActivity.this, "无数据!", Toast.LENGTH_SHORT).show();
                // overridePendingTransition comes straight after finish so the close uses the same
                // animation as the back icon and back key.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }else if (msg.what == 986){
                // The Bundle comes from either apply(id) or onActivityResult; both use the keys
                // result, errorMsg and extraMsg.
                Bundle data =  (Bundle)msg.obj;
                // 支付结果通知
                String result = data.getString("result");
                // errorMsg and extraMsg are read, but only result decides which toast appears.
                String errorMsg = data.getString("errorMsg");
                String extraMsg = data.getString("extraMsg");
                // Any result other than success, fail or cancel falls through to the generic
                // payment-error toast.
                if (result.equals("success")){
                    Toast.makeText(InfoActivity.this, "支付成功!", Toast.LENGTH_SHORT).show();
                }else if (result.equals("fail")) {
                    Toast.makeText(InfoActivity.this, "支付失败!", Toast.LENGTH_SHORT).show();
                }else if (result.equals("cancel")){
                    Toast.makeText(InfoActivity.this, "取消支付!", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(InfoActivity.this, "支付错误!", Toast.LENGTH_SHORT).show();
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
            case R.id.bt_apply:
                // Both the application-wide login flag and LoginInfo must report a login.
                // Otherwise WXLoginActivity opens and this screen stays underneath it.
                if (GlobalApplication.getLoginStatus() && LoginInfo.isLogin()) {
                    String cost = tv_cost.getText().toString().trim();
                    // The field stays empty until the detail has loaded; a tap before that does nothing.
                    if (TextUtils.isEmpty(cost)) {
                        break;
                    }
                    // The amount is sent in cents: a cost of 15 becomes "1500", 15.5 becomes "1550",
                    // and a cost of 0 becomes "0".
                    String money = Math.round(Double.parseDouble(cost) * 100) + "";
                    // A non-zero amount with a known id takes the paid path. A zero amount, or an
                    // empty id, goes to apply(id); for example a cost of 0 gives money "0" and
                    // calls apply(id).
                    if (!money.equals("0") && !TextUtils.isEmpty(id)) {
                        apply(id, money);
                    }else {
                        apply(id);
                    }
                }else {
                    Intent intent = new Intent(InfoActivity.this, WXLoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                }
                break;
            default:
                break;
        }
    }
    /**
     * Free sign-up: posts to the apply1 URL with an amount of "0" through the LoginInfo1 request
     * variant. Only status "1" gives feedback: a success Bundle sent to mHandler, just like a
     * completed payment. Any other status shows nothing.
     */
    private void apply(String id){
        String url = UrlUtils.getApply1Url();
        Map<String, Object> map = UrlUtils.getApplyParams(id,"0");
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.optString("status");
                    if (status.equals("1")) {
                        Bundle data = new Bundle();
                        data.putString("result" , "success");
                        data.putString("errorMsg" , "");
                        data.putString("extraMsg" , "");
                        Message message = Message.obtain();
                        message.what = 986;
                        message.obj = data;
                        mHandler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    Log.d(TAG, "JSONException: " + e.getMessage());
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "网络请求错误:" + volleyError.getMessage());
                try {
                    Log.e(TAG, "onErrorResponse() error: " + volleyError.getMessage());
                    if (volleyError.networkResponse != null) {
                        Log.e(TAG, "onErrorResponse() error respons is " + new String(volleyError.networkResponse.data, "UTF-8"));
                        Log.e(TAG, "onErrorResponse() error code is " + volleyError.networkResponse.statusCode);
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "onErrorResponse() UnsupportedEncodingException: error msg is " + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "onErrorResponse() Exception: error msg is " + e.getMessage());
                }
            }
        };
        VolleyUtils.getInstance(InfoActivity.this).addPostRequestJsonBodyWithLoginInfo1(url, LoginInfo.getSessId(), LoginInfo.getSessName(), LoginInfo.getToken(), map, listener, errorListener);
    }
    /**
     * Paid sign-up: sends the id and the amount in cents to the apply URL. The whole reply body is
     * passed to Pingpp.createPayment, which starts the payment screen; its outcome returns through
     * onActivityResult.
     */
    private void apply(String id,String money) {
        String url = UrlUtils.getApplyUrl();
        Map<String, Object> map = UrlUtils.getApplyParams(id,money);
        Log.d(TAG, "map: " + map);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                // An empty reply starts no payment and shows nothing.
                if (! TextUtils.isEmpty(response)) {
                    Pingpp.createPayment(InfoActivity.this, response);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "网络请求错误:" + volleyError.getMessage());
                try {
                    Log.e(TAG, "onErrorResponse() error: " + volleyError.getMessage());
                    if (volleyError.networkResponse != null) {
                        Log.e(TAG, "onErrorResponse() error respons is " + new String(volleyError.networkResponse.data, "UTF-8"));
                        Log.e(TAG, "onErrorResponse() error code is " + volleyError.networkResponse.statusCode);
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "onErrorResponse() UnsupportedEncodingException: error msg is " + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "onErrorResponse() Exception: error msg is " + e.getMessage());
                }
            }
        };
        VolleyUtils.getInstance(InfoActivity.this).addPostRequestJsonBodyWithLoginInfo1(url, LoginInfo.getSessId(), LoginInfo.getSessName(), LoginInfo.getToken(), map, listener, errorListener);
    }
    /**
     * onActivityResult 获得支付结果
     * 请求支付，获得支付结果后回调函数
    * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Ping++ payment request code is handled, and a result code other than RESULT_OK
        // is ignored, so no toast appears.
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                /* 处理返回值
                 * "success" - payment succeed
                 * "fail"    - payment failed
                 * "cancel"  - user canceld
                 */
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 附加信息
                // The extras are repacked under the keys mHandler reads, so paid and free sign-ups
                // share one result display.
                Bundle data1 = new Bundle();
                data1.putString("result" , result);
                data1.putString("errorMsg" , errorMsg);
                data1.putString("extraMsg" , extraMsg);
                Message message = Message.obtain();
                message.what = 986;
                message.obj = data1;
                mHandler.sendMessage(message);
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes with the same exit animation as the back icon and returns true, so the
        // default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
