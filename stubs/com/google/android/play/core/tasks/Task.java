/* Stand-in for Play Core's task API (old Play Core library, not served here): a task that its
 * maker completes with a result; listeners run on the main Looper once it is complete. */
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<ResultT> {
    private final List<OnCompleteListener<ResultT>> listeners = new ArrayList<>();
    private boolean complete;
    private ResultT result;

    public synchronized Task<ResultT> addOnCompleteListener(final OnCompleteListener<ResultT> listener) {
        if (complete) {
            final Task<ResultT> task = this;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(task);
                }
            });
        } else {
            listeners.add(listener);
        }
        return this;
    }

    /** Completes the task with its result (on the main Looper) and runs the listeners. */
    public void setResult(ResultT result) {
        List<OnCompleteListener<ResultT>> waiting;
        synchronized (this) {
            this.result = result;
            complete = true;
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (OnCompleteListener<ResultT> listener : waiting) {
            listener.onComplete(this);
        }
    }

    public synchronized boolean isSuccessful() {
        return complete;
    }

    /**
     * Gives null before completion; the real task throws IllegalStateException.
     */
    public synchronized ResultT getResult() {
        return result;
    }

    /** This stand-in's tasks do not fail. */
    public Exception getException() {
        return null;
    }
}
