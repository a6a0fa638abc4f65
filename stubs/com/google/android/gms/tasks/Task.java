// Stand-in for the Google Play services task. Sign-in's tasks (forResult / forException) are created complete and
// call their listeners at once; a task made pending (as Firebase hands out) completes once, then posts its
// listeners to the main looper.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {

    private final boolean postsListeners;
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();

    // A pending task: complete(...) finishes it.
    public Task() {
        postsListeners = true;
    }

    private Task(T result, Exception exception) {
        postsListeners = false;
        complete = true;
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    // Completes a pending task with a result (exception == null) or a failure; later calls are ignored.
    public void complete(T result, Exception exception) {
        List<OnCompleteListener<T>> pending;
        synchronized (this) {
            if (complete) {
                return;
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<T> listener : pending) {
            post(listener);
        }
    }

    // successful, so the result can be read at once
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized T getResult() {
        // A failed task throws IllegalStateException here, where Play services throws
        // RuntimeExecutionException, and an unfinished task returns null instead of throwing.
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public synchronized <X extends Throwable> T getResult(Class<X> type) throws X {
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        return getResult();
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (postsListeners) {
            synchronized (this) {
                if (!complete) {
                    listeners.add(listener);
                    return this;
                }
            }
            post(listener);
            return this;
        }
        // Tasks made by forResult or forException run the listener on the caller's thread before
        // this returns; Play services always delivers later on the main thread.
        listener.onComplete(this);
        return this;
    }

    // the activity is not tracked
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        // Listeners are kept after the activity stops, whereas Play services removes them then.
        return addOnCompleteListener(listener);
    }

    private void post(final OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
