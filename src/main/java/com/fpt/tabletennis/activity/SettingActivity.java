/*
 * Settings screen that opens the account and password screens and logs the user out. The back
 * arrow, the back key and logout all start MainActivity with the page extra set to 1 and finish
 * this screen. Logout empties the static login fields in GlobalApplication, sets BIND back to true
 * and saves a logged-out status.
 */
package com.fpt.tabletennis.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.BaseActivity;
import com.fpt.tabletennis.base.GlobalApplication;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private RelativeLayout rl_account_setting;
    private RelativeLayout rl_password_setting;
    private Button bt_exit_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        rl_account_setting = findViewById(R.id.rl_account_setting);
        rl_account_setting.setOnClickListener(this);
        rl_password_setting = findViewById(R.id.rl_password_setting);
        rl_password_setting.setOnClickListener(this);
        bt_exit_login = findViewById(R.id.bt_exit_login);
        bt_exit_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                // The back arrow sends the same page extra as logout and finishes this screen
                // instead of leaving it in the back stack.
                Intent intent1 = new Intent(this, MainActivity.class);
                intent1.putExtra("page", 1);
                startActivity(intent1);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.rl_account_setting:
                // This screen is not finished here, so it stays below the account and password
                // screens in the task.
                startActivity(new Intent(this, AccountActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            case R.id.rl_password_setting:
                startActivity(new Intent(this, ChangePWDActivity.class));
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                break;
            case R.id.bt_exit_login:
                //清除用户信息-恢复默认值-再次进入时默认为未登录
                GlobalApplication.OPEN_ID = "";
                GlobalApplication.ACCESS_TOKEN = "";
                GlobalApplication.UNION_ID = "";
                GlobalApplication.NICKNAME = "";
                GlobalApplication.ICON = "";
                GlobalApplication.BIND = true;
                //保存登录状态-false-未登录
                GlobalApplication.saveLoginStatus(false);

                Intent intent2 = new Intent(SettingActivity.this, MainActivity.class);
                intent2.putExtra("page", 1);//要求页面停留在第二个页面
                startActivity(intent2);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key repeats the back arrow's navigation and consumes the event by returning
        // true.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("page", 1);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
