package org.videolan.libvlc;

/**
 * Stand-in for org.videolan.libvlc.LibVlcException of the native VLC player (not served): thrown
 * when the player can't be set up.
 */
public class LibVlcException extends Exception {
	private static final long serialVersionUID = 1L;

	public LibVlcException() {
		super();
	}

	public LibVlcException(String message) {
		super(message);
	}
}
