/*
 * Tests AccountPresenter's rules with no UI behind it: a dynamic proxy stands in as ILoginView and
 * logs every view call in seen, so assertions compare the exact sequence of calls. check runs a
 * rule over pipe-separated lists of inputs that must pass and must fail. user builds a ZgUserInfo
 * from JSON carrying the real-name config and the risk-tips config that the after-login steps
 * read.
 */
package com.zg.sdk.user.login.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.sdk.bean.user.ZgUserInfo;
import com.zg.sdk.user.login.LoginContract;
import com.zg.sdk.utils.ZgSP;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

/**
 * The rules the login screens rest on: the input checks of LoginVerifyPresenter and the steps
 * after a login (real-name page by the server's config, bind-phone prompt by risk mode and day).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginPresenterRulesTest {
    private static final String ID = "110101199001011234";
    private final List<String> seen = new ArrayList<>();
    private final AccountPresenter p = new AccountPresenter();

    @Before
    public void setUp() {
        // Each view call is logged as its method name, plus its arguments unless there are none or
        // the first is a ZgUserInfo, so loginSuccess(user) logs as plain "loginSuccess".
        p.onAttach((LoginContract.ILoginView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{LoginContract.ILoginView.class}, (o, m, a) -> {
                    seen.add(m.getName() + (a == null || a[0] instanceof ZgUserInfo ? "" : Arrays.toString(a)));
                    return null;
                }));
    }

    @Test
    public void verifyRulesAcceptGoodInputAndToastTheReason() {
        // Exactly 20 characters: a20 is accepted and a20 plus "x" (21) rejected. han has 14
        // characters, so 15 pass and 16 fail.
        String a20 = "abcdefghij0123456789";
        String han = "张三李四王五赵六孙七周八吴九";
        check(p::verifyPhone, "13800138000|19912345678", "|1380013800|138001380001|23800138000|1380013800a| 13800138000");
        check(c -> p.verifyPhoneAndSmsCode("13800138000", c), "1234|123456", "|123|1234567|12a4");
        // A bad phone fails the pair even with a valid code.
        assertFalse(p.verifyPhoneAndSmsCode("1380013800", "1234"));
        check(s -> p.verifyAccountLogin(s, "x"), "a|张三", "");
        assertFalse(p.verifyAccountLogin("a", ""));
        check(s -> p.verifyAccountRegister(s, "pass123"), "abc123|AB_c_12|" + a20, "|abc12|abc-123|张三abcd12|" + a20 + "x");
        check(s -> p.verifyAccountRegister("abc123", s), "123456|p@ss!#|" + a20, "|12345|pass 123|密码123456|" + a20 + "x");
        check(s -> p.verifyRealName(s, ID), "张三|欧阳·娜娜|" + han + "钱", "|张|Tom|张三3|" + han + "钱冯");
        check(s -> p.verifyRealName("张三", s), ID + "|11010119900101123X|11010119900101123x|110101900101123",
                "|1101011990010112|11010119900101123|11010119900101123Y|1101011990010112345");
        assertTrue(p.verifyAccountRealNameRegister("abc123", "pass123", "张三", ID));
        assertFalse(p.verifyAccountRealNameRegister("abc123", "pass123", "Tom", ID));
        assertTrue(p.verifyPhoneRealNameRegister("13800138000", "1234", "张三", ID));
        assertFalse(p.verifyPhoneRealNameRegister("13800138000", "1234", "张三", "123"));
        // Cleared so that only the two toasts of the failing checks below are compared, in call
        // order.
        seen.clear();
        p.verifyPhone("1380013800");
        p.verifyAccountRegister("abc12", "pass123");
        assertEquals("[showToast[请输入正确的手机号], showToast[账号需为6-20位字母、数字或下划线]]", seen.toString());
    }

    @Test
    public void afterLoginTheRealNamePageThenTheBindPromptByModeAndDay() {
        // real-name config: 0 none, 1 forced, 2 may be closed
        assertFalse(p.checkAndShowRealName(user(0, null), 2));
        assertTrue(p.checkAndShowRealName(user(1, null), 2));
        assertTrue(p.checkAndShowRealName(user(2, null), 1));
        // The second argument passes through, 7 is the uid, and the last flag is true only for
        // config 1, the forced page.
        assertEquals("[showRealName[0, 2, 7, true], showRealName[0, 1, 7, false]]", seen.toString());
        seen.clear();
        // risk mode 0: done; mode 1/2 prompt, show type 1 each time, other types once a day
        p.dispatchLoginSuccess(user(0, null));
        p.dispatchLoginSuccess(user(0, "{'mode':0,'show_type':1}"));
        p.dispatchLoginSuccess(user(0, "{'mode':1,'show_type':0}"));
        p.dispatchLoginSuccess(user(0, "{'mode':1,'show_type':0}"));
        p.dispatchLoginSuccess(user(0, "{'mode':2,'show_type':1}"));
        // A past date as the last day shown lets the once-a-day prompt show again.
        ZgSP.putString("key_last_show_risk_day", "2000-01-01");
        p.dispatchLoginSuccess(user(0, "{'mode':2,'show_type':0}"));
        assertEquals("[loginSuccess, loginSuccess, showBindPhone[7, 1], loginSuccess, showBindPhone[7, 2], showBindPhone[7, 2]]",
                seen.toString());
    }

    private static void check(Predicate<String> rule, String good, String bad) {
        // The -1 limit keeps empty strings, so a leading or lone "|" tests the empty input.
        for (String s : good.split("\\|", -1)) {
            assertTrue("'" + s + "'", rule.test(s));
        }
        for (String s : bad.split("\\|", -1)) {
            assertFalse("'" + s + "'", rule.test(s));
        }
    }

    private static ZgUserInfo user(int realNameConfig, String risk) {
        // Gson reads the single-quoted JSON; a null risk becomes a JSON null for the risk-tips
        // config.
        return FusionGsonUtil.fromJson("{'uid':'7','login_real_name_config':" + realNameConfig
                + ",'risk_tips_config':" + risk + "}", ZgUserInfo.class);
    }
}
