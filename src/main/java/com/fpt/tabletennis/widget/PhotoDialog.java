/*
 * Bottom dialog with three rows whose clicks all go through one onClick. Every click dismisses the
 * dialog first. The photo and gallery rows then call the matching listener method, and the cancel
 * row calls none.
 */
package com.fpt.tabletennis.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fpt.tabletennis.R;

/**
 * Bottom dialog offering 拍照, 从相册选择 and 取消.
 */
public class PhotoDialog extends Dialog implements View.OnClickListener {
    private final OnClickListener listener;

    public interface OnClickListener {
        void onPhotoClick();

        void onGalleryClick();
    }

    public PhotoDialog(Context context, int themeResId, OnClickListener listener) {
        // The theme resource is passed straight to Dialog, so the dialog's look comes from the
        // theme the caller picks.
        super(context, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_photo);
        findViewById(R.id.tv_photo).setOnClickListener(this);
        findViewById(R.id.tv_gallery).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        Window window = getWindow();
        // Set after setContentView, so the dialog sits at the bottom with full width and its
        // content's height.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // The dialog is already dismissed when the listener method runs.
        dismiss();
        if (v.getId() == R.id.tv_photo) {
            listener.onPhotoClick();
        } else if (v.getId() == R.id.tv_gallery) {
            listener.onGalleryClick();
        }
    }
}
