/*
 * Builds an OSS client whose credentials come from STSGetter, and uploads a local file to a fixed
 * bucket under a fixed directory. ossUpload uses the shared client from GlobalApplication, not a
 * new one from getOSSClient. It reports back only through the caller's Handler: UPLOAD_PROGRESS
 * with a Bundle of byte counts, UPLOAD_IMG with the public URL string, or UPLOAD_FAIL with no
 * payload. The upload runs asynchronously, so the Handler's thread must stay alive until one of
 * the final messages arrives.
 */
package com.fpt.tabletennis.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.fpt.tabletennis.base.GlobalApplication;

import java.util.UUID;

/**
 * 阿里云OSS存储工具类接口
 */
public class OSSUtils {
    private static final String TAG = "OSSUtils";
    /**
     * Read from a JVM system property once, at class load, falling back to the Shanghai endpoint;
     * setting the property later has no effect.
     */
    private static final String endpoint = System.getProperty("tabletennis.oss.endpoint", "https://oss-cn-shanghai.aliyuncs.com");
    public static final String bucketname = "example-bucket";
    public static final String dir = "user-dir/";
    /**
     * Base of the URL returned on success: the object key is appended after "/", giving for
     * example host + "/user-dir/<uuid>_a.jpg".
     */
    public static final String host = System.getProperty("tabletennis.oss.host", "https://" + bucketname + ".oss-cn-shanghai.aliyuncs.com");
    /**
     * The three values of Message.what that the caller's Handler must switch on; they need to stay
     * distinct from any other codes that Handler handles.
     */
    public static final int UPLOAD_IMG = 19999;
    public static final int UPLOAD_PROGRESS = 19997;
    public static final int UPLOAD_FAIL = 19998;

    /**
     * 初始化OSSClient
     */
    public static OSSClient getOSSClient(Context context) {
        // 设置请求获取STS服务
        STSGetter credentialProvider = new STSGetter(context);

        // 设置请求配置
        ClientConfiguration conf = new ClientConfiguration();
        // Values are in milliseconds, so 15 * 1000 = 15000 ms, which matches the 15 s wait in
        // STSGetter.getFederationToken.
        conf.setConnectionTimeout(15 * 1000); // 连接超时，15秒
        conf.setSocketTimeout(15 * 1000); // socket超时，15秒
        conf.setMaxConcurrentRequest(8); // 最大并发请求数
        // Up to two retries after a failed first attempt.
        conf.setMaxErrorRetry(2); // 失败后最大重试次数

        return new OSSClient(context.getApplicationContext(), endpoint, credentialProvider, conf);
    }

    /**
     * 上传图片至阿里云服务器，发送上传完毕的消息及上传进度消息
     */
    public static void ossUpload(final Handler mHandler, String filePath) {
        // Uses the shared client from GlobalApplication. The key is dir, a random UUID and the
        // last path segment, so "/sdcard/pic/a.jpg" becomes "user-dir/<uuid>_a.jpg" and two files
        // of the same name never overwrite each other. A path without "/" gives index -1 + 1 = 0
        // and keeps the whole name.
        OSSClient oss = GlobalApplication.getOSSClient();

        // 构造上传请求
        final PutObjectRequest putObjectRequest = new PutObjectRequest(bucketname,
                dir + UUID.randomUUID() + "_" + filePath.substring(filePath.lastIndexOf("/") + 1), filePath);

        // 上传进度回调
        putObjectRequest.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            // Runs on an SDK thread, not the caller's, so the values are handed to the Handler
            // rather than used here.
            @Override
            public void onProgress(PutObjectRequest request, long currentSize,
                    long totalSize) {
                Log.d(TAG, "currentSize: " + currentSize + " totalSize: " + totalSize);
                // The receiver computes the fraction itself; for example, currentSize 512 and
                // totalSize 2048 means 25%.
                Bundle bundle = new Bundle();
                bundle.putLong("currentSize", currentSize);
                bundle.putLong("totalSize", totalSize);

                Message msg = new Message();
                msg.what = UPLOAD_PROGRESS;
                msg.obj = bundle;
                mHandler.sendMessage(msg);
            }
        });

        // Returns at once; the result comes later in onSuccess or onFailure on an SDK thread.
        oss.asyncPutObject(putObjectRequest,
                new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                    @Override
                    public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                        // The URL is built from the request's own key, so it matches the key that
                        // was generated above.
                        Log.d(TAG, "UploadSuccess");
                        // 从请求中获取上传图片的地址
                        String imgUrl = host + "/" + request.getObjectKey();
                        // 发送上传完毕的信息
                        Message msg = new Message();
                        msg.what = UPLOAD_IMG;
                        msg.obj = imgUrl;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(PutObjectRequest request,
                            ClientException clientException, ServiceException serviceException) {
                        // 请求异常
                        if (clientException != null) {
                            // 本地异常如网络异常等
                            clientException.printStackTrace();
                        }
                        // Either exception may be null, so each is checked on its own; both may be
                        // logged for one failure.
                        if (serviceException != null) {
                            // 服务异常
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                        }
                        // Writes "null" when the failure was local rather than a service error.
                        Log.d(TAG, "图片上传失败，请重新上传: "
                                + (serviceException != null ? serviceException.getRawMessage() : null));

                        // Carries no obj, so the Handler cannot tell a network failure from a
                        // service rejection.
                        Message msg = new Message();
                        msg.what = UPLOAD_FAIL;
                        mHandler.sendMessage(msg);
                    }
                });
    }
}
