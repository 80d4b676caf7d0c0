/*
 * Caches a book row's cover, title and price views for reuse.
 */
package app.list;

import android.widget.ImageView;
import android.widget.TextView;

public final class BookHolder {
    public ImageView cover;
    public TextView price;
    public TextView title;
}
