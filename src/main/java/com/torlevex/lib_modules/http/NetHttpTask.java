/*
 * The caller sets mNumberProgressBar and calls setParam(fileName) before execute(bufferSize),
 * since onPreExecute resets the bar first. doInBackground joins the base URL and the file name,
 * streams the response into the file named by lib_dir_utils.getMusicDataPath and publishes a
 * percentage as it goes. onPostExecute passes the resulting Message to onPostResult; if that
 * throws, the exception goes to onPostError instead.
 */
package com.torlevex.lib_modules.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.torlevex.babysound.R;
import com.torlevex.lib_modules.exLib.number_progressbar.NumberProgressBar;
import com.torlevex.lib_modules.utils.PreferenceWrapper;
import com.torlevex.lib_modules.utils.lib_dir_utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one lullaby file from the download address into the lullaby folder, moving
 * mNumberProgressBar, then hands INetPost.onPostResult a Message: what is MSG_DOWNLOAD_COMPLETE, or
 * MSG_DOWNLOAD_FAIL when the server answers other than 200 or the transfer fails.
 */
public class NetHttpTask extends AsyncTask<Integer, Integer, Message> {
	public static final int PROGRESS_TYPE_DOWNLOAD = 1;

	public static final int MSG_DOWNLOAD_COMPLETE = 57345;
	public static final int MSG_DOWNLOAD_FAIL = 57346;

	/**
	 * Preference holding the base URL the file name is appended to.
	 */
	public static final String PREF_KEY_DOWNLOAD_URL = "pf_key_lullaby_download_url";

	public NumberProgressBar mNumberProgressBar = null;

	private Context mContext;
	private INetPost mNetPost;
	private int mProgressType;
	private String mFileName;

	public NetHttpTask(Context context, INetPost netPost, int progressType) {
		mContext = context;
		mNetPost = netPost;
		mProgressType = progressType;
	}

	public void setParam(String fileName) {
		mFileName = fileName;
	}

	@Override
	protected void onPreExecute() {
		if (mProgressType == PROGRESS_TYPE_DOWNLOAD) {
			mNumberProgressBar.setProgress(0);
		}
	}

	@Override
	protected Message doInBackground(Integer... params) {
		Message msg = Message.obtain();
		// A base URL stored under PREF_KEY_DOWNLOAD_URL takes precedence over the
		// download_base_url string resource.
		String baseUrl = PreferenceWrapper.getString(mContext, PREF_KEY_DOWNLOAD_URL, mContext.getString(R.string.download_base_url));
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(baseUrl + mFileName).openConnection();
			// A non-200 answer returns before any file is opened. The finally block below still
			// disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				msg.what = MSG_DOWNLOAD_FAIL;
				return msg;
			}
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(lib_dir_utils.getMusicDataPath(mContext, mFileName));
			try {
				// params[0] is the read buffer size in bytes and must be positive.
				byte[] buffer = new byte[params[0]];
				long total = 0;
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					total += read;
					// getContentLength() is -1 when the server sends no length. In that case no
					// progress is published and the bar stays at 0 until the end.
					if (length > 0) {
						// The arithmetic is done in long so total × 100 cannot overflow an int.
						// For example, 250,000 of 1,000,000 bytes gives 25.
						publishProgress((int) (total * 100 / length));
					}
				}
			} finally {
				// Both streams are closed even when a read or write fails; the IOException then
				// reaches the outer catch.
				out.close();
				in.close();
			}
			msg.what = MSG_DOWNLOAD_COMPLETE;
		} catch (IOException e) {
			// Failures to connect, read or write all end here, so the receiver always gets a
			// Message.
			msg.what = MSG_DOWNLOAD_FAIL;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return msg;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mProgressType == PROGRESS_TYPE_DOWNLOAD) {
			mNumberProgressBar.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Message result) {
		try {
			mNetPost.onPostResult(result);
		} catch (Exception e) {
			try {
				// If onPostError itself throws, the exception is dropped.
				mNetPost.onPostError(e);
			} catch (Exception ignored) {
			}
		}
	}
}
