/*
 * Screen that WeChat returns to after an authorization or share request, and that also shows the
 * login button which starts authorization. It registers the app with the SDK, builds the view,
 * then hands the launching intent to handleIntent so that onResp receives the reply. onResp turns
 * each reply into an activity result: result_key -1 plus wxcode when the returned state matches
 * AppState.wxState, and result_key 0 otherwise; a share reply just finishes. While resumed, the
 * screen listens for the SDK refresh broadcast and registers again when it arrives.
 */
package com.brineria.xxyydctbx.wxapi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.bases.BaseActivity;

import app.auth.ClickDispatcher;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import state.AppState;

import app.util.AppUtils;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * The field is static, so all instances share it, and each onCreate replaces it with a client
     * bound to the newest activity.
     */
    public static IWXAPI api;
    public Button loginButton;
    public BroadcastReceiver receiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppState.App_ID, true);
        api.registerApp(AppState.App_ID);
        setContentView(R.layout.activity_wxentry);
        ConstraintLayout layoutContainer = findViewById(R.id.container);
        // When wxState contains "Share", the whole login panel is hidden and the screen only
        // processes the incoming reply.
        if (AppState.wxState.contains("Share")) {
            layoutContainer.setVisibility(View.GONE);
        } else {
            layoutContainer.setVisibility(View.VISIBLE);
        }

        loginButton = layoutContainer.findViewById(R.id.btLogin);
        ImageView ImageShowMain = layoutContainer.findViewById(R.id.ivWX);

        loginButton.setOnClickListener(new ClickDispatcher(this,6));

        setTitle("登录");

        TextView tvPPolic = layoutContainer.findViewById(R.id.tvPrivatePolicy);
        tvPPolic.getPaint().setAntiAlias(true);
        SpannableString spPPolic = new SpannableString("不同意跳转到微信授权（点此返回）");
        // Offsets 11 to 15 (end exclusive) cover the four characters inside the full-width
        // brackets. The style span and the click span use the same range, so only that text is
        // italic and clickable.
        spPPolic.setSpan(new StyleSpan(Typeface.ITALIC), 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 链接文字设为斜体
        spPPolic.setSpan(new ReturnLinkSpan(this, 0), 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置点击跳转事件
        tvPPolic.setText(spPPolic);
        // The ClickableSpan only receives taps when LinkMovementMethod is set; the transparent
        // highlight hides the press colour.
        tvPPolic.setMovementMethod(LinkMovementMethod.getInstance());
        tvPPolic.setHighlightColor(getResources().getColor(android.R.color.transparent, null));


        loginButton.setImeActionLabel("微信账号授权",EditorInfo.IME_ACTION_DONE);
        Drawable drawableWX = ResourcesCompat.getDrawable(getResources(),R.drawable.ic_wechatw,null);
        if(drawableWX!=null){
            // The icon is dpToPx(36) on each side and shifted 24 px to the right, so its right
            // edge sits at that size plus 24.
            drawableWX.setBounds(24,0,AppUtils.dpToPx(this,36)+24,AppUtils.dpToPx(this,36));
            loginButton.setCompoundDrawables(drawableWX,null,null,null);
        }

        loginButton.setEnabled(true);
        loginButton.setText("微信账号授权");
        ImageShowMain.setVisibility(View.VISIBLE);

        TextView tvVn = layoutContainer.findViewById(R.id.tvBottom);
        tvVn.setText(getString(R.string.app_name));
        Drawable drawable = ResourcesCompat.getDrawable(getResources(),R.mipmap.ic_launcher, null);
        if(drawable!=null) {
            drawable.setBounds(0, 0, 36, 36);
            tvVn.setCompoundDrawables(drawable,null,null,null);
        }

        // Errors from a malformed launch intent are only logged, so the screen stays open for a
        // normal login.
        try {
            Intent intent=getIntent();
            api.handleIntent(intent, this);
        } catch (Exception e) {
            Log.e("WXEntryActivity","handleIntent error",e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one that
        // created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new receiver is built on every resume and released in onPause, so its registration
        // lasts only while the screen is in the foreground.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(AppState.App_ID);
            }
        };
        IntentFilter filter = new IntentFilter(
                ConstantsAPI.ACTION_REFRESH_WXAPP);

        // 标志 4：接收器不导出
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;

        }

    }

    @Override
    public void onReq(BaseReq baseReq) {
        baseReq.getType();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Any non-OK code, including cancel or denial, reports result_key 0 without checking the
        // request type.
        if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent();
            intent.putExtra("result_key", 0);
            setResult(Activity.RESULT_OK, intent);
            finish();
            return;
        }
        int t = baseResp.getType();
        switch (t) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                String state = authResp.state, code = authResp.code;
                // The state is compared with the value sent in the request so that replies not
                // tied to that request are rejected; a mismatch gives a toast and result_key 0.
                if (state.equals(AppState.wxState)) {
                    Intent intent = new Intent();
                    intent.putExtra("result_key", -1);
                    intent.putExtra("wxcode", code);
                    setResult(Activity.RESULT_OK,intent);   //返回
                    finish();
                } else {
                    Toast.makeText(this, "微信验证失败。", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("result_key", 0);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                Toast.makeText(this, "微信分享成功。", Toast.LENGTH_SHORT).show();
                // A share reply finishes the screen without setting a result.
                finish();
                break;
            default:
                break;
        }
    }
}
