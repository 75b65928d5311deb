/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent action in onHandleIntent. Loading reads a file through
 * PlaylistCache and accepts it only if its timestamp is within a maximum age. Expanding builds a
 * new playlist with PlaylistExpander from four string-array resources and can save it afterwards.
 * Each result goes into a static current playlist before its broadcast is sent, and receivers read
 * it through getCurrentPlaylist. Status changes go through setStatus, which writes a volatile
 * field and a shared preference that readStatus reads. Cancel requests skip the queue in
 * onStartCommand and set flags that the worker checks after loading and expanding.
 */
package com.lorvivik.rayAPP;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This is an {@link IntentService} subclass for handling asynchronous requests
 * to load, expand and save playlists. Requests are performed serially in a
 * single background thread, except for cancel requests, which take effect
 * immediately. Results are announced via broadcast intents
 * <ul>
 * <li>{@code com.lorvivik.rayAPP.Audio68447.PlaylistManager.broadcast.PLAYLIST_LOADED}</li>
 * <li>{@code com.lorvivik.rayAPP.Audio68447.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED}</li>
 * <li>{@code com.lorvivik.rayAPP.Audio68447.PlaylistManager.broadcast.PLAYLIST_EXPANDED}</li>
 * <li>{@code com.lorvivik.rayAPP.Audio68447.PlaylistManager.broadcast.PLAYLIST_SAVED}</li>
 * <li>{@code com.lorvivik.rayAPP.Audio68447.PlaylistManager.broadcast.ERROR}</li>
 * </ul>
 * The current status is also stored in the application preferences, so it
 * can be read by other components.
 */

public class Audio68447_PlaylistManager extends IntentService {

    /**
     * The name passed to IntentService names its worker thread.
     */
    public Audio68447_PlaylistManager() {
        super("Audio68447_PlaylistManager");
    }

    // Reads and writes the playlist file
    private volatile PlaylistCache playlistCache;

    // Handles processing of playlists to create new ones
    private volatile PlaylistExpander expander;

    // Whether a task has been cancelled
    private volatile boolean cancelled;

    // The current status
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // The current playlist
    private static Playlist currentPlaylist;

    /**
     * Receivers call this after a load or expand broadcast. The field is static, so the playlist
     * remains available after IntentService stops the service once its queue is empty.
     */
    static Playlist getCurrentPlaylist() {return currentPlaylist; }

    /**
     * Called on the worker thread just before the matching broadcast is sent.
     */
    static void setCurrentPlaylist(Playlist value) { currentPlaylist = value; }

    // Reads the stored status
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
        // Returns UNKNOWN when nothing has been stored yet. Otherwise the stored string is an enum
        // name written by setStatus, and valueOf maps it back.
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // This preference file name must match the one used in setStatus, or readStatus finds no
        // status.
        SharedPreferences playlistPrefs = wrapper.getSharedPreferences(
                "com.lorvivik.rayAPP.Audio68447.PlaylistManager",
                Context.MODE_PRIVATE);
        if ((playlistPrefs != null) && playlistPrefs.contains("STATUS")) {
            result = PlaylistStatus.valueOf(playlistPrefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /**
     * Reports what was last stored, which can lag behind the worker thread by one setStatus call.
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper wrapper) {
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * EXPANDING moves on to SAVING when an expand request also asks for a save, so this stays true
     * through both steps.
     */
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A cache task is left running while the status is SAVING, but a pending or running expander
     * is cancelled whatever the status. This also runs after stopSelf from a cancel request.
     */
    @Override
    public void onDestroy() {

        // Cancel unfinished work unless a save is in progress
        if ((status != PlaylistStatus.SAVING) && (playlistCache != null) &&
                (playlistCache.isRunning() || playlistCache.isPending())) { playlistCache.state = TaskState.CANCELLED; }

        if ((expander != null) && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Called on the worker thread for one queued intent at a time. Unknown actions fall through
     * and do nothing. CANCEL is a no-op here because onStartCommand already handled it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();

            if ("com.lorvivik.rayAPP.Audio68447.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is stored before any file access, so isLoadingOrExpanding reports true
                // while the read runs.
                setStatus(PlaylistStatus.LOADING);
                // Read the playlist from the named file
                String filename = intent.getStringExtra(
                        "com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME");
                // Defaults to one day. loadPlaylist treats zero or a negative age as no limit.
                long maxAge = intent.getLongExtra(
                        "com.lorvivik.rayAPP.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        DateUtils.DAY_IN_MILLIS);
                // A null or empty name skips loading. Listeners still receive ERROR with status
                // ERROR_LOADING, and the FILENAME extra is left out because it is null.
                if ((filename == null) || "".equals(filename)) {
                    // Force a broadcast when there's no filename
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

                else {
                    // Returns null for a missing, stale, failed or cancelled load. The status
                    // stored by loadPlaylist tells which case it was.
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Cancellation is checked before the result, so a playlist read just before a
                    // cancel is dropped rather than published.
                    if (cancelled || ((playlistCache != null) && playlistCache.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }

                    else if (playlist != null) {

                        // Broadcast that the playlist is ready
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.
                                setAction("com.lorvivik.rayAPP.Audio68447.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Publish the playlist
                        if (playlist != null) {
                            // The playlist is published before sendBroadcast, so a receiver
                            // calling getCurrentPlaylist already sees it.
                            setCurrentPlaylist(playlist);
                            broadcastIntent.
                                    putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", filename);
                        }
                        sendBroadcast(broadcastIntent);
                    }

                    else {
                        // Report that no playlist was loaded
                        Intent broadcastIntent = new Intent();
                        // The STATUS extra tells listeners why no playlist was loaded, for example
                        // STALE when the file is older than maxAge or NOT_FOUND. The playlist
                        // manager receiver then asks for expansion.
                        broadcastIntent.setAction(
								"com.lorvivik.rayAPP.Audio68447.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            			broadcastIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.STATUS",
                                status.name());
                        broadcastIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME",
                                filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }

            // Expands the playlist and saves it if asked to
            else if ("com.lorvivik.rayAPP.Audio68447.PlaylistManager.action.EXPAND".equals(action)) {
                // Expansion starts from the playlist last published by a load or expand. Without
                // one, it fails at once with ERROR_EXPANDING and no extras.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();

                if (playlist != null) {
                    Playlist result = null;
                    String playlistId = playlist.getId();
                    // Each id defaults to 0 when the extra is absent. The four ids name string
                    // arrays that are read below and passed to addTracks in this same order.
                    int filesResId = intent.getIntExtra(
                            "com.lorvivik.rayAPP.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(
                            "com.lorvivik.rayAPP.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(
                            "com.lorvivik.rayAPP.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(
                            "com.lorvivik.rayAPP.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra(
                            "com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME");
                    // A save is considered only when a non-empty filename is given. Otherwise
                    // SAVE_AFTER_EXPANDING is ignored.
                    boolean saveAfterExpanding = (filename != null) && !"".equals(filename) ?
                            intent.getBooleanExtra(
                                    "com.lorvivik.rayAPP.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                                            false) :
                            false;

                    // A cancel that arrived before this request was dequeued stops expansion
                    // before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    }

                    else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // A new expander is made for each request and kept in the field, so
                            // onStartCommand and onDestroy can cancel it while build runs.
                            expander = new PlaylistExpander(
                                    playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files =
                                    resources.getStringArray(filesResId);
                                String[] titles =
                                    resources.getStringArray(titlesResId);
                                String[] descriptions =
                                    resources.getStringArray(descriptionsResId);
                                String[] trackTypes =
                                    resources.getStringArray(trackTypesResId);

                                // Folder, repeat mode, play order and current index are copied
                                // from the source playlist before the tracks are added. The result
                                // of build, checked below, decides between EXPANDED and
                                // ERROR_EXPANDING.
                                result = expander.setPath(playlist.getFolder()).
                                        setRepeatMode(playlist.getRepeatMode()).setPlayOrder(playlist.getPlayOrder()).
                                        setPosition(playlist.getCurrentIndex()).addTracks(files, titles,
                                                descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Checked before the result, so a build cut short by a cancel reports
                    // CANCELLED_EXPANDING even when it returned a playlist.
                    if ((expander != null) && (expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }

                    else if (result != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast that the playlist is ready
                        if (result != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.
                                    setAction("com.lorvivik.rayAPP.Audio68447.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Publish the playlist
                            setCurrentPlaylist(result);
                            // The broadcast carries only the id. Receivers get the playlist itself
                            // through getCurrentPlaylist.
                            broadcastIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.PLAYLIST_ID",
                                    result.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Save the expanded playlist if requested
                        if (saveAfterExpanding) { savePlaylist(result, filename); }

                    }

                    else if (!cancelled) {
                        // The cancelled check stops a request that was already reported as
                        // cancelled from also reporting an error.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }

                else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }

            else if ("com.lorvivik.rayAPP.Audio68447.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist stores SAVED or ERROR_SAVING and broadcasts in either case. A null
                // current playlist or a missing filename counts as an error.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME"));
            }

            else if ("com.lorvivik.rayAPP.Audio68447.PlaylistManager.action.CANCEL".equals(action)) {}

        }
    }

    /*
     * Handles cancel requests immediately, outside the serial work queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            // This runs on the main thread as each intent arrives, before it is queued, so a
            // cancel reaches a running task at once. The intent is still passed to super and
            // queued, and there onHandleIntent does nothing with it.
            if ("com.lorvivik.rayAPP.Audio68447.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                // Setting the state directly marks the cache cancelled. loadPlaylist checks
                // isCancelled after load returns.
                if (playlistCache != null) { playlistCache.state = TaskState.CANCELLED; }
                if (expander != null) { expander.cancel(); }
                // Asks the system to stop the service, which leads to onDestroy.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Stores NOT_FOUND, ERROR_LOADING, STALE or FRESH, and returns a playlist only in the FRESH
     * case. After a cancel with no error, nothing is stored and the status stays LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist result = null;

        playlistCache = new PlaylistCache();
        if (playlistCache != null) {
            try {
                // now is taken before load, so the time spent reading does not count toward the
                // file's age.
                long now = System.currentTimeMillis();
                playlistCache.load(this, filename);

                // Check for cancellations
                if (!playlistCache.isCancelled() && !playlistCache.hasError()) {
                    // Example: with maxAge 86,400,000 (one day), a cache written 90,000,000 ms ago
                    // is STALE. A negative age, meaning a future timestamp, is also STALE unless
                    // maxAge is zero or less.
                    long cacheAge = now - playlistCache.timestamp;
                    if ((maxAge <= 0L) || ((cacheAge >= 0L) &&
                            (cacheAge <= maxAge))) {
                        result = playlistCache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }

                    else { setStatus(PlaylistStatus.STALE); }
                }
                else if (playlistCache.hasError()) { setStatus(PlaylistStatus.ERROR_LOADING); }
            }

            catch (FileNotFoundException fe) {
                // Caught before IOException, its superclass, so a missing file gets its own
                // status.
                setStatus(PlaylistStatus.NOT_FOUND);
            }

            catch (IOException ioe) {
                // Any other read failure prints the stack trace and is reported as ERROR_LOADING.
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from save all fall through to
     * ERROR_SAVING and an ERROR broadcast carrying the filename. Only success sends
     * PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) &&
                (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the field, so onDestroy checks this save task rather than an earlier load.
            playlistCache = new PlaylistCache(playlist);
            if (playlistCache == null) {
                return;
            }
            try {
                playlistCache.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                // Announce the save
                Intent broadcastIntent = new Intent();
                broadcastIntent.
                        setAction("com.lorvivik.rayAPP.Audio68447.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    			broadcastIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME",
                        filename);
    			sendBroadcast(broadcastIntent);

                return;
            }

            catch (IOException ioe) { ioe.printStackTrace(); }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so readStatus in another component sees the new value once this
     * returns. The field copy is the one that broadcasts put in the STATUS extra.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences playlistPrefs =
        getSharedPreferences("com.lorvivik.rayAPP.Audio68447.PlaylistManager", Context.MODE_PRIVATE);
        if (playlistPrefs != null) {
            SharedPreferences.Editor prefsEditor = playlistPrefs.edit();

            if (prefsEditor != null) {
                prefsEditor.putString("STATUS", status.name());
                prefsEditor.commit();
            }
        }
    }

    /**
     * Always includes the current status name, which lets receivers tell error kinds apart. The
     * filename and id are added only when non-null; for example, expand errors pass only the id.
     */
    private void broadcastError(String filename, String playlistId) {
        // Announce the error
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.lorvivik.rayAPP.Audio68447.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            broadcastIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(broadcastIntent);
    }

}
