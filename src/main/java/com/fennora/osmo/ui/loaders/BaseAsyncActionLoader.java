package com.fennora.osmo.ui.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Framework loader that runs one action in the background and keeps its result, so a restarted
 * screen gets the result again without running the action twice. restartLoader runs it anew.
 */
public class BaseAsyncActionLoader<T> extends AsyncTaskLoader<T> {

    /**
     * The work of the loader, run off the main thread.
     */
    public interface Action<T> {
        T run(Context context);
    }

    private final Action<T> action;
    private T result;

    public BaseAsyncActionLoader(Context context, Action<T> action) {
        super(context);
        this.action = action;
    }

    @Override
    public T loadInBackground() {
        return action.run(getContext());
    }

    @Override
    public void deliverResult(T data) {
        result = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (result != null) {
            deliverResult(result);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }
}
