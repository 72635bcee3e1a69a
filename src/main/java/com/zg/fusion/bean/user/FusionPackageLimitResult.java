/*
 * The data of the package restriction reply (?ct=init&ac=restrict_package); nothing reads its
 * fields yet.
 */
package com.zg.fusion.bean.user;

public class FusionPackageLimitResult {
}
