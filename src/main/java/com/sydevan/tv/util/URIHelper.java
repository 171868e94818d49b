/*
 * Holds the API endpoint, request names, query parameter keys and fixed values for the app's
 * server calls, and a Builder that assembles request Uris from them. A Builder is made from a
 * request string or a Uri, adds its default parameters in the constructor, then takes extra path
 * and query parts until build() is called once. The static helpers join query strings from two
 * Uris, rebase a Uri onto the configured server, and derive a cache key from a request.
 */
package com.sydevan.tv.util;

import android.net.Uri;
import android.text.TextUtils;

import com.sydevan.tv.R;
import com.sydevan.tv.app.TGApp;

import java.net.URI;
import java.net.URISyntaxException;

public final class URIHelper {
    /**
     * Read once at class load from the "tg.api.url" system property, falling back to the built-in
     * address; the three fields below are parsed from it.
     */
    public static final String WEBSERVER = System.getProperty("tg.api.url", "https://api.cartoonhub.example/");
    /**
     * URI.create throws IllegalArgumentException on a malformed address, which fails loading of
     * the whole class.
     */
    public static final String WEBSERVER_SCHEME = URI.create(WEBSERVER).getScheme();
    public static final String WEBSERVER_HOST = URI.create(WEBSERVER).getHost();
    /**
     * getPort returns -1 when the address names no port, as with the default one; generateURI
     * passes this on, and -1 there means no port in the result.
     */
    public static final int WEBSERVER_PORT = URI.create(WEBSERVER).getPort();
    public static final String TG_REQ_SIDCHECK = "sidcheck";
    public static final String TG_REQ_AUTHENTICAT = "authenticate";
    public static final String TG_REQ_REGISTER = "register";
    public static final String TG_REQ_GET_SHOWS = "getshows";
    public static final String TG_REQ_SEARCH = "search";
    public static final String TG_REQ_GET_RECENT = "getrecentshows";
    public static final String TG_REQ_GET_EPISODES_BY_SHOW = "getepisodesbyshow";
    public static final String TG_REQ_INCREMENT_VIEWS = "incrementviews";
    public static final String TG_REQ_NEXT_EPISODE_FOR_SHOW = "nextepisodeforshow";
    public static final String TG_REQ_FINISH_VIEW = "finishview";
    public static final String TG_REQ_ADD_FAVORITE = "addfavorite";
    public static final String TG_REQ_GET_FAVORITE = "getfavorites";
    public static final String TG_REQ_DEL_FAVORITE = "deletefavorite";
    public static final String TG_REQ_GET_PROFILE_NAMES = "getprofilenames";
    public static final String TG_REQ_GET_PROFILE_AVATARS = "getprofileavatars";
    public static final String TG_REQ_GET_SHOWS_FOR_USER = "getshowsforuser";
    public static final String TG_REQ_GET_EPISODES = "getepisodes";
    public static final String TG_REQ_GET_EPISODES_BY_SHOW_FOR_USER = "getepisodesbyshowforuser";
    public static final String TG_REQ_REGISTER_AD_EVENT = "registeradevent";
    public static final String TG_REQ_GET_ADS = "getads";
    public static final String TG_REQ_PREVIOUS_EPISODE_FOR_SHOW = "previousepisodeforshow";
    public static final String TG_REQ_JUMP_EPISODE = "getepisodeforjump";
    public static final String TG_REQ_UPDATEPROFOILE = "updateprofile";
    public static final String TG_VALUE_TOPTOONS = "mostpopular";
    public static final String TG_VALUE_RECENTLY = "recently";    
    public static final String TG_VALUE_ALL_FEATURED = "featured";
    public static final String TG_VALUE_ACTION_FEATURED = "featured_action";
    public static final String TG_VALUE_BOYS_FEATURED = "featured_boys";
    public static final String TG_VALUE_BOOMGOGGLES_FEATURED = "featured_boomgoggles";
    public static final String TG_VALUE_COMEDY_FEATURED = "featured_comedy";
    public static final String TG_VALUE_EDUCATIONAL_FEATURED = "featured_educational";
    public static final String TG_VALUE_GIRLS_FEATURED = "featured_girls";
    public static final String TG_VALUE_PRESCHOOL_FEATURED = "featured_preschool";
    public static final String TG_VALUE_MAX_COUN = "10";
    public static final String TG_VALUE_ALL = "all";
    public static final String TG_VALUE_ACTION = "action";
    public static final String TG_VALUE_BOYS = "boys";
    public static final String TG_VALUE_BOOMGOGGLES = "boomgoggles";
    public static final String TG_VALUE_MY_BOOM_TUNES = "myboomtunes";
    public static final String TG_VALUE_COMEDY = "comedy";
    public static final String TG_VALUE_EDUCATIONAL = "educational";
    public static final String TG_VALUE_GIRLS = "girls";
    public static final String TG_VALUE_PRESCHOOL = "preschool";
    public static final String TG_VALUE_NEW = "new";
    public static final String TG_VALUE_SHOW = "show";
    public static final String TG_VALUE_ASK = "asc";
    public static final String TG_VALUE_DESC = "desc";
    /**
     * Resolved from app resources during class initialization, so TGApp.getInstance() must already
     * return a live instance before anything touches URIHelper.
     */
    public static final String TG_VALUE_VERSION = TGApp.getInstance().getResources().getString(R.string.app_versionName);
    public static final String TG_VALUE_PARTNER = TGApp.getInstance().getResources().getString(R.string.partnerName);
    public static final String TG_PAR_VERSION = "version";
    public static final String TG_PAR_FILTER = "filter";
    public static final String TG_PAR_TYPE = "type";
    public static final String TG_PAR_SCREEN_NAME = "screenname";
    public static final String TG_PAR_SHOW_ID = "showid";
    public static final String TG_PAR_EPISODE_ID = "episode_id";
    public static final String TG_PAR_START = "start";
    public static final String TG_PAR_MAX = "max";
    public static final String TG_PAR_ORDER = "order";
    public static final String TG_PAR_SEARCH_KEY = "key";
    public static final String TG_PAR_THUMBNAIL_SIZE = "thumbnail_size";
    public static final String TG_PAR_STHUMBNAIL_SIZE = "sthumbnail_size";    
    public static final String TG_PAR_PARTNER = "partner";
    public static final String TG_PAR_AVATAR = "avatar";
    public static final String TG_PAR_FORCE_BASELINE = "force_baseline";
    public static final String TG_PAR_CONNECTION = "connection";
    public static final String TG_PAR_SHOW_META = "show_meta";
    public static final String TG_PAR_MAX_BITRATE = "max_bitrate";
    /**
     * Same key string as TG_PAR_THUMBNAIL_SIZE, so both constants name one query parameter.
     */
    public static final String TG_PAR_THUMB = "thumbnail_size";

    // Token parameter name
    public static final String P_TOKEN_EXPIRES = "expires";
    public static final String P_TOKEN = "auth_token";
    public static final String P_NAME_USER = "user_name";
    public static final String P_PASS_USER = "password";
    public static final String P_USER_PERMISSION = "user_permission";
    public static final String P_USER_PARENTAL_CONTROLS = "parental_controls";
    public static final String P_USER_PARENTAL_CONTROLS_2 = "is_disable_link";
    public static final String P_AVATAR_ID = "avatar_id";

    public static final String KEY_ERROR_MESSAGE = "message";
    public static final String KEY_SUGGESTED = "suggested";
    public static final String KEY_AVATAR = "avatar";
    public static final String KEY_SCREEN_NAME = "screen_name";

    public static final String TAG_PAR_DEVICE_TYPE = "device_type";
    public static final String TAG_PAR_SID = "sid";
    public static final String TAR_PAR_EVENT = "event";
    public static final String TAR_PAR_PLATFORM = "platform";
    public static final String TAR_PAR_PINGBACK_KEY = "pingback_key";
    public static final String TAG_PAR_SECONDS_WATCHED = "seconds_watched";
    public static final String TAG_PAR_EPISODEID = "episodeid";
    public static final String TAG_PAR_SMAX = "smax";
    public static final String TAG_PAR_FORCE_CAT = "force_cat";
    

    public static final String TAG_PAR_LOGIN_NAME = "username";
    public static final String TAG_PAR_LOGIN_PASSWORD = "password";
    public static final String TAG_PAR_LOGIN_EMAIL = "usernameemail";
    public static final String TAG_PAR_LOGIN_BIRTH = "userdateofbirth";
    public static final String TAG_PAR_LOGIN_GENDER = "usergender";
    public static final String TAG_PAR_ID = "id";
    public static final String TAR_VAL_PLATFORM = "GoogleTV";
    public static final String TAG_VAL_DEVICE_TYPE = "TV";
    
    /**
     * Wraps an Android Uri.Builder that build() sets to null, so each Builder yields one Uri;
     * later setRequest and addQueryParameter calls are ignored.
     */
    public static class Builder {

        private Uri.Builder uriBuilder;

        /**
         * A null or empty rqst is replaced by WEBSERVER, so new Builder(null) starts from the
         * server root with no request path yet.
         */
        public Builder (String rqst){
            if (TextUtils.isEmpty(rqst)){
                rqst = WEBSERVER;                
            }
            uriBuilder = Uri.parse(rqst).buildUpon();
            // Only a bare request name matches here. For example, new Builder("getshows") gives
            // "getshows?thumbnail_size=228&max_bitrate=1600&connection=wifi&partner=...", whereas
            // starting from WEBSERVER and calling setRequest("getshows") adds none of these three
            // listing defaults.
            if(TextUtils.equals(rqst,TG_REQ_GET_EPISODES_BY_SHOW)
                    ||TextUtils.equals(rqst,TG_REQ_GET_FAVORITE)
                    ||TextUtils.equals(rqst,TG_REQ_GET_RECENT)
                    ||TextUtils.equals(rqst,TG_REQ_GET_SHOWS)){
                uriBuilder.appendQueryParameter(TG_PAR_THUMBNAIL_SIZE,"228");
                uriBuilder.appendQueryParameter(TG_PAR_MAX_BITRATE,"1600");
                uriBuilder.appendQueryParameter(TG_PAR_CONNECTION,"wifi");
            }
            if(!TextUtils.equals(rqst, "tg://param/")) {
                uriBuilder.appendQueryParameter(TG_PAR_PARTNER, TG_VALUE_PARTNER);
                uriBuilder.appendQueryParameter(TG_PAR_VERSION, TG_VALUE_VERSION);
                uriBuilder.appendQueryParameter(TAG_PAR_DEVICE_TYPE, TAG_VAL_DEVICE_TYPE);
                uriBuilder.appendQueryParameter(TAR_PAR_PLATFORM, TAR_VAL_PLATFORM);
            }
        }
        
        public Builder (Uri uri){
            if (uri == null){
                throw new NullPointerException("Uri must not be NULL.");
            }
            uriBuilder = uri.buildUpon();
            // getLastPathSegment returns null for a Uri with no path segments, and
            // TextUtils.equals then matches none of the request names.
            String request = uri.getLastPathSegment();
            if(TextUtils.equals(request,TG_REQ_GET_EPISODES_BY_SHOW)
                    ||TextUtils.equals(request,TG_REQ_GET_FAVORITE)
                    ||TextUtils.equals(request,TG_REQ_GET_RECENT)
                    ||TextUtils.equals(request,TG_REQ_GET_SHOWS)){

                uriBuilder.appendQueryParameter(TG_PAR_THUMBNAIL_SIZE,"228");
                uriBuilder.appendQueryParameter(TG_PAR_MAX_BITRATE,"1600");
                uriBuilder.appendQueryParameter(TG_PAR_CONNECTION,"wifi");
            }
            if(!TextUtils.equals(request, "tg://param/")) {
                uriBuilder.appendQueryParameter(TG_PAR_PARTNER, TG_VALUE_PARTNER);
                uriBuilder.appendQueryParameter(TG_PAR_VERSION, TG_VALUE_VERSION);
                uriBuilder.appendQueryParameter(TAG_PAR_DEVICE_TYPE, TAG_VAL_DEVICE_TYPE);
                uriBuilder.appendQueryParameter(TAR_PAR_PLATFORM, TAR_VAL_PLATFORM);
            }
        }
        
        /**
         * appendEncodedPath adds value as already encoded, so callers must escape any reserved
         * characters themselves.
         */
        public Builder setRequest(String value){
            if (uriBuilder != null){
                uriBuilder.appendEncodedPath(value);
            }
            return this;
        }
        
        /**
         * Pairs with a null or empty key or value are dropped silently rather than sent as empty
         * parameters.
         */
        public Builder addQueryParameter (String key, String value) {
            if (uriBuilder != null){
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                    uriBuilder.appendQueryParameter(key, value);
            }
            return this;
        }
        
        /**
         * Call once: a second build() dereferences the null builder and throws
         * NullPointerException.
         */
        public Uri build (){
            Uri uri = uriBuilder.build();
            uriBuilder = null;
            return uri;
        }

        /**
         * Returns base unchanged when either argument is null. Each name in add contributes only
         * its first value, and base keeps its own pairs, so base "?a=1" joined with add
         * "?a=2&a=3&b=4" gives "?a=1&a=2&b=4".
         */
        public static Uri joinQueryParameter (Uri base, Uri add){

            if (base != null && add != null){
                Uri.Builder builder = base.buildUpon();
                for (String name : add.getQueryParameterNames()) {
                    builder.appendQueryParameter(name, add.getQueryParameter(name));
                }
                base = builder.build();
            }
            return base;
        }
        
        /**
         * The scheme, host and port always come from WEBSERVER_SCHEME, WEBSERVER_HOST and
         * WEBSERVER_PORT, whatever uri holds; only user info, path, query and fragment are kept. Returns null if the
         * parts do not form a valid URI.
         */
        public static URI generateURI (Uri uri){
            if (uri == null){
                throw new NullPointerException("Uri must not be NULL.");
            }
            // Stays null when URISyntaxException is caught, which is how callers see the failure.
            URI result = null;
            try {
                // The query and fragment stay encoded, so a value holding '&', '=' or '#' stays one value.
                result = new URI(new URI(WEBSERVER_SCHEME, uri.getUserInfo(), WEBSERVER_HOST, WEBSERVER_PORT, uri
                        .getPath(), null, null) + (uri.getEncodedQuery() == null ? "" : "?" + uri.getEncodedQuery())
                        + (uri.getEncodedFragment() == null ? "" : "#" + uri.getEncodedFragment()));
            } catch (URISyntaxException ex) {
              //TODO logger
            }

            return result;
        }
        
        /**
         * The key is the path followed by the raw "type" and "filter" values; StringBuilder
         * appends a missing value as the text "null".
         */
        public static String getKeyForMap (Uri request){
            if (request == null) {
                throw new NullPointerException("Uri must not be NULL.");
            }
            // For "/getshows?type=all" this builds "/getshowsallnull"; a Uri whose getPath() is
            // null makes this constructor throw NullPointerException.
            StringBuilder builder = new StringBuilder(request.getPath());
            builder.append(request.getQueryParameter(TG_PAR_TYPE));
            builder.append(request.getQueryParameter(TG_PAR_FILTER));
            return builder.toString();
        }
        
    }
}
