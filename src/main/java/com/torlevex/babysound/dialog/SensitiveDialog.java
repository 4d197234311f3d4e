/*
 * A dialog that sets up sleep mode. It is filled from stored preferences and shows the live
 * microphone meter from onStart to onStop. On confirm it writes three preferences, stops its own
 * meter and switches the main fragment's service into sleep mode. The mode string picks the
 * lullaby or the noise branch. Auto call depends on two phone permissions: choosing it without
 * them asks the main fragment for its permission dialog. The level is stored as 1..9 and shown on
 * the seek bar as 0..8.
 */
package com.torlevex.babysound.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torlevex.babysound.R;
import com.torlevex.babysound.lib.soundmeter.BarLevelDrawable;
import com.torlevex.babysound.lib.soundmeter.SoundMeterWraper;
import com.torlevex.babysound.service.WhiteNoiseService;
import com.torlevex.babysound.ui.fragment.MainFragment;
import com.torlevex.lib_modules.utils.PreferenceWrapper;

/**
 * Sets up sleep mode for the noise or lullaby page (mode "play_type_noise" or
 * "play_type_lullaby"): play or auto call, the phone number and the sensitivity (1..9), with the
 * live microphone level shown while it is open. Confirm stores the choice and arms the service.
 */
public class SensitiveDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
	private Context mContext = null;
	private MainFragment mMainFragment = null;
	private String mMode;

	private RadioGroup mRadioGroup;
	private RadioButton mRadio1;
	private EditText mET_PhoneNum;
	private SeekBar mSB_Level;
	private TextView mTV_Level;
	private BarLevelDrawable mBarLevel;

	public SensitiveDialog(Context context, MainFragment frag, String mode) {
		// A translucent theme with no title bar, so only the layout's own panel is drawn.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mContext = context;
		this.mMainFragment = frag;
		this.mMode = mode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Replaces the window attributes with fresh ones that dim what lies behind the dialog. A
		// dimAmount of 0.7 sits between 0 (no dimming) and 1 (black).
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.7f;
		getWindow().setAttributes(lpWindow);

		setContentView(R.layout.dialog_sensitive);

		mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		mRadio1 = (RadioButton) findViewById(R.id.radio1);
		mET_PhoneNum = (EditText) findViewById(R.id.et_phone_num);
		mSB_Level = (SeekBar) findViewById(R.id.sb_level);
		mTV_Level = (TextView) findViewById(R.id.tv_level);
		mBarLevel = (BarLevelDrawable) findViewById(R.id.bar_level);
		Button btnCancel = (Button) findViewById(R.id.btn_sensitive_cancel);
		Button btnOk = (Button) findViewById(R.id.btn_sensitive_ok);

		// Auto call is preselected only when it was stored and the call permissions are granted.
		boolean isCallGranted = isCallGranted();
		if (isCallGranted && PreferenceWrapper.getBoolean(mContext, "pf_key_auto_call_enable", false))
			mRadioGroup.check(R.id.radio1);
		else
			mRadioGroup.check(R.id.radio0);
		// The phone field follows the permissions alone, not the radio choice.
		mET_PhoneNum.setEnabled(isCallGranted);
		mET_PhoneNum.setText(PreferenceWrapper.getString(mContext, "pf_key_auto_call_phone_num", ""));

		// The bar runs 0..8 for the levels 1..9.
		int level = PreferenceWrapper.getInt(mContext, "pf_key_is_sleep_mode_level", 4);
		// A stored 4, which is also the default, gives progress 3.
		mSB_Level.setProgress(level - 1);
		mTV_Level.setText(String.valueOf(level));

		// The listeners are attached after the preselection, so setting the first choice in
		// onCreate never calls onCheckedChanged or opens the permission dialog.
		mRadioGroup.setOnCheckedChangeListener(this);
		mSB_Level.setOnSeekBarChangeListener(this);
		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The meter draws into this dialog's bar, so the bar is handed over before the meter
		// starts.
		SoundMeterWraper.setBarLevelDrawable(mBarLevel);
		SoundMeterWraper.getInst().start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopMeter();
	}

	private void stopMeter() {
		// Reads the static instance directly, so nothing happens when no meter exists.
		if (SoundMeterWraper.inst != null)
			SoundMeterWraper.inst.stop();
	}

	/**
	 * Both permissions must be granted. If either one is missing, auto call counts as not allowed.
	 */
	private boolean isCallGranted() {
		return ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * When a grouped radio button is checked, the group unchecks its other buttons and reports the
	 * change to onCheckedChanged.
	 */
	public void checkRadioBtn(int id, boolean checked) {
		((RadioButton) findViewById(id)).setChecked(checked);
	}

	/**
	 * Makes the auto call choice usable, with its phone number field.
	 */
	public void enableRadio1Btn() {
		mRadio1.setEnabled(true);
		mET_PhoneNum.setEnabled(true);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (checkedId == R.id.radio1 && !isCallGranted())
			mMainFragment.showPermissionDialog();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Shows the level one higher than the bar position. For example, progress 0 shows 1 and
		// progress 8 shows 9.
		mTV_Level.setText(String.valueOf(progress + 1));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_sensitive_cancel:
			dismiss();
			break;
		case R.id.btn_sensitive_ok:
			PreferenceWrapper.putInt(mContext, "pf_key_is_sleep_mode_level", mSB_Level.getProgress() + 1);
			// True only when the auto call button is the checked one.
			PreferenceWrapper.putBoolean(mContext, "pf_key_auto_call_enable", mRadioGroup.getCheckedRadioButtonId() == R.id.radio1);
			PreferenceWrapper.putString(mContext, "pf_key_auto_call_phone_num", mET_PhoneNum.getText().toString());

			// The dialog's meter lets go of the microphone before the service's meter takes it.
			stopMeter();

			// The main fragment must already hold its service when confirm is pressed.
			WhiteNoiseService service = mMainFragment.mWhiteNoiseService;
			service.setIsSleepMode(true);
			// Any mode other than "play_type_lullaby", null included, takes the noise branch.
			if ("play_type_lullaby".equals(mMode)) {
				PreferenceWrapper.putBoolean(mContext, "pf_key_lullaby_auto_play", true);
				service.setIsSleepOnLullaby(true);
				mMainFragment.mPagerAdapter.mIV_L_Sleep.setSelected(true);
			} else {
				PreferenceWrapper.putBoolean(mContext, "pf_key_noise_auto_play", true);
				service.setIsSleepOnNoise(true);
				mMainFragment.mPagerAdapter.mIV_N_Sleep.setSelected(true);
			}
			service.startSoundMeter();
			dismiss();
			break;
		default:
			break;
		}
	}
}
