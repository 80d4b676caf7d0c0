package app.list;

import android.view.View;
import android.widget.ImageView;

import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.mine.ContactUsActivity;

/**
 * The WeChat service row of ContactUsActivity: a tap opens the panel with the account's QR code
 * (row tag 1, arrow up), the next tap closes it again (row tag 0, arrow down).
 */
public final class WxServiceClickListener implements View.OnClickListener {
    public final ContactUsActivity activity;
    public final ImageView arrow;
    public final View panel;
    public final View row;

    public WxServiceClickListener(ContactUsActivity activity, ImageView arrow, View panel, View row) {
        this.activity = activity;
        this.arrow = arrow;
        this.panel = panel;
        this.row = row;
    }

    @Override
    public final void onClick(View view) {
        activity.playClickSound();
        if (((Integer) row.getTag()).intValue() == 0) {
            panel.setVisibility(View.VISIBLE);
            arrow.setImageResource(R.drawable.ic_arrow_up);
            row.setTag(1);
        } else {
            panel.setVisibility(View.GONE);
            arrow.setImageResource(R.drawable.ic_arrow_down);
            row.setTag(0);
        }
    }
}
