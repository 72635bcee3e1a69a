/*
 * Gathers device signals: emulator hints from Build properties and emulator-only files, root hints
 * from build tags and su binaries, plus the Android ID, the /proc/cpuinfo hardware name, x86 ABI
 * support and light-sensor presence. Each method is static and stateless and reads the system on
 * every call, so nothing is cached and the methods can be called in any order.
 */
package com.zg.common.base.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 设备特征（模拟器、root 等）
 */
public class FusionDeviceUtil {

    /**
     * Paths where an su binary may sit; isDeviceRooted returns true as soon as any one of them
     * exists.
     */
    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"
    };

    private static final String[] QEMU_FILES = {
            "/dev/socket/qemud", "/dev/qemu_pipe", "/system/lib/libc_malloc_debug_qemu.so",
            "/sys/qemu_trace", "/system/bin/qemu-props"
    };

    /**
     * 各家模拟器自带的程序
     */
    private static final String[] EMULATOR_BINS = {
            "/system/bin/androVM-prop", "/system/bin/microvirt-prop", "/system/bin/nox-prop",
            "/system/bin/ttVM-prop", "/system/bin/droid4x-prop", "/system/bin/nox", "/system/bin/ldinit"
    };

    /**
     * 由系统属性判断是否模拟器
     */
    public static boolean checkSimulator(Context context) {
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String hardware = lower(Build.HARDWARE);
        String product = lower(Build.PRODUCT);
        // The property tests come first and short-circuit, so the file probes in pingQemu and
        // checkStaticBin only touch the filesystem when no property matched. The brand/device test
        // needs both prefixes: brand "generic_x86" with device "generic_x86" matches, but a
        // generic brand on a non-generic device does not.
        return fingerprint.startsWith("generic")
                || fingerprint.contains("unknown")
                || fingerprint.contains("vbox")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || lower(Build.MANUFACTURER).contains("genymotion")
                || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"))
                || product.equals("google_sdk") || product.startsWith("sdk")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox86")
                || pingQemu()
                || checkStaticBin();
    }

    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        // Build.TAGS may be null; a test-keys build counts as rooted without any file check.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        try {
            // Any exception, such as one from a null context, is printed and turns into "", so
            // callers never see a throw.
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 是否存在 qemu 的设备文件
     */
    public static boolean pingQemu() {
        for (String path : QEMU_FILES) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return /proc/cpuinfo 中的 Hardware（没有时为第一行 model name / Processor），读取失败时为空字符串
     */
    public static String readCpuInfo() {
        String first = "";
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines without a colon, including the blank lines between processor blocks, are
                // skipped.
                int index = line.indexOf(':');
                if (index < 0) {
                    continue;
                }
                String key = line.substring(0, index).trim();
                String value = line.substring(index + 1).trim();
                // Keys are trimmed and matched case-insensitively, so "Hardware\t: X" returns "X"
                // at once and stops reading.
                if ("Hardware".equalsIgnoreCase(key)) {
                    return value;
                }
                // Only the first non-empty model name or Processor value is kept: "model name : A"
                // then "model name : B" with no Hardware line returns "A".
                if (first.isEmpty() && ("model name".equalsIgnoreCase(key) || "Processor".equalsIgnoreCase(key))) {
                    first = value;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Also reached after an exception, in which case whatever fallback was found before the
        // failure is returned.
        return first;
    }

    public static boolean checkX86() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis != null) {
            for (String abi : abis) {
                // Matches both "x86" and "x86_64" entries; null entries are skipped.
                if (abi != null && abi.contains("x86")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否存在模拟器自带的程序
     */
    public static boolean checkStaticBin() {
        for (String path : EMULATOR_BINS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasLightSensorManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // False when the sensor service is unavailable or there is no default light sensor.
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null;
    }

    private static String lower(String s) {
        // Turns a null Build field into "", which fails every startsWith, contains and equals test
        // in checkSimulator instead of throwing.
        return s == null ? "" : s.toLowerCase();
    }

    private FusionDeviceUtil() {
    }
}
