/*
 * Collects the details of a new event (name, location, cost, description, deadline, start and stop
 * time, and one image), uploads the image through OSSUtils, and posts everything to the server.
 * The image comes from the camera or the gallery via startActivityForResult, and onActivityResult
 * starts the upload. Upload progress, the returned URL and failures arrive as messages on
 * mHandler, which stores the URL in mImgUrl and shows it with Glide. The three time fields are set
 * by CustomDatePicker dialogs and turned into Unix seconds by getTime on publish. publish sends
 * nothing while any value, including mImgUrl, is empty, and the server status comes back through
 * mHandler, where "1" returns to MainActivity.
 */
package com.fpt.tabletennis.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.base.BaseActivity;
import com.fpt.tabletennis.bean.LoginInfo;
import com.fpt.tabletennis.util.BitMapUtils;
import com.fpt.tabletennis.util.FileUtils;
import com.fpt.tabletennis.util.OSSUtils;
import com.fpt.tabletennis.util.UrlUtils;
import com.fpt.tabletennis.util.VolleyUtils;
import com.fpt.tabletennis.widget.CustomDatePicker;
import com.fpt.tabletennis.widget.PhotoDialog;
import com.fpt.tabletennis.widget.ProgressDialog;
import com.fpt.tabletennis.widget.ProgressDialog1;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PublishActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PublishActivity";
    private ImageView iv_back;

    private Button bt_publish;

    /**
     * One picker per time field: 1 writes the deadline, 2 the start time and 3 the stop time, each
     * into its own TextView.
     */
    private CustomDatePicker customDatePicker1, customDatePicker2, customDatePicker3;

    private LinearLayout ll_edit;

    /**
     * Camera target created in fromPhoto; onActivityResult reads its path for TAKE_PHOTO, so it
     * must be set before the camera result arrives.
     */
    private File outputImage;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to tell a camera
     * result from a gallery result.
     */
    private static final int TAKE_PHOTO = 918;
    private static final int ALBUM = 919;
    /**
     * Gate for the upload messages from OSSUtils. Cancelling the progress dialog sets it false,
     * so late upload results are ignored. Opening the photo dialog sets it true again. It is
     * static, so all instances of this activity share one value.
     */
    private static boolean flag = true;
    /**
     * URL of the last uploaded image and the image_url sent on publish. It is cleared on cancel,
     * which blocks publishing until another upload succeeds. Each screen starts without one.
     */
    private String mImgUrl = "";

    private TextView tv_deadline;
    private TextView tv_start_time;
    private TextView tv_stop_time;

    private ImageView iv_add_img;
    private ImageView iv_img;

    private EditText et_activity_name;
    private EditText et_location;
    private EditText et_cost;
    private EditText et_info;

    /**
     * progressDialog tracks the upload and its cancel callback discards the image; progressDialog1
     * covers Glide loading the uploaded image.
     */
    private ProgressDialog progressDialog;
    private ProgressDialog1 progressDialog1;

    /**
     * Receives upload results posted by OSSUtils (UPLOAD_IMG, UPLOAD_FAIL, UPLOAD_PROGRESS) and the
     * publish status (992). The no-argument Handler binds to the looper of the thread that builds
     * the activity, so UI calls here run on that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                // 图片上传成功，obj为图片url
                case OSSUtils.UPLOAD_IMG:
                    if(flag){
                        // The URL is stored before Glide runs, so publish sends it even if the
                        // image fails to display.
                        mImgUrl = (String) msg.obj;
                        Log.i(TAG, "oss返回图片url： " + mImgUrl);
                        progressDialog1.show();
                        progressDialog1.setText("加载中..");
                        // Disk caching is off, so every load fetches from mImgUrl; both listener
                        // callbacks dismiss progressDialog1 and return false, so Glide still
                        // handles the target itself.
                        Glide.with(PublishActivity.this)
                                .load(mImgUrl)
                                .listener(new RequestListener() {
                                    @Override
                                    public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                                        progressDialog1.dismiss();
                                        Snackbar.make(iv_img, "加载图片出错!", Snackbar.LENGTH_SHORT).show();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        progressDialog1.dismiss();
                                        return false;
                                    }
                                })
                                .animate(R.anim.scale_image)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .into(iv_img);
                        // The views swap at once, before Glide finishes; from then on iv_img takes
                        // the taps that replace the picture.
                        iv_img.setVisibility(View.VISIBLE);
                        iv_add_img.setVisibility(View.INVISIBLE);
                    }
                    break;
                // 图片上传失败
                case OSSUtils.UPLOAD_FAIL:
                    if(flag) {
                        progressDialog.dismiss();
                        Snackbar.make(iv_img, "图片上传失败!", Snackbar.LENGTH_SHORT).show();
                        // Restores the add button for another try; mImgUrl keeps whatever value it
                        // held before this upload.
                        iv_img.setVisibility(View.INVISIBLE);
                        iv_add_img.setVisibility(View.VISIBLE);
                    }
                    break;
                // 上传进度更新
                case OSSUtils.UPLOAD_PROGRESS:
                    if(flag){
                        Bundle bundle = (Bundle) msg.obj;
                        long currentSize = bundle.getLong("currentSize");
                        long totalSize = bundle.getLong("totalSize");
                        progressDialog.setProgress(currentSize, totalSize);
                        // The dialog closes when the reported sizes match, for example 2048 of
                        // 2048 bytes; until then each message only moves the progress.
                        if(currentSize == totalSize)
                            progressDialog.dismiss();
                    }
                    break;
                // 发布活动的返回状态
                case 992:
                    String status = (String) msg.obj;
                    // Only "1" leaves this screen; "2", "3" and any other value show a toast and
                    // keep the form filled for another try.
                    if(status.equals("1")) {
                        Toast.makeText(PublishActivity.this, "发布成功!", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(PublishActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        // Set right after finish so the exit uses these animations in place of the
                        // default transition.
                        overridePendingTransition(R.anim.option_entry_from_top, R.anim.option_leave_from_bottom);
                    }
                    else if(status.equals("2"))
                        Toast.makeText(PublishActivity.this, "未登录!", Toast.LENGTH_SHORT).show();
                    else if(status.equals("3"))
                        Toast.makeText(PublishActivity.this, "信息输入有误!", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(PublishActivity.this, "未知错误!", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        bt_publish = findViewById(R.id.bt_publish);
        bt_publish.setOnClickListener(this);

        ll_edit = findViewById(R.id.ll_edit);
        ll_edit.setOnClickListener(this);

        iv_add_img = findViewById(R.id.iv_add_img);
        iv_add_img.setOnClickListener(this);

        iv_img = findViewById(R.id.iv_img);
        iv_img.setOnClickListener(this);

        et_activity_name = findViewById(R.id.et_activity_name);

        tv_deadline = findViewById(R.id.tv_deadline);
        tv_deadline.setOnClickListener(this);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_start_time.setOnClickListener(this);
        tv_stop_time = findViewById(R.id.tv_stop_time);
        tv_stop_time.setOnClickListener(this);

        et_location = findViewById(R.id.et_location);
        et_cost = findViewById(R.id.et_cost);
        et_info = findViewById(R.id.et_info);

        // Every time field starts at the current minute in the same pattern getTime parses, so an
        // untouched field still converts.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
        tv_deadline.setText(date);
        tv_start_time.setText(date);
        tv_stop_time.setText(date);
        // The pickers must exist before any time field is tapped, because onClick calls their show
        // methods.
        initDatePicker();
        // Cancelling drops the upload: flag false makes mHandler ignore later upload messages, and
        // the cleared URL makes publish refuse until a new upload succeeds.
        progressDialog = new ProgressDialog(this, R.style.defaultDialogStyle, new ProgressDialog.OnCancelListener() {
            @Override
            public void onCancel() {
                Log.d(TAG, "onCancel");
                flag = false;
                mImgUrl = "";
                iv_img.setVisibility(View.INVISIBLE);
                iv_add_img.setVisibility(View.VISIBLE);
            }
        });
        progressDialog1 = new ProgressDialog1(this, R.style.defaultDialogStyle);
    }

    private void initDatePicker(){
        // All three pickers share the same range and settings and differ only in which TextView
        // their handler writes.
        customDatePicker1 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                tv_deadline.setText(time);
            }
        }, "2018-01-01 00:00", "2100-01-01 00:00");
        customDatePicker1.showSpecificTime(true);
        customDatePicker1.setIsLoop(true);
        customDatePicker2 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                tv_start_time.setText(time);
            }
        }, "2018-01-01 00:00", "2100-01-01 00:00");
        customDatePicker2.showSpecificTime(true);
        customDatePicker2.setIsLoop(true);
        customDatePicker3 = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
            @Override
            public void handle(String time) {
                tv_stop_time.setText(time);
            }
        }, "2018-01-01 00:00", "2100-01-01 00:00");
        customDatePicker3.showSpecificTime(true);
        customDatePicker3.setIsLoop(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_edit:
                // Tapping anywhere in the description container focuses et_info and toggles the
                // soft keyboard, showing it if hidden and hiding it if shown.
                et_info.requestFocus();
                et_info.setFocusable(true);
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
            case R.id.iv_add_img:
            case R.id.iv_img:
                // Re-arms flag so upload messages are handled again after an earlier cancel.
                flag = true;
                new PhotoDialog(PublishActivity.this, R.style.defaultDialogStyle, new PhotoDialog.OnClickListener() {
                    @Override
                    public void onPhotoClick() {
                        fromPhoto(TAKE_PHOTO);
                    }

                    @Override
                    public void onGalleryClick() {
                        fromAlbum(ALBUM);
                    }
                }).show();
                break;
            case R.id.tv_deadline:
                customDatePicker1.show(tv_deadline.getText().toString());
                break;
            case R.id.tv_start_time:
                customDatePicker2.show(tv_start_time.getText().toString());
                break;
            case R.id.tv_stop_time:
                customDatePicker3.show(tv_stop_time.getText().toString());
                break;
            case R.id.iv_back:
                // Returns to MainActivity and finishes, discarding the form; the back key in
                // onKeyDown does the same.
                Intent intent = new Intent(PublishActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.option_entry_from_top, R.anim.option_leave_from_bottom);
                break;
            case R.id.bt_publish:
                String name = et_activity_name.getText().toString();
                String deadline = tv_deadline.getText().toString();
                String start_time = tv_start_time.getText().toString();
                String stop_time = tv_stop_time.getText().toString();
                String location = et_location.getText().toString();
                String cost = et_cost.getText().toString();
                String info = et_info.getText().toString();
                // The times go out as Unix-second strings, e.g. a Date of 1527811200000 ms becomes
                // "1527811200"; the image is the last uploaded URL, not a local file.
                publish(name, getTime(start_time), getTime(stop_time), location, mImgUrl, getTime(deadline), info, cost);
                break;
        }
    }

    /**
     * Posts the new activity with the LoginInfo session. Nothing is sent if any value is empty.
     * The server status goes to mHandler as what 992. A response that is not JSON is only logged,
     * and the user sees nothing; a failed request shows a toast.
     */
    private void publish(String name, String start_time, String stop_time, String location, String image_url, String deadline, String info, String cost){
        // Checked before any request is built, so an incomplete form never reaches the network.
        if(judgeEmpty(name, start_time, stop_time, location, image_url, deadline, info, cost)){
            Toast.makeText(this, "请完善信息!", Toast.LENGTH_SHORT).show();
            return;
        }
        String urlPublish = UrlUtils.getNewActivityUrl();
        // The argument order here must match the parameter order of getNewActivityParams, since
        // all eight values are Strings and a swap would not fail to compile.
        Map<String, String> params = UrlUtils.getNewActivityParams(name, start_time, stop_time, location, image_url, deadline, info, cost);
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString gives an empty string when "status" is missing, which mHandler
                    // then treats as an unknown error.
                    String status = jsonObject.optString("status");
                    Message message = Message.obtain();
                    message.what = 992;
                    message.obj = status;
                    mHandler.sendMessage(message);
                }catch (Exception e) {
                    Log.e(TAG, "onResponse() Exception: " + e.getMessage());
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "网络请求错误:" + error.getMessage());
                // Any request failure shows the same toast; the details below go only to the log.
                Toast.makeText(PublishActivity.this, "发布失败!", Toast.LENGTH_SHORT).show();
                try {
                    Log.e(TAG, "onErrorResponse() error: " + error.getMessage());
                    // The body and HTTP code are logged only when a networkResponse is attached;
                    // connection failures and timeouts carry none.
                    if (error.networkResponse != null) {
                        Log.e(TAG, "onErrorResponse() error respons is " + new String(error.networkResponse.data, "UTF-8"));
                        Log.e(TAG, "onErrorResponse() error code is " + error.networkResponse.statusCode);
                    }
                } catch (UnsupportedEncodingException e1) {
                    Log.e(TAG, "onErrorResponse() UnsupportedEncodingException: error msg is " + e1.getMessage());
                } catch (Exception e1) {
                    Log.e(TAG, "onErrorResponse() Exception: error msg is " + e1.getMessage());
                }
            }
        };
        // Session id, name and token are read from LoginInfo at the moment of sending.
        VolleyUtils.getInstance(this).addPostRequestJsonBodyWithLoginInfo(urlPublish, LoginInfo.getSessId(), LoginInfo.getSessName(), LoginInfo.getToken(), params, listener, errorListener);
    }

    /**
     * Parses "yyyy-MM-dd HH:mm" in the device's default time zone and returns whole seconds since
     * the epoch as a string, dropping milliseconds by integer division. On a ParseException
     * timeStamp stays null and the concatenation returns the text "null".
     */
    private String getTime(String time){
        Long timeStamp;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        try {
            Date date = sdf.parse(time);
            timeStamp = date.getTime() / 1000;
        } catch (ParseException e) {
            Log.d(TAG, "ParseException: " + e.getMessage());
            timeStamp = null;
        }
        return timeStamp + "";
    }
    /**
     * Returns true if any of the eight values is null or zero-length; whitespace-only text counts
     * as filled. Every check runs, so the result says only that something is missing, not which
     * one.
     */
    private boolean judgeEmpty(String name, String start_time, String stop_time, String location, String image_url, String deadline, String info, String cost){
        boolean judge = false;
        if(TextUtils.isEmpty(name))
            judge = true;
        if(TextUtils.isEmpty(start_time))
            judge = true;
        if(TextUtils.isEmpty(stop_time))
            judge = true;
        if(TextUtils.isEmpty(location))
            judge = true;
        if(TextUtils.isEmpty(image_url))
            judge = true;
        if(TextUtils.isEmpty(deadline))
            judge = true;
        if(TextUtils.isEmpty(info))
            judge = true;
        if(TextUtils.isEmpty(cost))
            judge = true;
        return judge;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key behaves like the back arrow: it opens MainActivity, finishes and consumes
        // the event by returning true.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Intent intent = new Intent(PublishActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.option_entry_from_top, R.anim.option_leave_from_bottom);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches start the same upload and differ only in where the path comes from; a
        // cancelled camera or gallery leaves the views and mImgUrl unchanged.
        String imagePath;
        switch (requestCode) {
            case TAKE_PHOTO:
                if (resultCode == RESULT_OK) {
                    // The camera wrote into the file passed as EXTRA_OUTPUT, so the path comes
                    // from outputImage and data is not read.
                    imagePath = outputImage.getAbsolutePath();
                    Log.d(TAG, "imagePath: " + imagePath);
                    if (!TextUtils.isEmpty(imagePath)) {
                        // Shown before the upload starts so progress messages have a dialog to
                        // update; cancelling it sets flag false.
                        progressDialog.show();
                        // 图片上传至oss
                        OSSUtils.ossUpload(mHandler, imagePath);
                    }
                }
                break;
            case ALBUM:
                if (resultCode == RESULT_OK && null != data) {
                    // A gallery result carries a content Uri that BitMapUtils turns into a file
                    // path; an empty path skips the upload.
                    imagePath = BitMapUtils.getRealPathFromUri(this, data.getData());
                    Log.d(TAG, "imagePath: " + imagePath);
                    if (!TextUtils.isEmpty(imagePath)) {
                        progressDialog.show();
                        // 图片上传至oss
                        OSSUtils.ossUpload(mHandler, imagePath);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void fromAlbum(int code) {
        // ACTION_PICK with an image MIME type lets the user choose an existing picture; the result
        // comes back under the given code.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, code);
    }

    private void fromPhoto(int code) {
        // 创建File对象用于存储拍照后的图片
        outputImage = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), FileUtils.generateImageName());
        try {
            if (outputImage.exists()) {
                outputImage.delete();
            }
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Uri imageUri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(outputImage);
        } else {
            //7.0之后的版本在共享文件中，需要将本地的真实路径转换为content共享的路径
            imageUri = FileProvider.getUriForFile(this, "com.fpt.tabletennis.fileprovider", outputImage);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image into outputImage instead of returning
        // it in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, code);
    }

}
