/*
 * Models one video episode as public fields and converts it between a Cursor row, a Bundle and a
 * copy of another Episode. The cursor constructor reads columns by their position in FIELDS, while
 * the Bundle constructor and getBundle use the KEY_ names, so a Bundle from getBundle can rebuild
 * the same episode. A static set of favorite ids is shared by every instance and is cleared and
 * refilled by FavoriteMetadataLoaderListener. Equality and hashing use episodeId alone, and
 * getVideoURL and isAvailable derive playback and parental-control results from the stored fields.
 */
package com.sydevan.tv.util;

import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class Episode represents an episode instance.
 */
public class Episode {

    /**
     * Static, so one set serves the whole process; it holds integer ids, whereas episodeId is
     * stored as a String.
     */
    private static final Set<Integer> FAVORITES_SET = new HashSet<Integer>();

    /**
     * Returns favorite set, which is represented by episode ids.
     * @return favorites set.
     */
    public static Set<Integer> getFavoritesSet() {
        // Returns the set itself rather than a copy, so clearing or adding through it changes what
        // isFavoriteForID reports.
        return FAVORITES_SET;
    }
    /**
     * Serves as a Bundle key and as entry 0 of FIELDS; the cursor constructor reads that column
     * with getInt, so it must hold an integer.
     */
    public static final String KEY_EPISODEID = "id";

    /**
     * Occupies position 1 in FIELDS; no constructor reads it, but every later column position
     * counts it.
     */
    public static final String KEY_EPISODEFAVID = "episode_id";

    public static final String KEY_SHOWID = "show_id";

    public static final String KEY_CATEGORY = "category";

    public static final String KEY_SHOW_NAME = "show_name";

    public static final String KEY_NAME = "episode_name";
    public static final String KEY_PROGRESSIVEURL = "progressive_url";
    public static final String KEY_LAST_WATCHED = "last_watched";
    public static final String KEY_DESCRIPTION = "description";

    public static final String KEY_VIDEOURL = "video_url";

    public static final String KEY_DURATION = "duration";

    public static final String KEY_NUMVIEWS = "views";

    public static final String KEY_DOWNLOADURL = "download_url";

    public static final String KEY_TOTAL_FILE_SIZE = "totalFileSize";

    public static final String KEY_PREMIUM_CONTENT = "premium_content";

    public static final String KEY_CURRENT_INDEX = "current_index";

    public static final String KEY_HAS_ADS = "has_ads";
    public static final String KEY_SHOW_SLOGAN = "slogan";
    public static final String KEY_SHOW_THUMBNAILURL = "sthumbnail_url";
    public static final String KEY_THUMBNAILURL = "thumbnail_url";

    public static final String KEY_DOWNLOADEDPATH = "downloadedPath";

    /**
     * Column order the cursor constructor depends on: each field is read at its index here, so
     * inserting or reordering entries shifts every later read, e.g. KEY_SHOW_SLOGAN is index 17
     * and KEY_SHOW_THUMBNAILURL 18.
     */
    public static final String[] FIELDS = new String[]{
            KEY_EPISODEID,
            KEY_EPISODEFAVID,
            KEY_SHOWID,
            KEY_DESCRIPTION,
            KEY_NAME,
            KEY_CATEGORY,
            KEY_SHOW_NAME,
            KEY_NUMVIEWS,
            KEY_DURATION,
            KEY_THUMBNAILURL,
            KEY_PREMIUM_CONTENT,
            KEY_LAST_WATCHED,
            KEY_VIDEOURL,
            KEY_PROGRESSIVEURL,
            KEY_DOWNLOADURL,
            KEY_CURRENT_INDEX,
            KEY_HAS_ADS,
            KEY_SHOW_SLOGAN,
            KEY_SHOW_THUMBNAILURL};

    public static final Comparator<Episode> ORDER_COMPARATOR = new Comparator<Episode>() {

        @Override
        public int compare(Episode lhs, Episode rhs) {
            // Sorts by episode name ignoring case; a null name on either side throws
            // NullPointerException.
            return lhs.name.compareToIgnoreCase(rhs.name);
        }

    };
    public String description;
    public String category;
    public String showName;
    public String name;

    public String thumbnailURL;

    public String videoURL;

    public String progressiveURL;

    public String duration;

    public String numViews;

    public String episodeId;

    public String showId;

    public String premium;

    public String lastWatched;
    public String downloadURL;
    /**
     * Starts at -1; no constructor sets it, so a copied Episode also starts at -1.
     */
    public int totalFileSize = -1;
    /**
     * No constructor sets it, and it is separate from FAVORITES_SET.
     */
    public boolean isFavorit;
    public int episodeIndex;
    public boolean hasAds;
    public String showSlogan;
    public String showThumbnailURL;

    /**
     * Returns true if the episode is in favorites list.
     *
     * @param id
     * @return
     */
    public static final boolean isFavoriteForID(int id) {
        // Boxes the id and checks the shared set, so the answer follows whatever last filled it.
        return FAVORITES_SET.contains(id);
    }

    /**
     * Constructor creates Episode from the Cursor.
     *
     * @param cursor must not be NULL or before the first row
     */
    public Episode(Cursor cursor) {

        // Position -1 means the cursor was never moved onto a row, so callers must position it
        // first; both cases throw NullPointerException.
        if (cursor == null || cursor.getPosition() < 0) {
            throw new NullPointerException("Cursor must not be NULL or Empty");
        }

        // Lets each column index be found by name with indexOf.
        List<String> mFields = Arrays.asList(FIELDS);

        // Column 0 is read as an int, so the id is never null here; 42 becomes "42".
        this.episodeId = String.valueOf(cursor.getInt(0));
        this.showId = cursor.getString(mFields.indexOf(KEY_SHOWID));
        this.name = cursor.getString(mFields.indexOf(KEY_NAME));
        this.showName = cursor.getString(mFields.indexOf(KEY_SHOW_NAME));
        this.description = cursor.getString(mFields.indexOf(KEY_DESCRIPTION));
        this.category = cursor.getString(mFields.indexOf(KEY_CATEGORY));
        this.thumbnailURL = cursor.getString(mFields.indexOf(KEY_THUMBNAILURL));
        this.videoURL = cursor.getString(mFields.indexOf(KEY_VIDEOURL));
        this.progressiveURL = cursor.getString(mFields.indexOf(KEY_PROGRESSIVEURL));
        this.downloadURL = cursor.getString(mFields.indexOf(KEY_DOWNLOADURL));
        this.duration = cursor.getString(mFields.indexOf(KEY_DURATION));
        this.numViews = cursor.getString(mFields.indexOf(KEY_NUMVIEWS));
        this.premium = cursor.getString(mFields.indexOf(KEY_PREMIUM_CONTENT));
        this.lastWatched = cursor.getString(mFields.indexOf(KEY_LAST_WATCHED));
        this.episodeIndex = cursor.getInt(mFields.indexOf(KEY_CURRENT_INDEX));
        // Only the exact lowercase text "true" sets hasAds; "TRUE", "1" or NULL give false.
        this.hasAds = "true".equals(cursor.getString(mFields.indexOf(KEY_HAS_ADS)));
        // Fixed indices 17 and 18 match KEY_SHOW_SLOGAN and KEY_SHOW_THUMBNAILURL in FIELDS.
        this.showSlogan = cursor.getString(17);
        this.showThumbnailURL = cursor.getString(18);

    }

    /**
     * Constructor creates Episode from the Bundle
     *
     * @param extras must not be NULL
     */
    public Episode(Bundle extras) {

        if (extras == null) {
            throw new NullPointerException("Extras should not be NULL!");

        }
        this.episodeId = extras.getString(KEY_EPISODEID);

        // A missing, empty or "0" id throws NullPointerException; a non-numeric id such as "abc"
        // throws NumberFormatException from Integer.valueOf.
        if (TextUtils.isEmpty(this.episodeId) || Integer.valueOf(this.episodeId) == 0) {
            throw new NullPointerException("episodeId should not be 0!");
        }
        this.showId = extras.getString(KEY_SHOWID);
        this.name = extras.getString(KEY_NAME);
        this.showName = extras.getString(KEY_SHOW_NAME);
        this.description = extras.getString(KEY_DESCRIPTION);
        this.category = extras.getString(KEY_CATEGORY);
        this.thumbnailURL = extras.getString(KEY_THUMBNAILURL);
        this.videoURL = extras.getString(KEY_VIDEOURL);
        this.progressiveURL = extras.getString(KEY_PROGRESSIVEURL);
        this.downloadURL = extras.getString(KEY_DOWNLOADURL);
        this.duration = extras.getString(KEY_DURATION);
        this.numViews = extras.getString(KEY_NUMVIEWS);
        this.premium = extras.getString(KEY_PREMIUM_CONTENT);
        // Missing keys give "0" for lastWatched, 0 for episodeIndex and false for hasAds; other
        // missing strings stay null.
        this.lastWatched = extras.getString(KEY_LAST_WATCHED, "0");
        this.episodeIndex = extras.getInt(KEY_CURRENT_INDEX, 0);
        // Stored as a boolean here, unlike the text the cursor constructor compares; getBundle
        // writes it with putBoolean to match.
        this.hasAds = extras.getBoolean(KEY_HAS_ADS);
        this.showSlogan = extras.getString(KEY_SHOW_SLOGAN);
        this.showThumbnailURL = extras.getString(KEY_SHOW_THUMBNAILURL);
    }

    /**
     * Constructor creates Episode from the given Episode instance.
     *
     * @param episode must not be NULL
     */
    public Episode(Episode episode) {

        if (episode == null) {
            throw new NullPointerException("Episode should not be NULL!");
        }

        // Copies the same eighteen fields as the Bundle constructor; totalFileSize and isFavorit
        // keep their defaults.
        this.episodeId = episode.episodeId;
        this.showId = episode.showId;
        this.name = episode.name;
        this.showName = episode.showName;
        this.description = episode.description;
        this.category = episode.category;
        this.thumbnailURL = episode.thumbnailURL;
        this.videoURL = episode.videoURL;
        this.progressiveURL = episode.progressiveURL;
        this.downloadURL = episode.downloadURL;
        this.duration = episode.duration;
        this.numViews = episode.numViews;
        this.premium = episode.premium;
        this.lastWatched = episode.lastWatched;
        this.episodeIndex = episode.episodeIndex;
        this.hasAds = episode.hasAds;
        this.showSlogan = episode.showSlogan;
        this.showThumbnailURL = episode.showThumbnailURL;
    }

    /**
     * Constructor creates Episode with given properties.
     *
     * @param episodeId
     * @param showId
     * @param name
     * @param showName
     * @param description
     * @param category
     * @param thumbnailURL
     * @param videoURL
     * @param progressiveURL
     * @param downloadURL
     * @param duration
     * @param numViews
     * @param premium
     * @param lastWatched
     * @param episodeIndex episode index
     * @param hasAds
     * @param showSlogan
     * @param showThumbnailURL
     */
    public Episode(String episodeId, String showId, String name, String showName,
                   String description, String category, String thumbnailURL,
                   String videoURL, String progressiveURL, String downloadURL,
                   String duration, String numViews, String premium, String lastWatched, int episodeIndex, boolean hasAds, String showSlogan,
                   String showThumbnailURL) {
        // Stores every argument as given, with none of the null or zero-id checks of the Bundle
        // constructor.
        this.episodeId = episodeId;
        this.showId = showId;
        this.name = name;
        this.showName = showName;
        this.description = description;
        this.category = category;
        this.thumbnailURL = thumbnailURL;
        this.videoURL = videoURL;
        this.progressiveURL = progressiveURL;
        this.downloadURL = downloadURL;
        this.duration = duration;
        this.numViews = numViews;
        this.premium = premium;
        this.lastWatched = lastWatched;
        this.episodeIndex = episodeIndex;
        this.hasAds = hasAds;
        this.showSlogan = showSlogan;
        this.showThumbnailURL = showThumbnailURL;
    }

    /**
     * Return video url of episode for different android sdk versions
     *
     * @return video url.
     */
    public String getVideoURL() {
        Log.d("Model", Build.MODEL);

        // API 12 and above take this branch; older devices always get the progressive URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            Log.d("Normal", "HLS");
            String result;
            // duration must parse as an integer and category must be non-null, or this throws.
            Integer dur = Integer.valueOf(this.duration);
            // Short boomgoggles clips play from downloadURL with the mp4 suffix added once:
            // duration "45" and downloadURL "base" give "base/a.mp4?novar=0", while duration "60"
            // returns videoURL.
            if (this.category.equals("boomgoggles") && dur < 60) {
                if (downloadURL.contains("/a.mp4?novar=0"))
                    result = downloadURL;
                else {
                    result = downloadURL + "/a.mp4?novar=0";
                }
            } else {
                result = this.videoURL;
            }
            return result;
        } else {
            // The suffix is appended only when absent, so a URL already holding it is returned
            // unchanged.
            if (progressiveURL.contains("/a.mp4?novar=0")) {
                return progressiveURL;
            } else {
                return progressiveURL + "/a.mp4?novar=0";
            }
        }

    }

    /**
     * Method returns bundle of episodes and all properties.
     * which will be used for sending query to fetch data from Content Provider.
     *
     * @return Bundle
     */
    public Bundle getBundle() {
        // Writes the keys the Bundle constructor reads, so new Episode(e.getBundle()) equals e
        // when episodeId is a non-zero number.
        Bundle extras = new Bundle();
        extras.putString(KEY_EPISODEID, episodeId);
        extras.putString(KEY_SHOWID, showId);
        extras.putString(KEY_NAME, name);
        extras.putString(KEY_SHOW_NAME, showName);
        extras.putString(KEY_DESCRIPTION, description);
        extras.putString(KEY_CATEGORY, category);
        extras.putString(KEY_THUMBNAILURL, thumbnailURL);
        extras.putString(KEY_VIDEOURL, videoURL);
        extras.putString(KEY_PROGRESSIVEURL, progressiveURL);
        extras.putString(KEY_DOWNLOADURL, downloadURL);
        extras.putString(KEY_DURATION, duration);
        extras.putString(KEY_NUMVIEWS, numViews);
        extras.putString(KEY_PREMIUM_CONTENT, premium);
        extras.putString(KEY_LAST_WATCHED, lastWatched);
        extras.putInt(KEY_CURRENT_INDEX, episodeIndex);
        extras.putBoolean(KEY_HAS_ADS, hasAds);
        extras.putString(KEY_SHOW_SLOGAN, showSlogan);
        extras.putString(KEY_SHOW_THUMBNAILURL, showThumbnailURL);
        return extras;
    }

    /**
     * Method checks that episode is available under the parental controls setting.
     *
     * @param isParentalControls
     * @return
     */
    public boolean isAvailable(boolean isParentalControls) {
        // With parental controls off every episode passes; with them on only preschool,
        // educational, featured_preschool and featured_educational pass, ignoring case, and a null
        // category fails.
        return ((isParentalControls == false) || (isParentalControls && (("preschool"
                .equalsIgnoreCase(this.category))
                || ("educational".equalsIgnoreCase(this.category))
                || ("featured_preschool".equalsIgnoreCase(this.category)) || ("featured_educational"
                .equalsIgnoreCase(this.category)))));
    }

    @Override
    public boolean equals(Object o) {
        // Episodes with matching ids are equal whatever their other fields; this episode's id must
        // be non-null.
        return o != null && o instanceof Episode && this.episodeId.equals(((Episode) o).episodeId);
    }

    @Override
    public int hashCode() {
        // Hashes the id alone to stay consistent with equals, so sets and maps keep one entry per
        // id.
        return this.episodeId.hashCode();
    }

    @Override
    public String toString() {
        return "Episode.id: " + this.episodeId + "\n"
                + "    showId: " + this.showId + "\n"
                + "    name: " + this.name + "\n"
                + "    show name: " + this.showName + "\n"
                + "    description: " + this.description + "\n"
                + "    videoURL=" + this.videoURL + "\n"
                + "    progressiveURL=" + this.progressiveURL + "\n"
                + "    duration=" + this.duration + "\n"
                + "    views=" + this.numViews + "\n"
                + "   premium: " + this.premium + "\n"
                + "   lastWatched: " + this.lastWatched;
    }
}
