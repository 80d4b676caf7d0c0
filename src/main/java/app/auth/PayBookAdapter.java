package app.auth;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.login.SelectUserActivity;

import java.util.ArrayList;
import java.util.Locale;

/** The purchase records of SelectUserActivity's list (under its header row); the chosen one is ticked. */
public final class PayBookAdapter extends BaseAdapter {
    public final SelectUserActivity activity;
    public final ArrayList<PayBookItem> items;
    public int selectedIndex = -1;

    public PayBookAdapter(SelectUserActivity selectUserActivity, ArrayList<PayBookItem> list) {
        this.activity = selectUserActivity;
        this.items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_paydata, parent, false);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.tvCourseName);
            holder.infoView = convertView.findViewById(R.id.tvTeacherName);
            holder.descView = convertView.findViewById(R.id.tvPayDate);
            holder.priceView = convertView.findViewById(R.id.tvAmount);
            holder.radioButton = convertView.findViewById(R.id.rbSelect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PayBookItem item = items.get(position);
        holder.nameView.setText(item.courseName);
        holder.infoView.setText(item.teacherName);
        holder.descView.setText(item.note.isEmpty() ? item.date : item.date + " " + item.note);
        holder.priceView.setText(String.format(Locale.getDefault(), "￥%.2f", item.amount / 100.0));
        holder.radioButton.setChecked(item.selected);
        return convertView;
    }
}
