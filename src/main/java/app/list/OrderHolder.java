/*
 * Caches one order row's cover and text views, filled by ListAdapter's order-history branch.
 */
package app.list;

import android.widget.ImageView;
import android.widget.TextView;

public final class OrderHolder {
    public ImageView cover;
    public TextView bookName;
    public TextView payDate;
    public TextView validDate;
    public TextView tradeNo;
    public TextView userType;
}
