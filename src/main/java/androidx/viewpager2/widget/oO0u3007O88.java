package androidx.viewpager2.widget;

import com.brineria.xxyydctbx.Main.MainActivity;

/** MainActivity's word pager: the page now shown is the current word. */
public final class oO0u3007O88 extends ViewPager2.OnPageChangeCallback {
    public final MainActivity activity;

    public oO0u3007O88(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.showWord(position);
    }
}
