// Five uncalled members of app.constraint.LayoutUtils, moved here unchanged: they need classes
// that are not there (checks.NullChecks, core.EnumHelper, listeners.ListenerHost, obfuscated ExoPlayer
// names) and a package-private FragmentManager method. Kept out of the build (see README).
package app.constraint;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import androidx.fragment.app.FragmentManager;
import checks.NullChecks;
import com.google.android.exoplayer2.IIu4e28ii_2;
import com.google.android.exoplayer2.u52cdu60cc_2;
import com.google.android.exoplayer2.util.O0u30078u30070_2;
import core.EnumHelper;
import listeners.ListenerHost;

public abstract class LayoutUtils {
    /**
     * Applies the final visibility state to the {@code view}.
     */
    public static final void applyVisibility(View view, int mFinalState) {
        NullChecks.requireParameter("view", view);
        switch (EnumHelper.ordinal(mFinalState)) {
            case 0:
                ViewParent parent = view.getParent();
                ViewGroup container = parent instanceof ViewGroup ? (ViewGroup) parent : null;
                if (container != null) {
                    if (FragmentManager.isLoggingEnabled(2)) {
                        android.util.Log.v("FragmentManager", "SpecialEffectsController: Removing view " + view + " from"
                                + " container " + container);
                    }
                    container.removeView(view);
                }
                break;
            case 1:
                if (FragmentManager.isLoggingEnabled(2)) {
                    android.util.Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to"
                            + " VISIBLE");
                }
                view.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (FragmentManager.isLoggingEnabled(2)) {
                    android.util.Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to"
                            + " GONE");
                }
                view.setVisibility(View.GONE);
                break;
            case 3:
                if (FragmentManager.isLoggingEnabled(2)) {
                    android.util.Log.v("FragmentManager", "SpecialEffectsController: Setting view " + view + " to"
                            + " INVISIBLE");
                }
                view.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public static void logWithTag(String msg, String prefix, String tag) {
        O0u30078u30070_2.LiL1L丨i(tag, new StringBuilder(msg).append(prefix).toString());
    }

    public static void logWithInt(String key, int value, String tag) {
        O0u30078u30070_2.LiL1L丨i(tag, new StringBuilder(key).append(value).toString());
    }

    public static void checkNotNullParameter(int paramValue, String paramName) {
        if (paramValue == 0) {
            final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            final String checkClassName = NullChecks.class.getName();
            // Skip to the first caller frame outside the checking class
            int index = 0;
            while (!stackTrace[index].getClassName().equals(checkClassName)) {
                index++;
            }
            while (stackTrace[index].getClassName().equals(checkClassName)) {
                index++;
            }

            final String className = stackTrace[index].getClassName();
            final String methodName = stackTrace[index].getMethodName();

            final NullPointerException npe = new NullPointerException(
                    "Parameter specified as non-null is null: method " + className + "." + methodName + ", parameter " + paramName
            );
            NullChecks.sanitizeStackTrace(npe, NullChecks.class.getName());
            throw npe;
        }
    }

    public static void attachListener(u52cdu60cc_2 listener, ListenerHost host) {
        host.addListener(new IIu4e28ii_2(listener));
    }

}
