/*
 * Shows a paged list of events fetched from UrlUtils.getMyPublishListUrl(), appending each loaded
 * page to one list. onCreate sets up the pull-to-refresh list and its adapter, then requests page
 * 1. Each pull, in either direction, waits one second and calls refresh, which advances
 * current_page and calls initData. The response and error listeners update total_page and
 * activityItems, or move current_page back, and then send message 989. The handler then redraws
 * the list or shows the no-data layout. The adapter, the listeners and the handler share
 * activityItems, which only grows.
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
import org.json.JSONException;
import org.json.JSONObject;

public class MyPublishActivity extends BaseActivity {

    private PullToRefreshListView pullToRefreshView;
    private CommonAdapter<ActivityItem> adapter;

    /**
     * Shared with the adapter; rows are appended per page and never removed, so it holds every
     * page loaded so far.
     */
    private List<ActivityItem> activityItems;
    private RelativeLayout rl_no_data;

    private static final String TAG = "MyPublishActivity";
    /**
     * Starts at 1, so a pull before the first response asks for page 2 > 1 and only shows a toast.
     */
    private int total_page = 1;
    /**
     * Page last asked for; set back to page - 1 whenever that page fails to load.
     */
    private int current_page = 1;

    /**
     * Created without a Looper, so it binds to the thread creating the activity and its view
     * updates run there; 989 is the only message it acts on.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 989) {
                // With rows, the list is redrawn, the spinner stopped and the list shown; with
                // none, the no-data layout is shown instead.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the activity_my_publish layout, which supplies the list, no-data, back and title
        // views found below.
        setContentView(R.layout.activity_my_publish);
        rl_no_data = findViewById(R.id.rl_no_data);
        pullToRefreshView = findViewById(R.id.pullToRefreshView);
        // Both pull directions are enabled and both listeners call refresh, so each gesture loads
        // the next page.
        pullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshView.getLoadingLayoutProxy().setRefreshingLabel("正在加载");
        pullToRefreshView.getLoadingLayoutProxy().setPullLabel("加载更多");
        pullToRefreshView.getLoadingLayoutProxy().setReleaseLabel("释放开始加载");
        // The current time is read once, when the screen is created.
        pullToRefreshView.getLoadingLayoutProxy().setLastUpdatedLabel("最后加载时间:" + FormatUtils.getCurrentTime());
        pullToRefreshView.setHasPullUpFriction(false);
        pullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // refresh runs 1000 ms after the pull.
                pullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, 1000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pullToRefreshView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                }, 1000);
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("我发布的");

        // The list view inside the pull-to-refresh wrapper takes the adapter.
        ListView listView = pullToRefreshView.getRefreshableView();
        listView.setDividerHeight(0);
        // The adapter keeps this list, so appending to it plus notifyDataSetChanged shows new
        // rows.
        activityItems = new ArrayList<>();

        adapter = new CommonAdapter<ActivityItem>(this, R.layout.item_publish, activityItems) {
            @Override
            protected void convert(ViewHolder holder, final ActivityItem item, int position) {
                ImageView iv_competition_img = holder.getView(R.id.iv_competition_img);
                // On a failed image load, R.mipmap.acitivity is shown instead.
                Glide.with(MyPublishActivity.this)
                        .load(item.getImgUrl())
                        .error(R.mipmap.acitivity)
                        .into(iv_competition_img);
                holder.setText(R.id.tv_competition_name, item.getCompetition_name());
                holder.setText(R.id.tv_competition_time, "赛事日期：" + item.getTv_competition_time());
                holder.setText(R.id.tv_location, item.getLocation());
                // left_time was clamped to 0 or more when parsed, so a finished item reads "0天".
                holder.setText(R.id.tv_left_time, item.getLeft_time() + "天");
                // Set in both branches so a recycled row does not keep the previous item's state.
                if (item.isFinished()) {
                    holder.setVisible(R.id.rl_finished, true);
                } else {
                    holder.setVisible(R.id.rl_finished, false);
                }

                // Opens Info1Activity with this item's id as the "id" extra.
                holder.setOnClickListener(R.id.ll_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyPublishActivity.this, Info1Activity.class);
                        intent.putExtra("id", item.getId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                    }
                });

            }
        };
        listView.setAdapter(adapter);
        // Loads page 1; later pages come only through refresh.
        initData(current_page);


    }

    /**
     * current_page is advanced before the check and moved back when there is no such page, so a
     * pull before the first page is in, or after the last, leaves it on the last page loaded.
     * Example: total_page 3, current_page 3, pull -> 4 > 3 -> toast, back to 3.
     */
    private void refresh() {
        current_page++;
        if (current_page <= total_page) {
            initData(current_page);
        } else {
            current_page--;
            // No request is made on this path, so the spinner has to be stopped here.
            pullToRefreshView.onRefreshComplete();
            Toast.makeText(MyPublishActivity.this, "数据已加载完毕!", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like iv_back, with the same exit animation.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * page is captured by both listeners, so any failure resets current_page to one below the page
     * requested. Example: page 2 fails -> current_page 1, and the next pull requests 2 again.
     */
    private void initData(int page) {

        String url = UrlUtils.getMyPublishListUrl();

        Map<String, String> params = UrlUtils.getMyPublishListParams(page);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.optString("status");
                    // An empty status marks a normal page; any other status only refreshes the
                    // views with what is already loaded, and the page is asked for again on the next pull.
                    if (TextUtils.isEmpty(status)) {
                        String total = object.optString("total");
                        String num = object.optString("num");
                        // Ceiling division. Example: total 7, num 5 -> 7 % 5 = 2 -> 7 / 5 + 1 = 2
                        // pages; total 10 -> 10 / 5 = 2.
                        if (Integer.parseInt(total) % Integer.parseInt(num) != 0) {
                            total_page = Integer.parseInt(total) / Integer.parseInt(num) + 1;
                        } else {
                            total_page = Integer.parseInt(total) / Integer.parseInt(num);
                        }

                        // When "list" is absent, no rows are added, but the handler is still
                        // signalled.
                        JSONArray array = object.optJSONArray("list");
                        if (array != null) {
                            int length = array.length();
                            List<ActivityItem> list = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject obj = array.optJSONObject(i);
                                String id = obj.optString("id");
                                String imgUrl = obj.optString("acturl");
                                String competition_name = obj.optString("actname");
                                String tv_competition_time = obj.optString("actstart");
                                String location = obj.optString("actplace");
                                // "bmjs" is parsed as an int; below zero it becomes 0 and the item
                                // is marked finished. Example: -1 -> left_time 0, finished true.
                                int left_time = Integer.parseInt(obj.optString("bmjs"));
                                boolean finished = false;
                                if (left_time < 0) {
                                    left_time = 0;
                                    finished = true;
                                }

                                ActivityItem item = new ActivityItem(id, imgUrl, competition_name, tv_competition_time,
                                        location, left_time + "", finished);
                                list.add(item);
                            }
                            // The whole page is appended at once, after every row has been built.
                            activityItems.addAll(list);
                        }
                        mHandler.sendEmptyMessage(989);
                    } else {
                        current_page = page - 1;
                        mHandler.sendEmptyMessage(989);
                    }

                } catch (JSONException e) {
                    // Invalid JSON is handled like a non-empty status.
                    Log.d(TAG, "JSONException:" + e.getMessage());
                    current_page = page - 1;
                    mHandler.sendEmptyMessage(989);
                }
            }
        };

        // Like a failure status: the views are refreshed and the page is asked for again on the next pull.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "网络请求错误:" + error.getMessage());
                // current_page is stepped back and the views refreshed before the error details
                // are logged.
                current_page = page - 1;
                mHandler.sendEmptyMessage(989);
                try {
                    Log.e(TAG, "onErrorResponse() error: " + error.getMessage());
                    // The body is decoded as UTF-8 and logged with the status code only when an
                    // HTTP response arrived.
                    if (error.networkResponse != null) {
                        String str = new String(error.networkResponse.data,"UTF-8");
                        Log.e(TAG, "onErrorResponse() error respons is " + str);
                        Log.e(TAG, "onErrorResponse() error code is " + error.networkResponse.statusCode);
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "onErrorResponse() UnsupportedEncodingException: error msg is " + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "onErrorResponse() Exception: error msg is " + e.getMessage());
                }
            }
        };

        // POSTs the page parameters with the session id, session name and token from LoginInfo;
        // the result reaches only the two listeners above.
        VolleyUtils.getInstance(this).addPostRequestJsonBodyWithLoginInfo(url, LoginInfo.getSessId(),
                LoginInfo.getSessName(), LoginInfo.getToken(), params, listener, errorListener);
    }
}
