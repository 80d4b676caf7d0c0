package tasks;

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
                android.app.Activity activity = (android.app.Activity) target;
                android.content.Intent intent = new android.content.Intent(activity.getApplicationContext(),
                        com.brineria.xxyydctbx.WelcomeActivity.class);
                intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("Restart", 1);
                activity.startActivity(intent);
                return;
            }
            case 22: {
                // app market row (ListAdapter type 0): once laid out, the icon is made as tall as
                // it is wide
                android.widget.ImageView photo = ((app.list.AppMarketHolder) target).photo;
                android.view.ViewGroup.LayoutParams lp = photo.getLayoutParams();
                if (lp.height != photo.getWidth()) {
                    lp.height = photo.getWidth();
                    photo.setLayoutParams(lp);
                }
                return;
            }
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
