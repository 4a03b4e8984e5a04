/*
 * Sends two JSON POSTs to the test server's apply URL. The first carries the session id, session
 * name and token read from LoginInfo, and must answer status 1 and add id 1 to
 * server.joinedIds("1"). The second passes all three as null, and must answer status 2 and leave
 * id 7 out.
 */
package com.fpt.tabletennis.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.fpt.tabletennis.AppTestBase;
import com.fpt.tabletennis.bean.LoginInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class VolleyUtilsTest extends AppTestBase {

    // The server reads the session from Cookie session_name=sessid plus X-CSRF-Token, and ppt_id from a nested extras object.
    @Test
    public void loginInfoAndNestedExtrasReachTheServer() throws Exception {
        login();
        VolleyUtils volley = VolleyUtils.getInstance(RuntimeEnvironment.getApplication());
        List<String> answers = new ArrayList<>();
        // Both listeners append to one list so each step can wait on its size; an error is stored
        // as text beginning "error ", which the JSONObject parse below then rejects with a
        // JSONException.
        Response.Listener<String> listener = answers::add;
        Response.ErrorListener errors = e -> answers.add("error " + e);

        volley.addPostRequestJsonBodyWithLoginInfo1(UrlUtils.getApply1Url(), LoginInfo.getSessId(), LoginInfo.getSessName(),
                LoginInfo.getToken(), UrlUtils.getApplyParams("1", "0"), listener, errors);
        waitFor("logged-in answer", () -> answers.size() == 1);
        assertEquals(1, new JSONObject(answers.get(0)).getInt("status"));
        assertTrue(server.joinedIds("1").contains("1"));

        volley.addPostRequestJsonBodyWithLoginInfo1(UrlUtils.getApply1Url(), null, null, null,
                UrlUtils.getApplyParams("7", "0"), listener, errors);
        waitFor("logged-out answer", () -> answers.size() == 2);
        assertEquals(2, new JSONObject(answers.get(1)).getInt("status"));
        assertFalse(server.joinedIds("1").contains("7"));
    }
}
