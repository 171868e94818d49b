/*
 * Tracks one episode downloaded for local use in the stored_content table: the download id, remote
 * and local URIs, byte progress, status and reason values, and the episode serialized to JSON.
 * getEpisode turns the stored JSON back into an Episode or AudioEpisode pointing at the local
 * file. The status and completion methods combine the stored counters with Android DownloadManager
 * status codes. Rows older than the validity interval count as outdated.
 */
package com.prinorix.storage;

import android.app.DownloadManager;

import com.prinorix.manager.config.GsonProvider;
import com.prinorix.model.AudioEpisode;
import com.prinorix.model.Episode;
import com.prinorix.model.ObjectType;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "stored_content")
public class StoredContent
{
    /**
     * Purpose values. Rows stored with no purpose read as PURPOSE_WATCH through getPurpose.
     */
    public static final String PURPOSE_RENDITION = "rendition";
    public static final String PURPOSE_WATCH = "watch";
    /**
     * 604800000 ms is 7 × 24 × 3600 × 1000, seven days measured from timestampAdded.
     */
    private static long VALIDITY_INTERVAL = 604800000L;
    private static final Gson GSON = GsonProvider.getGson();
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "content_id")
    private String contentId;
    @DatabaseField(columnName = "download_id")
    private long downloadId;
    @DatabaseField
    private String locationUri;
    @DatabaseField
    private String downloadUri;
    /**
     * Raw DownloadManager status code; getStatus converts it, while isCompleted compares it
     * directly.
     */
    @DatabaseField(columnName = "status")
    private int status;
    @DatabaseField(columnName = "bytes_downloaded")
    private int bytesDownloaded;
    @DatabaseField(columnName = "bytes_total")
    private int bytesTotal;
    @DatabaseField(columnName = "timestamp")
    private long timestampAdded;
    @DatabaseField(columnName = "object_type")
    private String objectType;
    @DatabaseField
    private String serializedMetadata;
    @DatabaseField(columnName = "purpose")
    private String purpose;
    /**
     * Separate from isCompleted. Neither constructor here sets it, nor status, reason or the byte
     * counters.
     */
    @DatabaseField(columnName = "completed")
    private boolean completed;
    @DatabaseField(columnName = "reason")
    private int reason;

    public StoredContent() { }

    public long getBytesDownloaded()
    {
        return bytesDownloaded;
    }

    public long getBytesTotal()
    {
        return bytesTotal;
    }

    public String getContentId()
    {
        return contentId;
    }

    public long getDownloadId()
    {
        return downloadId;
    }

    public String getDownloadUri()
    {
        return downloadUri;
    }

    public Episode getEpisode()
    {
        Episode episode;
        // objectType holds the name from getObjectTypeName and is compared with the AUDIO value to
        // pick the class. Audio episodes get the local path through setAudioLocationUri, and all
        // others through setLocationUri.
        if (ObjectType.AUDIO.getValue().equals(objectType))
        {
            episode = GSON.fromJson(serializedMetadata, AudioEpisode.class);
            ((AudioEpisode) episode).setAudioLocationUri(locationUri);
        }
        else
        {
            episode = GSON.fromJson(serializedMetadata, Episode.class);
            episode.setLocationUri(locationUri);
        }
        return episode;
    }

    public String getLocationUri()
    {
        return locationUri;
    }

    public int getPercentCompleted()
    {
        // The product is taken in long because bytesDownloaded * 100 overflows int once more than
        // about 21.4 million bytes are done. Integer division truncates, so 999 of 1000 bytes
        // gives 99, and a zero or negative total gives 0.
        return (int) (bytesTotal > 0
                ? ((long) (bytesDownloaded) * 100 / ((long) bytesTotal))
                : 0);
    }

    public String getPurpose()
    {
        return purpose == null
                ? PURPOSE_WATCH
                : purpose;
    }

    public int getReason()
    {
        return reason;
    }

    public DownloadStatus getStatus()
    {
        return DownloadStatus.fromAndroidStatus(status);
    }

    public long getTimestampAdded()
    {
        return timestampAdded;
    }

    public boolean isCompleted()
    {
        // Needs equal counters and STATUS_SUCCESSFUL together; 0 of 0 bytes still fails unless the
        // status is successful.
        return getBytesTotal() == getBytesDownloaded() && status == DownloadManager.STATUS_SUCCESSFUL;
    }

    public boolean isMarkedAsCompleted()
    {
        return completed;
    }

    public boolean isOutdated()
    {
        // Example: a row added at time T is outdated from T + 604800001 ms onward.
        return timestampAdded + VALIDITY_INTERVAL < System.currentTimeMillis();
    }

    public StoredContent(Episode episode,
                         long downloadId,
                         String locationUri)
    {
        this(episode, PURPOSE_WATCH, downloadId, locationUri);
    }

    public StoredContent(Episode episode,
                         String purpose,
                         long downloadId,
                         String locationUri)
    {
        this.contentId = episode.getContentId();
        this.downloadId = downloadId;
        this.locationUri = locationUri;
        downloadUri = episode.getDownloadUrl();
        // The construction time, which isOutdated measures from.
        timestampAdded = System.currentTimeMillis();
        objectType = episode.getObjectTypeName();
        serializedMetadata = GSON.toJson(episode);
        this.purpose = purpose;
    }
}
