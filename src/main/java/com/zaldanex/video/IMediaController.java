/*
 * Contract between a player and its on-screen controller: attaching the player and anchor view,
 * showing and hiding controls, the loading indicator, key forwarding, titles and a seeking string.
 */
package com.zaldanex.video;

import android.view.KeyEvent;
import android.view.View;

public interface IMediaController {
	
	void setMediaPlayer(MediaPlayerControl player);
    void setAnchorView(View view);
    
    void showControls();
    void showControls(int timeout);
    boolean isShowing();
    void hideControls();
    void showLoadIndicator(boolean show);
    boolean dispatchKeyEvent(KeyEvent event);
    boolean isPlayInstal(MediaPlayerControl playerControll);
    void setSeeking(String isSeeking);
	void setTitle(String name);
	void setDesc(String desc);
	void setEnabled(boolean shown);
}
