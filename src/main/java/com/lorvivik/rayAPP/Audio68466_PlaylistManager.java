/*
 * Loads, expands and saves playlists in the background, handling one intent at a time on a worker
 * thread and reporting each outcome by broadcast. A load reads a cache file and puts the playlist
 * in a static field only when the file is young enough. An expand builds a new playlist from that
 * static playlist plus four string-array resources, and it can go on to a save. Each step records
 * a PlaylistStatus both in a field and in shared preferences, so other components can poll it
 * through the static is... helpers. A cancel intent is handled on the main thread in
 * onStartCommand and sets flags that the worker checks after each long step.
 */
package com.lorvivik.rayAPP;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio68466_PlaylistManager extends IntentService
{
    // Action names for the intents this service receives
    private static final String ACTION_LOAD = "com.lorvivik.rayAPP.Audio68466.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.lorvivik.rayAPP.Audio68466.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.lorvivik.rayAPP.Audio68466.PlaylistManager.action.SAVE";
    /**
     * Handled only in onStartCommand; onHandleIntent has no branch for it, so the queued cancel
     * intent does nothing there.
     */
    private static final String ACTION_CANCEL = "com.lorvivik.rayAPP.Audio68466.PlaylistManager.action.CANCEL";

    // Action names for the intents this service broadcasts upon completing tasks
    private static final String BROADCAST_PLAYLIST_LOADED = "com.lorvivik.rayAPP.Audio68466.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load yields no playlist, carrying the filename and the status that says why.
     */
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.lorvivik.rayAPP.Audio68466.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.lorvivik.rayAPP.Audio68466.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.lorvivik.rayAPP.Audio68466.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Carries the value of the status field at send time, plus the filename or the playlist ID
     * when the caller passes one.
     */
    private static final String BROADCAST_ERROR = "com.lorvivik.rayAPP.Audio68466.PlaylistManager.broadcast.ERROR";

    // Names of the intent extras expected by this service
    private static final String EXTRA_FILENAME = "com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME";
    /**
     * Read as a long; when missing it defaults to one day, and zero or below turns the age check
     * off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.lorvivik.rayAPP.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * This and the next three carry string-array resource IDs, each read with a default of 0.
     */
    private static final String EXTRA_FILES_RES_ID = "com.lorvivik.rayAPP.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.lorvivik.rayAPP.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.lorvivik.rayAPP.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.lorvivik.rayAPP.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Honoured only when the expand intent also carries a non-empty FILENAME.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.lorvivik.rayAPP.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // Names of the intent extras broadcast by this service
    private static final String EXTRA_PLAYLIST_ID = "com.lorvivik.rayAPP.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.lorvivik.rayAPP.PlaylistManager.extra.STATUS";

    // Names of the shared preferences used by this service
    private static final String PREFS_NAME = "com.lorvivik.rayAPP.Audio68466.PlaylistManager";
    /**
     * The value is a PlaylistStatus name written by setStatus and parsed back by readStatus.
     */
    private static final String PREF_KEY_STATUS = "STATUS";

    // The current Playlist, kept static so other components can reach it.
    private static Playlist currentPlaylist;

    // The following member fields are volatile because onStartCommand() and onDestroy() run on a
    // different thread than onHandleIntent().

    // The status of this service.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Reads and writes the playlist cache file
    private volatile PlaylistCache playlistCache;

    // Builds expanded playlists
    private volatile PlaylistExpander expander;

    // Set to true once a cancel action is received
    private volatile boolean cancelled;


    public Audio68466_PlaylistManager()
    {
        // The name given to IntentService labels its worker thread.
        super(Audio68466_PlaylistManager.class.getSimpleName());
    }


    static Playlist getCurrentPlaylist()
    {
        // Null until a successful load, a successful expand or setCurrentPlaylist assigns it.
        return currentPlaylist;
    }


    // Attempts to load a Playlist from the cache. Expects a filename as input and returns a Playlist
    // object. Returns null if unsuccessful.
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;

        // Assigned to the field rather than a local, so onStartCommand and onDestroy can mark this
        // load cancelled while it runs.
        playlistCache = new PlaylistCache();

        if (playlistCache != null)
        {
            try
            {
                // Taken before load, so the time spent reading the file does not count toward its
                // age.
                long currentTimeMillisecs = System.currentTimeMillis();

                playlistCache.load(this, filename);

                // A load that was cancelled without an error leaves the status unchanged and
                // returns null; the caller detects the cancel afterwards.
                if (! playlistCache.isCancelled() && ! playlistCache.hasError())
                {
                    long fileAgeMillisecs = currentTimeMillisecs - playlistCache.timestamp;

                    // With the one-day default of 86,400,000 ms, a file written 90,000,000 ms ago
                    // is STALE, and so is a file whose timestamp lies in the future (negative
                    // age); when maxAgeMillisecs is 0 any age passes.
                    if (maxAgeMillisecs > 0 && (fileAgeMillisecs < 0 || fileAgeMillisecs > maxAgeMillisecs))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // The playlist is built from the cache only after the age check passes.
                        playlist = playlistCache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (playlistCache.hasError())
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch(FileNotFoundException fnfex)
            {
                // A missing cache file is reported as NOT_FOUND, not as a load error; because
                // FileNotFoundException is an IOException, this catch must come before the next
                // one.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException ioex)
            {
                ioex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }


    // Reads the last status this service saved in its shared preferences.
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        // Returned when the preference has never been written.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (settings != null)
        {
            if (settings.contains(PREF_KEY_STATUS))
            {
                // The stored string must be a PlaylistStatus name, because valueOf throws
                // IllegalArgumentException for any other string.
                status = PlaylistStatus.valueOf(settings.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }


    // Stores the caller's current playlist, which the expand and save actions work on.
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }


    // Saves the given playlist using the given filename.
    private void savePlaylist(Playlist playlist, String filename)
    {
        // Null or empty input fails at once with ERROR_SAVING and an error broadcast carrying only
        // the filename, which may itself be null.
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Kept in the field while status is SAVING, so onDestroy leaves this save running instead
        // of marking it cancelled.
        playlistCache = new PlaylistCache(playlist);

        if (playlistCache != null)
        {
            try
            {
                playlistCache.save(this, filename);

                // SAVED is set only after save returns without an IOException.
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();

                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                sendBroadcast(broadcastIntent);
            }
            catch(IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }


    // Saves this service's status in a shared preference to make it readable by other components.
    private void setStatus(PlaylistStatus newStatus)
    {
        // The field is set first so that a following broadcastError reports this status.
        status = newStatus;

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        if (settings != null)
        {
            SharedPreferences.Editor settingsEditor = settings.edit();

            if (settingsEditor != null)
            {
                settingsEditor.putString(PREF_KEY_STATUS, newStatus.name());
                // commit writes synchronously, so a component that reads the status right
                // afterwards sees the new value.
                settingsEditor.commit();
            }
        }
    }


    // Broadcasts error to other components using the given playlist filename or ID. Only one of these args is expected to
    // be non-null. The other is expected to be null.
    private void broadcastError(String filename, String playlistId)
    {
        Intent errorBroadcastIntent = new Intent();

        errorBroadcastIntent.setAction(BROADCAST_ERROR);
        errorBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends whatever status is current, so each caller sets the failing status before calling.
        errorBroadcastIntent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
        {
            errorBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }

        if (playlistId != null)
        {
            errorBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }

        sendBroadcast(errorBroadcastIntent);
    }


    // Returns true while a playlist is being expanded.
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        // Reads the persisted value, so this works from any component even when the service is not
        // running, and it reflects the last status committed.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }


    // Returns true while a playlist is being loaded or expanded.
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistServiceStatus = readStatus(contextWrapper);
        // True for the two states in which a playlist is being produced.
        return (playlistServiceStatus == PlaylistStatus.LOADING || playlistServiceStatus == PlaylistStatus.EXPANDING);
    }


    // Returns true while a playlist is being saved or expanded.
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistServiceStatus = readStatus(contextWrapper);
        // True for the two states in which the cache file is being written or the current playlist
        // replaced.
        return (playlistServiceStatus == PlaylistStatus.SAVING || playlistServiceStatus == PlaylistStatus.EXPANDING);
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
    }


    /**
     * Marks running or pending cache work cancelled unless a save is under way, so a save in
     * progress is left to complete here; a running or pending expansion is cancelled as well.
     */
    @Override
    public void onDestroy()
    {
        // Assure that any playlist retrieval or creation ops return
        if (status != PlaylistStatus.SAVING && playlistCache != null)
        {
            if (playlistCache.isRunning() || playlistCache.isPending())
            {
                playlistCache.state = TaskState.CANCELLED;
            }
        }

        if (expander != null)
        {
            if (expander.isRunning() || expander.isPending())
            {
                expander.cancel();
            }
        }

        super.onDestroy();
    }


    // Performs the background tasks specified as the action member fields of the intents this service receives.
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // IntentService calls this on its worker thread one intent at a time, so a load, an expand
        // and a save handled here never run at the same time.
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action))
            {
                // LOADING is set before validation so that isLoadingOrExpanding is already true
                // while the extras are checked.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxCacheAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // A missing or empty filename fails before any file access, and the error
                // broadcast carries that filename.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                Playlist playlist = loadPlaylist(filename, maxCacheAgeMillisecs);

                // Checked after the load returns, because cancel flags are set on the main thread
                // while this thread is busy.
                if (cancelled || (playlistCache != null && playlistCache.isCancelled()) || (expander != null && expander.isCancelled()))
                {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                if (playlist != null)
                {
                    if (playlist != null)
                    {
                        Intent broadcastIntent = new Intent();

                        broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Keep the playlist in a static field so other components can reach it
                        currentPlaylist = playlist;

                        // Receivers read the playlist itself through getCurrentPlaylist; the
                        // broadcast carries only the filename.
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                        sendBroadcast(broadcastIntent);
                    }
                }
                else
                {
                    // Notify the Activity that a playlist couldn't be loaded.
                    Intent broadcastIntent = new Intent();

                    broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The status here explains the failure, for example STALE, NOT_FOUND or
                    // ERROR_LOADING.
                    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);

                    sendBroadcast(broadcastIntent);
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the static playlist set by a load or by
                // setCurrentPlaylist; with none, it fails with ERROR_EXPANDING and no filename or
                // ID.
                Playlist playlist = currentPlaylist;

                if (playlist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else
                {
                    // Captured before the expander runs so that cancel and error broadcasts still
                    // name the source playlist.
                    final String currentPlaylistId = playlist.getId();

                    // Resource IDs of the string arrays; 0 when the extra is missing
                    final int fileArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titleArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypeArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String cacheFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion needs both a non-empty filename and
                    // SAVE_AFTER_EXPANDING set to true; a filename with the flag missing gives
                    // false.
                    final boolean saveExpandedPlaylist = cacheFilename != null && ! ("".equals(cacheFilename)) &&
                                                         intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist newPlaylist = null;

                    // A cancel that arrived before this point skips building; newPlaylist stays
                    // null and cancelled is true, so the final error branch stays silent.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                    }
                    else if (playlist != null)
                    {
                        Resources resources = getResources();

                        if (resources != null)
                        {
                            // Kept in the field so onStartCommand or onDestroy can cancel it while
                            // it builds.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());

                            if (expander != null)
                            {
                                // Each ID must name a string-array resource, since getStringArray
                                // throws Resources.NotFoundException for an ID it cannot find,
                                // including the default 0.
                                String[] fileEntries = resources.getStringArray(fileArrayId);
                                String[] titleEntries = resources.getStringArray(titleArrayId);
                                String[] descriptionEntries = resources.getStringArray(descriptionArrayId);
                                String[] trackTypeEntries = resources.getStringArray(trackTypeArrayId);

                                // The new playlist keeps the source's folder, repeat mode, play
                                // order and position, and takes its tracks from the four arrays in
                                // file, title, description and type order.
                                newPlaylist = expander.setPath(playlist.getFolder())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .setPlayOrder(playlist.getPlayOrder())
                                        .setPosition(playlist.getCurrentIndex())
                                        .addTracks(fileEntries, titleEntries, descriptionEntries, trackTypeEntries)
                                        .build();
                            }
                        }
                    }

                    // A cancel during the build is reported with the source ID and ends handling
                    // here, so no save follows.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                        return;
                    }

                    if (newPlaylist != null)
                    {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (newPlaylist != null)
                        {
                            Intent broadcastIntent = new Intent();

                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Keep the playlist in a static field so other components can reach it
                            currentPlaylist = newPlaylist;

                            // After this assignment getCurrentPlaylist returns the new playlist,
                            // which is how receivers reach it.
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());

                            sendBroadcast(broadcastIntent);
                        }

                        if (saveExpandedPlaylist)
                        {
                            // Runs after the EXPANDED broadcast; savePlaylist moves the status on
                            // to SAVING and then to SAVED or ERROR_SAVING.
                            savePlaylist(newPlaylist, cacheFilename);
                        }
                    }
                    else if (! cancelled)
                    {
                        // A null result without a cancel counts as an expand error.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                // Saves whatever getCurrentPlaylist holds at this moment; a null playlist or a
                // missing filename ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Runs on the main thread, so a cancel takes effect while onHandleIntent is still busy on
        // the worker thread.
        if (intent != null)
        {
            String action = intent.getAction();

            if (ACTION_CANCEL.equals(action))
            {
                // The flag stays true for this service instance, so any later load or expand
                // handled before it stops is reported as cancelled.
                cancelled = true;

                // Assure that any playlist retrieval or creation ops return
                if (playlistCache != null)
                {
                    playlistCache.state = TaskState.CANCELLED;
                }

                if (expander != null)
                {
                    expander.cancel();
                }

                // Stopping the service leads to onDestroy, which cancels the cache and the
                // expander again.
                stopSelf();
            }
        }

        // The cancel intent is still passed on and queued for onHandleIntent, where it matches no
        // branch.
        return super.onStartCommand(intent, flags, startId);
    }
}
