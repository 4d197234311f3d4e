package com.torlevex.babysound.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.torlevex.babysound.R;
import com.torlevex.babysound.ui.fragment.MainFragment;
import com.torlevex.lib_modules.utils.PreferenceWrapper;
import com.torlevex.lib_modules.utils.lib_dir_utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Chooses the background: the built-in pictures, or up to five own pictures. Slot i is picked with
 * another app's picture picker (request code 200 + i on the main fragment) into back_20i.jpeg in
 * the downloads directory; applying copies the picked files into the pictures directory.
 */
public class BackgroundDialog extends Dialog implements View.OnClickListener {

	private static final int[] SLOT_IDS = {R.id.iv_bg_slot1, R.id.iv_bg_slot2, R.id.iv_bg_slot3, R.id.iv_bg_slot4, R.id.iv_bg_slot5};
	/** Thumbnails are decoded at most about this wide. */
	private static final int THUMB_WIDTH = 160;

	private Context mContext;
	private MainFragment mMainFragment;
	private ImageView[] mIV_Slots = new ImageView[SLOT_IDS.length];

	public BackgroundDialog(Context context, MainFragment mainFragment) {
		super(context);
		this.mContext = context;
		this.mMainFragment = mainFragment;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_background);

		for (int i = 0; i < SLOT_IDS.length; i++) {
			mIV_Slots[i] = (ImageView) findViewById(SLOT_IDS[i]);
			mIV_Slots[i].setOnClickListener(this);
		}
		findViewById(R.id.btn_bg_default).setOnClickListener(this);
		findViewById(R.id.btn_bg_apply).setOnClickListener(this);
		findViewById(R.id.btn_bg_cancel).setOnClickListener(this);

		init();
	}

	/**
	 * Redraws the slots: a small thumbnail of each picked file, an empty slot otherwise.
	 */
	public void init() {
		for (int i = 0; i < SLOT_IDS.length; i++) {
			File file = getSlotFile(i + 1);
			Bitmap thumb = null;
			if (file.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				while (options.outWidth / options.inSampleSize > THUMB_WIDTH)
					options.inSampleSize *= 2;
				thumb = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			}
			if (thumb != null)
				mIV_Slots[i].setImageBitmap(thumb);
			else
				mIV_Slots[i].setImageDrawable(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bg_default:
			applyDefault();
			break;
		case R.id.btn_bg_apply:
			applyOwnPictures();
			break;
		case R.id.btn_bg_cancel:
			dismiss();
			break;
		default:
			for (int i = 0; i < SLOT_IDS.length; i++) {
				if (v.getId() == SLOT_IDS[i])
					pickPicture(i + 1);
			}
			break;
		}
	}

	/**
	 * Creates the slot's file and asks another app to write the picked picture into it. The main
	 * fragment receives the result: it redraws the slots after a pick and deletes the file after a
	 * cancel, so the slot shows empty until then.
	 */
	private void pickPicture(int slot) {
		File file = getSlotFile(slot);
		mIV_Slots[slot - 1].setImageDrawable(null);
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		mMainFragment.startActivityForResult(intent, 200 + slot);
	}

	private void applyDefault() {
		PreferenceWrapper.putBoolean(mContext, "pf_key_is_set_default_back", true);
		showBackground();
	}

	/**
	 * Replaces the pictures directory's content with the picked pictures, in slot order. With no
	 * picked picture the default pictures are used.
	 */
	private void applyOwnPictures() {
		File picturesDir = new File(lib_dir_utils.getPicturesDirPath(mContext));
		for (File old : picturesDir.listFiles())
			old.delete();

		int count = 0;
		for (int slot = 1; slot <= SLOT_IDS.length; slot++) {
			File file = getSlotFile(slot);
			// An empty file is one the picker never wrote.
			if (file.length() > 0) {
				copyFile(file, new File(picturesDir, file.getName()));
				count++;
			}
		}

		if (count == 0) {
			applyDefault();
			return;
		}

		PreferenceWrapper.putBoolean(mContext, "pf_key_is_set_default_back", false);
		showBackground();
	}

	/**
	 * The rotation (message 106) starts again from the first picture, the one setBackground shows.
	 */
	private void showBackground() {
		mMainFragment.mPagerAdapter.mPictureIndex = 0;
		mMainFragment.setBackground();
		dismiss();
	}

	private File getSlotFile(int slot) {
		return new File(lib_dir_utils.getDownloadsDirPath(mContext) + "/back_" + (200 + slot) + ".jpeg");
	}

	private void copyFile(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
