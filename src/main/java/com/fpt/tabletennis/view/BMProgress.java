/*
 * Custom RelativeLayout that inflates a three-stage progress strip and lets callers fill in three
 * time labels and recolor the strip. Every constructor inflates the layout into this view and
 * caches its children. Because of that, setTime and setProgress can be called right after
 * construction.
 */
package com.fpt.tabletennis.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fpt.tabletennis.R;

public class BMProgress extends RelativeLayout{
    private Context mContext;
    /**
     * Cached children of the inflated layout, filled once by findViews; the setters below write
     * only through these references.
     */
    private TextView tv_start_time, tv_bmzj, tv_stop_time, tv_bsrq, tv_competition_time;
    private ImageView iv_ksbm_line, iv_bmjz_line1, iv_bmjz_line2, iv_bmjz, iv_bsrq_line, iv_bsrq;

    public BMProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BMProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BMProgress(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Shared by all three constructors. Inflating with this as root attaches the layout's views
     * directly under this RelativeLayout. findViews must follow, so the cached fields are non-null
     * before any setter runs.
     */
    private void initView(Context context) {
        this.mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = inflater.inflate(R.layout.view_progress, this);
        findViews(view);
    }

    private void findViews(View view) {
        tv_start_time = view.findViewById(R.id.tv_start_time);
        tv_bmzj = view.findViewById(R.id.tv_bmzj);
        tv_stop_time = view.findViewById(R.id.tv_stop_time);
        tv_bsrq = view.findViewById(R.id.tv_bsrq);
        tv_competition_time = view.findViewById(R.id.tv_competition_time);
        iv_ksbm_line = view.findViewById(R.id.iv_ksbm_line);
        iv_bmjz_line1 = view.findViewById(R.id.iv_bmjz_line1);
        iv_bmjz_line2 = view.findViewById(R.id.iv_bmjz_line2);
        iv_bmjz = view.findViewById(R.id.iv_bmjz);
        iv_bsrq_line = view.findViewById(R.id.iv_bsrq_line);
        iv_bsrq = view.findViewById(R.id.iv_bsrq);
    }

    /**
     * Writes the three strings into their labels as given, without formatting.
     */
    public void setTime(String start_time, String stop_time, String competition_time) {
        tv_start_time.setText(start_time);
        tv_stop_time.setText(stop_time);
        tv_competition_time.setText(competition_time);
    }

    /**
     * Each case sets all eight styled views: two text colors, four line backgrounds and two icons.
     * The result therefore does not depend on the previous call. Any type other than 0, 1 or 2
     * matches no case and leaves the strip as it was.
     */
    public void setProgress(int type) {
        switch (type) {
            // Stage 0: all labels and segments are grey, and both icons use their plain drawables.
            case 0:
                tv_bmzj.setTextColor(Color.parseColor("#999999"));
                tv_bsrq.setTextColor(Color.parseColor("#999999"));
                iv_ksbm_line.setBackgroundColor(Color.parseColor("#999999"));
                iv_bmjz_line1.setBackgroundColor(Color.parseColor("#999999"));
                iv_bmjz_line2.setBackgroundColor(Color.parseColor("#999999"));
                iv_bsrq_line.setBackgroundColor(Color.parseColor("#999999"));
                iv_bmjz.setImageResource(R.mipmap.bmjz);
                iv_bsrq.setImageResource(R.mipmap.bsrq);
                break;
            // Stage 1: tv_bmzj and the first two segments turn black and iv_bmjz switches to
            // bmjz02, while tv_bsrq, the last two segments and iv_bsrq stay grey.
            case 1:
                tv_bmzj.setTextColor(Color.parseColor("#000000"));
                tv_bsrq.setTextColor(Color.parseColor("#999999"));
                iv_ksbm_line.setBackgroundColor(Color.parseColor("#000000"));
                iv_bmjz_line1.setBackgroundColor(Color.parseColor("#000000"));
                iv_bmjz_line2.setBackgroundColor(Color.parseColor("#999999"));
                iv_bsrq_line.setBackgroundColor(Color.parseColor("#999999"));
                iv_bmjz.setImageResource(R.mipmap.bmjz02);
                iv_bsrq.setImageResource(R.mipmap.bsrq);
                break;
            // Stage 2: every label, segment and icon takes its black or 02 variant.
            case 2:
                tv_bmzj.setTextColor(Color.parseColor("#000000"));
                tv_bsrq.setTextColor(Color.parseColor("#000000"));
                iv_ksbm_line.setBackgroundColor(Color.parseColor("#000000"));
                iv_bmjz_line1.setBackgroundColor(Color.parseColor("#000000"));
                iv_bmjz_line2.setBackgroundColor(Color.parseColor("#000000"));
                iv_bsrq_line.setBackgroundColor(Color.parseColor("#000000"));
                iv_bmjz.setImageResource(R.mipmap.bmjz02);
                iv_bsrq.setImageResource(R.mipmap.bsrq02);
                break;
        }
    }
}
