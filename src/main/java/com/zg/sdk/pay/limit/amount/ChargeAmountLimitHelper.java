/*
 * Pre-payment gate for the single-charge amount limit: it either passes at once or shows a dialog
 * whose buttons decide the outcome. A null config counts as NOT_SHOW, so both dialog branches can
 * read config without a null check. The dialog is kept in a field so that disposing the worker
 * closes it.
 */
package com.zg.sdk.pay.limit.amount;

import android.app.Activity;
import android.text.TextUtils;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.business.worker.FusionBaseDisposableBusinessWorker;
import com.zg.sdk.bean.pay.ZgChargeAmountLimitConfig;
import com.zg.sdk.dialog.CommonDialog;
import com.zg.sdk.dialog.DialogHelper;
import com.zg.sdk.error.pay.ZgPayErrorList;
import com.zg.sdk.pay.IPayConstant;

/**
 * 单笔充值限额提示。模式取值见 {@link IPayConstant.CHARGE_AMOUNT_LIMIT_MODE}:
 * NOT_SHOW: 直接通过;
 * FORCE_SHOW: 提示后充值失败;
 * NOT_FORCE: 提示, 用户选择继续充值则通过, 取消则按支付取消处理。
 */
public class ChargeAmountLimitHelper extends FusionBaseDisposableBusinessWorker<Void> {
    private final Activity activity;
    private final ZgChargeAmountLimitConfig config;
    /**
     * Set only in the two dialog branches; stays null when the check passes straight through.
     */
    private CommonDialog dialog;

    public ChargeAmountLimitHelper(Activity activity, ZgChargeAmountLimitConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void workSafely() {
        int mode = config != null ? config.getMode() : IPayConstant.CHARGE_AMOUNT_LIMIT_MODE.NOT_SHOW;
        if (mode == IPayConstant.CHARGE_AMOUNT_LIMIT_MODE.FORCE_SHOW) {
            // The only button fails the charge with the limit error's code, and the text shown is
            // the same text dispatched: the configured message, or the error's default when that
            // is empty.
            final ErrorBean error = ZgPayErrorList.ERROR_CHARGE_AMOUNT_LIMIT;
            final String msg = TextUtils.isEmpty(config.getMsg()) ? error.getMsg() : config.getMsg();
            dialog = DialogHelper.defaultBuilder()
                    .title(config.getTitle())
                    .msg(msg)
                    .right("我知道了")
                    .build(activity)
                    .rightClick((d, v) -> dispatchFailed(error.getCode(), msg));
            dialog.show();
        } else if (mode == IPayConstant.CHARGE_AMOUNT_LIMIT_MODE.NOT_FORCE) {
            // Cancel reports the pay-cancel error, not the limit error, so it is treated as a user
            // cancel; continue succeeds with null.
            final ErrorBean cancel = ZgPayErrorList.ERROR_PAY_CANCEL;
            dialog = DialogHelper.defaultBuilder()
                    .title(config.getTitle())
                    .msg(TextUtils.isEmpty(config.getMsg()) ? ZgPayErrorList.ERROR_CHARGE_AMOUNT_LIMIT.getMsg() : config.getMsg())
                    .left("取消")
                    .right("继续充值")
                    .build(activity)
                    .leftClick((d, v) -> dispatchFailed(cancel.getCode(), cancel.getMsg()))
                    .rightClick((d, v) -> dispatchSuccess(null));
            dialog.show();
        } else {
            // Any other mode value, unknown ones included, passes.
            dispatchSuccess(null);
        }
    }

    @Override
    protected void disposeOnce() {
        // Base disposal first; the dialog is dismissed only if it was created and is still on
        // screen.
        super.disposeOnce();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
