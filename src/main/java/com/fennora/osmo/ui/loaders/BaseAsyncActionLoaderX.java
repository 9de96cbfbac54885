package com.fennora.osmo.ui.loaders;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * The AndroidX form of BaseAsyncActionLoader: runs one action in the background and keeps its
 * result, so a restarted screen gets the result again without running the action twice.
 */
public class BaseAsyncActionLoaderX<T> extends AsyncTaskLoader<T> {
    private final BaseAsyncActionLoader.Action<T> action;
    private T result;

    public BaseAsyncActionLoaderX(Context context, BaseAsyncActionLoader.Action<T> action) {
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
