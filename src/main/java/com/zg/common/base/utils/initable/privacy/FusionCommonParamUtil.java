/*
 * Gathers device, system and app identifiers into a flat map of strings, keeping one instance per
 * process through a lazily created holder. init stores the context and runs getCommonInfo once on
 * the io scheduler. The map it builds is thrown away, but the run fills the cached fields and may
 * fetch the OAID. getCommonInfo first waits up to three seconds for an OAID result and then calls
 * lazy getters, each caching its value in a field. Several getters feed each other: getImei falls
 * back to OAID and Android ID, and getUtma builds a persisted hash from those values plus the
 * serial.
 */
package com.zg.common.base.utils.initable.privacy;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zg.common.base.bean.oaid.CommonOaidResultInfo;
import com.zg.common.base.business.worker.IFusionBusinessCallbackWrap;
import com.zg.common.base.oaid.FusionOaidManager;
import com.zg.common.base.utils.CommonPermissionUtil;
import com.zg.common.base.utils.FusionDeviceUtil;
import com.zg.common.base.utils.FusionNetWorkUtils;
import com.zg.common.base.utils.FusionPhoneUtil;
import com.zg.common.base.utils.initable.CommonSp;
import com.zg.common.base.utils.initable.FusionLog;
import com.zg.common.base.utils.initable.FusionManifestUtil;
import com.zg.common.base.utils.initable.FusionResUtil;
import com.zg.common.base.work.FusionWork;
import com.zg.fusion.http.util.encode.MD5Provider;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class FusionCommonParamUtil {

	private static final String TAG = "Fusion-common_param";

	/**
	 * Every yes/no flag in the map is encoded with these two strings instead of booleans.
	 */
	private static final String PARAM_TRUE = "1";
	private static final String PARAM_FALSE = "0";

	/**
	 * Stays null until init runs, and getters that pass it to system services or helpers receive
	 * null before then.
	 */
	private Context appContext;

	//各种参数
	private volatile String oaid = null;
	/**
	 * Both OAID fields are volatile because the OAID callback writes them, possibly on a different
	 * thread from the one waiting in getCommonInfo.
	 */
	private volatile boolean oaidSupport = false;
	private String gameVersion;
	private String imei;
	private String mac;
	private String deviceId;
	private String utma;
	private String screen;
	private String isSimulator;
	private String isRoot;
	private String serial;
	private String serialNumber;
	private String imsi;
	private String androidId;
	private String netWorkType;
	private String operatCodeStr;
	/**
	 * Nothing assigns this field, so the map always carries "0,0".
	 */
	private String location = "0,0";
	private String uuidstr;
	private String packageName;
	private String tfPlanId;
	private String tfPfName;
	/**
	 * One lock guards both plan fields, so updatePlanId replaces the pair while no getter is
	 * halfway through reading it.
	 */
	private final Object tfPlanIdLock = new Object();
	private String pingQemu;
	private String simpleCpuInfo;
	private String hasX86;
	private String hasBin;
	private String hasLightSensor;

	/**
	 * The JVM initializes Holder only on the first getInstance call, which makes the singleton
	 * lazy and thread-safe without explicit locking.
	 */
	private static final class Holder {
		private static final FusionCommonParamUtil instance = new FusionCommonParamUtil();
	}

	private FusionCommonParamUtil() {

	}

	public static FusionCommonParamUtil getInstance() {
		return Holder.instance;
	}


	public void init(Context context) {
		this.appContext = context;
		startInitTask();
	}

	/**
	 * 异步初始化部分参数
	 */
	private void startInitTask() {
		// The work body reports true and finishes on success, and any Throwable, including one
		// from the OAID wait, goes to dispatcher.error instead of escaping.
		final FusionWork fusionWork = FusionWork.create(dispatcher -> {
			try {
				getCommonInfo();
				dispatcher.dispatch(true);
				dispatcher.finish();
			} catch (Throwable t) {
				dispatcher.error(t);
			}
		});
		// Running on the io scheduler keeps the OAID wait and the system-service reads off the
		// calling thread.
		fusionWork.workOn(IFusionSchedulers.io).work();
	}

	/**
	 * Synchronized so overlapping callers, such as the init task and a direct caller, take turns
	 * and never run the lazy getters concurrently.
	 */
	public synchronized Map<String, String> getCommonInfo() {
		FusionLog.d(TAG, "getCommonInfo: start t : " + Thread.currentThread().getName());
		// A device that reports OAID as unsupported never sets oaidSupport to true, so every call
		// on it queries the OAID again and may block for up to three seconds.
		final boolean needLateOaid = !isOaidSupport() || isEmpty(oaid);
		if (needLateOaid) {
			// Counted down on both success and failure, so a failed lookup releases the waiter at
			// once instead of waiting for the timeout.
			final CountDownLatch latch = new CountDownLatch(1);
			FusionLog.d(TAG, "getCommonInfo: start get oaid");
			FusionOaidManager.getInstance().work(appContext, new IFusionBusinessCallbackWrap<CommonOaidResultInfo>() {
				@Override
				public void onSuccess(CommonOaidResultInfo resultInfo) {
					oaidSupport = resultInfo.isSupport();
					oaid = resultInfo.getOaid();
					FusionLog.d(TAG,
							"onOaidCallback: finish \n" +
									"support : " + resultInfo.isSupport() + " \n" +
									"oaid : " + resultInfo.getOaid() + " \n" +
									"vaid : " + resultInfo.getVaid() + "\n" +
									" aaid : " + resultInfo.getAaid() + " \n" +
									"on t : " + Thread.currentThread().getName());
					latch.countDown();
				}

				@Override
				public void onFail(String code, String msg) {
					latch.countDown();
				}
			});
			try {
				FusionLog.d(TAG, "getCommonInfo: await start T : " + Thread.currentThread().getName());
				// The boolean result is ignored. On timeout the map is built with whatever oaid
				// holds, possibly null, and a callback that arrives later still updates the fields
				// for the next call.
				latch.await(3, TimeUnit.SECONDS);
				FusionLog.d(TAG, "getCommonInfo: await end T : " + Thread.currentThread().getName());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		FusionLog.d(TAG, "getCommonInfo: wait done on t : " + Thread.currentThread().getName());
		//开始汇总参数
		FusionLog.d(TAG, "getCommonInfo: start get params");
		long st = System.currentTimeMillis();
		// A new map is built on every call, so callers may modify it without affecting later
		// results.
		Map<String, String> commonMap = new HashMap<>();
		commonMap.put("oaid", getOaid());
		commonMap.put("game_version", getGameVersion());
		commonMap.put("tf_planid", getPlanId());
		commonMap.put("tf_pfname", getTfPfName());
		commonMap.put("imei", getImei());
		commonMap.put("mac", getMac());
		commonMap.put("deviceId", getDeviceId());
		commonMap.put("utma", getUtma());
		commonMap.put("screen", getScreen());
		commonMap.put("model", getModel());
		commonMap.put("brand", getBrand());
		commonMap.put("os", getPhoneOs());
		commonMap.put("os_api", getOs_api());
		commonMap.put("os_version", getOsVersion());
		commonMap.put("simulator", getIsSimulator());
		commonMap.put("isroot", getIsRoot());
		commonMap.put("serial", getSerial());
		commonMap.put("serial_number", getSerialNumber());
		commonMap.put("imsi", getImsi());
		commonMap.put("android_id", getAndroidId());
		commonMap.put("net", getNetWorkType());
		commonMap.put("operators", getOperatCodeStr());
		commonMap.put("location", getLocation());
		commonMap.put("local_uuid", getUuidstr());
		commonMap.put("package_name", getPackageName());
		commonMap.put("is_qemu", getPingQemu());
		commonMap.put("cpuinfo",getSimpleCpuInfo());
		commonMap.put("has_x86",getHasX86());
		commonMap.put("has_lightsensor",getHasLightSensor());
		commonMap.put("has_bin",getHasBin());
		//目前是做成数组
		commonMap.put("abis",getAbi());

		//唯一标签
		if (isOaidSupport()) {
			// The label uses the raw fields, not the fallback chain. For example, support true
			// with an empty oaid gives UUID. Support false with no telephony IMEI gives UUID, even
			// though the imei entry may hold the Android ID.
			if (!isEmpty(oaid)) {
				commonMap.put("unique_label", "OAID");
			} else {
				commonMap.put("unique_label", "UUID");
			}
		} else {
			if (isEmpty(imei)) {
				commonMap.put("unique_label", "UUID");
			} else {
				commonMap.put("unique_label", "IMEI");
			}
		}

		//固定值
		commonMap.put("phone", "");
		// These three entries are constants and are never taken from device data.
		commonMap.put("is_bind_phone", PARAM_FALSE);
		commonMap.put("is_realname", PARAM_FALSE);
		long ed = System.currentTimeMillis();
		FusionLog.d(TAG, "getCommonInfo: get params finish with  " + (ed - st) + "  ms");
		return commonMap;
	}


	private String getOaid() {
		return oaid;
	}

	private boolean isOaidSupport() {
		return oaidSupport;
	}


	/**
	 * Rereads the manifest while the value is empty, so a missing manifest entry is retried on
	 * every call.
	 */
	private String getPlanId() {
		synchronized (tfPlanIdLock) {
			if (isEmpty(tfPlanId)) {
				tfPlanId = FusionManifestUtil.getInstance().getAsString("fusion_zg_planId");
			}
			return tfPlanId;
		}
	}
	private String getTfPfName() {
		synchronized (tfPlanIdLock){
			if(isEmpty(tfPfName)){
				tfPfName = FusionManifestUtil.getInstance().getAsString("fusion_zg_pfname");
			}
			return tfPfName;
		}
	}

	/**
	 * The call is ignored only when both values are empty. If just one is empty it is stored
	 * empty, so updatePlanId("p1", null) makes the next getTfPfName reload the manifest value.
	 */
	public void updatePlanId(String tfPlanId, String tfPfName){
		if(isEmpty(tfPlanId) && isEmpty(tfPfName)){
			return;
		}
		synchronized (tfPlanIdLock){
			this.tfPlanId = tfPlanId;
			this.tfPfName = tfPfName;
		}
	}

	private String getGameVersion() {
		if (isEmpty(gameVersion)) {
			gameVersion = FusionManifestUtil.getInstance().getVersionName();
		}
		return gameVersion;
	}

	/**
	 * 获取IMEI，如果取不到就得到OAID，再取不到就是ANDROID ID
	 *
	 * @return
	 */
	private String getImei() {
		// The field stores only a real telephony ID. OAID and Android ID fallbacks are returned
		// but not cached, so each later call retries TelephonyManager first.
		String imei = this.imei;
		if (isEmpty(imei)) {
			// Below API 23 there are no runtime permissions to check. From 23 to 28
			// READ_PHONE_STATE must be granted. From API 29 the platform withholds the device ID
			// from ordinary apps, so the lookup is skipped.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				//23 6.0 之前的
				try {
					TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
					imei = tm.getDeviceId();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} else {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
					if (CommonPermissionUtil.hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {
						try {
							TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
							imei = tm.getDeviceId();
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}

			// The field is written before the fallbacks are applied, which keeps OAID or Android
			// ID from being cached as the IMEI.
			this.imei = imei;

			if (isEmpty(imei)) {
				//如果为空得到OAID
				if (isOaidSupport()) {
					imei = getOaid();
				}
			}
			if (isEmpty(imei)) {
				//加入driod id 作为参数
				imei = getAndroidId();
			}
		}

		return imei;
	}

	/**
	 * mac address
	 *
	 * @return
	 */
	private String getMac() {
		if (isEmpty(mac)) {
			mac = FusionNetWorkUtils.getMacAddr(appContext);
		}
		return mac;
	}

	/**
	 * fingerprint
	 *
	 * @return
	 */
	private String getDeviceId() {
		// Builds one digit per Build string, its length mod 10, giving 13 digits. For example,
		// BRAND "google" has length 6 and contributes '6'. If any step throws, the cached value
		// becomes "11".
		if (isEmpty(deviceId)) {
			try {
				StringBuilder sb = new StringBuilder();

				sb.append(android.os.Build.BOARD.length() % 10);
				sb.append(android.os.Build.BRAND.length() % 10);
				sb.append(android.os.Build.DEVICE.length() % 10);
				sb.append(android.os.Build.DISPLAY.length() % 10);
				sb.append(android.os.Build.HOST.length() % 10);
				sb.append(android.os.Build.ID.length() % 10);
				sb.append(android.os.Build.MANUFACTURER.length() % 10);
				sb.append(android.os.Build.MODEL.length() % 10);
				sb.append(android.os.Build.PRODUCT.length() % 10);
				sb.append(android.os.Build.TAGS.length() % 10);
				sb.append(android.os.Build.TYPE.length() % 10);
				sb.append(android.os.Build.USER.length() % 10);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
					sb.append(Arrays.toString(android.os.Build.SUPPORTED_ABIS).length() % 10);
				} else {
					sb.append(android.os.Build.CPU_ABI.length() % 10);
				}
				deviceId = sb.toString();
			} catch (Exception e) {
				FusionLog.e("fusion_utils", e.getMessage());
				deviceId = "11";
			}
		}
		return deviceId;
	}


	/**
	 * utma参数相关
	 * 由imei、android id或本地uuid与serial生成的md5，保存在本地
	 *
	 * @return String
	 */
	private String getUtma() {
		// The lookup order is the in-memory field, then the persisted value, then a new
		// derivation. Because getImei already falls back to Android ID, the explicit Android ID
		// step only matters when both are empty. The random UUID is the last resort.
		if (isEmpty(utma)) {
			String utma;
			utma = CommonSp.getString("key_common_params_utma", null);
			if (isEmpty(utma)) {
				if (isEmpty(utma)) {
					utma = getImei();
				}
				if (isEmpty(utma)) {
					utma = getAndroidId();
				}
				if (isEmpty(utma)) {
					utma = generateUUID();
				}
				if (!isEmpty(utma)) {

					// The two hash codes become a UUID's high and low bits. Its text form is
					// MD5-hashed and persisted, so the value stays the same across launches while
					// stored preferences survive.
					utma = MD5Provider.md5string(
							new UUID(utma.hashCode(), getSerial().hashCode()).toString()
					);
					CommonSp.putString("key_common_params_utma", utma);
				}
			}
			this.utma = utma;
			return utma;
		} else {
			return utma;
		}

	}

	/**
	 * Shared by utma and local_uuid, so both use the same persisted value. It is a random UUID
	 * stripped of dashes, giving 32 hex characters.
	 */
	private String generateUUID() {
		//本地没有保存UUID.生成保存
		String uuid = CommonSp.getString("key_common_params_uuid", null);
		if (isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString().replace("-", "");
			FusionLog.e(TAG, "本地没有保存UUID,重新生成保存：" + uuid);
			CommonSp.putString("key_common_params_uuid", uuid);
		}
		return uuid;
	}


	/**
	 * Puts the larger dimension first, so the value does not depend on orientation. A 1080-wide,
	 * 2340-high screen gives "2340x1080", and a failed read gives "0x0".
	 */
	private String getScreen() {
		String screen = this.screen;
		if (isEmpty(screen)) {
			try {
				int screenWidth = FusionResUtil.getInstance().getScreenWidth();
				int screenHeight = FusionResUtil.getInstance().getScreenHeight();
				if (screenHeight < screenWidth) {
					screen = screenWidth + "x" + screenHeight;
				} else {
					screen = screenHeight + "x" + screenWidth;
				}
			} catch (Exception e) {
				FusionLog.e("fusion_utils", e.getMessage());
				screen = "0x0";
			}
			this.screen = screen;
		}
		return screen;
	}

	private String getModel() {
		return android.os.Build.MODEL;
	}

	private String getBrand() {
		return Build.BRAND;
	}

	private String getPhoneOs() {
		return "1";
	}


	private String getOs_api() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	private String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	private String getIsSimulator() {
		if (isEmpty(isSimulator)) {
			isSimulator = FusionDeviceUtil.checkSimulator(appContext) ? PARAM_TRUE : PARAM_FALSE;
		}
		return isSimulator;
	}

	private String getIsRoot() {
		if (isEmpty(isRoot)) {
			isRoot = FusionDeviceUtil.isDeviceRooted() ? PARAM_TRUE : PARAM_FALSE;
		}
		return isRoot;
	}

	/**
	 * Both serial getters call the same helper but cache separately, so the serial and
	 * serial_number entries are read independently.
	 */
	private String getSerial() {
		if (isEmpty(serial)) {
			serial = FusionPhoneUtil.getSerial(appContext);
		}
		return serial;
	}

	private String getSerialNumber() {
		if (isEmpty(serialNumber)) {
			serialNumber = FusionPhoneUtil.getSerial(appContext);
		}
		return serialNumber;
	}

	private String getImsi() {
		if (isEmpty(imsi)) {
			imsi = FusionPhoneUtil.getIMSI(appContext);
		}
		return imsi;
	}

	private String getAndroidId() {
		if (isEmpty(androidId)) {
			androidId = FusionDeviceUtil.getAndroidID(appContext);
		}
		return androidId;
	}

	private String getNetWorkType() {
		if (isEmpty(netWorkType)) {
			netWorkType = String.valueOf(FusionNetWorkUtils.getNetworkType(appContext));
		}
		return netWorkType;
	}

	/**
	 * Recomputed while empty or equal to the OTHER code, so an unrecognized carrier is retried on
	 * each call, for example after an IMSI becomes readable.
	 */
	private String getOperatCodeStr() {
		if (isEmpty(operatCodeStr) ||
				Objects.equals(operatCodeStr, String.valueOf(FusionPhoneUtil.Oper.OTHER.code))) {
			operatCodeStr = String.valueOf(FusionPhoneUtil.getOperator(this.getImsi()));
		}
		return operatCodeStr;
	}

	private String getLocation() {
		return location;
	}

	private String getUuidstr() {
		if (isEmpty(uuidstr)) {
			uuidstr = generateUUID();
		}
		return uuidstr;
	}

	private String getPackageName() {
		if (isEmpty(packageName)) {
			packageName = FusionManifestUtil.getInstance().getPackageName();
		}
		return packageName;
	}


	private String getPingQemu() {
		if (isEmpty(pingQemu)) {
			pingQemu = FusionDeviceUtil.pingQemu() ? PARAM_TRUE : PARAM_FALSE;
		}
		return pingQemu;
	}

	private String getSimpleCpuInfo() {
		if (isEmpty(simpleCpuInfo)) {
			simpleCpuInfo = FusionDeviceUtil.readCpuInfo();
		}
		return simpleCpuInfo;
	}

	private String getHasX86() {
		if (isEmpty(hasX86)) {
			hasX86 = FusionDeviceUtil.checkX86() ? PARAM_TRUE : PARAM_FALSE;
		}
		return hasX86;
	}

	private String getHasBin() {
		if (isEmpty(hasBin)) {
			hasBin = FusionDeviceUtil.checkStaticBin() ? PARAM_TRUE : PARAM_FALSE;
		}
		return hasBin;
	}

	private String getHasLightSensor() {
		if (isEmpty(hasLightSensor)) {
			hasLightSensor = FusionDeviceUtil.hasLightSensorManager(appContext) ? PARAM_TRUE : PARAM_FALSE;
		}
		return hasLightSensor;
	}

	/**
	 * Returns the array's toString form, such as "[arm64-v8a, armeabi-v7a]". Before API 21 it
	 * wraps the single CPU_ABI the same way.
	 */
	private String getAbi(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			return Arrays.toString(android.os.Build.SUPPORTED_ABIS);
		} else{
			return Arrays.toString(new String[] { android.os.Build.CPU_ABI });
		}
	}

	/**
	 * Treats null and "" alike, which is why every lazy getter retries a value that came back
	 * empty.
	 */
	private boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}
}
