/*
 * Delivers one update event to a listener when run, chosen by type. Type 0 reports progress 100, 1
 * reports success, 2 reports a failed download and any other value reports an invalid address.
 * Types 0 to 2 need a DownloadCompleteReceiver as owner and other types an UpdateAppManager,
 * because run casts owner to match, and the listener must be non-null.
 */
package com.brineria.xxyydctbx.utilities;

public final class UpdateRunnable implements Runnable {
    public final int type;
    public final Object owner;

    public UpdateRunnable(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                ((UpdateAppManager.DownloadCompleteReceiver) owner).manager.listener.onProgress(100);
                return;
            case 1:
                ((UpdateAppManager.DownloadCompleteReceiver) owner).manager.listener.onSuccess();
                return;
            case 2:
                ((UpdateAppManager.DownloadCompleteReceiver) owner).manager.listener.onError
                        (new Exception("下载失败"));
                return;
            default:
                ((UpdateAppManager) owner).listener.onError
                        (new Exception("无效的下载地址"));
        }
    }
}
