/*
 * Builds the rows of the book-selection screen from the activity's books list, reusing each row's
 * views through a BookHolder kept in the view tag. Each bind sizes the cover and title from the
 * activity's current column settings, starts a cover download whose result is matched against the
 * cover view's tag, and then formats or hides the price. The activity owns the data: the row count
 * and each row's book are read from activity.books on every call.
 */
package app.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import state.AppState;
import usersession.BookInfo;

import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.mine.SelectBookActivity;
import com.brineria.xxyydctbx.utilities.FileDownloader;

import java.io.File;
import java.util.Locale;

public final class BookListAdapter extends BaseAdapter {
    public final SelectBookActivity activity;
    public final LayoutInflater inflater;

    public BookListAdapter(SelectBookActivity activity) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public final int getCount() {
        // Read live on each call, so the count follows whatever the activity's books list holds at
        // that moment.
        return activity.books.size();
    }

    @Override
    public final Object getItem(int position) {
        // Always null; getView takes the book from activity.books itself.
        return null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        BookHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_bookinfo, parent, false);
            holder = new BookHolder();
            holder.cover = convertView.findViewById(R.id.ivBook);
            holder.title = convertView.findViewById(R.id.tvBook);
            holder.price = convertView.findViewById(R.id.tvPrice);
            convertView.setTag(holder);
        } else {
            holder = (BookHolder) convertView.getTag();
        }

        // 设置封面高度
        ImageView cover = holder.cover;
        ViewGroup.LayoutParams coverLp = cover.getLayoutParams();
        // Set on every bind, not only on inflate, so recycled rows also get the activity's current
        // column height.
        coverLp.height = activity.columnHeight;
        cover.setLayoutParams(coverLp);

        // 设置标题行数
        TextView title = holder.title;
        int columnCount = activity.columnCount;
        // Min and max both equal columnCount, so every title occupies exactly that many lines,
        // short or long.
        title.setMaxLines(columnCount);
        title.setMinLines(columnCount);

        // 加载封面图片
        String coverDir = activity.getFilesDir() + "/app/";
        BookItem book = (BookItem) activity.books.get(position);
        // The file the row waits for now, so a recycled row drops an earlier book's late cover.
        cover.setTag(new File(coverDir, book.cover));
        FileDownloader.downloadFile(
                book.url,
                coverDir,
                book.cover,
                new ImageFileCallback(cover, 0)
        );

        // 设置文字
        title.setText(book.name);

        // 设置价格显示
        int price = book.price;
        TextView priceView = holder.price;

        // Price is held in hundredths of a yuan: 1250 becomes 12.5 and shows as ￥12.50元, while
        // zero or negative prices hide the view.
        if (price > 0) {
            boolean hidePrice = false;

            // Hidden only for the book whose id matches AppState's current book id, and only when
            // that bookInfo exists and has hidePrice set.
            if (AppState.getBookId() == book.id) {
                BookInfo currentBook = AppState.bookInfo;
                if (currentBook != null && currentBook.hidePrice) {
                    hidePrice = true;
                }
            }

            if (hidePrice) {
                priceView.setVisibility(View.GONE);
                // The text is cleared as well, so a recycled row keeps no old price.
                priceView.setText("");
            } else {
                priceView.setVisibility(View.VISIBLE);
                double yuan = (double) book.price / 100.0;
                String priceText = String.format(Locale.CHINESE, "￥%.2f元", yuan);
                priceView.setText(priceText);
            }
        } else {
            priceView.setVisibility(View.GONE);
            priceView.setText("");
        }

        return convertView;
    }
}
