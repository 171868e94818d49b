/*
 * Stand-in for the app's web API server, which cannot be had (contract: ../shared/docs/api.md).
 * It answers every request the app makes on 127.0.0.1 at a free port, from the data file
 * stubs/apiserver/catalog.json (shows, episodes, ad plans, avatars, name lists, seed users) and from
 * what it keeps in memory: users, tokens, favorites, progress, watch history, view counts and ad
 * events. It also serves what its URLs point at: a plain placeholder PNG for every image, and an HLS
 * playlist as long as the clip for every video and ad. No request makes a user premium: only
 * setPremium, a test's own call, does.
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handle and the three test-facing accessors are synchronized on this server, so the plain maps
 * and lists below are not read and written at once by the server's thread and a test's thread; the
 * constructor fills them before start lets any request in.
 */
public final class ApiServer implements HttpHandler {

    /**
     * Default page size for shows and episodes; search always uses it and ignores max.
     */
    private static final int PAGE = 20;
    private static final int AVATAR_PAGE = 10;
    /**
     * In seconds (one day): login multiplies it by 1000 for the millisecond expiry and sends it as
     * the "expires" string.
     */
    private static final long TOKEN_LIFETIME = 86400;
    /**
     * 62 letters and digits; login draws 32 of them per token.
     */
    private static final String TOKEN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final class Show {
        int id;
        String name, slogan, category, added;
        boolean featured;
        final List<Episode> episodes = new ArrayList<>();

        /**
         * Recomputed on each call, so an incrementviews on any episode changes the show's place in
         * the mostpopular order at once.
         */
        int views() {
            int sum = 0;
            for (Episode e : episodes) sum += e.views;
            return sum;
        }
    }

    private static final class Episode {
        int id, duration, views;
        /**
         * adPlan is a key into adPlans, or null when the episode has no ads; that null drives
         * has_ads and the empty getads answer.
         */
        String name, description, adPlan;
        boolean premium;
        /**
         * Back link used by step, jump and watched to find the episode's siblings and show id.
         */
        Show show;
    }

    private static final class User {
        String password, email, dateOfBirth, screenName, avatarId;
        boolean premium;
        /**
         * Insertion-ordered, so getfavorites lists episodes in the order added; adding one again
         * does not move it.
         */
        final Set<Integer> favorites = new LinkedHashSet<>();
        /**
         * Episode id to seconds watched; an entry, even 0, is what makes an episode appear in
         * getepisodesbyshowforuser.
         */
        final Map<Integer, Integer> progress = new HashMap<>();
        /** Show ids in watch order, the latest last. */
        final Set<Integer> history = new LinkedHashSet<>();
    }

    private final HttpServer server;
    private final String base;
    private final List<Show> shows = new ArrayList<>();
    /**
     * Keyed by episode id in data-file order, which is the order episode search returns.
     */
    private final Map<Integer, Episode> episodes = new LinkedHashMap<>();
    private final Map<String, JSONObject> avatars = new LinkedHashMap<>();
    private final JSONObject adPlans, ads, names;
    private final Map<String, User> users = new HashMap<>();
    /**
     * tokenUser and tokenExpiry share the same token keys; entries are only ever added, and userOf
     * just ignores expired ones.
     */
    private final Map<String, String> tokenUser = new HashMap<>();
    private final Map<String, Long> tokenExpiry = new HashMap<>();
    private final List<String> adEvents = new ArrayList<>();
    /**
     * One PNG per image kind, built on first request.
     */
    private final Map<String, byte[]> images = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private ApiServer(JSONObject data) throws IOException, JSONException {
        // Port 0 lets the system pick a free port, on the loopback address only.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this);
        // Read after binding, so the URL carries the real port; every image, media and avatar URL
        // is built from it.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        JSONArray showArray = data.getJSONArray("shows");
        for (int i = 0; i < showArray.length(); i++) {
            JSONObject s = showArray.getJSONObject(i);
            Show show = new Show();
            show.id = s.getInt("id");
            show.name = s.getString("show_name");
            show.slogan = s.getString("slogan");
            show.category = s.getString("category");
            show.added = s.getString("added");
            show.featured = s.optBoolean("featured");
            JSONArray episodeArray = s.getJSONArray("episodes");
            for (int j = 0; j < episodeArray.length(); j++) {
                JSONObject e = episodeArray.getJSONObject(j);
                Episode episode = new Episode();
                episode.id = e.getInt("id");
                episode.name = e.getString("episode_name");
                episode.description = e.getString("description");
                episode.duration = e.getInt("duration");
                // Missing views count as 0 and a missing premium flag as false.
                episode.views = e.optInt("views");
                episode.premium = e.optBoolean("premium");
                // The null default, rather than "", is what marks an episode with no ad plan.
                episode.adPlan = e.optString("ads", null);
                episode.show = show;
                show.episodes.add(episode);
                // Ids are global across shows: a repeated id replaces the earlier entry here but
                // stays in its own show's list.
                episodes.put(episode.id, episode);
            }
            shows.add(show);
        }
        JSONArray avatarArray = data.getJSONArray("avatars");
        for (int i = 0; i < avatarArray.length(); i++) {
            JSONObject a = avatarArray.getJSONObject(i);
            avatars.put(a.getString("avatar_id"), a);
        }
        adPlans = data.getJSONObject("adplans");
        ads = data.getJSONObject("ads");
        names = data.getJSONObject("names");
        JSONArray userArray = data.optJSONArray("users");
        // The users array is optional; seeded users get an empty date of birth and start without
        // premium.
        for (int i = 0; userArray != null && i < userArray.length(); i++) {
            JSONObject u = userArray.getJSONObject(i);
            users.put(u.getString("username"), newUser(u.getString("password"), u.getString("email"), "",
                    u.optString("screen_name"), u.optString("avatar_id")));
        }
    }

    /** Starts a server on the data file stubs/apiserver/catalog.json of the working directory. */
    public static ApiServer start() throws IOException {
        // Relative path, so it resolves against the working directory the tests run in.
        return start(Paths.get("stubs", "apiserver", "catalog.json"));
    }

    public static ApiServer start(Path dataFile) throws IOException {
        try {
            // On malformed JSON the server is never started and the error comes back as an
            // IOException naming the file.
            ApiServer api = new ApiServer(new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)));
            api.server.start();
            return api;
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile, e);
        }
    }

    /** The address to give the app, e.g. "http://127.0.0.1:8123/". */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** A purchase: the only way a user becomes premium. */
    public synchronized void setPremium(String username, boolean premium) {
        // Throws IllegalArgumentException for an unknown user; premium is only read by login, so
        // the app sees the change at the next login or registration, in user_permission.
        user(username).premium = premium;
    }

    /** The ad events received so far, each "event pingback_key episode_id username". */
    public synchronized List<String> adEvents() {
        // A copy, so the test can read it while more requests arrive.
        return new ArrayList<>(adEvents);
    }

    /** The date of birth a user registered with (MM/DD/YYYY), "" when none was sent. */
    public synchronized String dateOfBirth(String username) {
        return user(username).dateOfBirth;
    }

    private User user(String username) {
        User user = users.get(username);
        if (user == null) throw new IllegalArgumentException("No user " + username);
        return user;
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        // The body is drained but not used: every parameter comes from the query string.
        exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        // For example "/img/show/3.png" splits into "", "img", "show", "3.png": four parts, with
        // the kind at index 2 and the file name unused.
        String[] parts = path.split("/");
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith("/img/") && parts.length == 4) {
                body = image(parts[2]);
                type = "image/png";
            } else if (path.startsWith("/media/") && parts.length == 5
                    && (parts[4].equals("index.m3u8") || parts[4].equals("a.mp4"))) {
                body = playlist(parts[2], parts[3]);
                type = "application/vnd.apple.mpegurl";
            } else {
                // "/getshows" splits into "" and "getshows", so the name is used; any deeper path
                // is passed whole and matches no case, giving an unknown-request error.
                body = api(parts.length == 2 ? parts[1] : path, query(exchange.getRequestURI().getRawQuery()))
                        .toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (RuntimeException | JSONException e) {
            // Image and media failures get 404; API failures keep status 200 and carry the error
            // object in the body. The content type stays JSON here, since it is only changed after
            // a body was built.
            if (path.startsWith("/img/") || path.startsWith("/media/")) status = 404;
            // String.valueOf turns a null exception message into "null" instead of failing.
            body = error(String.valueOf(e.getMessage())).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JSONObject api(String request, Map<String, String> q) throws JSONException {
        // An unknown or expired token gives null, and most requests then answer as for a guest
        // rather than failing; only sidcheck and updateprofile report an authentication error.
        String user = userOf(q.get("auth_token"));
        // Parsed once for all requests; a missing or non-numeric id gives 0, which matches no
        // episode unless one has id 0.
        Episode episode = episodes.get(number(q.get("id"), 0));
        switch (request) {
            case "sidcheck":
                // sidcheck checks the token passed as sid, not auth_token.
                user = userOf(q.get("sid"));
                return user == null ? error("Authentication Error") : profile(users.get(user));
            case "authenticate": {
                User u = users.get(q.getOrDefault("username", ""));
                // An unknown user and a wrong password get the same message.
                if (u == null || !u.password.equals(q.get("password"))) return error("Wrong username or password");
                return login(q.get("username"));
            }
            case "register":
                return register(q);
            case "updateprofile": {
                if (user == null) return error("Authentication Error");
                User u = users.get(user);
                // An empty screen name keeps the old one, and an avatar id not in the avatar list
                // is ignored.
                if (!q.getOrDefault("screenname", "").isEmpty()) u.screenName = q.get("screenname");
                if (avatars.containsKey(q.get("avatar"))) u.avatarId = q.get("avatar");
                return profile(u);
            }
            case "getprofilenames":
                return new JSONObject().put("first", names.getJSONArray("first"))
                        .put("middle", names.getJSONArray("middle")).put("last", names.getJSONArray("last"));
            case "getprofileavatars": {
                List<JSONObject> all = new ArrayList<>();
                for (JSONObject a : avatars.values()) {
                    all.add(object("avatar_id", a.getString("avatar_id"), "avatar_name", a.getString("avatar_name"),
                            "category", a.getString("category"), "thumbnail_url", avatarUrl(a.getString("avatar_id"))));
                }
                JSONObject page = page("avatars", all, q, AVATAR_PAGE);
                // num_results counts only this page, while total_results counts every avatar.
                return page.put("num_results", page.getJSONArray("avatars").length());
            }
            case "getshows":
                return page("shows", showsFor(q.getOrDefault("filter", ""), q.getOrDefault("type", "all")), q, PAGE);
            case "search":
                return search(q, user);
            case "getrecentshows": {
                List<Show> recent = new ArrayList<>();
                // History runs oldest first, so inserting each show at the front gives latest
                // first: history [3, 7] answers shows 7 then 3.
                if (user != null) for (int id : users.get(user).history) recent.add(0, show(id));
                return page("shows", showJson(recent), q, PAGE);
            }
            case "getshowsforuser": {
                List<Show> watched = new ArrayList<>();
                if (user != null) for (int id : users.get(user).history) watched.add(show(id));
                // The same history sorted by name, ignoring case, instead of by recency.
                watched.sort(Comparator.comparing((Show s) -> s.name, String.CASE_INSENSITIVE_ORDER));
                return page("shows", showJson(watched), q, PAGE);
            }
            case "getepisodesbyshow":
            case "getepisodesbyshowforuser": {
                Show show = show(number(q.get("showid"), 0));
                List<JSONObject> list = new ArrayList<>();
                for (Episode e : show == null ? Collections.<Episode>emptyList() : show.episodes) {
                    // && binds tighter than ||: the plain request lists every episode, the
                    // "forUser" one only those with a progress entry, and none for a guest.
                    if (request.equals("getepisodesbyshow") || user != null && users.get(user).progress.containsKey(e.id)) {
                        list.add(episodeJson(e, user));
                    }
                }
                JSONObject page = page("episodes", list, q, PAGE);
                // An unknown showid gives an empty page with no slogan or thumbnail.
                return show == null ? page : page.put("slogan", show.slogan).put("thumbnail_url", showThumbnail(show));
            }
            case "nextepisodeforshow":
            case "previousepisodeforshow":
            case "getepisodeforjump": {
                Episode current = episodes.get(number(q.get("episodeid"), 0));
                if (current == null) return error("Unknown episode");
                // next and previous wrap within the show; jump goes to the next show of the
                // filter's category.
                Episode result = request.equals("getepisodeforjump") ? jump(current, q.get("filter"))
                        : step(current, request.equals("nextepisodeforshow") ? 1 : -1);
                return new JSONObject().put("episodes", new JSONArray().put(episodeJson(result, user)))
                        .put("total_results", 1).put("start_index", 0);
            }
            case "incrementviews": {
                if (episode == null) return error("Unknown episode");
                episode.views++;
                int seconds = number(q.get("seconds_watched"), 0);
                // Views rise even for guests. Progress is kept only when more than 30 seconds
                // remain, otherwise reset to 0: at duration 600, 100 seconds stores 100, 580
                // stores 0.
                if (user != null) watched(user, episode, episode.duration - seconds > 30 ? seconds : 0);
                return new JSONObject().put("success", true).put("views", episode.views);
            }
            case "finishview":
                return finishView(q, episode, user);
            case "addfavorite":
            case "deletefavorite":
            case "getfavorites": {
                List<JSONObject> list = new ArrayList<>();
                if (user != null) {
                    Set<Integer> favorites = users.get(user).favorites;
                    int id = number(q.get("episode_id"), 0);
                    // Only known episodes can be added, any id can be removed, and the list
                    // returned is the one after the change.
                    if (request.equals("addfavorite") && episodes.containsKey(id)) favorites.add(id);
                    if (request.equals("deletefavorite")) favorites.remove(id);
                    for (int favorite : favorites) list.add(episodeJson(episodes.get(favorite), user));
                }
                return new JSONObject().put("favorites", new JSONArray(list)).put("num_results", list.size());
            }
            case "getads":
                return new JSONObject().put("ads", episode == null || episode.adPlan == null ? new JSONObject() : adsFor(episode));
            case "registeradevent":
                if (episode == null) return error("Unknown episode");
                // Each event is "event pingback_key episode_id username", with an empty last
                // field, so a trailing space, for a guest.
                adEvents.add(q.get("event") + " " + q.get("pingback_key") + " " + episode.id + " " + (user == null ? "" : user));
                return new JSONObject().put("success", true);
            default:
                return error("Unknown request " + request);
        }
    }

    private JSONObject register(Map<String, String> q) throws JSONException {
        String username = q.getOrDefault("username", ""), password = q.getOrDefault("password", "");
        String email = q.getOrDefault("usernameemail", ""), dateOfBirth = q.getOrDefault("userdateofbirth", "");
        // Checks run in this order, so a missing password is reported before a bad email.
        if (username.isEmpty() || password.isEmpty()) return error("Username and password are required");
        // Exactly one '@' with no spaces: "a@b" passes, "a@b@c" and "a b@c" fail.
        if (!email.matches("[^@\\s]+@[^@\\s]+")) return error("Please enter a valid email address");
        // Only the shape is checked, so "13/45/0000" passes, while an empty date is allowed.
        if (!dateOfBirth.isEmpty() && !dateOfBirth.matches("\\d\\d/\\d\\d/\\d{4}")) return error("Date of birth must be MM/DD/YYYY");
        if (users.containsKey(username)) return error("Username already exists");
        String avatar = avatars.containsKey(q.get("avatar")) ? q.get("avatar") : "";
        users.put(username, newUser(password, email, dateOfBirth, q.getOrDefault("screenname", ""), avatar));
        // Registering logs the new user in and answers with a token, as authenticate does.
        return login(username);
    }

    private static User newUser(String password, String email, String dateOfBirth, String screenName, String avatarId) {
        User user = new User();
        user.password = password;
        user.email = email;
        user.dateOfBirth = dateOfBirth;
        user.screenName = screenName;
        user.avatarId = avatarId;
        return user;
    }

    private JSONObject login(String username) throws JSONException {
        StringBuilder token = new StringBuilder();
        while (token.length() < 32) token.append(TOKEN_CHARS.charAt(random.nextInt(TOKEN_CHARS.length())));
        tokenUser.put(token.toString(), username);
        // Expiry is in milliseconds since the epoch.
        tokenExpiry.put(token.toString(), System.currentTimeMillis() + TOKEN_LIFETIME * 1000);
        User user = users.get(username);
        // user_permission reflects premium as it stands at this login: "PR" or empty.
        return profile(user).put("auth_token", token.toString()).put("expires", String.valueOf(TOKEN_LIFETIME))
                .put("user_permission", user.premium ? "PR" : "");
    }

    private String userOf(String token) {
        Long expiry = token == null ? null : tokenExpiry.get(token);
        // Valid only while the expiry is strictly in the future.
        return expiry != null && expiry > System.currentTimeMillis() ? tokenUser.get(token) : null;
    }

    private JSONObject profile(User user) throws JSONException {
        // The avatar URL is empty when the user's avatar id is empty or unknown.
        return object("avatar", avatarUrl(user.avatarId), "screen_name", user.screenName, "avatar_id", user.avatarId);
    }

    private String avatarUrl(String avatarId) {
        return avatars.containsKey(avatarId) ? base + "img/avatar/" + avatarId + ".png" : "";
    }

    private List<JSONObject> showsFor(String filter, String type) throws JSONException {
        // "featured_comedy" keeps featured comedy shows, "featured_" every featured show, "" every
        // show, and any other filter the shows of that exact category.
        boolean featured = filter.startsWith("featured_");
        String category = featured ? filter.substring("featured_".length()) : filter;
        List<Show> list = new ArrayList<>();
        for (Show s : shows) {
            if ((category.isEmpty() || category.equals(s.category)) && (!featured || s.featured)) list.add(s);
        }
        Comparator<Show> order = Comparator.comparing((Show s) -> s.name, String.CASE_INSENSITIVE_ORDER);
        // For "new", shows sort by their added text in descending order, ties by name.
        if (type.equals("new")) order = Comparator.comparing((Show s) -> s.added).reversed().thenComparing(order);
        // For "mostpopular", by total episode views, highest first, ties by name; any other type
        // keeps the name order.
        if (type.equals("mostpopular")) order = Comparator.comparingInt(Show::views).reversed().thenComparing(order);
        list.sort(order);
        return showJson(list);
    }

    private JSONObject search(Map<String, String> q, String user) throws JSONException {
        // A case-blind substring match, so an empty key matches everything.
        String key = q.getOrDefault("key", "").toLowerCase();
        boolean byEpisode = "episode".equals(q.get("filter"));
        List<JSONObject> list = new ArrayList<>();
        if (byEpisode) {
            for (Episode e : episodes.values()) {
                if (e.name.toLowerCase().contains(key) || e.description.toLowerCase().contains(key)) list.add(episodeJson(e, user));
            }
        } else {
            // Going through showsFor gives the shows in name order, already as JSON.
            for (JSONObject s : showsFor("", "all")) {
                if (s.getString("show_name").toLowerCase().contains(key)) list.add(s);
            }
        }
        // max is ignored here; page_number is start / PAGE + 1, so start 20 and start 25 both give
        // page 2.
        int start = Math.max(0, number(q.get("start"), 0));
        JSONArray result = new JSONArray();
        for (int i = start; i < Math.min(list.size(), start + PAGE); i++) result.put(list.get(i));
        return new JSONObject().put("filter", byEpisode ? "episode" : "show").put("result", result)
                .put("total_results", list.size()).put("results_per_page", PAGE).put("page_number", start / PAGE + 1);
    }

    private JSONObject finishView(Map<String, String> q, Episode episode, String user) throws JSONException {
        if (episode == null) return error("Unknown episode");
        // Finishing stores progress 0 and moves the show to the end of the history.
        if (user != null) watched(user, episode, 0);
        // A non-empty force_cat replaces the show's own category for both the jump and the
        // suggestions.
        String category = q.getOrDefault("force_cat", "").isEmpty() ? episode.show.category : q.get("force_cat");
        List<Episode> own = episode.show.episodes;
        // Before the last episode, next is the following one in the same show; after it, the first
        // episode of the next show in the category.
        Episode next = own.indexOf(episode) < own.size() - 1 ? step(episode, 1) : jump(episode, category);
        JSONArray suggested = new JSONArray();
        // smax defaults to 4; the finished show is left out and the rest come most popular first,
        // so a show can be skipped without using up a slot.
        int max = number(q.get("smax"), 4);
        for (JSONObject s : showsFor(category, "mostpopular")) {
            if (suggested.length() < max && s.getInt("id") != episode.show.id) suggested.put(s);
        }
        return new JSONObject().put("next", new JSONObject().put("episodes", new JSONArray().put(episodeJson(next, user))))
                .put("suggested", new JSONObject().put("shows", suggested));
    }

    private void watched(String username, Episode episode, int seconds) {
        User user = users.get(username);
        user.progress.put(episode.id, seconds);
        user.history.remove(episode.show.id);
        // A LinkedHashSet does not move an element that is added again, so it is removed first to
        // land last.
        user.history.add(episode.show.id);
    }

    /** The episode d places on in its show's order, wrapping at the ends. */
    private static Episode step(Episode episode, int d) {
        List<Episode> list = episode.show.episodes;
        // Adding the size keeps the index non-negative: with five episodes, index 0 and d = -1
        // give (0 - 1 + 5) % 5 = 4.
        return list.get((list.indexOf(episode) + d + list.size()) % list.size());
    }

    /** The first episode of the show after this one in the category's A-Z order, wrapping. */
    private Episode jump(Episode episode, String category) {
        List<Show> list = new ArrayList<>();
        for (Show s : shows) {
            // Shows without episodes are skipped, as the result takes episodes.get(0).
            if (s.category.equals(category) && !s.episodes.isEmpty()) list.add(s);
        }
        // With no show in the category, the episode's own show is used, so its first episode comes
        // back.
        if (list.isEmpty()) list.add(episode.show);
        list.sort(Comparator.comparing((Show s) -> s.name, String.CASE_INSENSITIVE_ORDER));
        // If the own show is not in the list, as with a forced category, indexOf gives -1 and the
        // first show by name is chosen; from the last show it wraps to the first.
        return list.get((list.indexOf(episode.show) + 1) % list.size()).episodes.get(0);
    }

    private JSONObject adsFor(Episode episode) throws JSONException {
        JSONObject plan = adPlans.getJSONObject(episode.adPlan), result = new JSONObject();
        // The base URL is percent-encoded so that it can fill {base} inside another URL's query.
        String encodedBase = URLEncoder.encode(base, StandardCharsets.UTF_8);
        for (Iterator<String> zones = plan.keys(); zones.hasNext(); ) {
            String zoneName = zones.next();
            // Each plan key is a zone name whose array holds the breaks; each break lists ad keys
            // into ads.
            JSONArray zoneArray = plan.getJSONArray(zoneName), out = new JSONArray();
            for (int i = 0; i < zoneArray.length(); i++) {
                JSONObject zone = zoneArray.getJSONObject(i);
                String type = zone.getString("type");
                JSONArray keys = zone.getJSONArray("ads"), pack = new JSONArray();
                for (int j = 0; j < keys.length(); j++) {
                    String key = keys.getString(j);
                    JSONObject ad = ads.getJSONObject(key);
                    int width = ad.getInt("width"), height = ad.getInt("height");
                    // Static ads point at a placeholder image, every other type at an HLS
                    // playlist.
                    boolean isStatic = type.equals("static");
                    JSONObject item = object("click_url", ad.getString("click_url").replace("{base}", encodedBase),
                            "url", isStatic ? base + "img/ad/" + key + ".png" : base + "media/ad/" + key + "/index.m3u8",
                            "pingback_key", "pk-" + key, "duration", ad.getInt("duration"),
                            "delivery", isStatic ? "static" : "progressive", "width", width, "height", height);
                    // Every type but "vid" gets a teaser, at full size for static ads and half
                    // size otherwise: 640x360 gives 320x180.
                    if (!type.equals("vid")) {
                        item.put("teaser", object("image_url", base + "img/ad/" + key + ".png", "title", ad.getString("title"),
                                "width", isStatic ? width : width / 2, "height", isStatic ? height : height / 2));
                    }
                    pack.put(item);
                }
                // Each break keeps its type and seek position, with its ads packed in order.
                out.put(object("type", type, "seek", zone.getInt("seek")).put("package", pack));
            }
            result.put(zoneName, out);
        }
        return result;
    }

    private List<JSONObject> showJson(List<Show> list) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (Show s : list) {
            // Through object, ids and counts go out as strings.
            result.add(object("id", s.id, "show_name", s.name, "slogan", s.slogan, "category", s.category,
                    "thumbnail_url", showThumbnail(s), "total_results", s.episodes.size(), "total_views", s.views()));
        }
        return result;
    }

    private String showThumbnail(Show show) {
        return base + "img/show/" + show.id + ".png";
    }

    private Show show(int id) {
        for (Show s : shows) {
            if (s.id == id) return s;
        }
        return null;
    }

    private JSONObject episodeJson(Episode e, String user) throws JSONException {
        // 0 when there is no user or the episode was never watched.
        Integer lastWatched = user == null ? null : users.get(user).progress.get(e.id);
        String media = base + "media/ep/" + e.id;
        return object("id", e.id, "episode_id", e.id, "show_id", e.show.id, "description", e.description,
                "episode_name", e.name, "category", e.show.category, "show_name", e.show.name, "views", e.views,
                "duration", e.duration, "thumbnail_url", base + "img/ep/" + e.id + ".png", "premium_content", e.premium,
                "last_watched", lastWatched == null ? 0 : lastWatched, "video_url", media + "/index.m3u8",
                "progressive_url", media, "download_url", media, "has_ads", e.adPlan != null);
    }

    /** Items [start, start+max) of the list, as S1/E1 with its total and start index. */
    private static JSONObject page(String key, List<JSONObject> all, Map<String, String> q, int pageSize) throws JSONException {
        // A negative start becomes 0, and a missing or non-positive max means pageSize: start 20
        // and max 5 over 23 items give items 20 to 22, with total_results 23.
        int start = Math.max(0, number(q.get("start"), 0)), max = number(q.get("max"), pageSize);
        JSONArray items = new JSONArray();
        for (int i = start; i < Math.min(all.size(), start + (max > 0 ? max : pageSize)); i++) items.put(all.get(i));
        return new JSONObject().put(key, items).put("total_results", all.size()).put("start_index", start);
    }

    /** A JSON object of the key/value pairs, every value as a string. */
    private static JSONObject object(Object... pairs) throws JSONException {
        JSONObject o = new JSONObject();
        // Values pass through String.valueOf, so 3 becomes "3", true "true" and null "null".
        for (int i = 0; i < pairs.length; i += 2) o.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        return o;
    }

    private static JSONObject error(String message) {
        try {
            // Every error has the shape {"error": {"message": ...}}.
            return new JSONObject().put("error", new JSONObject().put("message", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int number(String value, int fallback) {
        try {
            // Integer.parseInt throws NumberFormatException for null too, so a missing parameter
            // also gets the fallback.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The query's parameters, first value of each, percent-decoded with '+' kept as '+'. */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            // putIfAbsent keeps the first value: "a=1&a=2" gives "1", and a bare "a" gives "".
            q.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        // Turning '+' into %2B first makes it decode to '+', not a space; a malformed escape such
        // as "%zz" throws IllegalArgumentException, which handle turns into an error answer.
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** An HLS playlist of 10-second segments whose lengths add up to the clip's length. */
    private byte[] playlist(String kind, String id) throws JSONException {
        int seconds;
        // A non-numeric id becomes 0, which finds no episode unless one has id 0.
        if (kind.equals("ep") && episodes.containsKey(number(id, 0))) {
            seconds = episodes.get(number(id, 0)).duration;
        } else if (kind.equals("ad") && ads.has(id)) {
            seconds = ads.getJSONObject(id).getInt("duration");
        } else {
            throw new IllegalArgumentException("No media " + kind + "/" + id);
        }
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n");
        // A 25-second clip gives segments of 10, 10 and 5 seconds named s0.ts to s2.ts; a clip of
        // 0 seconds gives none.
        for (int t = 0; t < seconds; t += 10) {
            b.append("#EXTINF:").append(Math.min(10, seconds - t)).append(",\ns").append(t / 10).append(".ts\n");
        }
        return b.append("#EXT-X-ENDLIST\n").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A plain placeholder: a solid rectangle per kind of thumbnail, a solid circle for avatars. */
    private byte[] image(String kind) throws IOException {
        Color color = kind.equals("show") ? new Color(0x2E6FD8) : kind.equals("ep") ? new Color(0x2E9E5B)
                : kind.equals("avatar") ? new Color(0xF08C1E) : kind.equals("ad") ? new Color(0x8E44AD) : null;
        // An unknown kind throws, and handle answers it with 404.
        if (color == null) throw new IllegalArgumentException("No image " + kind);
        // Cached per kind, so every show id, for example, gets the same image.
        if (!images.containsKey(kind)) {
            boolean avatar = kind.equals("avatar");
            // Avatars are 96x96, and the other kinds are 160x90.
            BufferedImage img = new BufferedImage(avatar ? 96 : 160, avatar ? 96 : 90, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(color);
            if (avatar) g.fillOval(0, 0, 96, 96);
            else g.fillRect(0, 0, 160, 90);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(kind, out.toByteArray());
        }
        return images.get(kind);
    }
}
