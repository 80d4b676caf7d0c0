/*
 * Receives download events, which UpdateRunnable calls on the main thread.
 */
package com.brineria.xxyydctbx.utilities;

public interface UpdateListener {
    void onSuccess();

    void onProgress(int percent);

    void onError(Throwable t);
}
