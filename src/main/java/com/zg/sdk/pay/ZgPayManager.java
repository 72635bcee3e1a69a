/*
 * Runs one payment at a time as a chained asynchronous flow. It first sends a charge-check
 * request, then runs real-name, single-charge amount and under-age limit checks against the
 * activity, then asks for a pay URL on the IO scheduler, and finally launches the payment on the
 * main scheduler. The payInProgress flag, guarded by payLock, turns away overlapping calls.
 * Whichever terminal handler runs, success or failure, clears that flag. Every step of one flow is
 * held in workContainer, so disposing the container cancels the pending steps and the helpers they
 * created.
 */
package com.zg.sdk.pay;

import android.app.Activity;

import com.zg.common.base.bean.exception.ErrorBean;
import com.zg.common.base.bean.order.CommonMakeOrderResult;
import com.zg.common.base.bean.order.CommonPayParamInfo;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
import com.zg.common.base.error.FusionCommonError;
import com.zg.common.base.error.FusionThrowableErrorParse;
import com.zg.common.base.utils.initable.FusionLog;
import com.zg.common.base.work.FusionDisposedWorkGuide;
import com.zg.common.base.work.FusionWork;
import com.zg.common.base.work.helper.ThreadTransform;
import com.zg.fusion.work.base.dispose.IFusionDisposable;
import com.zg.fusion.work.base.dispose.IFusionDisposableContainer;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.fusion.work.base.source.IFusionWorkDispatcher;
import com.zg.fusion.work.base.worker.IFusionWorker;
import com.zg.sdk.ZgSDk;
import com.zg.sdk.bean.pay.ZgChargeAmountLimitConfig;
import com.zg.sdk.bean.pay.ZgChargeUnderAgeLimitConfig;
import com.zg.sdk.bean.pay.ZgPayResultInfo;
import com.zg.sdk.error.pay.ZgPayErrorList;
import com.zg.sdk.http.api.ZgWorkApi;
import com.zg.sdk.init.ZgInitManager;
import com.zg.sdk.pay.limit.amount.ChargeAmountLimitHelper;
import com.zg.sdk.pay.limit.realname.ChargeRealNameLimitWorker;
import com.zg.sdk.pay.limit.underage.ChargeUnderAgeLimitHelper;

/**
 * 支付管理类
 */
public class ZgPayManager {
	private static final String TAG = "ZgPayManager";
	/**
	 * True from the moment a pay call passes validation until dispatchSuccess or dispatchFail
	 * runs. It is volatile so that a read outside payLock sees the latest value.
	 */
	private volatile boolean                                               payInProgress = false;
	private final    Object                                                payLock       = new Object();
	/**
	 * Holds the disposable of the current flow. Each accepted pay call replaces it, and release
	 * nulls it and disposes it, which cancels any step still running.
	 */
	private          IFusionDisposableContainer                            workContainer;
	/**
	 * Callback of the payment in progress. It is assigned only after the busy check and validation
	 * pass, so a rejected call never overwrites the callback of a running payment.
	 */
	private          IFusionBusinessCallbackWrap<ZgPayResultInfo> callback;

	/**
	 * 支付接口 第一步
	 */
	public void pay(final Activity activity, final CommonPayParamInfo cpPayInfo, final CommonMakeOrderResult orderInfo, final String userId, final String basePayUrl, final String notifyUrl,
		IFusionBusinessCallbackWrap<ZgPayResultInfo> callback) {
		// The busy check, the parameter validation and the flag and callback assignment all happen
		// under one lock, so two concurrent calls cannot both get past the check.
		synchronized (payLock) {
			if (payInProgress) {//支付流程正在进行中，直接回调支付失败
				if (callback != null) {
					ErrorBean error = ZgPayErrorList.ERROR_PAY_ALREADY_IN_PROGRESS;
					callback.onFail(error.getCode(), error.getMsg());
				}
				return;
			}
			// Validation runs before payInProgress is set, so an invalid call leaves no state
			// behind and a later call can start normally.
			ErrorBean errorBean = ZgPayErrorList.checkPayParamInfoError(cpPayInfo, userId);
			if (errorBean != null) {
				logD("pay failed : pay param illegal error : " + errorBean);
				if (callback != null) {
					callback.onFail(errorBean.getCode(), errorBean.getMsg());
				}
				return;
			}
			this.callback = callback;
			payInProgress = true;
		}

		// A container left over from an earlier flow is disposed first, so its steps cannot
		// deliver results into this payment.
		if (workContainer != null) {
			workContainer.dispose();
			workContainer = null;
		}
		workContainer = FusionWork.getInstance().getWorkClient().newNormalDisposeContainer();

		// The charge check is sent with the user id and the total price as a string. The steps
		// then run in a fixed order: the real-name check, the amount check and the under-age
		// check, each reading its own config from the check result. After that comes the pay URL
		// request on IO and the payment on main, with both outcomes routed to dispatchSuccess or
		// dispatchFail.
		addWork(ZgWorkApi.getChargeCheckWorker(userId, String.valueOf(cpPayInfo.getTotalPrice()))
			//对充值检测进行业务账转换
			.map(response -> {
				ErrorBean errorBean = ZgPayErrorList.parseChargeCheckResult(response);
				if (null != errorBean) {
					// Throwing here ends the chain. The error reaches dispatchFail, where
					// FusionThrowableErrorParse turns it back into an ErrorBean.
					throw new FusionCommonError(errorBean);
				}
				// This data object travels through each limit flow unchanged, re-emitted as
				// backwardData, so every later check can read its config from the same object.
				return response.getData();
			})
			//线程切换
			.transform(new ThreadTransform<>())
			//进入实名制 检测流程
			.flatMap(chargeCheckResultInfo -> getChargeRealNameLimitWorkerFlow(activity, userId, chargeCheckResultInfo.getChargeRealNameConfig(), chargeCheckResultInfo))
			//进入单笔充值限额检测流程
			.flatMap(chargeCheckResultInfo -> getChargeAmountLimitWorkerFlow(activity, chargeCheckResultInfo.getChargeAmountLimitConfig(), chargeCheckResultInfo))
			//进入低龄限制充值检测流程
			.flatMap(chargeCheckResultInfo -> getChargeUnderAgeLimitFlow(activity, chargeCheckResultInfo.getChargeUnderageConfig(), chargeCheckResultInfo))
			//切换到 IO 流程，请求获取支付url
			.reportOn(IFusionSchedulers.io)
			.flatMap(chargeCheckResultInfo -> {
				// The option is read only when the URL is needed. With new pay enabled, ZgWorkApi
				// builds the URL using basePayUrl and notifyUrl. Otherwise the mapper held by
				// ZgSDk builds it, and basePayUrl is not passed.
				if (ZgInitManager.getInstance().getInitConfig().isUseNewPay()) {
					return ZgWorkApi.getCreatePayUrlWorker(cpPayInfo, orderInfo, userId, basePayUrl, notifyUrl);
				} else {
					return ZgSDk.getInstance().getCreatePayUrlWorkerMapper().getPayUrlWorker(cpPayInfo, orderInfo, userId, notifyUrl);
				}
			})
			//切换到主线程，拉起支付
			.reportOn(IFusionSchedulers.main)
			.flatMap(payUrl -> getPayWorkFlow(activity, orderInfo.getOrderId(), cpPayInfo.getOrderId(), payUrl))
			.work(this::dispatchSuccess, this::dispatchFail));
	}

	/**
	 * @param backwardData   返回直接下发的数据
	 */
	private <T> IFusionWorker<T> getChargeRealNameLimitWorkerFlow(Activity activity, String userId, int realNameConfig, T backwardData) {
		// Wraps the callback-style ChargeRealNameLimitWorker as a worker that emits one item. On
		// success it emits backwardData unchanged and finishes. On failure it raises a
		// FusionCommonError carrying the worker's code and message.
		return FusionWork.create(new FusionDisposedWorkGuide<T>() {
			ChargeRealNameLimitWorker realNameLimitWorker;

			@Override
			protected void guideWorkActual(IFusionWorkDispatcher<? super T> dispatcher) throws Throwable {
				// A flow disposed before it starts never creates the worker, so a cancelled
				// payment starts no check.
				if (isDisposed()) {
					return;
				}
				realNameLimitWorker = new ChargeRealNameLimitWorker(activity, userId, realNameConfig);
				realNameLimitWorker
					.onSuccess(aVoid -> {
						// Results that arrive after disposal are dropped, so nothing is dispatched
						// into a flow that was already released.
						if (isDisposed()) {
							return;
						}
						dispatcher.dispatch(backwardData);
						dispatcher.finish();
					})
					.onFailed((errorCode, errorMsg) -> {
						if (isDisposed()) {
							return;
						}
						dispatcher.error(new FusionCommonError(errorCode, errorMsg));
					}).work();
			}

			@Override
			public void dispose() {
				// Disposing the guide also disposes the worker it created. This is how
				// workContainer.dispose reaches a check that is still in progress.
				super.dispose();
				if (realNameLimitWorker != null) {
					realNameLimitWorker.dispose();
				}
			}
		});
	}

	/**
	 * @param backwardsData     返回直接下发的数据
	 */
	private <T> IFusionWorker<T> getChargeAmountLimitWorkerFlow(Activity activity, ZgChargeAmountLimitConfig amountLimitConfig, T backwardsData) {
		// Same wrapper as the real-name flow, built around ChargeAmountLimitHelper with the amount
		// limit config. It emits backwardsData unchanged on success.
		return FusionWork.create(new FusionDisposedWorkGuide<T>() {
			ChargeAmountLimitHelper amountLimitHelper;

			@Override
			protected void guideWorkActual(IFusionWorkDispatcher<? super T> dispatcher) throws Throwable {
				if (isDisposed()) {
					return;
				}
				amountLimitHelper = new ChargeAmountLimitHelper(activity, amountLimitConfig);
				amountLimitHelper
					.onSuccess(aVoid -> {
						if (isDisposed()) {
							return;
						}
						dispatcher.dispatch(backwardsData);
						dispatcher.finish();
					})
					.onFailed((errorCode, errorMsg) -> {
						if (isDisposed()) {
							return;
						}
						dispatcher.error(new FusionCommonError(errorCode, errorMsg));
					}).work();
			}

			@Override
			public void dispose() {
				super.dispose();
				if (amountLimitHelper != null) {
					amountLimitHelper.dispose();
				}
			}
		});
	}

	/**
	 * @param backwardsData       返回直接下发的数据
	 */
	private <T> IFusionWorker<T> getChargeUnderAgeLimitFlow(Activity activity, ZgChargeUnderAgeLimitConfig underAgeLimitConfig, T backwardsData) {
		// Same wrapper again, built around ChargeUnderAgeLimitHelper with the under-age config. It
		// emits backwardsData unchanged on success.
		return FusionWork.create(new FusionDisposedWorkGuide<T>() {
			ChargeUnderAgeLimitHelper underAgeLimitHelper;

			@Override
			protected void guideWorkActual(IFusionWorkDispatcher<? super T> dispatcher) throws Throwable {
				if (isDisposed()) {
					return;
				}
				underAgeLimitHelper = new ChargeUnderAgeLimitHelper(activity, underAgeLimitConfig);
				underAgeLimitHelper
					.onSuccess(aVoid -> {
						if (isDisposed()) {
							return;
						}
						dispatcher.dispatch(backwardsData);
						dispatcher.finish();
					})
					.onFailed((errorCode, errorMsg) -> {
						if (isDisposed()) {
							return;
						}
						dispatcher.error(new FusionCommonError(errorCode, errorMsg));
					}).work();
			}

			@Override
			public void dispose() {
				super.dispose();
				if (underAgeLimitHelper != null) {
					underAgeLimitHelper.dispose();
				}
			}
		});
	}

	private IFusionWorker<ZgPayResultInfo> getPayWorkFlow(Activity activity, String zgOrderId, String cpOrderId, String payUrl) {
		// Final step: runs ZgPayHelper with the SDK order id, the CP order id and the URL from the
		// previous step. Unlike the limit flows, it emits the helper's own ZgPayResultInfo, which
		// becomes the value handed to dispatchSuccess.
		return FusionWork.create(new FusionDisposedWorkGuide<ZgPayResultInfo>() {
			ZgPayHelper payHelper;

			@Override
			protected void guideWorkActual(IFusionWorkDispatcher<? super ZgPayResultInfo> dispatcher) throws Throwable {
				if (isDisposed()) {
					return;
				}
				payHelper = new ZgPayHelper(activity, zgOrderId, cpOrderId, payUrl);
				payHelper
					.onSuccess(payResultInfo -> {
						if (isDisposed()) {
							return;
						}
						dispatcher.dispatch(payResultInfo);
						dispatcher.finish();
					})
					.onFailed((errorCode, errorMsg) -> {
						if (isDisposed()) {
							return;
						}
						dispatcher.error(new FusionCommonError(errorCode, errorMsg));
					}).work();
			}

			@Override
			public void dispose() {
				super.dispose();
				if (payHelper != null) {
					payHelper.dispose();
				}
			}
		});
	}

	/**
	 * Clears the busy flag and disposes the container before notifying. Because the lock is
	 * reentrant, a new pay call made from inside the callback is accepted.
	 */
	private void dispatchSuccess(ZgPayResultInfo resultInfo) {
		synchronized (payLock) {
			payInProgress = false;
			release();
			if (callback != null) {
				callback.onSuccess(resultInfo);
			}
		}
	}

	private void dispatchFail(Throwable error) {
		// Every Throwable from the chain, including the FusionCommonError raised by the checks, is
		// converted to an ErrorBean here.
		dispatchFail(FusionThrowableErrorParse.parseError(error));
	}

	private void dispatchFail(ErrorBean errorBean) {
		// A null parse result falls back to the unknown-error entry, so the callback still gets a
		// code and a message.
		if (errorBean == null) {
			errorBean = ZgPayErrorList.ERROR_UN_KNOWN;
		}
		dispatchFail(errorBean.getCode(), errorBean.getMsg());
	}

	private void dispatchFail(String errorCode, String errorMsg) {
		synchronized (payLock) {
			payInProgress = false;
			release();
			if (callback != null) {
				callback.onFail(errorCode, errorMsg);
			}
		}
	}

	private void release() {
		payInProgress = false;
		// The field is cleared before dispose runs, so nothing can reach the old container through
		// this.workContainer while it is being torn down.
		IFusionDisposableContainer workContainer = this.workContainer;
		this.workContainer = null;
		if (workContainer != null) {
			workContainer.dispose();
		}
	}

	/**
	 * Does nothing when no container exists.
	 */
	private void addWork(IFusionDisposable work) {
		if (workContainer != null) {
			workContainer.add(work);
		}
	}

	private void logD(String msg) {
		FusionLog.d(TAG, msg);
	}

	/**
	 * Holder-class singleton: the JVM creates the instance the first time Holder is touched, that
	 * is, on the first call here.
	 */
	public static ZgPayManager getInstance() {
		return Holder.instance;
	}

	private ZgPayManager() {
	}

	private static final class Holder {
		private static final ZgPayManager instance = new ZgPayManager();
	}
}
