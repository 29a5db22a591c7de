/*
 * Ties a BackgroundManager to the lifecycle of an activity using platform fragments: start and
 * resume are forwarded to it, and destroying the fragment releases the manager.
 */
package com.tv.background;

import android.app.Fragment;

public final class LegacyBackgroundFragment extends Fragment implements BackgroundManager.BackgroundLifecycleCallbacks{

    private BackgroundManager backgroundManager;

    void setBackgroundManager(final BackgroundManager backgroundManager) {
        this.backgroundManager = backgroundManager;
    }

    BackgroundManager getBackgroundManager(){
        return backgroundManager;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each callback is skipped while no manager has been set.
        if (null != backgroundManager)
            backgroundManager.onActivityStart();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (null != backgroundManager)
            backgroundManager.onActivityResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (null != backgroundManager)
            backgroundManager.release();
    }
}
