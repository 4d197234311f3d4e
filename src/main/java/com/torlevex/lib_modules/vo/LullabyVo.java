package com.torlevex.lib_modules.vo;

/**
 * One lullaby file: its file name in the music data folder, the title and album title shown for
 * it, and whether it is checked in the playlist.
 */
public class LullabyVo {

	private String mFileName;
	private String mTitle;
	private String mAlbumTitle;
	private boolean isCheck = false;

	public LullabyVo(String fileName, String title, String albumTitle) {
		mFileName = fileName;
		mTitle = title;
		mAlbumTitle = albumTitle;
	}

	public String getFileName() {
		return mFileName;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getAlbumTitle() {
		return mAlbumTitle;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean check) {
		isCheck = check;
	}
}
