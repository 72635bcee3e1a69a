package com.zg.sdk.user.login;

/**
 * 可处理返回键的 Fragment
 */
public interface IFragmentBackHandler {

    /**
     * @return true 表示已处理返回键, 不再向上传递
     */
    boolean handleBackPress();
}
