/*
 * Runs one TV launcher channel job per WorkManager request. The constructor picks the channel
 * implementation for the device's platform level, and doWork reads the "action" input to either
 * refresh the channel's videos or remove a single video by its "video_id". An unknown or missing
 * action does nothing, and the job reports success in every case.
 */
package com.prinorix.tvchannels;

import android.content.Context;
import android.os.Build;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.common.tv.channels.BaseVideoChannel;
import app.common.tv.channels.LegacyVideoChannel;
import app.common.tv.channels.OreoVideoChannel;
import app.common.video.VideoChannel;

/**
 * {@link Worker} that updates or removes videos in the TV launcher channel.
 */
public class TVChannelWorker extends Worker {

    public VideoChannel channelHandler;

    public TVChannelWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        // Android O (API 26) and newer get OreoVideoChannel; older releases get
        // LegacyVideoChannel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelHandler = new OreoVideoChannel(context);
        } else {
            channelHandler = new LegacyVideoChannel(context);
        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        String action = getInputData().getString("action");
        // The update path casts the handler to BaseVideoChannel, so a VideoChannel of any other
        // type would throw ClassCastException here.
        if ("action_update_video".equals(action)) {
            ((BaseVideoChannel) channelHandler).updateVideos();
        } else if ("action_remove_video".equals(action)) {
            String videoId = getInputData().getString("video_id");
            channelHandler.removeVideo(videoId);
        }

        // Indicate whether the work finished successfully with the Result
        return ListenableWorker.Result.success();
    }

}
