/*
 * Login screen offering WeChat sign-in or a switch to phone login. wxLogin checks that the WeChat
 * client is installed, then sends an authorization request through the shared API object from
 * GlobalApplication. This activity registers no callback for the reply.
 */
package com.fpt.tabletennis.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.BaseActivity;
import com.fpt.tabletennis.base.GlobalApplication;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public class WXLoginActivity extends BaseActivity implements View.OnClickListener{

    private ImageView iv_back;
    private ImageView iv_phone_login;
    private RelativeLayout rl_wx_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_login);

        iv_back = findViewById(R.id.iv_back);
        iv_phone_login = findViewById(R.id.iv_phone_login);
        rl_wx_login = findViewById(R.id.rl_wx_login);

        iv_back.setOnClickListener(this);
        iv_phone_login.setOnClickListener(this);
        rl_wx_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                // Back only finishes, returning to whatever screen opened this one.
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
            case R.id.rl_wx_login:
                wxLogin();
                break;
            case R.id.iv_phone_login:
                // Phone login opens on top without finishing this screen.
                Intent intent = new Intent(this, PhoneLoginActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 微信登录
     */
    public void wxLogin() {
        // Without the WeChat client a toast is shown and no request is sent.
        if (!GlobalApplication.getWxApi().isWXAppInstalled()) {
            Toast.makeText(this, "您还未安装微信客户端!", Toast.LENGTH_SHORT).show();
            return;
        }
        final SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for access to the user's profile rather than only an openid; state
        // is sent with the request and returned with the reply.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        // AccountActivity sets BIND to false for binding; a sign-in must log in.
        GlobalApplication.BIND = true;
        GlobalApplication.getWxApi().sendReq(req);
    }
}
