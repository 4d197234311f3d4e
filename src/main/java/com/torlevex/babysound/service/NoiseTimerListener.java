/*
 * Callback for service events: an event code plus two integers whose meaning depends on the code.
 */
package com.torlevex.babysound.service;

public interface NoiseTimerListener 
{
	void onNoisePlaying(int event, int min, int sec);
}
