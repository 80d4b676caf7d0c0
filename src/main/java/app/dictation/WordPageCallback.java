package app.dictation;

import androidx.viewpager2.widget.ViewPager2;

import com.brineria.xxyydctbx.Main.MainActivity;

/** MainActivity's word pager: the page now shown is the current word. */
public final class WordPageCallback extends ViewPager2.OnPageChangeCallback {
    public final MainActivity activity;

    public WordPageCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.showWord(position);
    }
}
