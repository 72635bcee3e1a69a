/*
 * Base for the login SDK's page fragments. It inflates the subclass's layout, calls initView and
 * then initAgreement while building the view, and calls initData once the view exists, so
 * subclasses only fill in those hooks. It holds the presenter given to setPresenter and expects
 * the hosting activity to implement LoginContract.ILoginView. It also gives subclasses shared
 * helpers for the agreement checkbox, orientation, log recording, back handling and the read/write
 * permission mode from the init config.
 */
package com.zg.sdk.user.login;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zg.common.base.utils.FusionToastUtil;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.sdk.bean.init.ZgInitConfigInfo;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.utils.ZgClickableSpanToWebView;

import java.util.Objects;

public abstract class BaseLoginFragment extends Fragment implements IFragmentBackHandler {

    /**
     * 当前 Fragment 根布局
     */
    protected View contentView;
    /**
     * Stays null until setPresenter runs, and setPresenter never stores null, so getPresenter and
     * recordLog fail until then.
     */
    protected LoginContract.IPresenter presenter;

    /**
     * Filled by initAgreement from the ids named "cb_agreement" and "tv_agreement"; either may be
     * null when the layout has no such view, and every use checks for that.
     */
    protected CheckBox cbAgreement;
    protected TextView tvAgreementText;

    public BaseLoginFragment() {
    }

    public void setPresenter(LoginContract.IPresenter presenter) {
        Objects.requireNonNull(presenter);
        this.presenter = presenter;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutResId();
        // A non-positive id skips inflation and both init hooks, so contentView stays null and
        // findViewById would then throw.
        if (layoutId <= 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        contentView = inflater.inflate(layoutId, container, false);
        initView();
        // 初始化协议相关 UI
        initAgreement();
        return contentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initData();
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findViewById(int viewId) {
        // Throws NullPointerException when called before onCreateView has inflated a layout;
        // returns null when no view carries the id.
        return Objects.requireNonNull(contentView).findViewById(viewId);
    }

    public LoginContract.IPresenter getPresenter() {
        // Throws NullPointerException if setPresenter was never called.
        return Objects.requireNonNull(presenter);
    }

    protected abstract int getLayoutResId();

    protected void initView() {
    }

    protected void initData() {
    }

    // 初始化协议相关 UI（子类可重写）
    protected void initAgreement() {
        cbAgreement = findViewById(FusionResUtil.getInstance().getIdByName("cb_agreement"));
        tvAgreementText = findViewById(FusionResUtil.getInstance().getIdByName("tv_agreement"));
        if (tvAgreementText != null) {
            initTvAgreement(tvAgreementText);
        }
    }

    protected void initTvAgreement(TextView tvAgreement) {
        // 点击整段文字，切换复选框
        tvAgreement.setOnClickListener(v -> {
            if (cbAgreement != null) {
                cbAgreement.setChecked(!cbAgreement.isChecked());
            }
        });
        // The link color is looked up by resource name; requireActivity throws if the fragment is
        // not attached.
        int ink = requireActivity().getResources().getColor(FusionResUtil.getInstance().getColorByName("zg_common_link_text_color"));
        // 拼协议
        String account = "";
        String privacy = "";
        // Without a loaded init config both links keep empty URLs, though the link text is still
        // built.
        ZgInitConfigInfo config = ZgInitManager.getInstance().getInitConfig();
        if (null != config) {
            account = config.getAgreementUrl();
            privacy = config.getPolicyUrl();
        }
        SpannableString accountLink = initClickableSpan(account, "用户注册服务协议", ink);
        SpannableString privacyLink = initClickableSpan(privacy, "隐私政策", ink);

        // Builds "我同意 用户注册服务协议 及 隐私政策", where only the two names carry the link and color spans.
        SpannableStringBuilder content = new SpannableStringBuilder();
        content.append("我同意").append(" ");
        content.append(accountLink).append(" 及 ").append(privacyLink);
        // LinkMovementMethod routes touches on the text to the clickable spans; without it the
        // links would not respond.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.setText(content);
    }

    /**
     * Wraps str in one span that opens url through ZgClickableSpanToWebView and one that uses
     * bgColor as the text color. Both cover the whole text and are exclusive at both ends, so text
     * appended beside it stays plain. A null str becomes a zero-length link.
     */
    private SpannableString initClickableSpan(String url, String str, int bgColor) {
        FragmentActivity context = requireActivity();
        if (str == null) {
            str = "";
        }
        SpannableString span;
        span = new SpannableString(str);
        span.setSpan(
                new ZgClickableSpanToWebView(context, url),
                0,
                span.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(
                new ForegroundColorSpan(bgColor),
                0,
                span.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    /**
     * 校验协议勾选，若未勾选，则提示并返回 false
     */
    protected boolean checkAndToastAgreement() {
        boolean ok = true;
        // A missing checkbox, or one that is INVISIBLE or GONE, counts as agreed, so only a
        // visible unchecked box returns false and shows the toast.
        if (cbAgreement != null && cbAgreement.getVisibility() == View.VISIBLE) {
            ok = cbAgreement.isChecked();
        }
        if (!ok) {
            FusionToastUtil.show(requireContext(), "请先同意用户协议哦");
        }
        return ok;
    }

    protected LoginContract.ILoginView getLoginHost() {
        FragmentActivity parent = getActivity();
        // A detached fragment has a null activity, which also fails this test.
        if (parent instanceof LoginContract.ILoginView) {
            return (LoginContract.ILoginView) parent;
        }
        // Always throws NullPointerException, so callers get a host only when the activity
        // implements ILoginView.
        return Objects.requireNonNull((LoginContract.ILoginView) null);
    }

    protected boolean isLandscape() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        return FusionResUtil.getInstance().getOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE;
    }

    protected void recordLog(int pageTag) {
        getPresenter().recordLog(pageTag);
    }

    @Override
    public boolean handleBackPress() {
        return FragmentBackPressHelper.handleBackPress(this);
    }

    protected boolean shouldSkipRequestRWPermission() {
        ZgInitConfigInfo config = ZgInitManager.getInstance().getInitConfig();
        // With no init config the mode is taken as 0 (no request), so the method returns true; any
        // other mode value, such as 1, returns false.
        int mode = null == config ? ILoginConstant.LOGIN_REGISTER_RW_PERMISSION_MODE.MODE_NO_REQUEST_RW_PERMISSION : config.getLoginRWPermissionMode();
        return mode == ILoginConstant.LOGIN_REGISTER_RW_PERMISSION_MODE.MODE_NO_REQUEST_RW_PERMISSION;
    }
}
