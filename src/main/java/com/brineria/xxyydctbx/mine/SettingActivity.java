/*
 * Builds the settings screen with a title bar, one switch row per ToggleState, and the app name
 * and ICP text. Each switch starts from the "SoundEffects" flag in the "YSMJFiles" preferences and
 * hands its ToggleState to a SoundSwitchListener. onDestroy reads the flag back into
 * AppState.soundEffects, so the global setting matches whatever is stored when the screen closes.
 */
package com.brineria.xxyydctbx.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.application.MainApp;
import com.brineria.xxyydctbx.bases.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import app.auth.ClickDispatcher;

import app.list.SoundSwitchListener;
import app.list.ToggleState;

import state.AppState;

/**
 * 使用设置界面
 */
public class SettingActivity extends BaseActivity {
    public Toolbar toolbar;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // 标题栏
        toolbar = findViewById(R.id.common_title);
        TextView tvTitle = toolbar.findViewById(R.id.tvTitle);
        LinearLayout llLeft = toolbar.findViewById(R.id.llLeft);
        // 沉浸式状态栏
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.init();
        // 标题栏适配状态栏
        ImmersionBar.setTitleBar(this, ImmersionBar.getStatusBarHeight(this), new View[]{toolbar});
        // 标题
        tvTitle.setText("使用设置");
        // 监听返回
        llLeft.setOnClickListener(new ClickDispatcher(this, 12));
        // 1、menu显示
        // 开关菜单
        List<ToggleState> switchs = new ArrayList<>();
        // 1、声音状态
        switchs.add(new ToggleState());
        ViewGroup container = findViewById(R.id.container_menu);
        // One row is inflated per entry, and the list holds only the sound toggle.
        for(int i = 0; i < switchs.size(); i++){
            // 初始显示数据
            ToggleState ts = switchs.get(i);
            SharedPreferences sp = MainApp.getInstance().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
            // Defaults to true when the flag has never been stored, matching the default used in
            // onDestroy.
            ts.soundOn = sp.getBoolean("SoundEffects", true);
            // 开关
            View itemView = getLayoutInflater().inflate(R.layout.item_usersetting,container,false);
            ImageView ivIcon = itemView.findViewById(R.id.icon_iv);
            TextView tvTitle1 = itemView.findViewById(R.id.tv);
            SwitchCompat swSound = itemView.findViewById(R.id.sw);
            // 音效
            ivIcon.setImageResource(R.drawable.user_sound);
            tvTitle1.setText("音效开关");
            swSound.setChecked(ts.soundOn);
            // The listener receives the same ToggleState whose soundOn seeded the switch.
            swSound.setOnCheckedChangeListener(new SoundSwitchListener(this,ts));
            // 添加组件
            container.addView(itemView);
        }
        // APP名称/ICP备案申请号
        TextView tvAppName=findViewById(R.id.tv_app_name),tvIcp=findViewById(R.id.tv_icp);
        tvAppName.setText(getString(R.string.app_name));
        tvIcp.setText(getString(R.string.icp_code));
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // 同步音效开关状态
        SharedPreferences sp = MainApp.getInstance().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE);
        // Re-read from preferences rather than taken from the ToggleState, so AppState reflects
        // only the stored value.
        AppState.soundEffects = sp.getBoolean("SoundEffects", true);
    }
}
