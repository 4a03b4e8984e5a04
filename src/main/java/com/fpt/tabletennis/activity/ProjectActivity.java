/*
 * Shows a paged list of activities in a PullToRefreshListView under a header that holds a back
 * button and the title. onCreate sets up the list and its adapter over activityItems, then
 * requests page 1 through initData. Pulling in either direction calls refresh() after one second.
 * refresh() asks for the page after current_page only while it stays within total_page. initData
 * sends the page index together with the LoginInfo session values. Each response or error sends
 * 996 to mHandler, which redraws the list or shows the no-data view. A successful page is appended
 * to the list and also updates total_page; a failure rolls current_page back so the next pull
 * retries the same page.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.BaseActivity;
import com.fpt.tabletennis.bean.ActivityItem;
import com.fpt.tabletennis.bean.LoginInfo;
import com.fpt.tabletennis.util.FormatUtils;
import com.fpt.tabletennis.util.UrlUtils;
import com.fpt.tabletennis.util.VolleyUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectActivity extends BaseActivity {

    private static final String TAG = ProjectActivity.class.getSimpleName();

    private RelativeLayout rl_no_data;
    private PullToRefreshListView pullToRefreshView;
    private List<ActivityItem> activityItems;
    private CommonAdapter<ActivityItem> adapter;

    /**
     * For 996: with items, refresh the adapter, end the pull indicator and show the list; with
     * none, show rl_no_data and hide the list. All of initData's outcomes send this code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 996) {
                if (activityItems.size() != 0) {
                    adapter.notifyDataSetChanged();
                    pullToRefreshView.onRefreshComplete();
                    rl_no_data.setVisibility(View.INVISIBLE);
                    pullToRefreshView.setVisibility(View.VISIBLE);
                } else {
                    rl_no_data.setVisibility(View.VISIBLE);
                    pullToRefreshView.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Starts at 1 so a pull before the first response finds no more pages: 1+1=2 > 1 goes to the
     * done branch.
     */
    private int total_page = 1;
    /**
     * Index of the last page requested; initData's failure paths set it back to page_index - 1.
     */
    private int current_page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project);
        rl_no_data = findViewById(R.id.rl_no_data);
        /*加载更多和刷新*/
        pullToRefreshView = findViewById(R.id.pullToRefreshView);
        // 设置下拉刷新和上拉加载更多两者都同时开启
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);

        // 定义下拉刷新和上拉加载更多的标签
        pullToRefreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
        pullToRefreshView.getLoadingLayoutProxy().setPullLabel("加载更多");
        pullToRefreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
        pullToRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + FormatUtils.getCurrentTime());

        // 设置上拉的时候没有弹簧效果
        pullToRefreshView.setHasPullUpFriction(false);

        // 刷新的监听
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Pull-down does not clear the list; after the one-second delay it loads the next
                // page just as pull-up does.
                pullToRefreshView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refresh();
                    }
                }, 1000);

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                pullToRefreshView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refresh();
                    }
                }, 1000);
            }
        });
        // The header is added before setAdapter, which older Android versions require, and it
        // takes list position 0 ahead of the items.
        View view = View.inflate(this, R.layout.header_project, null);
        ListView mListView = pullToRefreshView.getRefreshableView();
        mListView.setDividerHeight(0);
        mListView.addHeaderView(view);
        initHeader(view);


        // Responses append into this list and then notify the adapter, so items pile up across
        // pages.
        activityItems = new ArrayList<>();

        // Binds one ActivityItem per row: the image falls back to R.mipmap.acitivity when loading
        // fails, the remaining days get a "天" suffix, and a tap opens InfoActivity with the item's
        // id as the "id" extra.
        adapter = new CommonAdapter<ActivityItem>(this, R.layout.item_activity, activityItems) {
            @Override
            protected void convert(ViewHolder viewHolder, final ActivityItem item, int position) {
                ImageView iv_competition_img = viewHolder.getView(R.id.iv_competition_img);
                Glide.with(mContext).load(item.getImgUrl()).error(R.mipmap.acitivity).into(iv_competition_img);
                viewHolder.setText(R.id.tv_competition_name, item.getCompetition_name());
                viewHolder.setText(R.id.tv_competition_time, "赛事日期：" + item.getTv_competition_time());
                viewHolder.setText(R.id.tv_location, item.getLocation());
                viewHolder.setText(R.id.tv_left_time, item.getLeft_time() + "天");
                viewHolder.setOnClickListener(R.id.ll_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, InfoActivity.class);
                        intent.putExtra("id", item.getId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                    }
                });
            }
        };
        mListView.setAdapter(adapter);

        // Loads page 1; current_page is already 1 here, so later pulls go on from page 2.
        initData(current_page);
    }

    /**
     * The back button here closes the screen with the same animation as the hardware back key.
     */
    private void initHeader(View header) {
        ImageView iv_back = header.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });
        TextView tv_title = header.findViewById(R.id.tv_title);
        tv_title.setText("最新活动");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            return true;
        }else{
            return super.onKeyDown(keyCode, event);

        }
    }

    /**
     * 刷新
     */
    private void refresh() {
        // Example with total_page 3: a pull at page 2 asks for 3; a pull at page 3 gives 4 > 3, so
        // current_page returns to 3 and no request is sent.
        current_page += 1;
        if (current_page <= total_page) {
            initData(current_page);
        } else {
            current_page--;
            // No request is sent on this branch, so the pull indicator has to be stopped here.
            pullToRefreshView.onRefreshComplete();
            Toast.makeText(ProjectActivity.this, "数据已加载完毕!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取所有活动
     */
    private void initData(int page_index) {
        // page_index is sent as text in the params built by UrlUtils.getAllActivitiesParams.
        String url = UrlUtils.getAllActivitiesUrl();
        Map<String, String> params = UrlUtils.getAllActivitiesParams(page_index + "");

        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, s);
                try {
                    JSONObject object = new JSONObject(s);
                    String status = object.optString("status");
                    if (TextUtils.isEmpty(status)) {
                        String total = object.optString("total");
                        String num = object.optString("num");

                        // Rounds up: total 25 and num 10 give 25 % 10 = 5, so 2 + 1 = 3 pages;
                        // total 20 gives exactly 2. A missing or non-numeric value, or num "0",
                        // throws, and the catch below rolls the page back.
                        if (Integer.parseInt(total) % Integer.parseInt(num) != 0) {
                            total_page = Integer.parseInt(total) / Integer.parseInt(num) + 1;
                        } else {
                            total_page = Integer.parseInt(total) / Integer.parseInt(num);
                        }

                        // Without a "list" array nothing is appended, yet 996 is still sent and
                        // the page still counts as loaded.
                        JSONArray list = object.optJSONArray("list");
                        if (null != list) {
                            List<ActivityItem> temp = new ArrayList<ActivityItem>();
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject item = list.optJSONObject(i);
                                String id = item.optString("id");
                                String acturl = item.optString("acturl");
                                String actname = item.optString("actname");
                                String actplace = item.optString("actplace");
                                String actstart = item.optString("actstart");
                                String bmjs = item.optString("bmjs");

                                // The constructor receives actstart before actplace, which differs
                                // from the order the fields are read above.
                                ActivityItem ai = new ActivityItem(id, acturl, actname, actstart, actplace, bmjs);
                                temp.add(ai);
                            }
                            // Appending after the loop means items are added only once every entry
                            // has been read; a failure partway leaves the list unchanged.
                            activityItems.addAll(temp);
                        }
                        mHandler.sendEmptyMessage(996);
                    } else {
                        //失败，下次上拉重新加载这一页
                        current_page = page_index - 1;
                        mHandler.sendEmptyMessage(996);
                    }

                } catch (Exception e) {
                    Log.e(TAG, "onResponse() Exception: " + e.getMessage());
                    // Same rollback as a non-empty status, so the failed page is requested again
                    // on the next pull.
                    current_page = page_index - 1;
                    mHandler.sendEmptyMessage(996);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "网络请求错误:" + volleyError.getMessage());
                // The rollback and the 996 message come before the logging, so the list view
                // updates even if logging throws.
                current_page = page_index - 1;
                mHandler.sendEmptyMessage(996);
                try {
                    Log.e(TAG, "onErrorResponse() error: " + volleyError.getMessage());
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

        // Sends the session id, session name and token that LoginInfo holds, which the phone login
        // stores on success.
        VolleyUtils.getInstance(this).addPostRequestJsonBodyWithLoginInfo(url, LoginInfo.getSessId(), LoginInfo.getSessName(),
                LoginInfo.getToken(), params, successListener, errorListener);
    }
}
