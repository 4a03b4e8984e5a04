/*
 * Shows the details of one event whose id arrives in the intent extra "id". onCreate binds the
 * views and calls setData, which posts a detail request with the session id, name and token. A
 * reply without a status is copied field by field into an InfoItem and passed to mHandler as
 * message 994, which fills the progress view, loads the image and sets the text views. A reply
 * carrying a status is sent as message 993 instead, which shows a no-data toast and closes the
 * screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.BaseActivity;
import com.fpt.tabletennis.bean.InfoItem;
import com.fpt.tabletennis.bean.LoginInfo;
import com.fpt.tabletennis.util.UrlUtils;
import com.fpt.tabletennis.util.VolleyUtils;
import com.fpt.tabletennis.view.BMProgress;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONObject;

public class Info1Activity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "Info1Activity";
    private ImageView iv_back;
    /**
     * Receives the created, bmjz and actstart values and the zhuangt state from the reply.
     */
    private BMProgress bm_progress;
    private TextView tv_title;//标题
    private TextView tv_activity_name;//活动名称
    private TextView tv_start_time;//活动开始时间
    private TextView tv_stop_time;//活动结束时间
    private TextView tv_location;//活动地点
    private TextView tv_cost;//费用
    private TextView tv_info;//详细信息
    private ImageView iv_competition_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info1);

        iv_competition_img = findViewById(R.id.iv_competition_img);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        tv_title = findViewById(R.id.tv_title);
        tv_activity_name = findViewById(R.id.tv_activity_name);
        tv_start_time = findViewById(R.id.tv_start_time1);
        tv_stop_time = findViewById(R.id.tv_stop_time1);
        tv_location = findViewById(R.id.tv_location);
        tv_cost = findViewById(R.id.tv_cost);
        tv_info = findViewById(R.id.tv_info);
        bm_progress = findViewById(R.id.bm_progress);

        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and that null is passed on to the
        // request parameters.
        String id = intent.getStringExtra("id");
        setData(id);
    }

    //定义Handler对象
    private Handler mHandler = new Handler(){
        // Handles 994, which carries a filled InfoItem, and 993, which means the reply had a
        // status. Other codes are ignored.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 994){
                InfoItem info = (InfoItem) msg.obj;
                // The three times are passed in the order created, bmjz, actstart.
                bm_progress.setTime(info.getCreated(), info.getBmjz(), info.getActstart());
                // zhuangt holds a whole number: the reply's state, or 0 when it is missing or not a number.
                bm_progress.setProgress(Integer.parseInt(info.getZhuangt()));
                // Glide loads acturl into the image view and shows info_bg instead if the load
                // fails.
                Glide.with(Info1Activity.this)
                        .load(info.getActurl())
                        .error(R.mipmap.info_bg)
                        .into(iv_competition_img);
                // The event name fills both the title bar and the name field.
                tv_title.setText(info.getActname());
                tv_activity_name.setText(info.getActname());
                tv_start_time.setText(info.getActstart());
                tv_stop_time.setText(info.getActexit());
                tv_location.setText(info.getActplace());
                tv_cost.setText(info.getActprice());
                tv_info.setText(info.getActdesc());
            }else if(msg.what == 993){
                Toast.makeText(Info1Activity.this, "无数据!", Toast.LENGTH_SHORT).show();
                // The screen closes right after the toast and returns to the previous screen with
                // the slide animation.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        }
    };

    /**
     * Builds and queues the detail request for the given id. The views are filled later in
     * mHandler, not here.
     */
    private void setData(String id) {
        String url = UrlUtils.getActivityDetailUrl();
        Map<String, String> params = UrlUtils.getActivityDetailParams(id);
        //请求成功
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonRoot = new JSONObject(response);
                    String status = jsonRoot.optString("status");
                    // A successful detail reply has no "status" key. Any non-empty status is
                    // treated as no data. Missing detail keys become empty strings through
                    // optString, and a missing state 0 through optInt.
                    if(TextUtils.isEmpty(status)){
                        String id = jsonRoot.optString("id");
                        String acturl = jsonRoot.optString("acturl");
                        String actname = jsonRoot.optString("actname");
                        String actdesc = jsonRoot.optString("actdesc");
                        String actplace = jsonRoot.optString("actplace");
                        String actprice = jsonRoot.optString("actprice");
                        String actstart = jsonRoot.optString("actstart");
                        String actexit = jsonRoot.optString("actexit");
                        String bmjz = jsonRoot.optString("bmjz");
                        String created = jsonRoot.optString("created");
                        // optInt also accepts a numeric string, so "3" and 3 both give 3.
                        // Appending "" turns the number into text, because the InfoItem
                        // constructor is given every value as a String.
                        String zhuangt = jsonRoot.optInt("zhuangt") + "";
                        InfoItem item = new InfoItem(id, acturl, actname, actdesc, actplace, actprice, actstart, actexit, bmjz, created, zhuangt);

                        //通过消息将item传回主线程
                        Message msg = Message.obtain();
                        msg.what = 994;
                        msg.obj = item;
                        // The item travels as msg.obj and is cast back to InfoItem in
                        // handleMessage, so both sides must agree on the 994 code and the object
                        // type.
                        mHandler.sendMessage(msg);
                    }else {
                        mHandler.sendEmptyMessage(993);
                    }
                }catch (Exception e){
                    // A body that is not JSON, or any exception while building the message, is
                    // only logged. The screen then keeps the layout's default contents.
                    Log.e(TAG, "onResponse() Exception: " + e.getMessage());
                }
            }
        };
        //请求失败
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Request errors are only logged, and the screen stays open without data.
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
        // The request is queued asynchronously, so setData returns before the reply arrives.
        VolleyUtils.getInstance(this).addPostRequestJsonBodyWithLoginInfo(url, LoginInfo.getSessId(), LoginInfo.getSessName(), LoginInfo.getToken(), params, listener, errorListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so that the exit uses the same animation as the back arrow.
        // Other keys go to the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
