package com.sydevan.tv.util;

import android.text.TextUtils;
import android.util.SparseIntArray;

import com.sydevan.tv.app.UserInfo;

/**
 * Watcher monitor the process of episode watching, stores episode last watched
 * time to the {@link #watchTimeBuffer} buffer.
 * The threshold of last watched duration time is 30 secs.
 */
public class Watcher {

    /**
     * default duration time that should be retained in order to consider
     * episode as watched
     */
    private static final int THRESHOLD = 30;

    /**
     * Single shared instance; every static method reads and writes its buffer.
     */
    private static final Watcher INSTANCE_WATCHER = new Watcher();

    public SparseIntArray watchTimeBuffer;

    private Watcher() {
        watchTimeBuffer = new SparseIntArray();
    }

    /**
     * Nothing is recorded without a valid token. An episode with more than THRESHOLD seconds left
     * stores its position; otherwise it is stored as 0, meaning finished. For example, total 600
     * and watched 580 leaves 20, so 0 is stored.
     */
    public static void setInfo(int episodeId, int totalTimeSecond, int watchedTimeSecond) {
        //user is not logged in  all his episodes are considered as unwatched
        if (!TextUtils.isEmpty(UserInfo.getValidToken())){
            if ((totalTimeSecond - watchedTimeSecond) > THRESHOLD) {
                INSTANCE_WATCHER.watchTimeBuffer.put(episodeId, watchedTimeSecond);
            } else {
                INSTANCE_WATCHER.watchTimeBuffer.put(episodeId, 0);
            }
        }
    }

    public static void clearAll() {
        INSTANCE_WATCHER.watchTimeBuffer.clear();
    }

    /**
     * Returns -1 when the episode has no entry, which keeps "unknown" separate from a stored 0.
     */
    public static int getInfo(int itemID) {
        return INSTANCE_WATCHER.watchTimeBuffer.get(itemID, -1);
    }

    /**
     * Throws NumberFormatException if episodeId is not numeric. A buffered value overrides
     * lastWatched; when there is no entry, the server value is kept. Logged-out users always get
     * "0".
     */
    public static void updateLastWatched(Episode episode){
        int idItem=Integer.valueOf(episode.episodeId);
        if (!TextUtils.isEmpty(UserInfo.getValidToken())) {
            if (getInfo(idItem) == 0) {
                episode.lastWatched = "0";
            } else if (getInfo(idItem) != -1) {
                if (getInfo(idItem) > 0) {
                    episode.lastWatched = Integer.toString(getInfo(idItem));
                }
            } else {
                if (TextUtils.equals("0", episode.lastWatched)) {
                    episode.lastWatched = "0";
                }
            }
        } else {
            episode.lastWatched = "0";
        }
    }

}
