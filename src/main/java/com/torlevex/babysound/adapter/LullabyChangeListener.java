package com.torlevex.babysound.adapter;

import com.torlevex.lib_modules.vo.LullabyVo;

import java.util.ArrayList;

/**
 * Told the checked songs, in list order, whenever the playlist's selection changes.
 */
public interface LullabyChangeListener {
	void onLullabyChackChange(ArrayList<LullabyVo> playList);
}
