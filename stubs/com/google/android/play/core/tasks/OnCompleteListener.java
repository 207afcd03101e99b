/* Stand-in for Play Core's task API (old Play Core library, not served here). */
package com.google.android.play.core.tasks;

public interface OnCompleteListener<ResultT> {
    void onComplete(Task<ResultT> task);
}
