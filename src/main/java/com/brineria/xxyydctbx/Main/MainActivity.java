/*
 * Shows the words of the current unit of the chosen book in a ViewPager2, with labels for the
 * English word, the Chinese meaning and the unit progress, and saves the id of the word on screen.
 * onCreate sets up the screen, sends an update query and loads the unit from AppState.bookInfo.
 * onResume sends a device check request. Both replies come back through onResponse, told apart by
 * messageWhat 119 or 120, and either one can put a new ConfirmDialog in the shared dialog field.
 * onPause pauses the players of the video pages that are bound at that moment.
 */
package com.brineria.xxyydctbx.Main;

import app.fetchtask.FetchTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.widget.Toolbar;
import app.dictation.DoubleBackExitCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.exoplayer2.ExoPlayer;
import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.application.MainApp;
import com.brineria.xxyydctbx.bases.BaseActivity;
import com.brineria.xxyydctbx.utilities.UpdateAppManager;

import app.api.ApiClient;

import state.AppState;

import dialogs.ConfirmDialog;

import app.dictation.MenuClickListener;
import app.dictation.PlayerViewHolder;
import app.dictation.NewUnitResultHandler;
import app.dictation.VideoPagerAdapter;
import app.dictation.WordPageCallback;
import app.dictation.UpdateDialogListener;

import welcome.ButtonCountdownTimer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;

import listener.ApiResponseListener;

import wordmodels.SpellItem;
import wordmodels.UnitItem;

import request.ApiRequest;

import usersession.BookInfo;

public class MainActivity extends BaseActivity implements ApiResponseListener {
    public static final int STATUS_OK = 0;

    public ViewPager2 viewPager;
    public TextView wordEnView,wordZhView,bookTitleView, unitTitleView;

    public BookInfo bookInfo;
    public ArrayList<SpellItem> spells;
    public UnitItem currentUnit;
    /**
     * Holds the most recent update or device dialog; onResume checks it so that a dialog already
     * on screen blocks a new device check.
     */
    public ConfirmDialog dialog;
    public long lastClickTime = 0L;
    public VideoPagerAdapter pagerAdapter;
    public UpdateAppManager updateManager;
    public ActivityResultLauncher activityLauncher;
    public int lastwordid=0;
    /**
     * Does nothing when the index is outside spells, so a stale or negative page index is ignored.
     */
    public final void showWord(int index) {
        if (index>=0 && index<spells.size()){
            currentUnit.currentSpell =spells.get(index);
            // The count comes from currentUnit.spellCount, not spells.size(). For example, title
            // "Unit 1", index 2 and spellCount 10 give "Unit 1（3/10）".
            unitTitleView.setText(String.format(Locale.getDefault(),"%s（%d/%d）",currentUnit.title,index+1,currentUnit.spellCount));
            wordEnView.setText(spells.get(index).text);
            wordZhView.setText(spells.get(index).chinese);
            AppState.wordId=spells.get(index).id;
            // commit() writes synchronously, so the word id is saved on every page shown, not only
            // when the activity stops.
            SharedPreferences.Editor editor =MainApp.getInstance().getSharedPreferences("YSMJFiles",Context.MODE_PRIVATE).edit();
            editor.putInt("WordID",AppState.wordId);
            editor.commit();

        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppState is initialised before the layout is built, because the toolbar sizing below
        // reads AppState.statusBarHeight.
        AppState.init();
        setContentView(R.layout.activity_main);
        // 动态设置状态栏高度
        Toolbar toolbar = findViewById(R.id.toolbar);
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        // The toolbar takes the status bar's height, so page content starts below the status bar
        // that ImmersionBar makes transparent.
        params.height = AppState.statusBarHeight;
        toolbar.setLayoutParams(params);
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.init();
        new ApiClient().queryAppUpdate("119",this);

        viewPager = findViewById(R.id.viewPager);
        wordEnView = findViewById(R.id.tvWordEn);
        wordZhView = findViewById(R.id.tvWordZh);
        bookTitleView = findViewById(R.id.tvTitleBook);
        unitTitleView = findViewById(R.id.tvTitleUnit);

        // 菜单点击事件
        findViewById(R.id.ll_changebook).setOnClickListener(new MenuClickListener(this, 0)); // 更换教材
        findViewById(R.id.ll_mine).setOnClickListener(new MenuClickListener(this, 1));// 我的中心
        findViewById(R.id.ll_unit).setOnClickListener(new MenuClickListener(this, 2));// 更换单元
        findViewById(R.id.ll_dictation).setOnClickListener(new MenuClickListener(this, 3));

        if (loadUnits()) {
            // 注册翻页回调
            WordPageCallback pageCallback = new WordPageCallback(this);
            // The page callback is registered before the adapter and the starting item are set, so
            // it is already attached when the pager moves to the saved word.
            viewPager.registerOnPageChangeCallback(pageCallback);
            pagerAdapter=new VideoPagerAdapter(this,spells,viewPager);
            viewPager.setAdapter(pagerAdapter);
            int startindex=currentUnit.currentSpell.index;
            // For a saved position above 0, the pager jumps there without animation and this
            // method does not call showWord, so the labels are left to the page callback. At
            // position 0 the labels are filled directly.
            if (startindex>0){
                viewPager.setCurrentItem(startindex,false);
            } else {
                showWord(0);
            }


        } else {
            // When no unit data is found, no adapter is set, and pagerAdapter stays null; onPause
            // checks for that.
            Toast.makeText(this,"单元没有单词数据。",Toast.LENGTH_LONG).show();
            unitTitleView.setText("单元没有单词数据");
            wordEnView.setText("");
            wordZhView.setText("");
        }
        getOnBackPressedDispatcher().addCallback(this, new DoubleBackExitCallback(this));

        // The launcher is registered in onCreate, which meets the Activity Result API rule that
        // registration happens before the activity is started.
        activityLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new NewUnitResultHandler(this)
        );

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Cancels whatever the update manager is doing and drops the reference. Nothing in this
        // class assigns it, so it is null unless other code sets it.
        if (updateManager!=null){updateManager.cancel();updateManager=null;}
    }
    // 在 Activity 中暂停播放
    @Override
    public final void onPause() {
        super.onPause();
        if (pagerAdapter!=null){
            RecyclerView recyclerView = pagerAdapter.recyclerView;
            if (recyclerView!=null){
                // findViewHolderForAdapterPosition returns null for positions that have no
                // laid-out holder, so only pages currently bound have their players paused.
                for (int i = 0; i < pagerAdapter.items.size(); i++){
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder instanceof PlayerViewHolder) {
                        ExoPlayer player=((PlayerViewHolder)viewHolder).player;
                        if (player!=null) {
                            player.pause();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Skips the device check while a dialog is showing, so a second dialog is not stacked on
        // the first.
        if (dialog!=null && dialog.dialog.isShowing()) {return;}
        ApiClient client = new ApiClient();
        HashMap<String, String> fieldsMap = new HashMap<>();
        fieldsMap.put("funcid", "120");
        fieldsMap.put("userindex", String.valueOf(AppState.userIndex));
        String body = client.encodeSignedParams(fieldsMap, this);
        ApiRequest request = new ApiRequest(body, 3, false);
        FetchTask task = new FetchTask("https://app.example/v3/Serve/getlastdevice2", request, this, 4);
        ((ExecutorService) client.secondary).submit(task);
    }

    /**
     * Returns false when there is no book, no units, or an empty word list for the unit. If no
     * unit is selected it picks the first unit, which changes the shared AppState.bookInfo.
     */
    public final boolean loadUnits( ) {
        bookInfo =AppState.bookInfo;
        if (bookInfo ==null) {return false;}
        if (bookInfo.units==null || bookInfo.units.isEmpty()){return false;}
        if (bookInfo.currentUnit==null){
            bookInfo.currentUnit=bookInfo.units.get(0);
        }
        currentUnit=bookInfo.currentUnit;
        spells=currentUnit.spells;
        if (spells==null || spells.isEmpty()) {return false;}
        String title=bookInfo.title+" "+bookInfo.subtitle;
        if (!bookInfo.purchased){
            // For example, title "A" and subtitle "B" give "A B（未激活）". indexOf returns 3, so the
            // red span covers indexes 3 to 8, the five-character suffix.
            title=title+"（未激活）";
            Spannable spannableTitle = Spannable.Factory.getInstance().newSpannable(title);
            int startred=title.indexOf("（未激活）");
            spannableTitle.setSpan(new ForegroundColorSpan(Color.RED), startred, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            bookTitleView.setText(spannableTitle);
        } else {
            bookTitleView.setText(title);
        }
        return true;
    }

    @Override
    public final void onResponse(int messageWhat, String stringError, JSONArray jsonarrayResult) {
        // Reply to the device check sent in onResume. Missing entries read as 0, so the dialog
        // appears only when the first value equals AppState.appId and the second is 2.
        if (messageWhat==120){
            if (jsonarrayResult!=null) {
                int result = jsonarrayResult.optInt(0, 0);
                int logout = jsonarrayResult.optInt(1, 0);
                if (result == AppState.appId &&  logout == 2 ) {
                    String alertContent = "系统检测到您的设备信息变化，可能您已从其他设备登录。您重新打开App后，可在个人中心选择“重新登录”，以取回您的账号。";
                    dialog = new ConfirmDialog(this, "重要提示", alertContent, 1, new NewUnitResultHandler(this), false,false);
                    Button positiveButton = dialog.getButton(1);
                    // The confirm button starts disabled, and a countdown timer is started on that
                    // same button.
                    positiveButton.setText("确定(8秒)");
                    positiveButton.setEnabled(false);
                    dialog.show();
                    new ButtonCountdownTimer(positiveButton,1).start();
                }

            }
        } else if (messageWhat==119) {
            if (jsonarrayResult!=null) {
                int result = jsonarrayResult.optInt(0, 0);
                String text_alert= jsonarrayResult.optString(1, "");
                String position_message= jsonarrayResult.optString(2, "");
                String function_message= jsonarrayResult.optString(3, "");
                String apk_url= jsonarrayResult.optString(4, "");
                String apk_path= jsonarrayResult.optString(5, "");
                String apk_name= jsonarrayResult.optString(6, "");
                int status = jsonarrayResult.optInt(7, 0);
                int upgrade = jsonarrayResult.optInt(8, 0);
                int level = jsonarrayResult.optInt(9, 0);
                int filesize = jsonarrayResult.optInt(10, 0);
                int type = jsonarrayResult.optInt(11, 0);
                int httptype = jsonarrayResult.optInt(12, 0);
                // An update dialog is shown only when the first value is positive. Status 2 adds
                // the exit notice and makes the dialog not cancelable through the canceled flag.
                if (result>0){
                    String message=text_alert;
                    if (status==2) {
                        message +="\r\n\r\n应用已不再支持当前版本，关闭退出App。";
                    } else {
                        message +="\r\n\r\n暂不更新请关闭对话窗。";

                    }
                    boolean canceled=status!=2;
                    dialog = new ConfirmDialog(this, "发现更新。", message, 6, new UpdateDialogListener(
                            this,
                            upgrade,
                            level,filesize,type,httptype,
                            apk_url,apk_name,apk_path,status), canceled, false,true,false);
                    // Buttons 1, 0 and 2 are labelled for market, local and browser download. All
                    // the reply values go to UpdateDialogListener.
                    dialog.getButton(1).setText("市场下载");
                    dialog.getButton(0).setText("本地下载");
                    dialog.getButton(0).setBackgroundResource(R.drawable.selector_button_app2);
                    dialog.getButton(2).setText("浏览器下载");
                    dialog.show();

                }
            }



        }
    }
    /**
     * Request errors are ignored, so a failed update or device query leaves the screen as it is.
     */
    @Override
    public final void onError(String stringErrorDetails){

    }


}
