// Stand-in for the Firebase task: completes once, then posts its listeners to the main looper.
package b.d.a.b.i;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class h<T> {

    private boolean complete;
    private T result;
    private Exception exception;
    private final List<c_2<T>> listeners = new ArrayList<>();

    // Completes the task with a result (exception == null) or a failure; later calls are ignored.
    public void complete(T result, Exception exception) {
        List<c_2<T>> pending;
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
        for (c_2<T> listener : pending) {
            post(listener);
        }
    }

    // successful
    public synchronized boolean e() {
        return complete && exception == null;
    }

    // result
    public synchronized T b() {
        return result;
    }

    // exception
    public synchronized Exception a() {
        return exception;
    }

    // add completion listener (the activity is not tracked)
    public h<T> a(Activity activity, c_2<T> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        post(listener);
        return this;
    }

    private void post(final c_2<T> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(h.this);
            }
        });
    }
}
