/*
 * Runs FusionWorkApi workers end to end over HTTP against StandInServer on its default port,
 * covering a success path, a server error code and the client's transport failure codes. await
 * runs each worker on the io scheduler and reports on the main looper. It polls that looper until
 * a result, or the error parsed by FusionThrowableErrorParse, arrives. The transport test stops
 * the shared server and, for part of its run, binds its own HttpServer on the same port; its
 * replies depend on the request query. A finally restarts StandInServer so later tests find it.
 */
package com.zg.fusion.http.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.bean.http.FusionBaseResponse;
import com.zg.common.base.error.FusionThrowableErrorParse;
import com.zg.common.base.utils.initable.privacy.FusionCommonParamUtil;
import com.zg.fusion.bean.init.FusionInitResultBean;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.fusion.work.base.worker.IFusionWorker;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import stub.server.StandInServer;

/** Fusion requests (FusionApi builders through CommonWorkApi and FusionResponseParse) over real HTTP. */
@RunWith(RobolectricTestRunner.class)
public class FusionWorkApiTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void setUp() {
        // The request bodies carry these common params, so they are rebuilt from the current
        // test's Robolectric application.
        FusionCommonParamUtil.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void initPostsTheCommonParamsAndParsesTheReply() throws Exception {
        FusionInitResultBean bean = (FusionInitResultBean) await(FusionWorkApi.getFusionInitWorker("zg", "1.0"));
        // the stand-in answers with the plan and package that the form body carried (manifest values)
        assertEquals("plan0", bean.getTfPlanid());
        assertEquals("pf0", bean.getTfPfname());
        assertEquals("3001", bean.getPackageId());
        // The URL doubles as the assertion message so a mismatch shows it. Only its end is
        // checked.
        assertTrue(bean.getPayUrl(), bean.getPayUrl().endsWith(":" + StandInServer.DEFAULT_PORT + "/page/pay/"));

        // form values with reserved and non-ASCII characters arrive whole (the stand-in echoes the role id)
        String odd = "r&1=张 三+%";
        Map<String, String> role = new HashMap<>();
        role.put("user_id", "u1");
        role.put("role_id", odd);
        FusionBaseResponse<?> reply = (FusionBaseResponse<?>) await(FusionWorkApi.getSubmitDataWorker(role, "zg", "1.0", "add"));
        // The reply data comes back as a Map, so role_id is read straight from it.
        assertEquals(odd, ((Map<?, ?>) reply.getData()).get("role_id"));
    }

    @Test
    public void serverErrorCodeReachesTheErrorBean() throws Exception {
        ErrorBean error = (ErrorBean) await(FusionWorkApi.getCheckUserBannedWorker("zg", "1.0", "nobody"));
        // 10017 is taken from the server's own reply body. The COMMON_ codes in the next test are
        // made by the client for transport failures.
        assertEquals("10017", error.getCode());
        assertEquals("用户不存在或已被封禁", error.getMsg());
    }

    @Test
    public void transportFailuresEndInErrorBeans() throws Exception {
        StandInServer.stop();
        try {
            // nothing listens on the fusion host
            assertEquals("COMMON_100002", ((ErrorBean) await(FusionWorkApi.getFusionInitWorker("zg", "1.0"))).getCode());

            // The server binds the fusion port so the workers reach it instead of StandInServer. A
            // backlog of 0 takes the system default.
            HttpServer local = HttpServer.create(new InetSocketAddress("127.0.0.1", StandInServer.DEFAULT_PORT), 0);
            local.createContext("/", ex -> {
                byte[] page = "<html>busy</html>".getBytes("UTF-8");
                // Requests with agreement in the query are held 4.5 s, longer than the client's
                // read timeout.
                if (ex.getRequestURI().getQuery().contains("agreement")) {
                    try {
                        Thread.sleep(4500);
                    } catch (InterruptedException ignored) {
                    }
                }
                // Queries containing spread get 200 with the HTML page; every other request gets
                // 502 with the same page.
                ex.sendResponseHeaders(ex.getRequestURI().getQuery().contains("spread") ? 200 : 502, page.length);
                ex.getResponseBody().write(page);
                ex.close();
            });
            local.start();
            try {
                ErrorBean http = (ErrorBean) await(FusionWorkApi.getFusionInitWorker("zg", "1.0"));
                assertEquals("COMMON_100003", http.getCode());
                // The error message carries the HTTP status, so 502 appears in it.
                assertTrue(http.getMsg(), http.getMsg().contains("502"));
                // a 200 reply that is not the JSON envelope
                assertEquals("COMMON_100004", ((ErrorBean) await(FusionWorkApi.getFusionCheckUpdateWorker("zg", "1.0"))).getCode());
                // the agreement request gives up after its 3 s read timeout
                long start = System.currentTimeMillis();
                assertEquals("COMMON_100002", ((ErrorBean) await(FusionWorkApi.getGetRemoteAgreementWorker())).getCode());
                // 4200 ms lies between the 3 s timeout and the 4.5 s server delay, so passing
                // shows the client stopped waiting rather than getting an answer.
                assertTrue(System.currentTimeMillis() - start < 4200);
            } finally {
                // stop(0) closes without waiting for exchanges in flight, freeing the port for
                // StandInServer in the outer finally.
                local.stop(0);
            }
        } finally {
            StandInServer.start(StandInServer.DEFAULT_PORT);
        }
    }

    /** Runs the worker as the fusion managers do; its result, or the error as FusionThrowableErrorParse gives it. */
    private static Object await(IFusionWorker<?> worker) throws InterruptedException {
        // A one-slot array lets the lambdas store the outcome; null means nothing has arrived yet.
        Object[] out = new Object[1];
        worker.workOn(IFusionSchedulers.io).reportOn(IFusionSchedulers.main)
                .work(v -> out[0] = v, e -> out[0] = FusionThrowableErrorParse.parseError(e));
        // This waits up to 400 rounds of 25 ms, about 10 s. On timeout it returns null, which then
        // fails the caller's cast target getters.
        for (int i = 0; i < 400 && out[0] == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out[0];
    }
}
