package androidx.appcompat.app;

import android.view.View;
import android.widget.ImageView;

import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.mine.ContactUsActivity;

/**
 * The WeChat service row of ContactUsActivity: a tap opens the panel with the account's QR code
 * (row tag 1, arrow up), the next tap closes it again (row tag 0, arrow down).
 */
public final class u3007u3007oO0u3007880_2 implements View.OnClickListener {
    public final ContactUsActivity activity;
    public final ImageView arrow;
    public final View panel;
    public final View row;

    public u3007u3007oO0u3007880_2(ContactUsActivity activity, ImageView arrow, View panel, View row) {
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
