/*
 * Runs a deferred UI update chosen by kind; every kind takes the default branch, which hides the
 * tip text of the activity held by a DictationClickListener target.
 */
package app.dictation;

import android.view.View;

public final class ViewStateRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public ViewStateRunnable(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // kind selects which deferred UI update runs on the target
        switch (kind) {
            default: {
                ((DictationClickListener) target).activity.tipText.setVisibility(View.GONE);
                break;
            }
        }
    }
}
