/*
 * Checks how FusionOaidManager's lookup uses the OAID JSON it keeps in CommonSp under
 * "key_common_oaid". With nothing stored, a lookup succeeds and stores the answer. A stored
 * supported answer is returned without asking a newly installed proxy. A stored unsupported answer
 * sends the lookup to the proxy, and a null proxy makes it fail. The steps run in one test because
 * each relies on what the one before left in CommonSp.
 */
package com.zg.common.base.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zg.common.base.bean.oaid.CommonOaidResultInfo;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
import com.zg.common.base.utils.initable.CommonSp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** OAID lookup with its cache; the app (GFApplication) hands it the channel's proxy over the MSA stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FusionOaidManagerTest {

    @Test
    public void lookupKeepsTheProxysAnswerAndFailsWithoutOne() {
        // The store starts empty, so the first lookup cannot be answered from it.
        assertNull(CommonSp.getString("key_common_oaid", null));
        String first = oaid();
        // The result must be "ok " followed by at least eight characters, e.g. "ok abcdefgh".
        assertTrue(first, first.matches("ok .{8,}"));
        // substring(3) drops the "ok " prefix, leaving the bare OAID, which must appear inside the
        // stored JSON.
        assertTrue(CommonSp.getString("key_common_oaid", null).contains(first.substring(3)));

        // the kept answer is used without asking the proxy again
        FusionOaidManager.getInstance().init((c, cb) -> cb.onOaidCallback(true, "other", "", ""));
        // The proxy installed just above would answer "other", so getting the first answer back
        // shows the stored value was read.
        assertEquals(first, oaid());

        // a kept unsupported answer asks the proxy; an unsupported reply fails and is not kept
        String unsupported = "{\"isSupport\":false,\"oaid\":\"x\"}";
        CommonSp.putString("key_common_oaid", unsupported);
        FusionOaidManager.getInstance().init((c, cb) -> cb.onOaidCallback(false, "y", "", ""));
        assertEquals("fail COMMON_OAID_100002", oaid());
        assertEquals(unsupported, CommonSp.getString("key_common_oaid", null));

        FusionOaidManager.getInstance().init(null);
        assertEquals("fail COMMON_OAID_100001", oaid());
    }

    /**
     * Turns the callback into one comparable string: "ok <oaid>" or "fail <code>".
     */
    private static String oaid() {
        String[] r = new String[1];
        Context app = RuntimeEnvironment.getApplication();
        FusionOaidManager.getInstance().work(app, new IFusionBusinessCallbackWrap<CommonOaidResultInfo>() {
            @Override
            public void onSuccess(CommonOaidResultInfo result) {
                r[0] = "ok " + result.getOaid();
            }

            @Override
            public void onFail(String code, String msg) {
                r[0] = "fail " + code;
            }
        });
        // r[0] is read as soon as work returns, so this relies on the callback having run on this
        // thread; otherwise the result would be null.
        return r[0];
    }
}
