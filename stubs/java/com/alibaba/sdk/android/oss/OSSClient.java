/*
 * Stand-in for the Aliyun OSS SDK's client: written from this app's callers. It uploads for real:
 * PUT <endpoint>/<bucket>/<key> with the file's bytes and the header x-oss-security-token from the
 * credential provider's federation token, reporting progress per chunk sent. No token gives a
 * ClientException; a non-2xx answer a ServiceException; network and file errors a ClientException
 * (network errors are retried up to maxErrorRetry times). asyncPutObject runs on a pool thread
 * and answers the callback from that thread.
 */
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OSSClient {
    private final String endpoint;
    private final OSSCredentialProvider credentialProvider;
    private final ClientConfiguration conf;
    private final ExecutorService executor;

    public OSSClient(Context context, String endpoint, OSSCredentialProvider credentialProvider,
            ClientConfiguration conf) {
        this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
        this.credentialProvider = credentialProvider;
        this.conf = conf == null ? new ClientConfiguration() : conf;
        this.executor = Executors.newFixedThreadPool(Math.max(1, this.conf.maxConcurrentRequest),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "oss-upload");
                        t.setDaemon(true);
                        return t;
                    }
                });
    }

    public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
        OSSFederationToken token = credentialProvider.getFederationToken();
        if (token == null) {
            throw new ClientException("没有可用的OSS令牌 (no federation token)", null);
        }
        IOException lastError = null;
        for (int attempt = 0; attempt <= conf.maxErrorRetry; attempt++) {
            try {
                return upload(request, token);
            } catch (IOException e) {
                lastError = e;
            }
        }
        throw new ClientException("上传失败: " + lastError, lastError);
    }

    /**
     * The Aliyun SDK's asyncPutObject returns an OSSAsyncTask for cancelling or waiting; this stub
     * returns nothing, so a started upload cannot be cancelled.
     */
    public void asyncPutObject(final PutObjectRequest request,
            final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PutObjectResult result;
                try {
                    result = putObject(request);
                } catch (ClientException e) {
                    callback.onFailure(request, e, null);
                    return;
                } catch (ServiceException e) {
                    callback.onFailure(request, null, e);
                    return;
                }
                callback.onSuccess(request, result);
            }
        });
    }

    private PutObjectResult upload(PutObjectRequest request, OSSFederationToken token)
            throws IOException, ServiceException {
        File file = new File(request.getUploadFilePath());
        String key = URLEncoder.encode(request.getObjectKey(), "UTF-8").replace("+", "%20").replace("%2F", "/");
        // The Aliyun SDK normally puts the bucket in the host name, as bucket.endpoint/key; this
        // stub puts it in the path instead.
        URL url = new URL(endpoint + "/" + request.getBucketName() + "/" + key);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        try {
            conn.setConnectTimeout(conf.connectionTimeout);
            conn.setReadTimeout(conf.socketTimeout);
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            long total = file.length();
            conn.setFixedLengthStreamingMode(total);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            // Unlike the Aliyun SDK, which signs each request with the token's access key pair in
            // an Authorization header, this stub sends no signature, only this header.
            if (token.getSecurityToken() != null) {
                conn.setRequestProperty("x-oss-security-token", token.getSecurityToken());
            }
            try (InputStream in = new FileInputStream(file); OutputStream out = conn.getOutputStream()) {
                byte[] buffer = new byte[8192];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    sent += n;
                    OSSProgressCallback<PutObjectRequest> progress = request.getProgressCallback();
                    if (progress != null) {
                        progress.onProgress(request, sent, total);
                    }
                }
            }
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                String body = readAll(conn.getErrorStream());
                Matcher m = Pattern.compile("<Code>(.*?)</Code>").matcher(body);
                String errorCode = m.find() ? m.group(1) : "HTTP" + status;
                throw new ServiceException(status, errorCode, conn.getHeaderField("x-oss-request-id"),
                        url.getHost(), body);
            }
            return new PutObjectResult(conn.getHeaderField("ETag"));
        } finally {
            conn.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
