/*
 * Shows the signed-in user's avatar, nickname and a service phone number, and routes taps on its
 * menu rows to other screens. Volley callbacks and the avatar upload do not touch views directly;
 * they post messages to mHandler, which updates them by message code. The avatar can be replaced
 * in a chain of activity results: an action sheet picks camera or gallery, either result is sent
 * to a square crop, and the cropped bitmap is saved locally and handed to OSSUtils for upload.
 * imageUri is the state that links fromPhoto to the camera's result.
 */
package com.fpt.tabletennis.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.fpt.tabletennis.R;
import com.fpt.tabletennis.activity.AboutActivity;
import com.fpt.tabletennis.activity.FeedbackActivity;
import com.fpt.tabletennis.activity.MyJoinActivity;
import com.fpt.tabletennis.activity.MyPublishActivity;
import com.fpt.tabletennis.activity.SettingActivity;
import com.fpt.tabletennis.activity.WXLoginActivity;
import com.fpt.tabletennis.base.GlobalApplication;
import com.fpt.tabletennis.bean.LoginInfo;
import com.fpt.tabletennis.util.BitMapUtils;
import com.fpt.tabletennis.util.OSSUtils;
import com.fpt.tabletennis.util.UrlUtils;
import com.fpt.tabletennis.util.VolleyUtils;
import com.fpt.tabletennis.widget.ActionSheetDialog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的(个人中心)页面
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "MineFragment";
    /**
     * These three request codes let onActivityResult tell the camera, gallery and crop results
     * apart, so they must stay distinct from each other (990, 991, 992).
     */
    public static final int TAKE_PHOTO = 990;    //REQUEST CODE拍照
    public static final int ALBUM = 991;    //取照片
    public static final int IMAGE_CUT = 992;    //图片裁剪

    private CircleImageView iv_icon;    //头像
    private TextView tv_username;    //用户名
    private LinearLayout ll_publish;    //发布
    private LinearLayout ll_join;    //参与
    private LinearLayout ll_setting;    //设置
    private LinearLayout ll_feedback;    //反馈
    private LinearLayout ll_about;    //关于
    private LinearLayout ll_phone;    //用户拨打中心电话
    private TextView tv_phone;    //中心电话

    /**
     * Holds the most recent cropped bitmap, taken from the crop result's "data" extra.
     */
    private Bitmap bitmap;
    /**
     * Set by fromPhoto before the camera starts and read again when the TAKE_PHOTO result arrives,
     * because the crop step is given this Uri rather than anything from the camera's result
     * Intent.
     */
    private Uri imageUri;

    /**
     * Cached in onCreateView and used for Glide, Volley and every Intent here, so it is null until
     * the view has been created.
     */
    private Context mContext;

    /**
     * A Handler built with no Looper binds to the Looper of the thread that constructs the
     * fragment. Message codes used here: 983 carries the phone string, 987 carries a Bundle with
     * nickname and headimgurl, and the two OSSUtils codes report the upload outcome.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 983:    //获取联系电话成功
                    // obj is the phone string posted by getPhone, which only posts non-empty
                    // values.
                    tv_phone.setText(msg.obj.toString());
                    break;

                case 987:    //获取用户信息成功
                    Bundle bundle = (Bundle) msg.obj;
                    String nickname = bundle.getString("nickname");
                    String headimgurl = bundle.getString("headimgurl");
                    // The "请登录" text set here is the exact string onClick compares against when
                    // deciding whether a tap on the name opens login.
                    if (TextUtils.isEmpty(nickname)) {
                        tv_username.setText("请登录");
                    } else {
                        tv_username.setText(nickname);

                    }
                    // If headimgurl is empty or fails to load, Glide shows default_icon instead.
                    Glide.with(mContext).load(headimgurl).error(R.mipmap.default_icon).into(iv_icon);
                    break;

                // UPLOAD_IMG and UPLOAD_FAIL are not sent from this class; ossUpload is handed
                // mHandler and these are the codes handled for its result.
                case OSSUtils.UPLOAD_IMG:    //头像上传成功
                    // Only the returned URL is logged here; iv_icon keeps the image it already
                    // shows.
                    Log.i(TAG, "oss返回头像url： " + msg.obj);
                    break;

                case OSSUtils.UPLOAD_FAIL:    //头像上传失败
                    iv_icon.setImageResource(R.mipmap.default_icon);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The context must be cached before findViews and the requests below, since they all use
        // mContext.
        mContext = getContext();
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        findViews(view);

        // Cached nickname and icon from GlobalApplication are shown at once; when either is empty,
        // the layout's own defaults stay visible.
        if (!TextUtils.isEmpty(GlobalApplication.NICKNAME)) {
            tv_username.setText(GlobalApplication.NICKNAME);
        }
        if (!TextUtils.isEmpty(GlobalApplication.ICON)) {
            Glide.with(mContext).load(GlobalApplication.ICON).error(R.mipmap.default_icon).into(iv_icon);
        }

        // The phone number is requested again each time the view is created.
        getPhone();
        return view;
    }

    /**
     * 请求联系电话
     */
    private void getPhone() {
        String url = UrlUtils.getServicePhoneUrl();

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // 解析得到联系电话
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // optString returns "" for a missing key, so a reply without "phone" sends no
                    // message and tv_phone keeps its current text.
                    String phone = jsonObject.optString("phone");
                    if (!TextUtils.isEmpty(phone)) {
                        Message message = Message.obtain();
                        message.what = 983;
                        message.obj = phone;
                        // The result is posted to mHandler so the TextView is updated in
                        // handleMessage.
                        mHandler.sendMessage(message);
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged; the view is left unchanged.
                    Log.d(TAG, "JSONException:" + e.getMessage());
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "网络请求错误:" + error.getMessage());
            }
        };

        // The phone request is a POST with null params.
        VolleyUtils.getInstance(mContext).addPostRequest(url, null, listener, errorListener);
    }

    /**
     * 获取当前用户信息
     */
    private void getUserInfo(String sessId, String token) {
        String url = UrlUtils.getUserUrl();
        Map<String, String> params = UrlUtils.getUserParams(sessId, token);

        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // 解析得到昵称和头像
                Log.d(TAG, response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String nickname = jsonObject.optString("nickname");
                    String headimgurl = jsonObject.optString("headimgurl");
                    // Both fields must be non-empty; if either is missing, no message is sent and
                    // the name and avatar stay as they are.
                    if (!TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(headimgurl)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("nickname", nickname);
                        bundle.putString("headimgurl", headimgurl);

                        Message message = Message.obtain();
                        message.what = 987;
                        message.obj = bundle;
                        mHandler.sendMessage(message);
                    }

                } catch (JSONException e) {
                    Log.d(TAG, "JSONException:" + e.getMessage());
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "网络请求错误:" + error.getMessage());
                try {
                    Log.e(TAG, "onErrorResponse() error: " + error.getMessage());
                    // Volley leaves networkResponse null when no HTTP response arrived, for
                    // example on a timeout, so only the message is logged then.
                    if (error.networkResponse != null) {
                        // The error body is decoded as UTF-8 so the server's error text can be
                        // read in the log.
                        Log.e(TAG, "onErrorResponse() error respons is " + new String(error.networkResponse.data, "UTF-8"));
                        Log.e(TAG, "onErrorResponse() error code is " + error.networkResponse.statusCode);
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e(TAG, "onErrorResponse() UnsupportedEncodingException: error msg is " + e.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, "onErrorResponse() Exception: error msg is " + e.getMessage());
                }
            }
        };

        // Session id, session name and token from LoginInfo are sent along with the JSON body
        // params.
        VolleyUtils.getInstance(mContext).addPostRequestJsonBodyWithLoginInfo(url, LoginInfo.getSessId(), LoginInfo.getSessName(), LoginInfo.getToken(), params, listener, errorListener);
    }

    /**
     * find Views
     *
     * @param view
     */
    private void findViews(View view) {
        iv_icon = view.findViewById(R.id.iv_icon);
        tv_username = view.findViewById(R.id.tv_username);
        ll_publish = view.findViewById(R.id.ll_publish);
        ll_join = view.findViewById(R.id.ll_join);
        ll_setting = view.findViewById(R.id.ll_setting);
        ll_feedback = view.findViewById(R.id.ll_feedback);
        ll_about = view.findViewById(R.id.ll_about);
        ll_phone = view.findViewById(R.id.ll_phone);
        tv_phone = view.findViewById(R.id.tv_phone);

        // Every listened view, including the avatar and the name, is routed to this fragment's
        // onClick.
        iv_icon.setOnClickListener(this);
        ll_publish.setOnClickListener(this);
        ll_join.setOnClickListener(this);
        ll_setting.setOnClickListener(this);
        ll_feedback.setOnClickListener(this);
        ll_about.setOnClickListener(this);
        tv_username.setOnClickListener(this);
        ll_phone.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each of the five menu rows opens its screen only when both
        // GlobalApplication.getLoginStatus() and LoginInfo.isLogin() are true; otherwise it opens
        // WXLoginActivity. Each branch starts the activity first and then sets the slide
        // transition.
        switch (view.getId()) {
            case R.id.ll_publish:    //发布
                if (GlobalApplication.getLoginStatus() && LoginInfo.isLogin()) {
                    //已登录
                    startActivity(new Intent(mContext, MyPublishActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                } else {
                    //未登录
                    startActivity(new Intent(mContext, WXLoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                }
                break;

            case R.id.ll_join:    //参与
                if (GlobalApplication.getLoginStatus() && LoginInfo.isLogin()) {
                    //已登录
                    startActivity(new Intent(mContext, MyJoinActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                } else {
                    //未登录
                    startActivity(new Intent(mContext, WXLoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                }
                break;

            case R.id.ll_setting:    //设置
                if (GlobalApplication.getLoginStatus() && LoginInfo.isLogin()) {
                    //已登录
                    startActivity(new Intent(mContext, SettingActivity.class));
                    // Only the settings row also finishes the host activity after starting
                    // SettingActivity; the transition is still applied to that finishing activity.
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                } else {
                    //未登录
                    startActivity(new Intent(mContext, WXLoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                }
                break;

            case R.id.ll_feedback:    //反馈
                if (GlobalApplication.getLoginStatus() && LoginInfo.isLogin()) {
                    //已登录
                    startActivity(new Intent(mContext, FeedbackActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                } else {
                    //未登录
                    startActivity(new Intent(mContext, WXLoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                }
                break;

            case R.id.ll_about:    //关于
                if (GlobalApplication.getLoginStatus() && LoginInfo.isLogin()) {
                    //已登录
                    startActivity(new Intent(mContext, AboutActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                } else {
                    //未登录
                    startActivity(new Intent(mContext, WXLoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                }
                break;

            case R.id.iv_icon:    //更换图片处理
                correctIcon();
                break;

            case R.id.tv_username:    //点击登录
                // The trimmed text must equal "请登录" exactly; once a nickname is shown, a tap on
                // the name does nothing.
                if (tv_username.getText().toString().trim().equals("请登录")) {
                    startActivity(new Intent(mContext, WXLoginActivity.class));
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                }
                break;

            case R.id.ll_phone:    // 服务中心电话
                // ACTION_DIAL only opens the dialer with the number filled in, using whatever text
                // tv_phone currently shows, which may be the layout's text if the request never
                // succeeded.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_phone.getText().toString())));
                break;

            default:
                break;
        }
    }

    /**
     * 更换头像
     */
    private void correctIcon() {
        // The red item leads to the camera and the blue item to the gallery; the which index is
        // ignored by both listeners.
        new ActionSheetDialog(mContext).builder()
                .setTitle("请选择一种方式上传")
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("拍照上传", ActionSheetDialog.SheetItemColor.Red,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                fromPhoto();
                            }
                        })
                .addSheetItem("图库选择上传", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                fromAlbum();
                            }
                        }).show();
    }

    /**
     * 从照相获取图片
     */
    private void fromPhoto() {
        //创建File对象，用于存储拍照后的图片
        File outputImage = new File(mContext.getExternalCacheDir(), "temp.jpg");
        // The same file name, temp.jpg in the external cache directory, is reused for each
        // capture, so the old file is deleted and an empty one created before the camera writes to
        // it. An IOException from createNewFile is only printed, and the flow continues.
        if (outputImage.exists()) {
            outputImage.delete();
        }
        try {
            outputImage.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imageUri = Uri.fromFile(outputImage);
        } else {
            //7.0及以上通过FileProvider提供Uri
            imageUri = FileProvider.getUriForFile(mContext, "com.fpt.tabletennis.fileprovider", outputImage);
        }

        //启动相机程序
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to imageUri, which is why the
        // TAKE_PHOTO result does not read the returned Intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    /**
     * 从相册获取图片
     */
    private void fromAlbum() {
        // The Uri of the picked image comes back as data.getData() in the ALBUM result.
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, ALBUM);
    }

    /**
     * 裁剪头像
     *
     * @param uri
     */
    private void crop(Uri uri) {
        // The crop extras request a 1:1 region scaled to 300 by 300 JPEG; return-data true asks
        // for the cropped bitmap in the result's "data" extra, which IMAGE_CUT reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // A content Uri (the camera's FileProvider file) can only be opened by the crop app with this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        getActivity().setResult(Activity.RESULT_OK, intent);

        startActivityForResult(intent, IMAGE_CUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TAKE_PHOTO and ALBUM both feed crop, and IMAGE_CUT saves and uploads the result; any
        // result that is not RESULT_OK does nothing. TAKE_PHOTO skips the null check on data
        // because its image is found through imageUri.
        switch (requestCode) {
            case TAKE_PHOTO:    //拍照
                if (resultCode == Activity.RESULT_OK) {
                    crop(imageUri);
                }
                break;

            case ALBUM:    //相册
                if (resultCode == Activity.RESULT_OK && data != null) {
                    crop(data.getData());
                }
                break;

            case IMAGE_CUT:    //裁剪
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The bitmap comes from the "data" extra because the crop was started with
                    // return-data true. BitMapUtils.savePhoto turns it into a local path; an empty
                    // path stops the flow with only a log entry.
                    bitmap = data.getParcelableExtra("data");
                    String filePath = BitMapUtils.savePhoto(bitmap);
                    if (!TextUtils.isEmpty(filePath)) {
                        Log.i(TAG, "filePath: " + filePath);
                        // The upload result comes back through mHandler as UPLOAD_IMG on success or
                        // UPLOAD_FAIL on failure, which resets the avatar to default_icon.
                        OSSUtils.ossUpload(mHandler, filePath);
                    } else {
                        Log.d(TAG, "本地图片路径为null");
                    }
                }
                break;

            default:
                break;
        }
    }

}
