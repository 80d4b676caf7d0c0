package app.dictation;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class DictationViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView subtitle;
    public ProgressBar progressBar;
    public TextView count;
    public TextView score;
}
