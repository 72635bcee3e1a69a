/*
 * Login notice state: isNotice comes from the channel package config (is_notice), isNoticeShow is
 * set once the player has closed the notice; login waits while the notice is on and not yet shown.
 */
package com.obvivan.framework.plugin.notice;

public class NoticeConfig {
    public static boolean isNotice = false;
    public static boolean isNoticeShow = false;
}
