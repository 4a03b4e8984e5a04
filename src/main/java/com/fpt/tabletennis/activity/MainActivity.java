/*
 * Hosts the app's two main pages, home and mine, in a ViewPager. A bottom bar has two tabs that
 * switch pages and a publish button that opens PublishActivity, or WXLoginActivity when not logged
 * in. onCreate asks for external storage read and write permissions through a Permission.Builder
 * kept in a field, because onRequestPermissionsResult must hand the result back to that same
 * builder. MyOnPageChangeListener restyles the bottom bar whenever the page changes. The back key
 * needs two presses within 2000 ms to open an exit dialog, whose confirm button finishes every
 * activity tracked by ActivityStack.
 */
package com.fpt.tabletennis.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fpt.tabletennis.R;
import com.fpt.tabletennis.adapter.MyFragmentAdapter;
import com.fpt.tabletennis.adapter.ZoomOutPageTransformer;
import com.fpt.tabletennis.base.ActivityStack;
import com.fpt.tabletennis.base.BaseActivity;
import com.fpt.tabletennis.base.GlobalApplication;
import com.fpt.tabletennis.base.Permission;
import com.fpt.tabletennis.bean.LoginInfo;
import com.fpt.tabletennis.fragment.MainFragment;
import com.fpt.tabletennis.fragment.MineFragment;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "MainActivity";
    // 请求权限
    private Permission.Builder builder;
    // 导航view
    private ViewPager mPager;
    // 对应导航view 的数据源
    private ArrayList<Fragment> mFragmentList;
    private Fragment mainFragment;
    private Fragment mineFragment;
    // 底部导航
    private RelativeLayout rl_main;
    private RelativeLayout rl_mine;
    private RelativeLayout rl_publish;
    // 底部导航图标
    private ImageView iv_main;
    private ImageView iv_mine;
    private ImageView iv_publish;
    // 底部导航文字
    private TextView tv_main;
    private TextView tv_mine;
    private TextView tv_publish;
    private CoordinatorLayout coordinatorLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The optional page extra picks the starting page, 0 for home and 1 for mine, and defaults
        // to home. It is applied only after the adapter is set.
        int page = intent.getIntExtra("page", 0);
        setContentView(R.layout.activity_main);
        //请求权限
        builder = new Permission.Builder();
        getPermission();
        findViews();
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        mPager = findViewById(R.id.viewPager);
        // 初始化Fragment
        initFragments();
        FragmentManager fm = getSupportFragmentManager();
        MyFragmentAdapter fragmentAdapter = new MyFragmentAdapter(fm, mFragmentList);
        mPager.setAdapter(fragmentAdapter);
        // ZoomOutPageTransformer animates page swipes; passing true draws the pages in reverse
        // order.
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // The listener is registered before setCurrentItem(page), so a start on the mine page can
        // restyle the bottom bar.
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mPager.setCurrentItem(page);
    }
    /**
     *  导航键点击事件及按下效果
     */
    private void findViews() {
        tv_main = findViewById(R.id.tv_main);
        tv_mine = findViewById(R.id.tv_mine);
        tv_publish = findViewById(R.id.tv_publish);
        iv_main = findViewById(R.id.iv_main);
        iv_mine = findViewById(R.id.iv_mine);
        iv_publish = findViewById(R.id.iv_publish);
        rl_main = findViewById(R.id.rl_main);
        rl_mine = findViewById(R.id.rl_mine);
        rl_publish = findViewById(R.id.rl_publish);
        rl_main.setOnClickListener(this);
        rl_mine.setOnClickListener(this);
        // Publish uses a touch listener instead of a click. Pressing shows the red icon and text;
        // lifting restores the grey ones and navigates. Returning true consumes every event, so
        // this view never receives a click.
        rl_publish.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        tv_publish.setTextColor(getResources().getColor(R.color.red));
                        iv_publish.setImageResource(R.mipmap.fabu_y);
                        break;
                    case MotionEvent.ACTION_UP:
                        tv_publish.setTextColor(getResources().getColor(R.color.black_hint));
                        iv_publish.setImageResource(R.mipmap.fabu_n);
                        // When logged in, MainActivity finishes as PublishActivity opens; on the
                        // login path it stays open underneath.
                        if (GlobalApplication.getLoginStatus() && LoginInfo.isLogin()) {
                            Intent intent = new Intent(MainActivity.this, PublishActivity.class);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.option_entry_from_bottom, R.anim.option_leave_from_top);
                        }else {
                            Intent intent = new Intent(MainActivity.this, WXLoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                        }
                        break;
                }
                return true;
            }
        });
    }
    /**
     * 将Fragment数据源装载在Fragment适配器中
     */
    private void initFragments() {
        // List order fixes the page indexes: 0 is home and 1 is mine, matching onClick and
        // onPageSelected.
        mFragmentList = new ArrayList<Fragment>();
        // 首页
        mainFragment = new MainFragment();
        mFragmentList.add(mainFragment);
        // 我的页面
        mineFragment = new MineFragment();
        mFragmentList.add(mineFragment);
    }

    /**
     * 底部导航栏点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_main:
                // Tapping a tab only moves the pager; the colours and icons change in
                // onPageSelected.
                mPager.setCurrentItem(0);
                break;
            case R.id.rl_mine:
                mPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Activity 动态获取申请权限
     */
    private void getPermission(){
        // Requests read and write external storage together. The listener only logs whether they
        // were granted, denied, or denied with never-ask.
        builder.activity(this).
                requestPermissionFeature(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        new Permission.PermissionListener() {
                            @Override
                            public void granted() {
                                Log.d(TAG, "granted");
                            }
                            @Override
                            public void deniedNeverAsk() {
                                Log.d(TAG, "deniedNeverAsk");
                            }
                            @Override
                            public void denied() {
                                Log.d(TAG, "denied");
                            }
                        });
    }
    /**
     * Activity 请求动态申请权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system's result to the same builder that issued the request.
        builder.RequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 监听按键按下事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();
        }
        // Every key, back included, returns false here, and super is not called.
        return false;
    }
    /**
     * Static, so the flag is shared by all MainActivity instances. True means a first back press
     * happened within the last 2000 ms.
     */
    private static Boolean isExit = false;

    /**
     * 点击返回 退出程序
     */
    private void exitBy2Click() {
        if (!isExit) {
            isExit = true;
            // The Snackbar attaches to the coordinatorLayout that onCreate looked up.
            Snackbar.make(coordinatorLayout, "再点击一次退出软件", Snackbar.LENGTH_SHORT).show();
            // Each first press starts a new Timer thread, which resets the flag after 2000 ms and
            // then ends. A second press within that window opens the exit dialog.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false;
                    timer.cancel();
                }
            }, 2000);
        } else {
            showAlertDialog();
        }
    }
    private void showAlertDialog() {
        // show() runs first because AlertDialog builds its own content when shown. Setting
        // dialog_exit on the window afterwards replaces that content, so the buttons are then
        // looked up on the window.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_exit);
        RelativeLayout bt_cancel = window.findViewById(R.id.bt_cancel);
        RelativeLayout bt_confirm = window.findViewById(R.id.bt_confirm);
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Confirm closes the dialog and then finishes every activity tracked by
                // ActivityStack.
                ActivityStack.getInstance().finishAllActivity();
            }
        });
    }
    /**
     * ViewPager切换监听
     * Callback用于在新页面被选择时调用。
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * 新页面被选中时调用，切换底部导航的选中样式
         * @param position 被选中页面的索引
         */
        @Override
        public void onPageSelected(int position) {
            // Each case sets all three items, so only the selected tab is red and publish is
            // always grey. A position other than 0 or 1 changes nothing.
            switch (position) {
                case 0:
                    tv_main.setTextColor(getResources().getColor(R.color.red));
                    iv_main.setImageResource(R.mipmap.shouye_y);
                    tv_mine.setTextColor(getResources().getColor(R.color.black_hint));
                    iv_mine.setImageResource(R.mipmap.wode_n);
                    tv_publish.setTextColor(getResources().getColor(R.color.black_hint));
                    iv_publish.setImageResource(R.mipmap.fabu_n);
                    break;
                case 1:
                    tv_main.setTextColor(getResources().getColor(R.color.black_hint));
                    iv_main.setImageResource(R.mipmap.shouye_n);
                    tv_mine.setTextColor(getResources().getColor(R.color.red));
                    iv_mine.setImageResource(R.mipmap.wode_y);
                    tv_publish.setTextColor(getResources().getColor(R.color.black_hint));
                    iv_publish.setImageResource(R.mipmap.fabu_n);
                    break;
            }
        }

        /**
         * 当前滚动状态改变时调用
         * SCROLL_STATE_DRAGGING 手拖动状态
         * SCROLL_STATE_IDLE 无状态
         * SCROLL_STATE_SETTLING 手拖动完成之后的滚动状态
         * @param state 新的滚动状态
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * 当前页面滚动时调用。
         * @param position 当前显示的第一个页面的索引
         * @param positionOffset 当前页面偏移的百分比
         * @param positionOffsetPixels 当前页面偏移的像素值
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    }
}
