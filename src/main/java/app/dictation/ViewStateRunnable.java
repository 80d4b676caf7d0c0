package app.dictation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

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
            case 0: {
                ((ListItemHolder) target).activity.tipTextView.setVisibility(View.GONE);
                break;
            }
            default: {
                ((ViewPager) target).setScrollState(ViewPager.SCROLL_STATE_IDLE);
                break;
            }
        }
    }
}
