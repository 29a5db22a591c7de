/*
 * Ties a BackgroundManager to the hosting support activity's lifecycle: start and resume are
 * forwarded to it, and destroying the fragment releases the manager.
 */
package com.tv.background;

import androidx.fragment.app.Fragment;

public final class BackgroundSupportFragment extends Fragment implements BackgroundManager.BackgroundLifecycleCallbacks{
    private BackgroundManager mBackgroundManager;

    void setBackgroundManager(BackgroundManager backgroundManager){
        mBackgroundManager = backgroundManager;
    }

    BackgroundManager getBackgroundManager(){
        return mBackgroundManager;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each callback is skipped while no manager has been set.
        if (null != mBackgroundManager)
            mBackgroundManager.onActivityStart();
    }

    @Override
    public void onResume(){
        super.onResume();
        if (null != mBackgroundManager)
            mBackgroundManager.onActivityResume();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (null != mBackgroundManager)
            mBackgroundManager.release();
    }
}
