// FetchTask kinds other than 4 (an SSL-error dialog, an AppBarLayout fling, a view-state animation,
// a future's result, a pay processor, an order query), moved here unchanged: nothing constructs them
// and they need classes or library internals that are not there. Kept out of the build (see README).
package app.fetchtask;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.widget.OverScroller;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.appbar.AppBarLayout;
import async.ResultFuture;
import common.DialogHelper;
import common.PendingQuery;
import order.OrderListener;
import order.OrderQuery;
import pay.PaySession;
import pay.PayStatusTask;
import pay.PayTicket;
import pay.QueryResultHandler;
import paydata.PayData;
import scrolling.FlingBehavior;
import viewstate.ViewState;
import web.SecureWebClient;
import web.SslChoiceListener;
import java.util.concurrent.ExecutionException;

public final class FetchTask implements Runnable {

    public FetchTask(SecureWebClient webClient, Activity activity, SslErrorHandler handler) {
        this.kind = 3;
        this.extra = webClient;
        this.target = activity;
        this.arg = handler;
    }

    public FetchTask(FlingBehavior behavior, CoordinatorLayout parent, View child) {
        this.kind = 2;
        this.extra = behavior;
        this.arg = parent;
        this.target = child;
    }

    public FetchTask(View view, AnimationHost host, ViewState state, ValueAnimator animator) {
        this.kind = 0;
        this.target = view;
        this.arg = state;
        this.extra = animator;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ViewState state = (ViewState) this.arg;
                ViewStates.set((View) this.target, state);
                ((ValueAnimator) this.extra).start();
                return;
            }
            case 1: {
                boolean result = true;
                try {
                    result = (Boolean) ((ResultFuture) this.extra).get();
                } catch (InterruptedException | ExecutionException e) {
                }
                ((QueryResultHandler) this.target).onResult((PendingQuery) this.arg, result);
                return;
            }
            case 2: {
                View child = (View) this.target;
                if (child != null) {
                    FlingBehavior behavior = (FlingBehavior) this.extra;
                    OverScroller scroller = behavior.scroller;
                    if (scroller != null) {
                        boolean scrolling = scroller.computeScrollOffset();
                        CoordinatorLayout parent = (CoordinatorLayout) this.arg;
                        if (scrolling) {
                            behavior.setHeaderOffset(parent, child, behavior.scroller.getCurrY());
                            ViewPosting.postOnAnimation(child, this);
                        } else {
                            AppBarLayout.BaseBehavior baseBehavior = (AppBarLayout.BaseBehavior) behavior;
                            AppBarLayout layout = (AppBarLayout) child;
                            baseBehavior.snapToChildIfNeeded(parent, layout);
                            if (layout.liftOnScroll) {
                                layout.setLiftedState(layout.shouldLift(AppBarLayout.BaseBehavior.findFirstScrollingChild(parent)));
                            }
                        }
                    }
                }
                return;
            }
            case 3: {
                // 证书校验失败时询问用户是否继续
                SslChoiceListener ok = new SslChoiceListener(this, 0);
                SslChoiceListener no = new SslChoiceListener(this, 1);
                String msg = "安全连接证书校验无效，将无法保证访问数据的安全性，可能存在风险，请选择是否继续？";
                DialogHelper.showConfirm((Activity) this.target, msg, "继续", ok, no);
                return;
            }
            case 5: {
                ((PaySession) this.target).processor.process((PayTicket) this.arg, (PayData) this.extra);
                return;
            }
            default: {
                Object result = null;
                try {
                    result = ((OrderQuery) this.target).call();
                } catch (Exception error) {
                }
                Runnable runnable = new PayStatusTask((OrderListener) this.arg, result, 27, false);
                ((Handler) this.extra).post(runnable);
                return;
            }
        }
    }
}
