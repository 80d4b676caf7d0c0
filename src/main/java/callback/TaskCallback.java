package callback;

import android.app.Dialog;

import com.brineria.xxyydctbx.utilities.FileCallback;
import com.brineria.xxyydctbx.utilities.UpdateListener;

import java.io.File;

import dialogs.DialogCallback;

/** Callbacks that need no screen of their own; kind says which. */
public final class TaskCallback implements DialogCallback, FileCallback, UpdateListener {
    public final int kind;

    public TaskCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onButtonClick(Dialog dialog, int which) {
        throw new IllegalStateException("unknown kind " + kind);
    }

    @Override
    public void onCancel(Dialog dialog) {
        dialog.dismiss();
    }

    @Override
    public void onFileReady(File file) {
        throw new IllegalStateException("unknown kind " + kind);
    }

    @Override
    public void onSuccess() {
        throw new IllegalStateException("unknown kind " + kind);
    }

    @Override
    public void onProgress(int percent) {
        throw new IllegalStateException("unknown kind " + kind);
    }

    @Override
    public void onError(Throwable t) {
        throw new IllegalStateException("unknown kind " + kind);
    }
}
