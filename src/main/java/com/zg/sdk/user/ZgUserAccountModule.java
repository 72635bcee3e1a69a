/*
 * Keeps the remembered login accounts as one JSON array under a fixed key, newest first. The list
 * loads on first use or ahead of time on an io thread, and every read and change holds one lock;
 * each change rewrites the whole array. Callers get a new list, but its entries are the same
 * objects held here.
 */
package com.zg.sdk.user;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zg.common.base.utils.FusionGsonUtil;
import com.zg.common.base.work.FusionWork;
import com.zg.fusion.work.base.scheduler.IFusionSchedulers;
import com.zg.sdk.bean.user.ZgUserAccountInfo;
import com.zg.sdk.utils.ZgSP;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * 本地保存的登录账号列表, 最近登录的排在最前
 */
public class ZgUserAccountModule {

    private static final String KEY_ACCOUNT_LIST = "key_zg_user_account_list";

    /**
     * Guards accountList, which stays null until first loaded.
     */
    private final Object lock = new Object();
    private List<ZgUserAccountInfo> accountList;

    /**
     * 在 io 线程预先加载账号列表
     */
    public void loadAccountAsync() {
        // Runs on the io scheduler; the dispatched TRUE only marks completion, and the list itself
        // stays in the field.
        FusionWork.create(dispatcher -> {
            synchronized (lock) {
                accountList = readFromLocal();
            }
            dispatcher.dispatch(Boolean.TRUE);
            dispatcher.finish();
        }).workOn(IFusionSchedulers.io).work();
    }

    /**
     * @return 账号列表的副本
     */
    public List<ZgUserAccountInfo> getAccountList() {
        synchronized (lock) {
            // Copied under the lock, so callers can iterate or change the list without touching
            // the stored one.
            return new ArrayList<>(getList());
        }
    }

    /**
     * 保存账号(同名账号先移除), 放到列表最前
     */
    public void saveAccountInfo(ZgUserAccountInfo accountInfo) {
        // Null info or an empty account name returns early; nothing is saved.
        if (accountInfo == null || TextUtils.isEmpty(accountInfo.getAccount())) return;
        synchronized (lock) {
            List<ZgUserAccountInfo> list = getList();
            // Removing first keeps one entry per account; for example, saving b into [a, b, c]
            // gives [b, a, c].
            remove(list, accountInfo.getAccount());
            list.add(0, accountInfo);
            writeToLocal(list);
        }
    }

    public void removeAccountInfo(ZgUserAccountInfo accountInfo) {
        if (accountInfo == null) return;
        synchronized (lock) {
            List<ZgUserAccountInfo> list = getList();
            // Storage is rewritten only when at least one entry was removed.
            if (remove(list, accountInfo.getAccount())) {
                writeToLocal(list);
            }
        }
    }

    public void updatePassword(String account, String newPassword) {
        synchronized (lock) {
            List<ZgUserAccountInfo> list = getList();
            // Only the first matching account is changed and saved; an unknown account changes
            // nothing.
            for (ZgUserAccountInfo info : list) {
                if (Objects.equals(info.getAccount(), account)) {
                    info.setPassword(newPassword);
                    writeToLocal(list);
                    return;
                }
            }
        }
    }

    /**
     * Callers hold the lock; the first call loads from storage, later calls reuse the field.
     */
    private List<ZgUserAccountInfo> getList() {
        if (accountList == null) {
            accountList = readFromLocal();
        }
        return accountList;
    }

    /**
     * Removes every entry with that account, not just the first, and returns whether any was
     * removed.
     */
    private static boolean remove(List<ZgUserAccountInfo> list, String account) {
        boolean removed = false;
        Iterator<ZgUserAccountInfo> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (Objects.equals(iterator.next().getAccount(), account)) {
                iterator.remove();
                removed = true;
            }
        }
        return removed;
    }

    private static List<ZgUserAccountInfo> readFromLocal() {
        String json = ZgSP.getString(KEY_ACCOUNT_LIST, null);
        List<ZgUserAccountInfo> list = null;
        if (!TextUtils.isEmpty(json)) {
            list = FusionGsonUtil.getGson().fromJson(json, new TypeToken<List<ZgUserAccountInfo>>() {
            }.getType());
        }
        // Missing or empty JSON, or JSON that parses to null, yields a new empty list.
        return list != null ? list : new ArrayList<>();
    }

    private static void writeToLocal(List<ZgUserAccountInfo> list) {
        ZgSP.putString(KEY_ACCOUNT_LIST, FusionGsonUtil.toJson(list));
    }

    public static ZgUserAccountModule getInstance() {
        return Holder.instance;
    }

    private ZgUserAccountModule() {
    }

    private static final class Holder {
        private static final ZgUserAccountModule instance = new ZgUserAccountModule();
    }
}
