/*
 * Handles taps on three kinds of list, picked by type. Type 0 selects a purchase record in
 * SelectUserActivity, refusing records bound to another device and warning on expired ones. Type 1
 * asks for confirmation before switching to a tapped course in OrderHistoryActivity. Other types
 * pick a word unit in WordUnitActivity and store it in AppState and preferences. The screen then
 * either returns at once or first requests the unit's video list.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.brineria.xxyydctbx.Main.WordUnitActivity;
import com.brineria.xxyydctbx.application.MainApp;
import com.brineria.xxyydctbx.bases.BaseActivity;
import com.brineria.xxyydctbx.login.SelectUserActivity;
import com.brineria.xxyydctbx.mine.OrderHistoryActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.api.ApiClient;
import AdapterCallbacks.ConfirmCallback;
import app.list.CourseListItem;
import wordmodels.UnitItem;

public final class ItemClickHandler implements AdapterView.OnItemClickListener {
    public final BaseActivity activity;
    public final int type;

    public ItemClickHandler(BaseActivity baseActivity, int i) {
        this.type = i;
        this.activity = baseActivity;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        switch (this.type) {
            case 0:
                // The list has a header row, so positions are shifted by one
                int i2 = i - 1;
                SelectUserActivity selectUserActivity = (SelectUserActivity) this.activity;
                // Rejects the header (i = 0 gives i2 = -1) and any position at or past the record
                // count before the index is stored.
                if (i2 >= selectUserActivity.records.size() || i2 < 0) {
                    return;
                }
                selectUserActivity.adapter.selectedIndex = i2;
                PayBookItem payBookItem = (PayBookItem) selectUserActivity.records.get(i2);
                // Records at level 2 or above are tied to one device: unless their deviceId
                // matches this device, the tap is refused and nothing is selected.
                if (payBookItem.level >= 2 && !state.AppState.getDeviceId().equals(payBookItem.deviceId)) {
                    Toast.makeText(MainApp.appContext, "本应用按设备授权，您已经在太多设备上重新登录此账号，请使用您购买本应用的设备登录。", 1).show();
                    return;
                }
                String str = payBookItem.date;
                Locale locale = Locale.getDefault();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", locale);
                // Expired when the expiry date lies before today
                boolean z = false;
                try {
                    Date parse = simpleDateFormat.parse(str);
                    // Today is formatted and parsed again so it carries no time of day; a record
                    // dated today is then not before today and counts as valid.
                    Date parse2 = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
                    if (parse != null) {
                        z = parse.before(parse2);
                    }
                } catch (ParseException e) {
                }
                if (z) {
                    Toast.makeText(MainApp.appContext, "记录已超过有效期，您登录后可能需要重新购买。", 1).show();
                }
                // Clears every flag first so that exactly one record is marked selected before the
                // adapter redraws.
                for (int i3 = 0; i3 < selectUserActivity.records.size(); i3++) {
                    ((PayBookItem) selectUserActivity.records.get(i3)).selected = false;
                }
                payBookItem.selected = true;
                selectUserActivity.selectedItem = payBookItem;
                selectUserActivity.adapter.notifyDataSetChanged();
                return;
            case 1:
                if (adapterView != null) {
                    CourseListItem courseListItem = (CourseListItem) adapterView.getItemAtPosition(i);
                    // Null items and items with bookId 0 or less are ignored; the ConfirmCallback
                    // is built with type 6 and the tapped item.
                    if (courseListItem != null && courseListItem.bookId > 0) {
                        ConfirmCallback confirmCallback = new ConfirmCallback(this, 6, courseListItem);
                        OrderHistoryActivity orderHistoryActivity = (OrderHistoryActivity) this.activity;
                        new dialogs.ConfirmDialog(orderHistoryActivity, "切换课本", "确定切换到课本“" + courseListItem.title + "”吗？", 4, confirmCallback, true, false).show();
                        return;
                    }
                    return;
                }
                return;
            default:
                // unitData is assigned even when the item is null, but nothing else happens in
                // that case.
                UnitItem unitItem = (UnitItem) adapterView.getItemAtPosition(i);
                WordUnitActivity wordUnitActivity = (WordUnitActivity) this.activity;
                wordUnitActivity.unitData = unitItem;
                if (unitItem != null) {
                    wordUnitActivity.playClickSound();
                    UnitItem unitItem2 = state.AppState.bookInfo.currentUnit;
                    // Tapping the unit that is already current just finishes with false; a
                    // different unit is stored and loaded.
                    if (unitItem2 == null || wordUnitActivity.unitData.id != unitItem2.id) {
                        wordUnitActivity.progressDialog = BaseActivity.showWaitingDialog(wordUnitActivity, "加载中...");
                        UnitItem unitItem3 = wordUnitActivity.unitData;
                        state.AppState.bookInfo.currentUnit = unitItem3;
                        int unitId = unitItem3.id;
                        state.AppState.unitId = unitId;
                        SharedPreferences.Editor edit = MainApp.getInstance().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
                        edit.putInt("UnitID", unitId);
                        // commit writes synchronously, so UnitID is saved before the screen can
                        // finish.
                        edit.commit();
                        // If the unit already holds spells, the screen finishes with true at once.
                        // Otherwise request 122 is sent for the unit id with the activity passed
                        // as receiver, and the screen stays open here.
                        if (!wordUnitActivity.unitData.spells.isEmpty()) {
                            wordUnitActivity.finishWithResult(true);
                            return;
                        } else {
                            new ApiClient().queryWordVideoList(String.valueOf(122), String.valueOf(wordUnitActivity.unitData.id), wordUnitActivity);
                            return;
                        }
                    }
                    wordUnitActivity.finishWithResult(false);
                    return;
                }
                return;
        }
    }
}
