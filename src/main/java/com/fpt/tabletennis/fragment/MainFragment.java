/*
 * Shows the home screen: a list header holding an auto-turning image banner and a link to
 * ProjectActivity, above a list of activities fetched from the server. It also runs the
 * privacy-policy consent flow. onAttach loads the "procotolData" preferences, onCreateView builds
 * the list and starts the banner and list requests, and onResume shows the consent dialog while
 * the stored "procotol" flag is false. Both network callbacks parse JSON and pass results to
 * mHandler, which refreshes the list (what 998) or installs the banner pages (what 997). Declining
 * the first consent dialog opens a second one, and declining that stores false and finishes the
 * host activity.
 */
package com.fpt.tabletennis.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.activity.BannerActivity;
import com.fpt.tabletennis.activity.InfoActivity;
import com.fpt.tabletennis.activity.ProjectActivity;
import com.fpt.tabletennis.activity.UserProcotolActivity;
import com.fpt.tabletennis.bean.ActivityItem;
import com.fpt.tabletennis.bean.LoginInfo;
import com.fpt.tabletennis.dialog.RequestDialog;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;
import com.fpt.tabletennis.util.UrlUtils;
import com.fpt.tabletennis.util.VolleyUtils;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainFragment extends Fragment {
    private final static String TAG = "MainFragment";
    private Context mContext;
    private ConvenientBanner convenientBanner;
    private ListView listView;
    /**
     * Shared with the list adapter: initData appends parsed items here, and message 998 tells the
     * adapter to redraw them.
     */
    private List<ActivityItem> activityItems;
    /**
     * This is the adapter actually set on the ListView; it wraps CommonAdapter in the bottom-in
     * animation adapter and then this right-in one, and list refreshes are requested through it.
     */
    private SwingRightInAnimationAdapter swingRightInAnimationAdapter;
    private RelativeLayout rl_no_data;
    /**
     * Set in onAttach; onResume, the preference writes and both consent dialogs depend on it being
     * non-null.
     */
    private Activity mActivity = null;
    private SharedPreferences sharedPreferences = null;
    // 正在显示的隐私协议弹框：从协议页面返回时不再叠加一个
    private RequestDialog procotolDialog = null;
    /**
     * Created with the no-argument constructor, so it handles messages on the thread that
     * constructs the fragment; both network callbacks send their UI updates through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 998:
                    // 998 is sent by initData after the parsed items have been appended to
                    // activityItems.
                    swingRightInAnimationAdapter.notifyDataSetChanged();
                    break;
                case 997:
                    // 997 carries the Bundle built in initBanner, holding two parallel lists:
                    // image addresses under "banners" and jump URLs under "jumpurls", where index
                    // i in one matches index i in the other.
                    Bundle bundle = (Bundle) msg.obj;
                    final ArrayList<String> imgArrs = bundle.getStringArrayList("banners");
                    final ArrayList<String> jumpUrls = bundle.getStringArrayList("jumpurls");
                    // Pages turn automatically every 3000 ms.
                    convenientBanner.startTurning(3000);
                    convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                        @Override
                        public NetworkImageHolderView createHolder() {
                            // Each page holder gets the full jump URL list and picks the entry for
                            // its own position when clicked.
                            return new NetworkImageHolderView(jumpUrls);
                        }
                    }, imgArrs)
                            //设置两个点图片
                            .setPageIndicator(new int[]{R.mipmap.cicle_banner_dian_blur, R.mipmap.cicle_banner_dian_focus})
                            //设置指示器的方向
                            .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                    break;

            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView runs after onAttach, so getContext() is non-null here; mContext is then
        // reused by the adapter, Glide and every Intent in this class.
        mContext = this.getContext();
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        rl_no_data = view.findViewById(R.id.rl_no_data);
        listView = view.findViewById(R.id.pullToRefreshView);
        View header = View.inflate(mContext, R.layout.header_main, null);
        // The header is added before setAdapter below, which makes the banner row part of the list
        // so it scrolls with the items.
        listView.addHeaderView(header);
        // initHeader also starts the banner request, so the banner can load before or after the
        // activity list.
        initHeader(header);
        activityItems = new ArrayList<>();
        CommonAdapter<ActivityItem> adapter = new CommonAdapter<ActivityItem>(mContext, R.layout.item_activity, activityItems) {
            @Override
            protected void convert(ViewHolder viewHolder, final ActivityItem item, int position) {
                ImageView iv_icon = viewHolder.getView(R.id.iv_competition_img);
                Glide.with(mContext)
                        .load(item.getImgUrl())
                        .error(R.mipmap.acitivity)
                        .into(iv_icon);
                viewHolder.setText(R.id.tv_competition_name, item.getCompetition_name());
                viewHolder.setText(R.id.tv_competition_time, "赛事日期：" + item.getTv_competition_time());
                viewHolder.setText(R.id.tv_location, item.getLocation());
                // left_time must parse as an integer: "5" shows "5天", while "0" or "-3" shows
                // "已结束"; a non-numeric value throws NumberFormatException out of convert.
                viewHolder.setText(R.id.tv_left_time, Integer.parseInt(item.getLeft_time()) <= 0 ? "已结束" : item.getLeft_time() + "天");
                viewHolder.setOnClickListener(R.id.ll_root, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, InfoActivity.class);
                        // The item's id is the only data passed to InfoActivity.
                        intent.putExtra("id", item.getId());
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                    }
                });
            }
        };
        SwingBottomInAnimationAdapter animAdapter = new SwingBottomInAnimationAdapter(adapter);
        swingRightInAnimationAdapter = new SwingRightInAnimationAdapter(animAdapter);
        swingRightInAnimationAdapter.setAbsListView(listView);
        listView.setAdapter(swingRightInAnimationAdapter);

        // initData runs only after the adapter chain is attached, so swingRightInAnimationAdapter
        // already exists when message 998 arrives.
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        //弹出隐私保护协议

        if (!sharedPreferences.getBoolean("procotol", false) && (procotolDialog == null || !procotolDialog.isShowing())) {
            showProcotol();
        }
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast requires the fragment to be attached to an Activity; the preferences file is
        // opened in MODE_PRIVATE.
        mActivity = (Activity) activity;
        sharedPreferences = mActivity.getSharedPreferences("procotolData", Context.MODE_PRIVATE);
    }

    private void initData() {
        // The request posts to the activities URL with the session id, session name and token from
        // LoginInfo, plus the params built from the argument "1".
        String url = UrlUtils.getAllActivitiesUrl();
        Map<String, String> params = UrlUtils.getAllActivitiesParams("1");

        Response.Listener<String> success = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optJSONArray returns null when "list" is missing or is not an array; in that
                    // case nothing is added and no refresh is sent.
                    JSONArray jsonArray = jsonObject.optJSONArray("list");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A non-object element gives null here, so the optString call throws;
                            // the catch below then logs it and ends the loop.
                            JSONObject object = jsonArray.optJSONObject(i);
                            String id = object.optString("id");
                            String acturl = object.optString("acturl");
                            String actname = object.optString("actname");
                            String actplace = object.optString("actplace");
                            String actstart = object.optString("actstart");
                            String bmjs = object.optString("bmjs");
                            // The constructor takes actstart before actplace, which is not the
                            // order the fields are read above.
                            ActivityItem item = new ActivityItem(id, acturl, actname, actstart, actplace, bmjs);
                            activityItems.add(item);
                        }
                        // Sent once after the loop, even for an empty array, so a single refresh
                        // covers all appended items.
                        mHandler.sendEmptyMessage(998);
                    }
                } catch (Exception e) {
                    // Any failure is only logged: items appended before it stay in activityItems,
                    // but 998 is not sent for them.
                    Log.e(TAG, "onResponse() Exception: " + e.getMessage());
                }
            }
        };

        // The error callback only logs: the message and, when the server answered, its body
        // decoded as UTF-8 and its status code; nothing on screen changes.
        Response.ErrorListener error = new Response.ErrorListener() {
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
        VolleyUtils.getInstance(mContext).addPostRequestJsonBodyWithLoginInfo(url, LoginInfo.getSessId(), LoginInfo.getSessName(),
                LoginInfo.getToken(), params, success, error);

    }

    private void initHeader(View header) {
        // The banner view is found before initBanner starts its request, because message 997 uses
        // convenientBanner.
        convenientBanner = header.findViewById(R.id.convenientBanner);
        initBanner();
        RelativeLayout rl_activity = header.findViewById(R.id.rl_activity);
        rl_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProjectActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            }
        });
    }

    private void initBanner() {
        String url = UrlUtils.getBannerUrl();
        Response.Listener<String> success = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    // The banner response is parsed as a top-level JSON array, unlike the activity
                    // response, which is an object holding "list".
                    JSONArray jsonArray = new JSONArray(response);
                    ArrayList<String> imgAddrs = new ArrayList<>();
                    ArrayList<String> jumpUrls = new ArrayList<>();
                    // optString never returns null for a missing key, so each element adds exactly
                    // one entry to each list and keeps them aligned by index.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        String thumbnail = object.optString("thumbnail");
                        String jumpurl = object.optString("jumpurl");
                        Log.i(TAG, jumpurl);
                        imgAddrs.add(thumbnail);
                        jumpUrls.add(jumpurl);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("banners", imgAddrs);
                    bundle.putStringArrayList("jumpurls", jumpUrls);
                    // Message.obtain takes a Message from the shared pool rather than allocating a
                    // new one.
                    Message msg = Message.obtain();
                    msg.what = 997;
                    msg.obj = bundle;
                    mHandler.sendMessage(msg);
                } catch (Exception e) {
                    Log.e(TAG, "onResponse() Exception: " + e.getMessage());
                }
            }
        };

        Response.ErrorListener error = new Response.ErrorListener() {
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
        // The banner request is a plain POST with null params and no login info.
        VolleyUtils.getInstance(mContext).addPostRequest(url, null, success, error);

    }


    /**
     * 写入是否同意
     *
     * @param isAgree
     */
    private void writePreferences(boolean isAgree) {
        // commit() writes synchronously, so the flag is stored before the dialog closes and a
        // later onResume reads the new value.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("procotol", isAgree);
        editor.commit();
    }

    /**
     * 弹出用户隐私保护条例说明
     */
    public void showProcotol() {
        // Agreeing stores true, which ends the onResume checks; declining stores nothing and opens
        // showRedoRequest instead.
        RequestDialog dialog = new RequestDialog.Builder(mActivity)
                .setTitle("隐私保护政策更新说明")
                .setMessage(getFormatText())
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        writePreferences(true);
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        showRedoRequest();
                    }
                })
                .create();
        // setCancelable(false) blocks the back key and outside touches, so the two buttons are the
        // only way to close the dialog.
        dialog.setCancelable(false);
        dialog.show();
        // Assigned after show() so that onResume sees a showing dialog when the user comes back
        // from the agreement page opened through the message link.
        procotolDialog = dialog;
    }

    /**
     * 不同意第一个弹框点不同意再次弹出提醒
     */
    private void showRedoRequest() {
        // Builds only the short paragraph, with the same clickable span as getFormatText but
        // without the policy summary.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, UserProcotolActivity.class));
            }
        };//点击事件
        stringBuilder.append("请您仔细阅读并同意《我的乒乓隐私保护协议》，我们将踏实履行协议条款，为您提供更优质的服务体验。");
        // Offsets 9 to 20, end exclusive, start at the opening bracket of the agreement title; if
        // the sentence changes, these offsets must be recounted.
        stringBuilder.setSpan(clickableSpan, 9, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        RequestDialog dialog = new RequestDialog.Builder(mActivity).setTitle("隐私保护政策更新说明")
                .setMessage(stringBuilder)
                .setPositiveButton("同意并使用", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        writePreferences(true);
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton("不同意并退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Storing false keeps the flag unset, so the next launch shows the first
                        // dialog again; finish() then closes the host activity.
                        writePreferences(false);
                        dialogInterface.dismiss();
                        mActivity.finish();
                    }
                })
                .create();
        dialog.setCancelable(false);//点击外部弹框不消失
        dialog.show();
        // Replaces the reference to the first dialog, which was already dismissed.
        procotolDialog = dialog;
    }

    /**
     * Returns the full message for the first dialog: the numbered policy summary, then the short
     * paragraph with the clickable title.
     */
    public SpannableStringBuilder getFormatText() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, UserProcotolActivity.class));
            }
        };//点击事件
        stringBuilder.append("请您仔细阅读并同意《我的乒乓隐私保护协议》，我们将踏实履行协议条款，为您提供更优质的服务体验。");
        // The span is set before the insert at offset 0, and SpannableStringBuilder moves existing
        // spans along with inserted text. Offsets 9 to 20 can therefore be counted within the
        // short sentence alone and still land on the title once the summary is prepended.
        stringBuilder.setSpan(clickableSpan, 9, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilder.insert(0, "根据监管要求，我们对《我的乒乓平台隐私保护政策》进行了更新，现向您进行以下说明：\r\n" +
                "  1.为了更好地向您提供服务，我们会收集、使用您必要的个人信息;\r\n" +
                "  2.我们会采用业界先进的加密算法，保护您的个人信息;\r\n" +
                "  3.除非法律规定，在没有获得您的授权下，我们不会向第三方共享、转让和公开披露您的个人信息;\r\n" +
                "  4.您可以查询、更正、删除您的个人信息，也可以注销您的个人账户。" + "\r\n\r\n");

        return stringBuilder;
    }


    /**
     * Inner, non-static class so it can call the fragment's startActivity and getActivity; the
     * holder creator makes one instance per banner page.
     */
    public class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;
        private ArrayList<String> jumpUrls;

        public NetworkImageHolderView(ArrayList<String> jumpUrls) {
            this.jumpUrls = jumpUrls;
        }

        @Override
        public View createView(Context context) {
            // createView builds one ImageView per holder, and UpdateUI reuses it for every page it
            // binds.
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, final int position, String data) {
            // Returns without loading once the fragment is detached, because the click handler
            // below calls getActivity() and Glide would be given a context that is no longer live.
            if (MainFragment.this.getContext() == null || MainFragment.this.getActivity() == null) {
                return;
            }
            // DiskCacheStrategy.NONE skips Glide's disk cache, so banner images are fetched again
            // instead of read from disk; default_banner shows while loading and when loading
            // fails.
            Glide.with(context).load(data).diskCacheStrategy(DiskCacheStrategy.NONE)
                    .centerCrop()
                    .placeholder(R.mipmap.default_banner)
                    .error(R.mipmap.default_banner)
                    .into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position indexes jumpUrls directly, which is valid because it is the same
                    // index the page uses in imgArrs, and the two lists are built in step.
                    String jumpUrl = jumpUrls.get(position);
                    Intent intent = new Intent(mContext, BannerActivity.class);
                    intent.putExtra("url", jumpUrl);
                    startActivity(intent);
                    MainFragment.this.getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                }
            });
        }
    }
}
