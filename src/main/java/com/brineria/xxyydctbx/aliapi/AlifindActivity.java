/*
 * Shows the screen that asks the user to authorize with Alipay, with a tappable return link in the
 * policy text and the app name and icon at the bottom. A response with command 116 passes the
 * returned code to a PayStatusTask on a separate thread. An error shows a toast, reports failure
 * through the activity result and closes the screen.
 */
package com.brineria.xxyydctbx.aliapi;

import viewtasks.PayStatusTask;

import dialogs.LoadingDialog;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.auth.ClickDispatcher;

import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.bases.BaseActivity;
import com.brineria.xxyydctbx.wxapi.ReturnLinkSpan;

import org.json.JSONArray;

import androidx.core.content.res.ResourcesCompat;

import listener.ApiResponseListener;

public class AlifindActivity extends BaseActivity implements ApiResponseListener {

    public final LoadingDialog handler = new LoadingDialog(this, Looper.getMainLooper(), 4);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alifind);
        Button button = findViewById(R.id.btFind);
        button.setText("支付宝帐号授权");
        button.setOnClickListener(new ClickDispatcher(this, 8));
        TextView tv = findViewById(R.id.tvPrivatePolicy);
        tv.getPaint().setAntiAlias(true);
        SpannableString spannableString = new SpannableString("不同意跳转到支付宝授权（点此返回）");
        // Offsets 12 to 16 (end exclusive) cover the four characters 点此返回 inside the full-width
        // brackets, so only that part becomes italic and clickable.
        spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ReturnLinkSpan(this, 1), 12, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spannableString);
        // Without LinkMovementMethod the TextView does not pass taps to the clickable span.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the colored box the link would otherwise show while
        // pressed.
        tv.setHighlightColor(getResources().getColor(android.R.color.transparent, null));
        tv = findViewById(R.id.tvBottom);
        String s = getString(R.string.app_name);
        tv.setText(s);
        Resources resources = getResources();
        Drawable drawable = ResourcesCompat.getDrawable(resources, R.mipmap.ic_launcher, null);
        if (drawable != null) {
            // setCompoundDrawables draws nothing for a drawable without bounds, so the icon is
            // sized here to 36 by 36 pixels.
            drawable.setBounds(0, 0, 36, 36);
            tv.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public final void onResponse(int cmd, String errMsg, JSONArray array) {
        if (cmd == 116) {
            // A missing first element yields an empty code instead of throwing.
            String authCode = array.optString(0, "");
            PayStatusTask task = new PayStatusTask(this, 9, authCode);
            // The task runs on its own thread, off the UI thread.
            new Thread(task).start();
        }
    }

    @Override
    public final void onError(String errMsg) {
        Toast.makeText(this, "支付宝未能正常授权！", Toast.LENGTH_SHORT).show();
        Intent data = new Intent();
        // Failure is reported as result_key 0 while the result code stays RESULT_OK, so a caller
        // must read the extra rather than the result code.
        data.putExtra("result_key", 0);
        setResult(RESULT_OK, data);
        finish();
    }
}
