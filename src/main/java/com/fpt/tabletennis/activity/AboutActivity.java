/*
 * Shows a fixed about-us screen: onCreate inflates the layout, fills the text view with a
 * hard-coded two-paragraph introduction and wires the back icon. Both the back icon and the
 * hardware back key close the screen with the same slide animation.
 */
package com.fpt.tabletennis.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.BaseActivity;

/**
 * 关于我们界面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_about;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        tv_about = findViewById(R.id.tv_about);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        // The leading spaces act as a paragraph indent and the \n splits the text into two
        // paragraphs; because the text is set in code, it replaces any text the layout gives
        // tv_about.
        tv_about.setText("        蓝海运动集团是河南濮阳一家专业的体育文化产业公司。公司主要经营体育相关业务服务，" +
                "以做中国乒乓体育产业龙头为目标，以方便人人参与乒乓为愿景。从三个层次推动乒乓运动的开展，即学校、社会、竞技。\n" +
                "        面对国家对体育产业的重视程度不断提高，人民对于文体活动的需求不断增强的现状，蓝海运动对于未来充满信心，" +
                "愿以开放的胸襟，热忱的合作，贴心的服务，欢迎各界朋友携手创造中国体育产业美好未来。");
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.iv_back){
            finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
