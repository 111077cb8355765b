package com.renleren.common.utils;

import bolts.AggregateException;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

/**
 * Helpers for bolts tasks: logging their errors and passing their outcome on.
 */
public final class TaskUtils {

    private static final String TAG = "TaskUtils";

    private TaskUtils() {
    }

    /**
     * Logs the error of a faulted task and ends with null, so the chain continues as a success.
     * Raw, to end a chain of any type.
     */
    @SuppressWarnings("rawtypes")
    public static final Continuation LogErrorContinuation = new Continuation<Object, Object>() {
        @Override
        public Object then(Task<Object> task) {
            logTaskError(task);
            return null;
        }
    };

    /**
     * Logs the error of a faulted task. Returns whether the task faulted.
     */
    public static boolean logTaskError(Task<?> task) {
        return hasErrors(TAG, "Task failed", task);
    }

    /**
     * Logs the error of a faulted task under the tag with the message. Returns whether the task
     * faulted.
     */
    public static boolean hasErrors(String tag, String msg, Task<?> task) {
        if (!task.isFaulted()) return false;
        Log.w(tag, msg, task.getError());
        return true;
    }

    /**
     * Logs a faulted task's error and ends with null, so the chain continues as a success.
     */
    public static <T> Continuation<T, Void> getLogErrorContinuation(final String tag, final String msg) {
        return new Continuation<T, Void>() {
            @Override
            public Void then(Task<T> task) {
                hasErrors(tag, msg, task);
                return null;
            }
        };
    }

    public static <T, R> Continuation<T, R> getPassThruLogErrorContinuation() {
        return getPassThruLogErrorContinuation(TAG, "Task failed");
    }

    /**
     * Logs a faulted task's error and passes the outcome on: the error is thrown again, a result is
     * returned as the continuation's result.
     */
    public static <T, R> Continuation<T, R> getPassThruLogErrorContinuation(final String tag, final String msg) {
        return new Continuation<T, R>() {
            @Override
            @SuppressWarnings("unchecked")
            public R then(Task<T> task) throws Exception {
                if (hasErrors(tag, msg, task)) throw task.getError();
                return (R) task.getResult();
            }
        };
    }

    /**
     * Completes the source the way the task completes: same result, error or cancellation.
     */
    public static <T> void feedTaskToSource(Task<T> task, final TaskCompletionSource<T> tcs) {
        task.continueWith(new Continuation<T, Void>() {
            @Override
            public Void then(Task<T> t) {
                if (t.isCancelled()) tcs.setCancelled();
                else if (t.isFaulted()) tcs.setError(t.getError());
                else tcs.setResult(t.getResult());
                return null;
            }
        });
    }

    /**
     * Logs each error inside an AggregateException, or the exception itself.
     */
    public static void logAggregateException(Exception e) {
        if (e instanceof AggregateException) {
            for (Throwable inner : ((AggregateException) e).getInnerThrowables()) {
                Log.w(TAG, inner);
            }
        } else {
            Log.w(TAG, e);
        }
    }
}
