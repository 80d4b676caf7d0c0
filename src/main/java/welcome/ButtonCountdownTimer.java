/*
 * Runs an eight-second countdown that ticks once per second. On each tick it sets the button's
 * text, and when it finishes it enables the button and resets its text. The mode value picks the
 * branch in both callbacks.
 */
package welcome;

import android.os.CountDownTimer;
import android.widget.Button;

import java.util.Locale;

public final class ButtonCountdownTimer extends CountDownTimer {
    public final int mode;
    public final Button button;

    @Override
    public final void onTick(long millisUntilFinished) {
        switch (mode) {
            case 0: {
                // Integer division truncates, so 7,400 ms left yields 7.
                button.setText(String.format(Locale.getDefault(), "", millisUntilFinished / 1000));
                break;
            }
            default: {
                button.setText(String.format(Locale.getDefault(), "", millisUntilFinished / 1000));
                break;
            }
        }
    }

    @Override
    public final void onFinish() {
        switch (mode) {
            case 0: {
                button.setEnabled(true);
                button.setText("");
                break;
            }
            default: {
                button.setEnabled(true);
                button.setText("");
                break;
            }
        }
    }

    public ButtonCountdownTimer(Button button, int i) {
        // The total is 8000 ms with a 1000 ms tick interval. The mode field does not affect the
        // duration.
        super(8000, 1000);
        this.mode = i;
        this.button = button;
    }
}
