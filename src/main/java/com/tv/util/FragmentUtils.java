/*
 * Swaps the fragment in a container and runs the transaction at once, so the new fragment is
 * attached when replaceFragment returns.
 */
package com.tv.util;

import androidx.fragment.app.Fragment;

public class FragmentUtils {

    /**
     * <ul>
     * <li>功能描述 :切换Fragment</li>
     * </ul>
     */
    public static void replaceFragment(androidx.fragment.app.FragmentManager fragmentManager2, int containerId, Fragment fragment) {
        // commitAllowingStateLoss lets this run after the host has saved its state; the change is
        // then lost if that saved state is restored.
        fragmentManager2.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss();
        fragmentManager2.executePendingTransactions();
    }

}
