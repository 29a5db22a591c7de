package com.tv.util;

import android.support.v4.app.Fragment;

public class FragmentUtils {

    /**
     * <ul>
     * <li>功能描述 :切换Fragment</li>
     * </ul>
     */
    public static void replaceFragment(android.support.v4.app.t fragmentManager2, int containerId, Fragment fragment) {
        fragmentManager2.a().b(containerId, fragment).d();
        fragmentManager2.b();
    }

}
