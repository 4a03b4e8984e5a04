/*
 * Countdown bound to one TextView: it disables the view and shows the remaining seconds on each
 * tick, then re-enables it with a fixed prompt when finished. The caller starts it with start().
 */
package com.fpt.tabletennis.widget;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.fpt.tabletennis.R;

public class TimeCountTools extends CountDownTimer{

    private  TextView view;

    public TimeCountTools(long millisInFuture, long countDownInterval, TextView view) {
        super(millisInFuture, countDownInterval);
        this.view=view;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        view.setEnabled(false);
        view.setBackgroundResource(R.mipmap.verify_y);
        // Integer division drops the fraction, so 59900 ms shows 59s.
        view.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        view.setEnabled(true);
        view.setBackgroundResource(R.mipmap.verify_n);
        view.setText("重新获取");
    }
}
