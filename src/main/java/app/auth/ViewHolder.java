/*
 * Holds one list row's text and radio views so they are looked up only once.
 */
package app.auth;

import android.widget.RadioButton;
import android.widget.TextView;

public final class ViewHolder {
    public TextView descView;
    public TextView infoView;
    public TextView nameView;
    public TextView priceView;
    public RadioButton radioButton;
}
