/*
 * Non-cancelable dialog showing a progress bar and a text line. A close icon dismisses it and
 * reports the cancel through the caller's OnCancelListener. Its views are looked up in onCreate,
 * which runs on show() or create(), so setText and setProgress must be called after that.
 */
package com.fpt.tabletennis.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fpt.tabletennis.R;

public class ProgressDialog extends Dialog {
    private ProgressBar pb_progress;
    private TextView tv_text;
    private Activity mActivity;
    private ImageView iv_dialog_x;
    private OnCancelListener listener;

    public interface OnCancelListener {
        void onCancel();
    }


    public ProgressDialog(Activity activity, int themeResId, OnCancelListener listener) {
        super(activity, themeResId);
        this.mActivity = activity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        pb_progress = findViewById(R.id.pb_progress);
        tv_text = findViewById(R.id.tv_text);
        iv_dialog_x = findViewById(R.id.iv_dialog_x);
        iv_dialog_x.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is reset before dismissing, so a later show of the same instance
                // starts with this text; the listener runs after dismiss.
                setText("上传中..");
                dismiss();
                listener.onCancel();
            }
        });
        Window dialogWindow = getWindow();
        Display d = mActivity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // Width is 60% of the display width, so 1080 px gives 648. lp.y shifts the window 50 px
        // from its gravity position.
        lp.width = (int) (d.getWidth() * 0.6); // 宽度设置为屏幕的0.6
        lp.y = 50;
        dialogWindow.setAttributes(lp);
        setCancelable(false);
    }

    public void setText(String Text) {
        tv_text.setText(Text);
    }

    /**
     * Max is set before progress so the new value is not clamped to an older, smaller max; both
     * longs are narrowed to int.
     */
    public void setProgress(long transferredBytes, long totalBytes) {
        pb_progress.setMax((int) totalBytes);
        pb_progress.setProgress((int) transferredBytes);
    }
}
