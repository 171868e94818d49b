/*
 * Keeps the user's favorites, playlists and recently watched items in local storage and keeps them
 * in step with the server. Favorites and playlists are fetched through ContentService on their
 * first load and written to ObjectStorage. After that they are served from storage until
 * cleanupLocalContent resets the loaded flags. Favorite ids are also held in memory in
 * favoriteIds, which isFavorite, addFavorite and deleteFavorite read and update. Adding or
 * removing a favorite changes local state first, then sends a server request and posts a
 * FavoritesChangedEvent. Recents are stored locally only and are merged with a server list on
 * demand.
 */
package com.prinorix.storage;

import com.prinorix.app.App;
import com.prinorix.event.FavoritesChangedEvent;
import com.prinorix.event.RecentsChangedEvent;
import com.prinorix.injection.component.AppComponent;
import com.prinorix.manager.config.Endpoint;
import com.prinorix.model.CodesObject;
import com.prinorix.model.Episode;
import com.prinorix.model.MediaContent;
import com.prinorix.model.ObjectType;
import com.prinorix.model.Playlist;
import com.prinorix.model.Show;
import com.prinorix.network.ApiClient;
import com.prinorix.network.ApiClientImpl;
import com.prinorix.network.ContentService;
import com.prinorix.network.DataResponse;
import com.prinorix.network.ResponseCallback;
import com.prinorix.network.exception.DataRequestException;
import com.prinorix.network.request.Request;
import com.prinorix.network.request.RequestListener;
import com.prinorix.network.response.ListResponse;
import com.prinorix.util.AppConfig;

import f.o.a.a.i_2;

import h.a.j0.d0;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import p.a.a;

public final class LocalContentManagerImpl implements LocalContentManager
{
    /**
     * In-memory copy of favorite content ids. It starts empty and is filled only by a successful
     * favorites load or by addFavorite, so isFavorite answers false before either has happened.
     */
    private final Set<String> favoriteIds = new HashSet<>();
    private final ObjectStorage objectStorage;
    /**
     * Set once a server list has been stored; while true, loadFavorites and loadPlaylists read
     * storage instead of the network. Only cleanupLocalContent resets these flags.
     */
    private boolean favoritesLoaded;
    private boolean playlistsLoaded;

    public LocalContentManagerImpl(ObjectStorage objectStorage)
    {
        this.objectStorage = objectStorage;
    }

    /**
     * Answers from storage synchronously and with no error, so the subscriber is called before
     * this method returns.
     */
    private void loadLocalContent(PersistentList list, ResponseCallback<CodesObject> subscriber)
    {
        ListResponse<CodesObject> response =
                new ListResponse<>(loadStoredList(list));
        a.d.f("serving %1$s from local content", list);
        subscriber.onResponse(new DataResponse<>(response, null));
    }

    /**
     * Rows are read newest first, because ascending is false on a created_at sort, and
     * StoredCodesObject::getSerializedObject parses a row's JSON back into a CodesObject. An empty
     * list comes back when the list has no rows or the sorted query fails.
     */
    private List<CodesObject> loadStoredList(PersistentList list)
    {
        return i_2.h0(objectStorage.getStoredListSortedByTimestamp(list, false))
                .E(StoredCodesObject::getSerializedObject)
                .f(d0.c());
    }

    /**
     * Callback for a favorites fetch. The subscriber gets the server response whether or not
     * storing it worked.
     */
    private void onFavoritesLoaded(
            DataResponse<CodesObject> t,
            ResponseCallback<CodesObject> subscriber)
    {
        // When the response has no data, nothing is stored and the flag stays false, so the next
        // loadFavorites goes to the network again.
        favoritesLoaded = storeContent(PersistentList.FAVORITES, t);
        if (favoritesLoaded)
        {
            try
            {
                // Clearing first drops ids from an earlier load, so the set matches the freshly
                // stored list. The chain over the response items is given Show::getContentId and
                // favoriteIds::add, the same content-id keys that addFavorite uses.
                favoriteIds.clear();
                i_2
                        .h0(t
                                .getData()
                                .getItems())
                        .E(Show::getContentId)
                        .b(favoriteIds::add);
            } catch (DataRequestException e)
            {
                a.d.c(e);
            }
        }
        subscriber.onResponse(t);
    }

    private void onPlaylistsLoaded(
            DataResponse<CodesObject> t,
            ResponseCallback<CodesObject> subscriber)
    {
        playlistsLoaded = storeContent(PersistentList.PLAYLISTS, t);
        subscriber.onResponse(t);
    }

    /**
     * Callback for getShow in addShowToRecentlyWatched. A null first item, or one that is not a
     * Show, is dropped without adding anything.
     */
    private void onShowFound(DataResponse<Show> t)
    {
        try
        {
            Object first = t
                    .getData()
                    .getFirstItem()
                    .value;
            if (first != null)
            {
                Show show = (Show) first;
                addToRecentlyWatched((MediaContent) show);
            }
        } catch (DataRequestException | ClassCastException e)
        {
            a.d.c(e);
        }
    }

    /**
     * Replaces the whole stored list with the response items and reports whether the response had
     * data. Items are reversed before insertion because each row takes its created_at when built
     * and reads sort newest first. Server order A, B, C is inserted as C, B, A, so with rising
     * timestamps it reads back as A, B, C.
     */
    private boolean storeContent(PersistentList list, DataResponse<CodesObject> t)
    {
        try
        {
            ArrayList<CodesObject> items = new ArrayList<>(t
                    .getData()
                    .getItems());
            Collections.reverse(items);
            objectStorage.replaceList(list, items);
            return true;
        } catch (DataRequestException e)
        {
            a.d.j("couldn't store playlists");
            return false;
        }
    }

    @Override
    public void addFavorite(Show show)
    {
        // The in-memory id set, not storage, decides whether this is a new favorite.
        if (!favoriteIds.contains(show.getContentId()))
        {
            favoriteIds.add(show.getContentId());
            // The row is keyed by the content id rather than content.getId(), so deleteFavorite
            // has to be given the content id.
            objectStorage.addToList(PersistentList.FAVORITES, show, show.getContentId());
            a.d.a("added favorite: %s", show.getContentId());
            ApiClient client = App.instance.appComponent.apiClient;
            String id = show.getContentId();
            // the server response is not used
            ResponseCallback<Object> handler = response -> { };
            // The client must be an ApiClientImpl, or this cast throws ClassCastException after
            // the set and storage have already been changed.
            ApiClientImpl clientImpl = (ApiClientImpl) client;
            Endpoint endpoint = clientImpl.endpointRegistry.getEndpoint("favorites_add");
            Request request = clientImpl.requestManager.createRequest(endpoint);
            request.params.put("id", String.valueOf(id));
            RequestListener<Object> listener = new RequestListener<>(handler);
            // The request carries the content id as its id parameter. The handler does nothing
            // with any response, so the local state set above stays as it is.
            clientImpl.prepareRequest("favorites_add", request);
            clientImpl.requestManager.execute(request, listener);
            // Posted right after the request is queued, not after the server answers.
            EventBus
                    .getDefault()
                    .post(new FavoritesChangedEvent(show.getContentId()));
        }
        else
        {
            a.d.a("content %1$s is already in favorites", show.getContentId());
        }
    }

    @Override
    public void addPlaylist(Playlist playlist)
    {
        a.d.f("adding playlist %s", playlist.getId());
        objectStorage.addToList(PersistentList.PLAYLISTS, playlist);
    }

    @Override
    public void addShowToRecentlyWatched(String showId)
    {
        ApiClient client = App.instance.appComponent.apiClient;
        // The show is fetched from the server first, and it reaches recents only when onShowFound
        // gets a Show back.
        ResponseCallback<Show> callback = t1 -> onShowFound(t1);
        ((ApiClientImpl) client).getShow(showId, null, callback);
    }

    /**
     * Content of VIDEO type must be an Episode, since the linear check casts it before the config
     * is read.
     */
    @Override
    public void addToRecentlyWatched(MediaContent content)
    {
        // linear videos are kept out of the recents list when the config says so
        if (ObjectType.VIDEO.isTypeOf(content) && ((Episode) content).isVideoType("linear")
                && AppConfig.instance.isLinearRecentsDisabled())
        {
            return;
        }
        // addToList deletes any earlier row with the same id in this list first, so watching an
        // item again moves it to the newest position instead of duplicating it.
        objectStorage.addToList(PersistentList.RECENTS, content);
        EventBus
                .getDefault()
                .post(new RecentsChangedEvent());
    }

    @Override
    public void cleanupLocalContent()
    {
        // Only the flags are reset. Stored rows and favoriteIds stay, and the next load of each
        // list goes to the network and replaces them.
        favoritesLoaded = false;
        playlistsLoaded = false;
    }

    @Override
    public void clearFavorites()
    {
        // Local only: no server request and no event are sent.
        favoriteIds.clear();
        objectStorage.clearList(PersistentList.FAVORITES);
    }

    @Override
    public void clearLocalRecentlyWatched()
    {
        objectStorage.clearList(PersistentList.RECENTS);
    }

    @Override
    public void deleteFavorite(String id)
    {
        // The stored row is deleted even when the id is not in favoriteIds. The server request and
        // the event follow only when it was.
        objectStorage.deleteObject(PersistentList.FAVORITES, id);
        if (favoriteIds.remove(id))
        {
            a.d.a("removed favorite: %s", id);
            ApiClient client = App.instance.appComponent.apiClient;
            // the server response is not used
            ResponseCallback<Object> handler = response -> { };
            ApiClientImpl clientImpl = (ApiClientImpl) client;
            Endpoint endpoint = clientImpl.endpointRegistry.getEndpoint("favorites_delete");
            Request request = clientImpl.requestManager.createRequest(endpoint);
            request.params.put("id", String.valueOf(id));
            RequestListener<Object> listener = new RequestListener<>(handler);
            clientImpl.prepareRequest("favorites_delete", request);
            clientImpl.requestManager.execute(request, listener);
            EventBus
                    .getDefault()
                    .post(new FavoritesChangedEvent(id));
        }
        else
        {
            a.d.a("episode %1$s is not in favorites", id);
        }
    }

    @Override
    public void deletePlaylist(String id)
    {
        a.d.f("deleting playlist %s", id);
        // The id is also removed from recents, and a RecentsChangedEvent is posted for that
        // change.
        objectStorage.deleteObject(PersistentList.PLAYLISTS, id);
        objectStorage.deleteObject(PersistentList.RECENTS, id);
        EventBus
                .getDefault()
                .post(new RecentsChangedEvent());
    }

    @Override
    public List<CodesObject> getLocalRecentlyWatched()
    {
        // Newest first, as stored; nothing is fetched from the server.
        return loadStoredList(PersistentList.RECENTS);
    }

    @Override
    public boolean isFavorite(String id)
    {
        return favoriteIds.contains(id);
    }

    @Override
    public void loadFavorites(Endpoint endpoint,
                              ContentService.CachePolicy cacheMode,
                              ResponseCallback<CodesObject> subscriber)
    {
        // The loaded check comes before the null checks, so once favorites are loaded the
        // subscriber must not be null.
        if (favoritesLoaded)
        {
            loadLocalContent(PersistentList.FAVORITES, subscriber);
            return;
        }
        // With any argument missing, the call returns without ever calling the subscriber.
        if (endpoint == null || cacheMode == null || subscriber == null)
        {
            return;
        }

        AppComponent app = App.instance.appComponent;
        // A missing component or content service likewise ends the call with no callback.
        if (app != null)
        {
            ContentService client = app.contentService;
            if (client != null)
            {
                client.loadList(endpoint, cacheMode, t1 -> onFavoritesLoaded(t1, subscriber));
            }
        }
    }

    @Override
    public void loadPlaylists(Endpoint endpoint,
                              ContentService.CachePolicy cacheMode,
                              ResponseCallback<CodesObject> subscriber)
    {
        if (playlistsLoaded)
        {
            loadLocalContent(PersistentList.PLAYLISTS, subscriber);
            return;
        }
        // A NullPointerException, whether from a missing component or service or thrown
        // synchronously by loadList, is swallowed and the subscriber is not called.
        try
        {
            ContentService client = App.instance.appComponent.contentService;
            client.loadList(endpoint, cacheMode, t1 -> onPlaylistsLoaded(t1, subscriber));
        } catch (NullPointerException ignored)
        {
        }
    }

    @Override
    public List<CodesObject> mergeWithLocalRecents(List<CodesObject> remoteList)
    {
        // Local recents come first, newest first, then remote items whose id is not stored
        // locally, in remote order. Example: local [A, B] and remote [B, C] give [A, B, C].
        // Duplicates inside remoteList itself are kept, since only local ids are checked.
        List<CodesObject> localRecents = getLocalRecentlyWatched();
        List<CodesObject> merged = new ArrayList<>(localRecents);
        Collection<String> localItemsIds = new HashSet<>(i_2
                .h0(localRecents)
                .E(CodesObject::getId)
                .f(d0.c()));
        // remote items that are already stored locally are skipped
        i_2
                .h0(remoteList)
                .a(item -> !localItemsIds.contains(item.getId()))
                .b(merged::add);
        return merged;
    }

    @Override
    public void updatePlaylist(Playlist playlist)
    {
        // Rewrites the stored JSON of rows with the playlist's id. created_at is unchanged, so the
        // playlist keeps its position.
        objectStorage.updatePlayList(playlist);
    }
}
