/*
 * Shows the login screen: a toolbar title chosen by the intent's type extra, a policy sentence
 * with two bold, tappable phrases, login and cancel buttons, and an agreement checkbox. onCreate
 * wires the controls to handler objects, most of which take this activity plus an integer tag. It
 * ends by asking ApiClient for app info under function id 91. Results come back through
 * onResponse, which fills tvInfo for id 91, builds and shows an agreement dialog for id 115, and
 * shows a failure toast for any other id.
 */
package com.brineria.xxyydctbx.login;

import app.auth.AgreementDialog;
import app.auth.CheckedChangeHandler;
import app.auth.CloseClickListener;
import app.auth.LoginClickHandler;
import app.auth.LoginResultHandler;
import app.auth.PolicyLinkSpan;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.ViewGroup;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import androidx.activity.result.contract.ActivityResultContracts;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.bases.BaseActivity;

import app.api.ApiClient;

import state.AppState;

import org.json.JSONArray;

import listener.ApiResponseListener;

public class LoginActivity extends BaseActivity implements ApiResponseListener {

    public Toolbar toolbar;

    public RadioGroup loginTypeGroup;
    public TextView codeLoginView;

    /**
     * Registered in onCreate with a LoginResultHandler, so it stays null until that line has run.
     */
    public ActivityResultLauncher resultLauncher;
    /**
     * True only when the type extra is "finduser". Any other or missing type leaves it false and
     * leaves tvTitle unchanged.
     */
    public boolean isFindUser=false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // registerForActivityResult has to be called while the activity is being created, before
        // it is started, which is why this happens here rather than in a click handler.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LoginResultHandler(this));
        toolbar = findViewById(R.id.common_title);
        TextView tv = toolbar.findViewById(R.id.tvTitle);
        LinearLayout left = toolbar.findViewById(R.id.llLeft);
        ImmersionBar statusBarParams = ImmersionBar.with(this); // 获取一个实例
        statusBarParams.transparentStatusBar();
        statusBarParams.init();
        // The status bar was made transparent above, so the toolbar is offset by the status bar
        // height to keep its title out from under it.
        ImmersionBar.setTitleBar(this, ImmersionBar.getStatusBarHeight(this), new View[]{toolbar});
        String loginType = getIntent().getStringExtra("type");
        if ("login".equals(loginType)) {
            tv.setText("用户登录");
            isFindUser=false;
        } else if ("finduser".equals(loginType)) {
            tv.setText("重新登录");
            isFindUser=true;
        }
        // The toolbar's left area uses tag 0 and the cancel button further down uses tag 1 on the
        // same listener class.
        left.setOnClickListener(new CloseClickListener(this, 0));
        RadioGroup rgLogintype = findViewById(R.id.rgLogintype);
        loginTypeGroup = rgLogintype;
        CheckBox cbAgree = findViewById(R.id.cbAgree);


        TextView tvWelcome = findViewById(R.id.tvWelcome);
        tvWelcome.setText("欢迎使用" + getString(R.string.app_name) + "。");
        TextView tvPolicy = findViewById(R.id.tvPolicy);
        tvPolicy.getPaint().setAntiAlias(true);
        SpannableString policyStr = new SpannableString("您可以阅读完整版用户协议和隐私政策。");

        // 用户协议
        int userStart = 8, userEnd = 12;
        // Spans count characters from zero, with an exclusive end. Characters 8 to 11 are 用户协议 and
        // 13 to 16 are 隐私政策, while 和 at index 12 stays plain. Any change to the sentence means
        // recomputing these four numbers.
        policyStr.setSpan(new StyleSpan(Typeface.BOLD), userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 隐私政策
        int privacyStart = 13, privacyEnd = 17;
        policyStr.setSpan(new StyleSpan(Typeface.BOLD), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // 添加点击事件
        policyStr.setSpan(new PolicyLinkSpan(1,0,this), userStart, userEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The tappable spans cover exactly the same ranges as the bold spans, and only the first
        // argument, 1 or 2, tells the two apart.
        policyStr.setSpan(new PolicyLinkSpan(2,0,this), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvPolicy.setText(policyStr);
        // Without LinkMovementMethod the spans on tvPolicy receive no taps. The transparent
        // highlight removes the colored flash over a tapped range.
        tvPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        tvPolicy.setHighlightColor(getResources().getColor(android.R.color.transparent, null));


        Button loginbtn = findViewById(R.id.btLogin);
        // Both login handlers get the same cbAgree instance, and their tags, 0 here and 1 for
        // codeLoginView, are the only difference between them.
        loginbtn.setOnClickListener(new LoginClickHandler(this,0,cbAgree));
        Button cancelbtn = findViewById(R.id.btCancel);
        cancelbtn.setText("取消");
        cancelbtn.setOnClickListener(new CloseClickListener(this, 1));
        codeLoginView=findViewById(R.id.tvCodeLogin);
        // INVISIBLE hides the code-login text but keeps its space in the layout, unlike GONE.
        codeLoginView.setVisibility(View.INVISIBLE);
        codeLoginView.setOnClickListener(new LoginClickHandler(this,1,cbAgree));
        loginTypeGroup.setOnCheckedChangeListener(new CheckedChangeHandler(this));
        // In re-login mode the checkbox is hidden, but the same hidden instance has already been
        // handed to both login handlers.
        if(isFindUser){
            cbAgree.setVisibility(View.GONE);
        }else {
            cbAgree.setVisibility(View.VISIBLE);
        }
        ApiClient api=new ApiClient();
        // The id is sent as the string "91" and comes back to onResponse as the int 91.
        api.queryAppInfo(String.valueOf(91), this);
    }


    @Override
    public final void onResponse(int funcid, String retCode, JSONArray data) {
        if(funcid==91) {
            if (data != null) {
                // For id 91 the payload is nested: the message is the first element of the first
                // inner array.
                JSONArray jsonArray0 = data.optJSONArray(0);
                String msg = jsonArray0.optString(0);
                TextView tv = findViewById(R.id.tvInfo);
                tv.setText(msg);
            }
        }else if(funcid==115) {
            if (data != null) {
                // For id 115 the payload is flat, with title, version and body at indices 0 to 2.
                // optString yields "" for any missing index.
                String agreementTitle = data.optString(0);
                String agreementVersion = data.optString(1);
                String agreement=data.optString(2);
                AgreementDialog agreementDialog = new AgreementDialog(this, agreementTitle, agreementVersion,agreement,new LoginResultHandler(this));
                Dialog dialog = agreementDialog.dialog;
                if (dialog != null && dialog.getWindow() != null) {
                    dialog.getWindow().setContentView(agreementDialog.contentView);
                    // The width is 90 percent of AppState.screenWidth, so a value of 1080 gives
                    // 972. The height wraps the dialog content.
                    dialog.getWindow().setLayout((int) (AppState.screenWidth * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                    // A non-cancelable dialog ignores both the back key and taps outside it.
                    dialog.setCancelable(false);
                    dialog.getWindow().setDimAmount(0.7F);
                    dialog.show();
                }
            }
        }else {
            // Every funcid other than 91 and 115 ends here, whatever retCode holds.
            Toast.makeText(this, "获取服务器状态失败。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The body is empty, so a failed request leaves the screen as it is, with no message.
     */
    @Override
    public final void onError(String status) {

    }






}
