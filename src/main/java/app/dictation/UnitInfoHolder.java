package app.dictation;

import android.widget.TextView;

/**
 * Plain holder of four text views; each stays null until assigned.
 */
public final class UnitInfoHolder {
    public TextView firstTextView;
    public TextView secondTextView;
    public TextView thirdTextView;
    public TextView fourthTextView;
}
