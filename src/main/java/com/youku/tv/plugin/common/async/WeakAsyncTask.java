package com.youku.tv.plugin.common.async;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * AsyncTask that holds its target weakly; once the target is collected the work and the result
 * are skipped.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, Target> extends AsyncTask<Params, Progress, Result> {

    private final WeakReference<Target> targetRef;

    public WeakAsyncTask(Target target) {
        targetRef = new WeakReference<Target>(target);
    }

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        Target target = targetRef.get();
        return target == null ? null : doInBackground(target, params);
    }

    @Override
    protected final void onPostExecute(Result result) {
        Target target = targetRef.get();
        if (target != null) {
            onPostExecute(target, result);
        }
    }

    protected abstract Result doInBackground(Target target, Params... params);

    protected void onPostExecute(Target target, Result result) {
    }
}
