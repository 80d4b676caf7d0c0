// Out of the build: the default branch of app/dictation/ViewStateRunnable.java (ViewPager's internal
// end-of-scroll runnable; setScrollState is package-private in ViewPager), moved unchanged.
import androidx.viewpager.widget.ViewPager;

            default: {
                ((ViewPager) target).setScrollState(ViewPager.SCROLL_STATE_IDLE);
                break;
            }
