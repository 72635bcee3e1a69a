/*
 * Immutable pair of a real-name verification flag and an age, fixed at construction and only read
 * afterwards.
 */
package com.zg.common.base.bean.user;

/**
 * 实名信息
 */
public class ZgRealNameInfo {

    private final boolean realName;
    private final int age;

    public ZgRealNameInfo(boolean realName, int age) {
        this.realName = realName;
        this.age = age;
    }

    public boolean isRealName() {
        return realName;
    }

    public int getAge() {
        return age;
    }
}
