/*
 * Builds a dialog from the dialog_request layout, filling in a title, an optional styled message,
 * up to two buttons and an optional extra view. Callers chain the Builder setters in any order and
 * then call create(), which reads the fields as they are at that moment. Setters called after
 * create() do not change the dialog it returned. Button clicks are passed on to the supplied
 * DialogInterface listeners with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. The dialog is
 * not dismissed automatically, so each listener must call dismiss itself.
 */
package com.fpt.tabletennis.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fpt.tabletennis.R;

/**
 * A plain Dialog subclass: both constructors pass straight through to Dialog, and all layout and
 * button wiring happens in Builder.create().
 */
public class RequestDialog extends Dialog {
    public RequestDialog(Context context) {
        super(context);
    }

    /**
     * create() uses only the one-argument constructor, so a theme passed here applies only to
     * dialogs built elsewhere.
     */
    public RequestDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 内部类，用于创建Builder对象
     */
    public static class Builder {
        private Context mContext = null;
        /**
         * Defaults to empty, so create() sets an empty title when setTitle is never called.
         */
        private String mTitle = "";
        /**
         * Stays null unless setMessage is called; in that case create() leaves tv_message with
         * whatever text the layout gives it.
         */
        private SpannableStringBuilder mMessage;

        /**
         * button的text内容
         */
        private String positiveButtonText;
        /**
         * A null text makes create() hide the matching button with GONE, whether or not a listener
         * was supplied.
         */
        private String negativeButtonText;
        /**
         * button的点击事件
         */
        private DialogInterface.OnClickListener positiveButtonClickListener;

        /**
         * When the text is set but the listener is null, the button stays visible but create()
         * attaches no click handler to it.
         */
        private DialogInterface.OnClickListener negativeButtonClickListener;
        /**
         * 需要加载的布局
         */
        private View contentView;

        /**
         * The context is used both to get the LayoutInflater and to construct the dialog, so it
         * has to be one that can host a dialog window, such as an Activity.
         */
        public Builder(Context context) {
            this.mContext = context;
        }

        /**
         * 设置Dialog显示的Message内容
         */
        public Builder setMessage(SpannableStringBuilder message) {
            this.mMessage = message;
            return this;
        }

        /**
         * 设置Dialog显示的Title内容
         */
        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        /**
         * Set the Dialog custom View.
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button text and its listener
         */
        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button text and its listener
         */
        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * 创建自定义Dialog
         */
        public RequestDialog create() {
            // Steps run in a fixed order: inflate, attach the layout, set the title, configure
            // each button, set the message, then insert any custom view at child index 2 of the
            // inflated root.
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            final RequestDialog dialog = new RequestDialog(mContext);
            View layout = inflater.inflate(R.layout.dialog_request, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            ((TextView) layout.findViewById(R.id.tv_title)).setText(mTitle);

            // set the confirm button
            if (positiveButtonText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton))
                        .setText(positiveButtonText);
                // The inner click listener captures the final dialog, so the caller's listener
                // receives the dialog being built and can dismiss it.
                if (positiveButtonClickListener != null) {
                    layout.findViewById(R.id.positiveButton)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    positiveButtonClickListener.onClick(
                                            dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton))
                        .setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    layout.findViewById(R.id.negativeButton)
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
            }
            // set the content message
            if (mMessage != null) {
                // Only reached when a message was set; the ClickableSpans it carries need the
                // movement method set below to receive taps.
                TextView tv_message = layout.findViewById(R.id.tv_message);
                tv_message.setText(mMessage);
                // 使消息中的ClickableSpan可以响应点击
                tv_message.setMovementMethod(LinkMovementMethod.getInstance());
            }
            // A custom view set on the builder goes below the message, above the buttons.
            if (contentView != null) {
                ((ViewGroup) layout).addView(contentView, 2);
            }
            // The addView at index 2 above needs the root to be a ViewGroup with at least two
            // children; a higher index than its child count makes Android throw
            // IndexOutOfBoundsException.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
