/*
 * Plain holder of one row's view references, filled and read by the code that binds rows.
 */
package app.dictation;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class DictationViewHolder {
    public ImageView icon;
    public TextView english;
    public TextView doneCount;
    public ProgressBar progressBar;
    public TextView title;
    public TextView chinese;
}
