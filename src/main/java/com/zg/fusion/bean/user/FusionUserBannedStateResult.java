/*
 * The data of the banned-user check reply (?ct=user&ac=forbids); nothing reads its fields yet.
 */
package com.zg.fusion.bean.user;

public class FusionUserBannedStateResult {
}
