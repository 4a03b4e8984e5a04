/*
 * Checks how OSSUtils.ossUpload reports to a Handler. Each upload ends in either an UPLOAD_IMG
 * message carrying the object URL or some other message, which counts as a failure. Progress
 * messages are ignored. Two files with the same name must end up as separate objects, each sent
 * with a single PUT. An expired storage token must be renewed before an upload goes out.
 */
package com.fpt.tabletennis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fpt.tabletennis.AppTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class OSSUtilsTest extends AppTestBase {
    private final List<Object> results = new ArrayList<>();
    /**
     * Runs on the main looper and records the URL, or "failed" for any other final message.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != OSSUtils.UPLOAD_PROGRESS) {
                results.add(msg.what == OSSUtils.UPLOAD_IMG ? msg.obj : "failed");
            }
        }
    };

    /**
     * Writes the text to dir/pic.png in the cache, so calls with different dirs give files with
     * the same name.
     */
    private String picture(String dir, String text) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), dir + "/pic.png");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file.getPath();
    }

    @Test
    public void sameNamesKeepTheirOwnObjectsEachSentOnce() throws Exception {
        waitForOssToken();
        OSSUtils.ossUpload(handler, picture("a", "first"));
        OSSUtils.ossUpload(handler, picture("b", "second!"));
        waitFor("two uploads", () -> results.size() == 2);
        assertNotEquals(results.get(0), results.get(1));
        for (Object url : results) {
            // The URL's path is the request path that the server logged for the upload.
            List<String> requests = server.requests(URI.create((String) url).getPath());
            assertEquals(1, requests.size());
            assertTrue(requests.get(0).startsWith("PUT "));
        }
    }

    @Test
    public void expiredTokenIsRenewedBeforeUploading() throws Exception {
        waitForOssToken();
        // Queues an already expired token as the answer to the next token request.
        server.answer("/ossapi/osstoken", 200, "{\"AccessKeyId\":\"STS.old\",\"AccessKeySecret\":\"old\","
                + "\"Expiration\":\"2020-01-01T00:00:00Z\",\"SecurityToken\":\"old\"}", 0);
        // the app starting again asks for a token, and gets one that has run out
        RuntimeEnvironment.getApplication().onCreate();
        waitForOssToken();
        OSSUtils.ossUpload(handler, picture("c", "third"));
        waitFor("upload", () -> results.size() == 1);
        // The upload can succeed only if a fresh token was fetched before it was sent.
        assertNotEquals("failed", results.get(0));
    }
}
