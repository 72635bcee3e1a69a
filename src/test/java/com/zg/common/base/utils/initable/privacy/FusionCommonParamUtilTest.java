package com.zg.common.base.utils.initable.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zg.common.base.bean.oaid.CommonOaidResultInfo;
import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.common.base.utils.initable.CommonSp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/** The device and app parameters that go with every fusion request, as the app (GFApplication) sets them up. */
@RunWith(RobolectricTestRunner.class)
public class FusionCommonParamUtilTest {

    @Test
    public void commonInfoCarriesTheDeviceAppAndOaidFields() throws Exception {
        FusionCommonParamUtil util = FusionCommonParamUtil.getInstance();
        util.init(RuntimeEnvironment.getApplication());
        Map<String, String> p = util.getCommonInfo();

        assertEquals(new TreeSet<>(Arrays.asList("oaid", "game_version", "tf_planid", "tf_pfname", "imei", "mac",
                "deviceId", "utma", "screen", "model", "brand", "os", "os_api", "os_version", "simulator", "isroot",
                "serial", "serial_number", "imsi", "android_id", "net", "operators", "location", "local_uuid",
                "package_name", "is_qemu", "cpuinfo", "has_x86", "has_lightsensor", "has_bin", "abis", "unique_label",
                "phone", "is_bind_phone", "is_realname")), new TreeSet<>(p.keySet()));
        assertEquals("plan0", p.get("tf_planid"));
        assertEquals("pf0", p.get("tf_pfname"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), p.get("package_name"));
        assertEquals("1|0,0||0|0", p.get("os") + "|" + p.get("location") + "|" + p.get("phone") + "|"
                + p.get("is_bind_phone") + "|" + p.get("is_realname"));
        assertTrue(p.get("deviceId"), p.get("deviceId").matches("\\d{13}"));
        String[] screen = p.get("screen").split("x");
        assertTrue(p.get("screen"), Integer.parseInt(screen[0]) >= Integer.parseInt(screen[1]));

        // the OAID comes from the MSA stand-in through the channel's proxy and is kept
        CommonOaidResultInfo kept = FusionGsonUtil.fromJson(CommonSp.getString("key_common_oaid", null), CommonOaidResultInfo.class);
        assertEquals(kept.getOaid(), p.get("oaid"));
        assertEquals("OAID", p.get("unique_label"));
        // no telephony id here: imei falls back to the OAID
        assertEquals(kept.getOaid(), p.get("imei"));

        // utma: MD5 of a UUID made of the imei and serial hashes, kept with the local uuid
        String uuid = new UUID(p.get("imei").hashCode(), p.get("serial").hashCode()).toString();
        assertEquals(String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(uuid.getBytes("UTF-8")))),
                p.get("utma"));
        assertEquals(p.get("utma"), CommonSp.getString("key_common_params_utma", null));
        assertTrue(p.get("local_uuid").matches("[0-9a-f]{32}"));
        assertEquals(p.get("local_uuid"), CommonSp.getString("key_common_params_uuid", null));

        // a plan handed out by the init reply replaces the manifest's; an empty name falls back to it
        util.updatePlanId("p9", null);
        Map<String, String> again = util.getCommonInfo();
        assertEquals("p9|pf0", again.get("tf_planid") + "|" + again.get("tf_pfname"));
        assertEquals(p.get("utma") + p.get("local_uuid"), again.get("utma") + again.get("local_uuid"));
    }
}
