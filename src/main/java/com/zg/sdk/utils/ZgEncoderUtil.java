package com.zg.sdk.utils;

import com.zg.fusion.http.util.encode.MD5Provider;

/**
 * 摘要工具: 与融合层的 {@link MD5Provider} 是同一个实现
 */
public class ZgEncoderUtil {

    /**
     * @return 32位小写十六进制的 MD5
     */
    public static String encodeByMD5(String content) {
        return MD5Provider.md5string(content);
    }

    private ZgEncoderUtil() {
    }
}
