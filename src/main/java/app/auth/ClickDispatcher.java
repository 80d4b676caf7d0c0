package app.auth;

import android.view.View;

/** The click listener of several screens' buttons; kind says which button. */
public final class ClickDispatcher implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ClickDispatcher(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
