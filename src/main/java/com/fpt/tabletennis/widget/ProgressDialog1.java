/*
 * Uses the same window setup as ProgressDialog but has no close control and no progress updates;
 * only the text can change. Since setCancelable(false) stops the back key from closing it, the
 * caller must call dismiss().
 */
package com.fpt.tabletennis.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fpt.tabletennis.R;

public class ProgressDialog1 extends Dialog {
    private ProgressBar pb_progress;
    private TextView tv_text;
    private Activity mActivity;

    public ProgressDialog1(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.mActivity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress1);
        pb_progress = findViewById(R.id.pb_progress);
        tv_text = findViewById(R.id.tv_text);
        Window dialogWindow = getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // 60% of the display width, so 720 px gives 432.
        lp.width = (int) (d.getWidth() * 0.6); // 宽度设置为屏幕的0.6
        lp.y = 50;
        dialogWindow.setAttributes(lp);
        setCancelable(false);
    }

    /**
     * tv_text is assigned in onCreate, so call this only after show() or create().
     */
    public void setText(String Text) {
        tv_text.setText(Text);
    }

}
