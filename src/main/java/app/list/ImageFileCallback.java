/*
 * Decodes a downloaded file into a bitmap for one ImageView. Adapters set the view's tag to the
 * expected File before starting the download, and the check on that tag decides whether a finished
 * file is used at all.
 */
package app.list;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.brineria.xxyydctbx.utilities.FileCallback;

import java.io.File;

public final class ImageFileCallback implements FileCallback {
    public final ImageView target;
    public final int mode;

    public ImageFileCallback(ImageView target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onFileReady(File file) {
        // A row that was recycled for another item meanwhile waits for that item's file instead.
        if (!file.equals(target.getTag()))
            return;
        // Every mode value decodes and sets the image in the same way; a file BitmapFactory cannot
        // decode yields null, which clears the view.
        switch (mode) {
            case 0: {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                target.setImageBitmap(bitmap);
                break;
            }
            default: {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                target.setImageBitmap(bitmap);
                break;
            }
        }
    }
}
