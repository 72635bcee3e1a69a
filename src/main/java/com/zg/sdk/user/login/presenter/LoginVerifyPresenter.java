/*
 * Base of the login presenters: holds the attached view and the work container, and implements the
 * input rules of LoginContract.IVerifyPresenter. Each rule shows the reason through the view's
 * toast and returns false, so callers only have to stop.
 */
package com.zg.sdk.user.login.presenter;

import android.text.TextUtils;

import com.zg.common.base.work.FusionWork;
import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.dispose.IFusionDisposableContainer;
import com.zg.sdk.base.ZgBaseView;
import com.zg.sdk.user.login.LoginContract;
import com.zg.sdk.user.login.LoginLogRecordHelper;

import java.util.regex.Pattern;

public abstract class LoginVerifyPresenter<V extends ZgBaseView> implements LoginContract.IVerifyPresenter {

    /**
     * 手机号: 1 开头 11 位数字
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * 短信验证码: 4-6 位数字
     */
    private static final Pattern SMS_CODE = Pattern.compile("^\\d{4,6}$");
    /**
     * 账号: 6-20 位字母、数字或下划线
     */
    private static final Pattern ACCOUNT = Pattern.compile("^[A-Za-z0-9_]{6,20}$");
    /**
     * 密码: 6-20 位可见字符 (不含空格)
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7e]{6,20}$");
    /**
     * 姓名: 2-15 个汉字, 可含间隔号
     */
    private static final Pattern REAL_NAME = Pattern.compile("^[\\u4e00-\\u9fa5·]{2,15}$");
    /**
     * 身份证号: 15 位数字或 18 位 (末位可为 X)
     */
    private static final Pattern ID_NUMBER = Pattern.compile("^(\\d{15}|\\d{17}[\\dXx])$");

    /**
     * Null while detached. Every view call below checks it, so a callback that arrives after
     * onDetach only loses its toast or loading change.
     */
    private V view;
    /**
     * Created on first use and disposed in onDetach, together with all work added through addWork.
     */
    private IFusionDisposableContainer workContainer;

    public void onAttach(V view) {
        this.view = view;
    }

    public void onDetach() {
        this.view = null;
        if (workContainer != null) {
            workContainer.dispose();
            // After detach, the next addWork builds a new container, so a reattached presenter can
            // start work again.
            workContainer = null;
        }
    }

    public V getView() {
        return view;
    }

    protected IFusionDisposableContainer getWorkContainer() {
        if (workContainer == null) {
            workContainer = FusionWork.getInstance().getWorkClient().newNormalDisposeContainer();
        }
        return workContainer;
    }

    protected void addWork(IFusionDisposable disposable) {
        getWorkContainer().add(disposable);
    }

    protected void loading() {
        V v = getView();
        if (v != null) {
            v.showLoading();
        }
    }

    protected void dismissLoading() {
        V v = getView();
        if (v != null) {
            v.dismissLoading();
        }
    }

    /**
     * Returns false even without a view, so a check still fails when nobody sees the message.
     */
    private boolean fail(String msg) {
        V v = getView();
        if (v != null) {
            v.showToast(msg);
        }
        return false;
    }

    @Override
    public boolean verifyPhone(String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return fail("请输入手机号");
        }
        // For example, 13800138000 passes, while a 10-digit number or one starting with 2 fails.
        if (!PHONE.matcher(phoneNum).matches()) {
            return fail("请输入正确的手机号");
        }
        return true;
    }

    @Override
    public boolean verifyPhoneAndSmsCode(String phoneNum, String verifyCode) {
        // The phone is checked first, so a bad phone and a bad code give only the phone's message.
        if (!verifyPhone(phoneNum)) {
            return false;
        }
        return verifySmsCode(verifyCode);
    }

    private boolean verifySmsCode(String verifyCode) {
        if (TextUtils.isEmpty(verifyCode)) {
            return fail("请输入验证码");
        }
        // Accepts 4 to 6 digits, such as 1234 or 123456; 12345a fails.
        if (!SMS_CODE.matcher(verifyCode).matches()) {
            return fail("请输入正确的验证码");
        }
        return true;
    }

    @Override
    public boolean verifyPhoneRealNameRegister(String phoneNum, String verifyCode, String realName, String cardNumber) {
        // The && stops at the first failing check, so only one toast shows at a time.
        return verifyPhoneAndSmsCode(phoneNum, verifyCode) && verifyRealName(realName, cardNumber);
    }

    @Override
    public boolean verifyAccountLogin(String account, String passWord) {
        // Login only requires both fields to be non-empty. The length and character rules apply to
        // registration alone.
        if (TextUtils.isEmpty(account)) {
            return fail("请输入账号");
        }
        if (TextUtils.isEmpty(passWord)) {
            return fail("请输入密码");
        }
        return true;
    }

    @Override
    public boolean verifyAccountRealNameRegister(String account, String passWord, String realName, String cardNumber) {
        return verifyAccountRegister(account, passWord) && verifyRealName(realName, cardNumber);
    }

    @Override
    public boolean verifyAccountRegister(String account, String passWord) {
        if (TextUtils.isEmpty(account)) {
            return fail("请输入账号");
        }
        // Underscores count: user_01 passes, while user-01 or a 5-character name fails.
        if (!ACCOUNT.matcher(account).matches()) {
            return fail("账号需为6-20位字母、数字或下划线");
        }
        if (TextUtils.isEmpty(passWord)) {
            return fail("请输入密码");
        }
        // The 0x21 to 0x7e range leaves out the space, so a password with any space fails, even a
        // leading one. Callers pass the password untrimmed.
        if (!PASSWORD.matcher(passWord).matches()) {
            return fail("密码需为6-20位字母、数字或符号");
        }
        return true;
    }

    @Override
    public void recordLog(int pageType) {
        LoginLogRecordHelper.getInstance().recordLog(pageType);
    }

    @Override
    public boolean verifyRealName(String name, String cardNumber) {
        if (TextUtils.isEmpty(name)) {
            return fail("请输入真实姓名");
        }
        // The name must be 2 to 15 characters from U+4E00 to U+9FA5 or the middle dot, so Latin
        // letters fail.
        if (!REAL_NAME.matcher(name).matches()) {
            return fail("请输入正确的姓名");
        }
        if (TextUtils.isEmpty(cardNumber)) {
            return fail("请输入身份证号");
        }
        // Only the shape is tested: 15 digits, or 17 digits followed by a digit, X or x.
        if (!ID_NUMBER.matcher(cardNumber).matches()) {
            return fail("请输入正确的身份证号");
        }
        return true;
    }
}
