/*
 * Dispatches a tap on a user-center menu row. If the item names an activity class, that class is
 * loaded by name and started with the optional extra. Otherwise the item's action text selects one
 * of three things: a cache-clear confirmation dialog, an update query that reports back to the
 * activity, or a WeChat session share of a fixed web page with a 96x96 launcher-icon thumbnail. An
 * action matching none of these does nothing.
 */
package app.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import callbacks.DialogAndUpdateCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.xxyydctbx.R;
import com.brineria.xxyydctbx.mine.UserCenterActivity;

import java.io.ByteArrayOutputStream;

import state.AppState;
import dialogs.ConfirmDialog;
import app.api.ApiClient;
import app.util.AppUtils;

public final class MenuItemClickListener implements View.OnClickListener {

	public final UserCenterActivity activity;
	public final MenuItem item;
	public final View view;

	public MenuItemClickListener(UserCenterActivity a, MenuItem i, View v) {
		activity = a;
		item = i;
		view = v;
	}

	@Override
	public final void onClick(View v) {
		final UserCenterActivity a = activity;
		// Any menu tap resets the activity's version-tap counter.
		a.versionTapCount = 0;
		final MenuItem item = this.item;
		final Intent intent;
		if (!TextUtils.isEmpty(item.activityClassName)) {
			try {
				Class<?> clazz = Class.forName(item.activityClassName);
				intent = new Intent(a, clazz);
				// The extra is attached only when both key and value are non-empty; a half-filled
				// pair is dropped.
				if (!TextUtils.isEmpty(item.extraKey) && !TextUtils.isEmpty(item.extraValue)) {
					intent.putExtra(item.extraKey, item.extraValue);
				}
				a.startActivity(intent);
				return;
			} catch (ClassNotFoundException e) {
				Log.e("UserCenterActivity", "onClickItem error", e);
				return;
			}
		}
		// menu items carry no link URL
		final String linkUrl = null;
		if (!TextUtils.isEmpty(linkUrl)) {
			Uri content_url = Uri.parse(linkUrl);
			intent = new Intent(Intent.ACTION_VIEW, content_url);
			a.startActivity(intent);
		} else {
			if ("清除缓存".equals(item.action)) {
				ConfirmDialog dialog = new ConfirmDialog(a, "清除缓存", "清除缓存后，再进行学习将重新下载资料，需要消耗一定的网络流量。确定要清除吗？", 4, new DialogAndUpdateCallback(this, 28), true, true);
				dialog.show();
			} else if ("下载更新".equals(item.action)) {
				// The tapped row is stored so the later update flow can add its progress bar into
				// this layout.
				a.headerLayout = (LinearLayout) view;
				new ApiClient().queryAppUpdate(String.valueOf(119), a);
			} else if ("推荐给朋友".equals(item.action)) {
				final IWXAPI wxApi = WXAPIFactory.createWXAPI(a, AppState.App_ID, true);
				wxApi.registerApp(AppState.App_ID);
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = "https://share.example/app";
				final WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = "App推荐";
				msg.description = "推荐使用" + a.getString(R.string.app_name);
				// The launcher icon is scaled to 96x96 and PNG-encoded at quality 100; the scaled
				// bitmap is recycled right after compress because only its bytes are needed.
				final Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(a.getResources(), R.mipmap.ic_launcher), 96, 96, true);
				final ByteArrayOutputStream output = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
				bmp.recycle();
				byte[] bmpData = output.toByteArray();
				try {
					output.close();
				} catch (Exception e) {
					Log.d("MATHTOOLS", "bmpToByteArray error", e);
				}
				msg.thumbData = bmpData;
				// A fresh state tag, Share plus AppUtils.randomString(8), is kept in shared
				// AppState for other code to read.
				AppState.wxState = "Share" + AppUtils.randomString(8);
				final SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current-time suffix makes each transaction id distinct across successive
				// shares.
				req.transaction = "webpage" + System.currentTimeMillis();
				req.scene = SendMessageToWX.Req.WXSceneSession;
				req.message = msg;
				wxApi.sendReq(req);
			}
		}
	}
}
