/*
 * Loads, expands and saves a playlist on the IntentService worker thread, and reports each outcome
 * as a broadcast. Each step also stores a status in private shared preferences. onHandleIntent
 * picks a path by the intent action: LOAD goes through loadPlaylist, EXPAND runs a
 * PlaylistExpander over string-array resources, and SAVE goes through savePlaylist. The working
 * playlist lives in a static field, so EXPAND and SAVE act on whatever an earlier LOAD or EXPAND
 * stored there. onStartCommand runs on the main thread and raises cancellation through volatile
 * fields that the worker checks. Static helpers read the stored status so other components can ask
 * whether work is in progress.
 */
package com.lorvivik.rayAPP;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio68480_PlaylistManager extends IntentService {

    /**
     * ACTION_ROOT prefixes every action and broadcast name and is also the shared preferences file
     * name, so renaming it leaves the previously stored status unread.
     */
    private static final String ACTION_ROOT = "com.lorvivik.rayAPP.Audio68480.PlaylistManager";
    private static final String BROADCAST_ROOT = ACTION_ROOT + ".broadcast";
    private static final String PREFS_NAME = ACTION_ROOT;

    private static final String PREF_KEY_STATUS = "STATUS";

    private static final String ACTION_LOAD = ACTION_ROOT + ".action.LOAD";
    private static final String ACTION_SAVE = ACTION_ROOT + ".action.SAVE";
    private static final String ACTION_EXPAND = ACTION_ROOT + ".action.EXPAND";
    private static final String ACTION_CANCEL = ACTION_ROOT + ".action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ROOT + ".PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ROOT + ".PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ROOT + ".PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ROOT + ".PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = BROADCAST_ROOT + ".ERROR";
    /**
     * Extras use a prefix that differs from ACTION_ROOT, so senders must build keys from these
     * constants rather than from the action names.
     */
    private static final String EXTRA_PLAYLIST_ROOT = "com.lorvivik.rayAPP.PlaylistManager.";
    private static final String EXTRA_FILENAME = EXTRA_PLAYLIST_ROOT
            + "extra.FILENAME";
    private static final String EXTRA_STATUS = EXTRA_PLAYLIST_ROOT + "extra.STATUS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PLAYLIST_ROOT
            + "extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PLAYLIST_ROOT
            + "extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PLAYLIST_ROOT
            + "extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PLAYLIST_ROOT
            + "extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PLAYLIST_ROOT
            + "extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PLAYLIST_ROOT
            + "extra.PLAYLIST_ID";

    private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PLAYLIST_ROOT
            + "extra.SAVE_AFTER_EXPANDING";

    /**
     * The field is static, so it outlives one service instance; LOAD and EXPAND write it, and
     * EXPAND, SAVE and outside callers of getCurrentPlaylist read it.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because the worker replaces it per request while onDestroy and onStartCommand read
     * it on the main thread.
     */
    private volatile PlaylistCache playlistCache;

    private volatile PlaylistExpander expander;

    /**
     * In-memory mirror of the stored status; broadcastError reports this field, so setStatus must
     * run before any error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Starts false for each service instance, and only onStartCommand sets it.
     */
    private volatile boolean cancelled;

    public Audio68480_PlaylistManager() {
        super("Audio68480_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null whenever the cache is stale, missing, unreadable or cancelled, and sets a
     * matching status in every case except cancellation, which leaves LOADING for the caller to
     * replace.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        playlistCache = new PlaylistCache();
        if (playlistCache != null) {
            try {
                // The clock is read before load, so time spent reading the file does not count
                // toward the age.
                long now = System.currentTimeMillis();
                playlistCache.load(this, filename);
                // A cancelled cache matches neither branch, so no status is set here.
                if (!playlistCache.isCancelled() && !playlistCache.hasError()) {
                    long age = now - playlistCache.timestamp;
                    // A maxAgeMillisecs of zero or less turns the age check off. Example: with the
                    // one-day default of 86,400,000 ms, a timestamp 90,000,000 ms old is STALE. A
                    // timestamp in the future gives a negative age and is also STALE.
                    if ((maxAgeMillisecs > 0) && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        playlist = playlistCache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistCache.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when the key is absent. A stored value must be a PlaylistStatus constant
     * name, since valueOf rejects any other text.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Sets the current playlist to the given playlist.
     *
     * @param playlist the playlist to set as current.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves the given playlist to the given file and broadcasts the result.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null playlist, or a null or empty filename, skips straight to ERROR_SAVING and the
        // error broadcast.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistCache = new PlaylistCache(playlist);
            if (playlistCache == null) {
                return;
            }
            try {
                // On success the method returns early, so the error lines below run only when the
                // preconditions fail or an IOException is thrown.
                playlistCache.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so the status is on disk before any broadcast that follows, and
     * a receiver calling readStatus sees it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Filename and playlist id are added only when non-null. Receivers tell the failure kind from
     * the status extra, not from the action.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }

    /**
     * These checks read the stored preference rather than the instance field, so any
     * ContextWrapper can call them without a reference to the service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return PlaylistStatus.EXPANDING.equals(readStatus(contextWrapper));
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status =  readStatus(contextWrapper);
        return PlaylistStatus.LOADING.equals(status)
                || PlaylistStatus.EXPANDING.equals(status);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status =  readStatus(contextWrapper);
        return PlaylistStatus.SAVING.equals(status)
                || PlaylistStatus.EXPANDING.equals(status);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // An in-progress save is left to finish. A load is stopped by setting the cache state
        // directly, and an expansion is stopped through cancel().
        if (!PlaylistStatus.SAVING.equals(status) && playlistCache != null &&
                (playlistCache.isRunning() || playlistCache.isPending()))
            playlistCache.state = TaskState.CANCELLED;
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOAD needs a non-empty filename and may carry a max age.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
                if (filename != null && !"".equals(filename)) {
                    final Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // If any of the three cancellation signals is set, the result is
                    // CANCELLED_LOADING even when a playlist was loaded.
                    if (!cancelled && (playlistCache == null || !playlistCache.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        // A null result covers the stale, not-found and error cases; the
                        // NOT_LOADED broadcast carries the status so receivers can tell them
                        // apart.
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The current playlist is set before sendBroadcast, so receivers
                                // that call getCurrentPlaylist get the new one.
                                setCurrentPlaylist(loadedPlaylist);
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPAND works on the current playlist and needs four string-array resource ids in
                // the intent.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist thePlaylist = getCurrentPlaylist();
                if (thePlaylist != null) {
                    final String playlistId = thePlaylist.getId();
                    // Each id defaults to 0, which names no resource, so getStringArray would
                    // throw; senders must supply all four ids.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId  = intent
                            .getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId  = intent
                            .getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion happens only when the flag is true and the filename
                    // is non-empty.
                    final boolean saveAfterExpanding = (filename != null && !"".equals(filename) && intent
                            .getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    final Playlist expandedPlaylist;
                    // Cancellation raised before this point skips building entirely and sends its
                    // own error broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, thePlaylist.getId());
                        expandedPlaylist = null;
                    } else {
                        final Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(
                                    thePlaylist.getId(), thePlaylist.getName());
                            if (expander != null) {
                                final String[] files =
                                        resources.getStringArray(filesResId);
                                final String[] titles =
                                        resources.getStringArray(titlesResId);
                                final String[] descriptions =
                                        resources.getStringArray(descriptionsResId);
                                final String[] trackTypes =
                                        resources.getStringArray(trackTypesResId);
                                // The builder copies the folder, repeat mode, play order and
                                // current index from the existing playlist, then appends tracks
                                // from the four arrays, matched by position.
                                expandedPlaylist = expander
                                        .setPath(thePlaylist.getFolder())
                                        .setRepeatMode(thePlaylist.getRepeatMode())
                                        .setPlayOrder(thePlaylist.getPlayOrder())
                                        .setPosition(thePlaylist.getCurrentIndex())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                expandedPlaylist = null;
                            }
                        } else {
                            expandedPlaylist = null;
                        }
                    }
                    // The expander's cancelled state is checked first, so a built playlist is
                    // discarded if cancel() ran during the build.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedPlaylist.getId());
                            sendBroadcast(broadcast);
                        }
                        // savePlaylist sets SAVING, then SAVED or ERROR_SAVING, and sends its own
                        // broadcast after the EXPANDED one.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist, for example when no LOAD has succeeded, yields an error
                    // with neither filename nor id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // The current playlist is read only when this intent is handled, so it reflects
                // any LOAD or EXPAND queued before it.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * This method runs on the main thread before the intent is queued. Handling CANCEL here lets
     * it act while the worker is still busy with an earlier intent. The intent is then passed to
     * super anyway, and if it is handled, the CANCEL branch there does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;
            if (playlistCache != null) {
                playlistCache.state = TaskState.CANCELLED;
            } if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
