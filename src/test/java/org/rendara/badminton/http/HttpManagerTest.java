package org.rendara.badminton.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.valterel.tools.http.RequestCallBack;
import com.valterel.tools.http.ResultCode;

import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.rendara.badminton.AppRun;
import org.rendara.badminton.ShareApp;
import org.rendara.badminton.beans.LevelOption;
import org.rendara.badminton.callbacks.CommonCallBack;
import org.rendara.badminton.presenters.CommonPresenter;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** HttpManager's envelope unwrap, its error path and the badminton.api host rewrite. */
@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {

    /**
     * Only the first two tests set this; the second test also clears it after stopping it early,
     * so stop() must accept null.
     */
    private HttpServer server;
    /**
     * Set only by the presenter test, so it too may be null in stop().
     */
    private Backend backend;
    /** One line per answer: "ok|data|message" or "fail|errorNo|message". */
    private final List<String> answers = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Both servers are stopped after every test so that no port or API_PROPERTY target outlives
     * it.
     */
    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        if (backend != null) {
            backend.stop();
        }
    }

    /** A server answering each path with a fixed HTTP status and body; the app points at it. */
    private void serve(final Map<String, Object[]> replies) throws IOException {
        // Port 0 makes the system pick a free port; the real port is read back when API_PROPERTY
        // is set below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                Object[] r = replies.get(ex.getRequestURI().getPath());
                byte[] out = ((String) r[1]).getBytes(StandardCharsets.UTF_8);
                // The status is stored boxed in the Object[] from reply(), so it is unboxed here
                // and the body length is sent as the content length.
                ex.sendResponseHeaders((Integer) r[0], out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        // Set after start() because only then does getAddress() report the bound port.
        System.setProperty(HttpManager.API_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** Sends one GET through HttpManager as a presenter does and waits for its answer. */
    private String get(String url) {
        // The size is taken before sending, so the wait ends only on this call's answer and
        // answers.get(before) returns it. This holds only while requests are sent one at a time.
        final int before = answers.size();
        // The URLs passed here name a made-up host; the test relies on HttpManager sending them to
        // the API_PROPERTY base.
        HttpManager.getInstance().getRequest(ShareApp.getInstance(), url, new HashMap<String, String>(), new RequestCallBack() {
            @Override
            public void onSuccess(int callId, String response, String message) {
                answers.add("ok|" + response + "|" + message);
            }

            @Override
            public void onFail(int callId, int errorNo, String message) {
                answers.add("fail|" + errorNo + "|" + message);
            }
        }, 7);
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answers.size() > before;
            }
        }));
        return answers.get(before);
    }

    private static Object[] reply(int status, String body) {
        return new Object[]{status, body};
    }

    @Test
    public void envelopeDataIsHandedOnAsText() throws IOException {
        Map<String, Object[]> r = new HashMap<>();
        r.put("/obj", reply(200, "{\"code\":200,\"message\":\"好\",\"data\":{\"a\":1}}"));
        r.put("/arr", reply(200, "{\"code\":200,\"message\":\"好\",\"data\":[1,2]}"));
        r.put("/str", reply(200, "{\"code\":200,\"message\":\"好\",\"data\":\"abc\"}"));
        r.put("/null", reply(200, "{\"code\":200,\"message\":\"好\",\"data\":null}"));
        r.put("/none", reply(200, "{\"code\":200,\"message\":\"好\"}"));
        r.put("/bare", reply(200, "[3]"));
        serve(r);
        assertEquals("ok|{\"a\":1}|好", get("http://api.badminton.example//obj"));
        assertEquals("ok|[1,2]|好", get("http://api.badminton.example//arr"));
        assertEquals("ok|abc|好", get("http://api.badminton.example//str"));
        // JSON null data and a missing data field both arrive as an empty string; a null response
        // would have been printed as "null" by the concatenation.
        assertEquals("ok||好", get("http://api.badminton.example//null"));
        assertEquals("ok||好", get("http://api.badminton.example//none"));
        // A body that is not an envelope is handed on whole as the response, with an empty
        // message.
        assertEquals("ok|[3]|", get("http://api.badminton.example//bare"));
    }

    @Test
    public void failuresReachOnFailWithCodeAndServerMessage() throws IOException {
        Map<String, Object[]> r = new HashMap<>();
        r.put("/bad", reply(400, "{\"code\":400,\"message\":\"验证码错误\",\"data\":null}"));
        r.put("/auth", reply(401, "{\"code\":401,\"message\":\"请先登录\",\"data\":null}"));
        r.put("/boom", reply(500, "oops"));
        r.put("/soft", reply(200, "{\"code\":400,\"message\":\"余额不足\",\"data\":null}"));
        serve(r);
        assertEquals("fail|" + ResultCode.RESULT_API_FAILD + "|验证码错误", get("http://api.badminton.example//bad"));
        assertEquals("fail|" + ResultCode.RESULT_UNAUTHORIZED + "|请先登录", get("http://api.badminton.example//auth"));
        // The body "oops" is not JSON, so only the code is asserted and the message is left open.
        assertTrue(get("http://api.badminton.example//boom").startsWith("fail|" + ResultCode.RESULT_SERVER_ERROR + "|"));
        // HTTP 200 with envelope code 400 still fails, so the envelope's code is checked and not
        // only the HTTP status.
        assertEquals("fail|" + ResultCode.RESULT_API_FAILD + "|余额不足", get("http://api.badminton.example//soft"));
        server.stop(0);
        server = null;
        // With nothing listening on the old port, the request fails on connection and reports the
        // IO error code.
        assertTrue(get("http://api.badminton.example//bad").startsWith("fail|" + ResultCode.RESULT_IO_ERROR + "|"));
    }

    @Test
    public void presentersHardCodedHostReachesTheBackend() {
        backend = AppRun.backend();
        // Read after AppRun.backend() so the expected URLs use whatever base that call leaves in
        // the property.
        String base = System.getProperty(HttpManager.API_PROPERTY);
        // The doubled slash after the host collapses to one.
        assertEquals(base + "/users/info", HttpManager.rewrite("http://api.badminton.example//users/info"));
        // A different host is mapped to the same base, and the "//" inside the query string is
        // kept as is.
        assertEquals(base + "/home_page?a=1//2", HttpManager.rewrite("http://service.example/home_page?a=1//2"));
        final List<Object> got = new ArrayList<>();
        new CommonPresenter(new CommonCallBack() {
            @Override
            public void onSuccess(int callId, int status, Object obj, String msg) {
                got.add(obj);
            }

            @Override
            public void onFaild(int callId, int errorId, String msg) {
                // The failure message is recorded too, so a failed call ends the wait and then
                // breaks the cast to List below instead of timing out.
                got.add(msg);
            }
        }).getLevelOption();
        assertTrue(AppRun.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !got.isEmpty();
            }
        }));
        @SuppressWarnings("unchecked")
        List<LevelOption> options = (List<LevelOption>) got.get(0);
        assertEquals(backend.store.seedArray("level_options").size(), options.size());
        assertEquals("3", options.get(3).handicap);
    }
}
