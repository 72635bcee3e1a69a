/*
 * Pre-payment gate for under-age charging: a null config, or any type other than LIMIT, passes at
 * once. LIMIT shows a one-button dialog, and pressing it fails the charge with the under-age error
 * code. The text is the configured message, or the error's default when that is empty, and the
 * same string is shown and dispatched.
 */
package com.zg.sdk.pay.limit.underage;

import android.app.Activity;
import android.text.TextUtils;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;
import com.zg.sdk.bean.pay.ZgChargeUnderAgeLimitConfig;
import com.zg.sdk.dialog.CommonDialog;
import com.zg.sdk.dialog.DialogHelper;
import com.zg.sdk.error.pay.ZgPayErrorList;
import com.zg.sdk.pay.IPayConstant;

/**
 * 未成年充值限制。类型取值见 {@link IPayConstant.CHARGE_UNDER_AGE_LIMIT_TYPE}:
 * NO_LIMIT: 直接通过; LIMIT: 提示限制原因, 充值失败。
 */
public class ChargeUnderAgeLimitHelper extends FusionBaseDisposableBusinessWorker<Void> {
    private final Activity activity;
    private final ZgChargeUnderAgeLimitConfig config;
    /**
     * Set only when the LIMIT dialog is built; null otherwise.
     */
    private CommonDialog dialog;

    public ChargeUnderAgeLimitHelper(Activity activity, ZgChargeUnderAgeLimitConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void workSafely() {
        if (config == null || config.getType() != IPayConstant.CHARGE_UNDER_AGE_LIMIT_TYPE.LIMIT) {
            dispatchSuccess(null);
            return;
        }
        final ErrorBean error = ZgPayErrorList.ERROR_CHARGE_UNDER_AGE_LIMIT;
        final String msg = TextUtils.isEmpty(config.getMsg()) ? error.getMsg() : config.getMsg();
        dialog = DialogHelper.defaultBuilder()
                .title(config.getTitle())
                .msg(msg)
                .right("我知道了")
                .build(activity)
                .rightClick((d, v) -> dispatchFailed(error.getCode(), msg));
        dialog.show();
    }

    @Override
    protected void disposeOnce() {
        super.disposeOnce();
        // Disposal closes the dialog only if it exists and is still on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
