/*
 * Saves the sound-effects switch state in the "YSMJFiles" preferences under "SoundEffects" and
 * copies it to AppState.soundEffects, playing the click sound when the switch turns on.
 */
package app.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.brineria.xxyydctbx.application.MainApp;
import com.brineria.xxyydctbx.mine.SettingActivity;

import state.AppState;

public final class SoundSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingActivity activity;

    public SoundSwitchListener(SettingActivity settingActivity, ToggleState settingItem) {
		this.activity = settingActivity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
		SharedPreferences.Editor edit = MainApp.getInstance().getSharedPreferences("YSMJFiles", Context.MODE_PRIVATE).edit();
		edit.putBoolean("SoundEffects", z);
		// commit writes the preference synchronously before the in-memory flag changes; its
		// boolean result is not checked.
		edit.commit();
		// the switch applies at once, so the click sound of "on" is heard
		AppState.soundEffects = z;
		if (z) {
			this.activity.playClickSound();
		}
	}
}
