package app.list;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brineria.xxyydctbx.WelcomeActivity;
import com.brineria.xxyydctbx.mine.SelectBookActivity;

import state.AppState;

/**
 * A book tapped in SelectBookActivity's grid becomes the current book; the app then reloads it
 * through the start chain (WelcomeActivity with "Restart"=1).
 */
public final class BookItemClickListener implements AdapterView.OnItemClickListener {
    public final SelectBookActivity activity;

    public BookItemClickListener(SelectBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // BookListAdapter.getItem gives null: the book comes from the activity's list
        BookItem book = activity.books.get(position);
        AppState.setBookId(book.id);
        Intent intent = new Intent(activity.getApplicationContext(), WelcomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("Restart", 1);
        activity.startActivity(intent);
    }
}
