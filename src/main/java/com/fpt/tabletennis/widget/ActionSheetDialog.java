/*
 * Builds a bottom-anchored action sheet in fluent steps. builder() must run first: it creates the
 * dialog, finds the title and the item container, and sizes the window. setTitle, setCancelable,
 * setCanceledOnTouchOutside and show all depend on what builder() creates. addSheetItem only
 * records an item; show() turns the recorded items into rows each time it runs. A row click calls
 * that row's listener with the row's number, then closes the sheet.
 */
package com.fpt.tabletennis.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fpt.tabletennis.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet listing coloured items and a 取消 item. Items are numbered from 1 in
 * OnSheetItemClickListener.onClick.
 */
public class ActionSheetDialog {
    private final Context context;
    private Dialog dialog;
    private TextView tv_title;
    private LinearLayout ll_content;
    /**
     * Kept across shows and never emptied, so a second show lists the same items again.
     */
    private final List<SheetItem> items = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_action_sheet);
        tv_title = dialog.findViewById(R.id.tv_title);
        ll_content = dialog.findViewById(R.id.ll_content);
        // The cancel row only closes the sheet; it calls no item listener.
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        // A transparent window background lets the layout's own appearance show instead of the
        // default dialog background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        // Full screen width at the bottom, with the height wrapped to the rows.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setTitle(String title) {
        // The title view is made visible here, whatever its visibility in the layout.
        tv_title.setText(title);
        tv_title.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
        items.add(new SheetItem(name, color, listener));
        return this;
    }

    public void show() {
        // Old rows are cleared first, so a second show rebuilds the list instead of adding to it.
        ll_content.removeAllViews();
        // Row sizes are dp turned into pixels: at density 2, a row is 90 px high with a 2 px top
        // margin, leaving a thin gap above each white row.
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < items.size(); i++) {
            // The number is 1-based, so the first item added reports 1.
            final int which = i + 1;
            final SheetItem item = items.get(i);
            TextView tv = new TextView(context);
            tv.setText(item.name);
            // The size is in sp, the TextView default unit.
            tv.setTextSize(18);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.parseColor(item.color.getColor()));
            tv.setBackgroundColor(Color.WHITE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (45 * density));
            lp.topMargin = (int) density;
            tv.setLayoutParams(lp);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener is allowed; that row then only closes the sheet.
                    if (item.listener != null) {
                        item.listener.onClick(which);
                    }
                    // The listener runs before the dismiss, while the sheet is still showing.
                    dialog.dismiss();
                }
            });
            ll_content.addView(tv);
        }
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private final String color;

        SheetItemColor(String color) {
            this.color = color;
        }

        public String getColor() {
            return color;
        }
    }

    private static class SheetItem {
        final String name;
        final SheetItemColor color;
        final OnSheetItemClickListener listener;

        SheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }
    }
}
