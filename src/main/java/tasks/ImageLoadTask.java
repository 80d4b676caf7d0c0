package tasks;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brineria.xxyydctbx.WelcomeActivity;

import app.list.AppMarketHolder;
import listener.ApiResponseListener;

/** Jobs posted to the main thread, some after a delay; kind says which. */
public final class ImageLoadTask implements Runnable {
    public final Object target;
    public final int kind;

    public ImageLoadTask(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 25:
                // the request could not be signed
                ((ApiResponseListener) target).onError("请求签名出错。");
                return;
            case 12:
            case 24: {
                // back from a pay-result screen (AlipayresultActivity 12, QcodepayActivity 24): the
                // app starts again at WelcomeActivity
                Activity activity = (Activity) target;
                Intent intent = new Intent(activity.getApplicationContext(), WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("Restart", 1);
                activity.startActivity(intent);
                return;
            }
            default: {
                // app market row (ListAdapter type 0): once laid out, the icon is made as tall as
                // it is wide
                ImageView photo = ((AppMarketHolder) target).photo;
                ViewGroup.LayoutParams lp = photo.getLayoutParams();
                if (lp.height != photo.getWidth()) {
                    lp.height = photo.getWidth();
                    photo.setLayoutParams(lp);
                }
                return;
            }
        }
    }
}
