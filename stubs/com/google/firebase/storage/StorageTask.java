package com.google.firebase.storage;

import android.app.Activity;

import com.google.android.gms.tasks.CancellationTokenSource;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/**
 * Stand-in for firebase-storage's StorageTask: a Task (completed through a TaskCompletionSource) that also
 * reports progress and can be cancelled. A cancelled task is canceled for Task listeners and fails its
 * failure listeners with a StorageException ERROR_CANCELED, as the real SDK reports a cancel.
 */
public abstract class StorageTask<ResultT> extends Task<ResultT> {
    private final CancellationTokenSource cancellation = new CancellationTokenSource();
    final TaskCompletionSource<ResultT> source = new TaskCompletionSource<>(cancellation.getToken());
    private final Task<ResultT> task = source.getTask();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new CopyOnWriteArrayList<>();
    private final List<OnFailureListener> failureListeners = new CopyOnWriteArrayList<>();
    private volatile ResultT snapshot;

    StorageTask(ResultT snapshot) {
        this.snapshot = snapshot;
    }

    /** Called on the main looper as the work goes on. */
    void progress(ResultT snapshot) {
        this.snapshot = snapshot;
        for (OnProgressListener<? super ResultT> listener : progressListeners) listener.onProgress(snapshot);
    }

    public ResultT getSnapshot() {
        return snapshot;
    }

    /**
     * Unlike the real StorageTask, this one has no pause or resume, so cancelling is its only
     * control over the work.
     */
    public boolean cancel() {
        // A cancel that is under way (its failure listeners may cancel again) is not repeated
        if (task.isComplete() || cancellation.getToken().isCancellationRequested()) return false;
        cancellation.cancel();
        StorageException canceled = new StorageException(StorageException.ERROR_CANCELED, null);
        for (OnFailureListener listener : failureListeners) listener.onFailure(canceled);
        return true;
    }

    /**
     * Only this plain form exists here; the real class also takes an Executor or an Activity with
     * a progress listener.
     */
    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        progressListeners.add(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity activity, OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor executor, OnSuccessListener<? super ResultT> listener) {
        task.addOnSuccessListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        task.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
        task.addOnFailureListener(activity, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        task.addOnFailureListener(executor, listener);
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnCanceledListener(OnCanceledListener listener) {
        task.addOnCanceledListener(listener);
        return this;
    }

    // Coroutines' Task.await listens here
    @Override
    public StorageTask<ResultT> addOnCompleteListener(Executor executor, OnCompleteListener<ResultT> listener) {
        task.addOnCompleteListener(executor, listener);
        return this;
    }

    @Override
    public Exception getException() {
        return task.isCanceled() ? new StorageException(StorageException.ERROR_CANCELED, null) : task.getException();
    }

    @Override
    public ResultT getResult() {
        return task.getResult();
    }

    @Override
    public <X extends Throwable> ResultT getResult(Class<X> exceptionType) throws X {
        return task.getResult(exceptionType);
    }

    @Override
    public boolean isCanceled() {
        return task.isCanceled();
    }

    @Override
    public boolean isComplete() {
        return task.isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task.isSuccessful();
    }
}
