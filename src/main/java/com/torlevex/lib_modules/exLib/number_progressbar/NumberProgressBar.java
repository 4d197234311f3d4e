package com.torlevex.lib_modules.exLib.number_progressbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The served number progress bar (com.daimajia.numberprogressbar) under the name the app uses.
 */
public class NumberProgressBar extends com.daimajia.numberprogressbar.NumberProgressBar {

	public NumberProgressBar(Context context) {
		super(context);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
