package com.google.android.exoplayer2;

import android.app.Dialog;

import com.brineria.xxyydctbx.utilities.UpdateListener;

import dialogs.DialogCallback;

/** Dialog and download callbacks of the pay-result and user-centre screens; kind says which. */
public final class rs7v3_2 implements DialogCallback, UpdateListener {
    public final Object target;
    public final int kind;

    public rs7v3_2(Object target, int kind) {
        this.target = target;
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
