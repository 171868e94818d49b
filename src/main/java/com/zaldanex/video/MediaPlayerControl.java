/*
 * Adds fullscreen switching and per-channel volume to the platform's player-control contract.
 */
package com.zaldanex.video;

public interface MediaPlayerControl extends android.widget.MediaController.MediaPlayerControl 
{

	public void setFullscreen(boolean fullscreen);
	public void setVolume(float leftVolume,float rightVolume);
}
