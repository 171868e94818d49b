package com.zaldanex.video;

/**
 * Single-method callback that receives the playback position when playback is cancelled.
 */
public interface PlaybackCancelListner {
	public void onPlaybackCancel(int currentPosition);
}
