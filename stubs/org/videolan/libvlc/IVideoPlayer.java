package org.videolan.libvlc;

/**
 * Stand-in for org.videolan.libvlc.IVideoPlayer of the native VLC player (not served): the screen
 * that the player tells the size of the video picture.
 */
public interface IVideoPlayer {
	void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
