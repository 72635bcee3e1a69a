/*
 * Checks that FusionResUtil, once given the application, resolves layout and view ids by name from
 * the resources built into the test app. It also checks that it returns 0 for a name that does not
 * exist.
 */
package com.zg.common.base.utils.initable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FusionResUtilTest {

    @Test
    public void findsBuiltResourcesByName() {
        FusionResUtil.getInstance().init(RuntimeEnvironment.getApplication());

        assertNotEquals(0, FusionResUtil.getInstance().getLayoutByName("activity_zg_fusion_agreement"));
        assertNotEquals(0, FusionResUtil.getInstance().getIdByName("fusion_zg_iv_bg"));
        assertEquals(0, FusionResUtil.getInstance().getLayoutByName("no_such_layout"));
    }
}
