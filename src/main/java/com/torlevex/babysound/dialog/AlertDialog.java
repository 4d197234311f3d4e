package com.torlevex.babysound.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.torlevex.babysound.R;
import com.torlevex.babysound.ui.fragment.MainFragment;

/**
 * Tells a user who is not signed in that downloading the recommended lullabies needs sign-in.
 * The OK button closes it.
 */
public class AlertDialog extends Dialog implements View.OnClickListener {
	private Button mBtnOk = null;

	public AlertDialog(Context context, MainFragment frag) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_alert);

		mBtnOk = (Button) findViewById(R.id.btn_alert_ok);
		mBtnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
