/*
 * Runs playlist work on a background IntentService, one queued intent at a time on its worker
 * thread. All results go into the static currentPlaylist. LOAD reads a saved file through
 * PlaylistCache and accepts it only if it is recent enough. EXPAND builds a playlist from four
 * resource string arrays with PlaylistExpander, and SAVE writes the current playlist through a new
 * cache. Each step records a PlaylistStatus both in a field and in shared preferences, where the
 * static helpers read it, and reports its outcome as a broadcast. CANCEL is acted on in
 * onStartCommand on the main thread, which flags the running cache or expander.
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

public class Audio68455_PlaylistManager extends IntentService {

    /**
     * Static, so the value outlives this service instance; other classes read and replace it
     * through the accessors below.
     */
    private static Playlist currentPlaylist;        // The item to persist
    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread, and both touch them.
     */
    private volatile PlaylistCache playlistCache;
    private volatile PlaylistExpander expander;
    /**
     * Mirrors the last value written by setStatus; broadcasts report status.name() from here.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Once set by a cancel request, this stays true for the rest of this service instance, so
     * later intents handled by it also see the cancel.
     */
    private volatile boolean cancelled;

    /**
     * Name of the preferences file that holds the "STATUS" key, shared by setStatus and
     * readStatus.
     */
    static final String PREFS_NAME = "com.lorvivik.rayAPP.Audio68455.PlaylistManager";

    /**
     * Broadcast actions sent to report each outcome; every one is sent with the default category.
     */
    static final String BROADCAST_ERROR = "com.lorvivik.rayAPP.Audio68455.PlaylistManager.broadcast.ERROR";
    static final String BROADCAST_PLAYLIST_LOADED = "com.lorvivik.rayAPP.Audio68455.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lorvivik.rayAPP.Audio68455.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.lorvivik.rayAPP.Audio68455.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.lorvivik.rayAPP.Audio68455.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Actions accepted by this service; CANCEL is handled in onStartCommand rather than in
     * onHandleIntent.
     */
    static final String ACTION_CANCEL = "com.lorvivik.rayAPP.Audio68455.PlaylistManager.action.CANCEL";
    static final String ACTION_LOAD = "com.lorvivik.rayAPP.Audio68455.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.lorvivik.rayAPP.Audio68455.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE = "com.lorvivik.rayAPP.Audio68455.PlaylistManager.action.SAVE";

    /**
     * Extra keys use a prefix without the number, unlike the actions above, so receivers must
     * match these exact strings.
     */
    static final String EXTRA_FILENAME = "com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lorvivik.rayAPP.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.lorvivik.rayAPP.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_STATUS = "com.lorvivik.rayAPP.PlaylistManager.extra.STATUS";
    static final String EXTRA_FILES_RES_ID = "com.lorvivik.rayAPP.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.lorvivik.rayAPP.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lorvivik.rayAPP.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.lorvivik.rayAPP.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_PLAYLIST_ID = "com.lorvivik.rayAPP.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Gets the current playlist that was created by the most recent expand or load operation.
     *
     * @return The current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replaces the current playlist.
     *
     * @param playlist The new current playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    public Audio68455_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audio68455_PlaylistManager");
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default maximum age is 1440 * 60 * 1000 = 86,400,000 ms, one day.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1440 * 60 * 1000);

                if (filename != null && !"".equals(filename)) {

                    // Attempt to load the playlist from the file. The returned Playlist item
                    // will be null if the file is not found or invalid, or is too old.
                    final Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked after the load returns, so even a completed load is
                    // discarded and its status is overwritten with CANCELLED_LOADING.
                    if (cancelled || (playlistCache != null && playlistCache.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    // Did we load a playlist from the file?
                    else if (playlist != null) {

                        if (playlist != null) {

                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Update the current playlist object.
                            currentPlaylist = playlist;

                            // Prepare data to pass back to the sender.
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                            // currentPlaylist is replaced before this send, so a receiver calling
                            // getCurrentPlaylist sees the loaded playlist.
                            sendBroadcast(broadcastIntent);

                        }

                        // If the playlist could not be loaded from the file, notify the sender.
                    } else {

                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Carries whatever status loadPlaylist left, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so the receiver can tell why nothing was loaded.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);

                    }
                    // The filename parameter is missing or invalid.
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                // Expand the current playlist.
            } else if (ACTION_EXPAND.equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the current playlist; without one the request ends in
                // ERROR_EXPANDING with no filename or id.
                final Playlist playlist = getCurrentPlaylist();
                String playlistId = null;

                if (playlist != null) {

                    playlistId = playlist.getId();

                    // Missing ids default to 0. Resources.getStringArray throws for an id that
                    // does not exist, so callers must supply all four arrays.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Saving follows expansion only when the flag is set and a non-empty filename
                    // was given.
                    final boolean saveAfterExpanding =
                            filename != null && !"".equals(filename) &&intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;

                    // Catches a cancel that arrived before building starts; a cancel during the
                    // build is seen through expander.isCancelled() below.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    } else if (playlist != null) {
                        final Resources resources = getResources();

                        if (resources != null) {
                            // Kept in a field so that onStartCommand and onDestroy can cancel it
                            // while build() is running.
                            expander =
                                    new PlaylistExpander(playlist.getId(), playlist.getName());

                            if (expander != null) {

                                final String[] playlistFiles =
                                        resources.getStringArray(filesResId);
                                final String[] playlistTitles =
                                        resources.getStringArray(titlesResId);
                                final String[] playlistDescriptions =
                                        resources.getStringArray(descriptionsResId);
                                final String[] playlistTypes =
                                        resources.getStringArray(trackTypesResId);

                                // Copies the folder, repeat mode, play order and current index
                                // from the existing playlist, then adds tracks from the four
                                // parallel arrays.
                                expandedPlaylist = expander
                                        .setPath(playlist.getFolder())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setPosition(playlist.getCurrentIndex())
                                        .addTracks(playlistFiles, playlistTitles, playlistDescriptions,
                                                playlistTypes)
                                        .build();
                            }
                        }
                    }

                    // A build that was cancelled is dropped even if it returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);

                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {

                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Update the current playlist object.
                            currentPlaylist = expandedPlaylist;

                            // Prepare data to pass back to the sender.
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());

                            // currentPlaylist is replaced before this send, so receivers reading
                            // it see the expanded playlist.
                            sendBroadcast(broadcastIntent);

                        }

                        if (saveAfterExpanding) {
                            // The save runs after the EXPANDED broadcast, moving the status on to
                            // SAVING and then to SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else if (!cancelled) {
                        // The !cancelled guard prevents a second error broadcast when the early
                        // cancel branch already sent one.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {

                setStatus(PlaylistStatus.SAVING);

                // Saves whatever is current. A null playlist or an empty filename ends in
                // ERROR_SAVING and an error broadcast.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);

                savePlaylist(playlist, filename);
            }

            else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // onStartCommand runs on the main thread before the intent is queued, so this cancels work
        // that the worker thread is still doing for an earlier intent. The cancel intent is then
        // queued anyway and reaches onHandleIntent, which ignores it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (playlistCache != null) {
                playlistCache.state = TaskState.CANCELLED;
            }

            if (expander != null) {
                expander.cancel();
            }

            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // A cache is left alone while the status is SAVING, so a save in progress is not
        // cancelled; pending or running loads and expansions are cancelled.
        if (status != PlaylistStatus.SAVING && playlistCache != null &&
                (playlistCache.isPending() || playlistCache.isRunning())) {
            playlistCache.state = TaskState.CANCELLED;
        }

        if (expander != null &&
                (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        // These helpers read the persisted status, so they need only a context, not a running
        // service, and they report the last status written.
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;

    }

    static boolean isExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The persisted state of the load, expand, and save operations.
     * @param context Provides access to shared preferences.
     * @return The status from the previous save, expand, or load operation.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        // UNKNOWN is returned when the key was never written; an unrecognised stored name makes
        // valueOf throw.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null && prefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    private void setStatus(PlaylistStatus status) {

        // The field is set first, so an error broadcast sent right after reports the new status.
        this.status = status;

        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("STATUS", status.name());
                // commit() writes synchronously on the calling thread, so readStatus elsewhere
                // sees the value once this returns.
                editor.commit();
            }
        }
    }

    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;
        // A new cache for each load, kept in the field so a cancel can reach it.
        playlistCache = new PlaylistCache();

        if (playlistCache != null) {
            try {
                // The current time is taken before the load starts, so age is measured from when
                // the request began.
                long now = System.currentTimeMillis();
                playlistCache.load(this, filename);

                if (!(playlistCache.isCancelled() || playlistCache.hasError())) {
                    long age = now - playlistCache.timestamp;

                    // A maxAge of zero or less turns off the age check, and a negative age
                    // (timestamp in the future) counts as stale. With the one-day default, a file
                    // stamped 90,000,000 ms earlier is STALE and null is returned.
                    if (maxAge <= 0 || (age >=0 && age <= maxAge)) {
                        playlist = playlistCache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (playlistCache.hasError()) {
                    // A cancelled cache without an error leaves the status at LOADING; the caller
                    // then reports the cancellation.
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

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Replaces the load or expand cache, so later cancels target the save; onDestroy skips
            // it while the status is SAVING.
            playlistCache = new PlaylistCache(playlist);

            if (playlistCache == null) {
                return;
            }

            try {
                playlistCache.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);

                // Success returns here. Every other path, whether bad arguments or an IOException,
                // falls through to ERROR_SAVING and an error broadcast carrying the filename.
                return;

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);

    }

    /**
     * The status is always included; the filename and playlist id are added only when non-null, so
     * receivers must allow for either to be missing.
     */
    private void broadcastError(String filename, String playlistId) {

        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        broadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

}
