/*
 * Builds the user-centre screen and handles the result of an update check. onCreate assembles a
 * list of MenuItem entries, some only when AppState.isActivated is false. It inflates one row per
 * entry into the menu container, each with a MenuItemClickListener, and wires the footer controls
 * to UserCenterClickListener with distinct indices. As an ApiResponseListener, the activity reacts
 * to result code 119 by showing either a three-button ConfirmDialog driven by UpdateDialogListener
 * or a toast. Shared state comes from the static AppState; updateManager is cancelled when the
 * activity is destroyed.
 */
package com.brineria.xxyydctbx.mine;

import viewtasks.PayStatusTask;

import dialogs.ConfirmDialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.gyf.immersionbar.ImmersionBar;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.bases.BaseActivity;
import com.brineria.xxyydctbx.utilities.UpdateAppManager;

import java.util.ArrayList;
import java.util.Locale;

import app.list.UserCenterClickListener;
import app.list.MenuItem;
import app.list.MenuItemClickListener;
import app.list.UpdateDialogListener;

import state.AppState;

import org.json.JSONArray;

import listener.ApiResponseListener;

import app.constraint.LayoutUtils;

import usersession.BookInfo;

public class UserCenterActivity extends BaseActivity implements ApiResponseListener {
	public Toolbar toolbar;
	public ProgressBar progressBar;
	public PopupWindow popupWindow;
	public LinearLayout headerLayout;
	/**
	 * Reset to zero in every onResume, so any count begins again after the screen returns to the
	 * foreground.
	 */
	public int versionTapCount;
	/**
	 * Null means nothing is pending; onDestroy cancels a non-null manager and clears the field.
	 */
	public UpdateAppManager updateManager;
	/**
	 * Default for position 12 of the update data when that entry is missing.
	 */
	public static final int NO_FLAG = 0;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center);
		toolbar = findViewById(R.id.common_title); 
		TextView tvTitle = ((TextView) toolbar.findViewById(R.id.tvTitle));
		LinearLayout llLeft = ((LinearLayout) toolbar.findViewById(R.id.llLeft));
		// The status bar is made transparent, then the toolbar is padded by the status-bar height
		// so the title does not sit underneath it.
		ImmersionBar immersionBar = ImmersionBar.with(this);
		immersionBar.transparentStatusBar();
		immersionBar.init();
		ImmersionBar.setTitleBar(UserCenterActivity.this,
				ImmersionBar.getStatusBarHeight(UserCenterActivity.this), toolbar);
		tvTitle.setText("个人中心");
		TextView tvUserId = findViewById(R.id.tv_user_id);
		// For example, userId 42 with suffix "7" displays as "...A42-B7".
		tvUserId.setText("用户ID：A" + AppState.userId + "-B"
				+ AppState.getUserSuffix());

		llLeft.setOnClickListener(new UserCenterClickListener(this, 0));
		ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
		// The order of menuItems.add calls is the on-screen order, so for a non-activated user the
		// activation entry comes first.
		if (!AppState.isActivated) {
			MenuItem activeApp = new MenuItem();
			activeApp.action = "APP激活";
			activeApp.icon = "";
			activeApp.activityClassName = "com.brineria.xxyydctbx.pay.PayBookActivity";
			activeApp.iconResId = R.drawable.user_active;
			activeApp.showArrow = false;
			menuItems.add(activeApp);
		}
		MenuItem changBook = new MenuItem();

		changBook.action = "更换课本";
		// AppState.bookInfo must be non-null here, or reading book.title throws.
		BookInfo book = AppState.bookInfo;
		// The icon field holds text for the second TextView (tv2); the picture comes from
		// iconResId.
		changBook.icon = book.title;
		changBook.summary = book.subtitle;
		changBook.activityClassName = "com.brineria.xxyydctbx.mine.SelectBookActivity";
		changBook.iconResId = R.drawable.user_kb;
		changBook.showArrow = true;
		menuItems.add(changBook);

		// The order and re-login entries appear only for non-activated users; re-login passes the
		// extra type=finduser.
		if (!AppState.isActivated) {
			MenuItem orderHis = new MenuItem();
			orderHis.action = "我的订单";
			orderHis.icon = "";
			orderHis.activityClassName = "com.brineria.xxyydctbx.mine.OrderHistoryActivity";
			orderHis.iconResId = R.drawable.user_order;
			orderHis.showArrow = false;
			menuItems.add(orderHis);

			MenuItem resetUser = new MenuItem();
			resetUser.action = "重新登录";
			resetUser.icon = "";
			resetUser.activityClassName = "com.brineria.xxyydctbx.login.LoginActivity";
			resetUser.iconResId = R.drawable.user_zhaohui;
			resetUser.showArrow = false;
			resetUser.extraKey = "type";
			resetUser.extraValue = "finduser";
			menuItems.add(resetUser);
		}
		// The agreement and privacy entries open the same activity and differ only in the
		// extraValue sent under "type".
		MenuItem policyMenu = new MenuItem();
		policyMenu.action = "用户服务协议";
		policyMenu.icon = "";
		policyMenu.activityClassName = "com.brineria.xxyydctbx.popview.PolicyDetailActivity";
		policyMenu.iconResId = R.drawable.user_xy;
		policyMenu.showArrow = false;
		policyMenu.extraKey = "type";
		policyMenu.extraValue = "agreement";
		menuItems.add(policyMenu);
		MenuItem privacyMenu = new MenuItem();
		privacyMenu.action = "用户隐私政策";
		privacyMenu.icon = "";
		privacyMenu.activityClassName = "com.brineria.xxyydctbx.popview.PolicyDetailActivity";
		privacyMenu.iconResId = R.drawable.user_yinsi;
		privacyMenu.showArrow = false;
		privacyMenu.extraKey = "type";
		privacyMenu.extraValue = "privacy";
		menuItems.add(privacyMenu);

		MenuItem setMenu = new MenuItem();
		setMenu.action = "使用设置";
		setMenu.icon = "";
		setMenu.activityClassName = "com.brineria.xxyydctbx.mine.SettingActivity";
		setMenu.iconResId = R.drawable.user_lx_audio;
		setMenu.showArrow = true;
		menuItems.add(setMenu);
		 
		MenuItem lxmm = new MenuItem();
		lxmm.action = "联系我们";
		lxmm.icon = "";
		lxmm.activityClassName = "com.brineria.xxyydctbx.mine.ContactUsActivity";
		lxmm.iconResId = R.drawable.user_lx;
		lxmm.showArrow = true;
		menuItems.add(lxmm);

		// No activityClassName is set, so what a tap does is left to MenuItemClickListener. The
		// same holds for the update and share entries below.
		MenuItem clearCache = new MenuItem();
		clearCache.action = "清除缓存";
		clearCache.icon = "";
		clearCache.iconResId = R.drawable.user_clear;
		clearCache.showArrow = false;
		menuItems.add(clearCache);
		if (!AppState.isActivated) {
			MenuItem upApp = new MenuItem();
			upApp.action = "下载更新";
			upApp.icon = "";
			upApp.iconResId = R.drawable.user_download;
			upApp.showArrow = false;
			menuItems.add(upApp);

			MenuItem shareToFriend = new MenuItem();
			shareToFriend.action = "推荐给朋友";
			shareToFriend.icon = "";
			shareToFriend.iconResId = R.drawable.user_recommend;
			shareToFriend.showArrow = false;
			menuItems.add(shareToFriend);
		}
		 
		LinearLayout menuContainer = (LinearLayout) this
				.findViewById(R.id.container_menu);
		// Each row is inflated with attachToRoot false, so it takes the container's layout params
		// without being attached. It is then added exactly once by addView.
		for (int i = 0; i < menuItems.size(); i++) {

			MenuItem item = menuItems.get(i);
			View menuItem = getLayoutInflater().inflate(
					R.layout.item_usercenter, menuContainer, false);
			TextView tvItemTitle = menuItem.findViewById(R.id.tv);
			TextView tvItemValue = menuItem.findViewById(R.id.tv2);
			TextView tvItemSummary = menuItem.findViewById(R.id.tv3);
			ImageView ivItemIcon = (ImageView) menuItem
					.findViewById(R.id.icon_iv);
			ImageView ivItemArrow = (ImageView) menuItem
					.findViewById(R.id.ivArrow);
			
			tvItemTitle.setText(item.action);
			tvItemValue.setText(item.icon);
			// Most items leave summary unset, so setText receives null and tv3 shows empty text.
			tvItemSummary.setText(item.summary);
			ivItemIcon.setImageResource(item.iconResId);
			if (item.showArrow) {
				ivItemArrow.setVisibility(View.VISIBLE);
			} else {
				ivItemArrow.setVisibility(View.GONE);
			}
			menuItem.setOnClickListener(new MenuItemClickListener(this, item,
					menuItem));
			menuContainer.addView(menuItem);
		}
		TextView version = findViewById(R.id.tv_app_name); 
		version.setText(getString(R.string.app_name));
		// The same TextView variable is reused for the app name, the ICP code and the version
		// label.
		version = findViewById(R.id.tv_icp);
		version.setText(getString(R.string.icp_code));
		ImageView iv = findViewById(R.id.iv_qr_code);
		// post queues the task on the view's message queue, so it runs after onCreate has
		// returned.
		iv.post(new PayStatusTask(this, 16, iv));
		version = findViewById(R.id.tv_version);
		version.setText(String.format(Locale.getDefault(), "版本：%s  V%s",
				"com.brineria.xxyydctbx", "1.6.1"));
		version.setOnClickListener(new UserCenterClickListener(this, 1));
		Button logout = findViewById(R.id.btn_exit_app);
		logout.setOnClickListener(new UserCenterClickListener(this, 2));
		logout = findViewById(R.id.btn_logout);
		logout.setOnClickListener(new UserCenterClickListener(this, 3));
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Cancelling before nulling stops pending update work from outliving the activity.
		if (updateManager != null) {
			updateManager.cancel();
			updateManager = null;
		}

	}

	@Override
	public final void onResume() {
		super.onResume();
		versionTapCount = 0;
	}

	@Override
	public final void onError(String message) {

	}

	@Override
	public final void onResponse(int result, String message, JSONArray data) {
		// 119: update check response
		if (result == 119) {
			if (data != null) {
				// Missing entries fall back to 0 or "". The integers at positions 8 to 12 and the
				// URLs are handed to UpdateDialogListener unchanged.
				int updateVersion = data.optInt(0, 0);
				String updateRemark = data.optString(1, "");
				data.optString(2, "");
				data.optString(3, "");
				String updateUrl = data.optString(4, "");
				String updateInfoUrl = data.optString(5, "");
				String updateFileName = data.optString(6, "");
				data.optInt(7, 0);
				int updateType = data.optInt(8, 0);
				int updateFlag = data.optInt(9, 0);
				int updatePolicy = data.optInt(10, 0);
				int updateHash = data.optInt(11, 0);
				int updateGo = data.optInt(12, NO_FLAG);
				// A positive version means an update is offered; for example, data [0] or an empty
				// array leads to the "already latest" toast.
				if (updateVersion > 0) {
					// The message is the remark followed by two CRLF line breaks and a
					// confirmation question.
					ConfirmDialog dialog = new ConfirmDialog(this, "应用更新",
							LayoutUtils.concatPlain(updateRemark, "\r\n\r\n是否更新？"),
							6,
							new UpdateDialogListener(this, updateType,
									updateFlag, updatePolicy, updateHash,
									updateGo, updateUrl, updateFileName, updateInfoUrl),
							true, false, true, true);
					// Buttons are relabelled by index: 1 is market download, 0 is local download
					// (which also gets its own background) and 2 is browser download.
					dialog.getButton(1)
							.setText("市场下载");
					dialog.getButton(0)
							.setText("本地下载");
					dialog.getButton(0)
							.setBackgroundResource(
									R.drawable.selector_button_app2);
					dialog.getButton(2)
							.setText("浏览器下载");
					dialog.show();
				} else {
					Toast.makeText(this, "当前已经是最新版本。", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				// A null data array is reported as an error fetching update information.
				Toast.makeText(this, "获取更新信息出错。", Toast.LENGTH_SHORT)
						.show();
			}

		}

	}

}
