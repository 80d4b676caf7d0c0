package app.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** One row of the app market list (ListAdapter type 0). */
public final class AppMarketHolder {
    public TextView title;
    public ImageView photo;
    public View browser;
    public View local;
    public View market;
    public View qcode;
}
