package com.jaltero.goodplayer;

/**
 * How playback goes on at the end of an item. The order is stored (pref "repeat_type" "0"/"1"/"2").
 */
public enum RepeatType {
	ONCE, SINGLE, All
}
