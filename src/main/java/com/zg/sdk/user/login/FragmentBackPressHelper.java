/*
 * Back-key dispatch for a fragment manager: handlers are asked from the top-most fragment down,
 * and the first added, visible one that returns true ends the search. If none handles the key, one
 * back-stack entry is popped; false tells the caller to handle the key itself.
 */
package com.zg.sdk.user.login;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * 返回键分发: 依次交给可见的 IFragmentBackHandler 处理, 都不处理时弹出回退栈.
 */
public class FragmentBackPressHelper {

    public static boolean handleBackPress(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            return false;
        }
        List<Fragment> fragments = fragmentManager.getFragments();
        // 最上层的 Fragment 先处理
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof IFragmentBackHandler
                    && fragment.isAdded()
                    && !fragment.isHidden()
                    && ((IFragmentBackHandler) fragment).handleBackPress()) {
                return true;
            }
        }
        // popBackStack runs later, but the key counts as handled right away.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            return true;
        }
        return false;
    }

    /**
     * 交给 fragment 的子 Fragment 处理
     */
    public static boolean handleBackPress(Fragment fragment) {
        // The child manager is requested only for an added fragment; null or detached fragments
        // report false.
        if (fragment == null || !fragment.isAdded()) {
            return false;
        }
        return handleBackPress(fragment.getChildFragmentManager());
    }

    private FragmentBackPressHelper() {
    }
}
