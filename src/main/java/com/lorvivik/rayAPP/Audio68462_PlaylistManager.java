package com.lorvivik.rayAPP;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This service is perform operations on the given playlist.  It works in the following modes:
 * - LOAD (uses extra.FILENAME file + extra.MAX_AGE_MILLISECS max age in millisecs to reload)
 * - SAVE (saves playlist to extra.FILENAME)
 * - EXPAND (uses extra.FILES_RES_ID, extra.TITLES_RES_ID, extra.DESCRIPTIONS_RES_ID, and extra.TRACK_TYPES_RES_ID parameters)
 */
public class Audio68462_PlaylistManager extends IntentService {
  private static final String TAG = "Audio68462_PlaylistManager";
  /**
   * One day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000. LOAD uses this when the intent
   * carries no MAX_AGE_MILLISECS extra.
   */
  private static final long DEFAULT_MAX_AGE = 1000L * 60L * 60L * 24L;
  private static final String PREFS_NAME = "com.lorvivik.rayAPP.Audio68462.PlaylistManager";
  private static final String PREF_KEY_STATUS = "STATUS";
  /**
   * This is static, so it is shared by every instance of the service and outlives onDestroy for as
   * long as the process lives. LOAD and EXPAND replace it, and SAVE and EXPAND read it.
   */
  private static Playlist currentPlaylist;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile PlaylistExpander expander;
  private volatile PlaylistCache playlistCache;
  private volatile boolean cancelled;

  static Playlist getCurrentPlaylist() {
    return Audio68462_PlaylistManager.currentPlaylist;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    Audio68462_PlaylistManager.currentPlaylist = playlist;
  }

  /**
   * Determine whether the PlaylistManager is currently expanding.
   *
   * @param context ContextWrapper to retrieve shared preferences
   * @return True if currently expanding, or false if not expanding.
   */
  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * Determine whether the PlaylistManager is currently loading or expanding.
   *
   * @param context ContextWrapper to retrieve shared preferences
   * @return True if currently loading or expanding, or false if not loading or expanding.
   */
  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);

    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Determine whether the PlaylistManager is currently saving or expanding.
   *
   * @param context ContextWrapper to retrieve shared preferences
   * @return True if currently saving or expanding, or false if not saving or expanding.
   */
  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus status = readStatus(context);

    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * Return the playlist status
   *
   * @param context ContextWrapper to retrieve shared preferences
   * @return Playlist status (current status if loading, saving, cancelled, errored, expanding, etc. or
   * the status that the task ended with).
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

    if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
      // The stored string must match a PlaylistStatus constant name. If a constant is renamed,
      // valueOf throws IllegalArgumentException for values written under the old name.
      status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
    }

    return status;
  }

  /**
   * Default constructor
   */
  public Audio68462_PlaylistManager() {
    super(TAG);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // cancel the playlistCache task on shutdown unless it is saving

    if (status != PlaylistStatus.SAVING) {
      if (playlistCache != null && (playlistCache.isPending() || playlistCache.isRunning())) {
        playlistCache.state = TaskState.CANCELLED;
      }
    }

    if (expander != null && (expander.isPending() || expander.isRunning())) {
      expander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();

      if ("com.lorvivik.rayAPP.Audio68462.PlaylistManager.action.LOAD".equals(action)) {
        // load playlist from disk

        setStatus(PlaylistStatus.LOADING);

        final String filename = intent.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME");
        final long maxAgeMillis = intent.getLongExtra("com.lorvivik.rayAPP.PlaylistManager.extra.MAX_AGE_MILLISECS", DEFAULT_MAX_AGE);

        if (filename != null && !"".equals(filename)) {
          final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

          // Cancellation is checked before the result, so a cancelled load reports
          // CANCELLED_LOADING even if a playlist was read.
          if (cancelled || (playlistCache != null && playlistCache.isCancelled()) || (expander != null && expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (playlist != null) {
            if (playlist != null) {
              // broadcast that playlist has been loaded from disk

              Intent loaded = new Intent();

              loaded.setAction("com.lorvivik.rayAPP.Audio68462.PlaylistManager.broadcast.PLAYLIST_LOADED");
              loaded.addCategory(Intent.CATEGORY_DEFAULT);
              // The static playlist is replaced before the broadcast so receivers that call
              // getCurrentPlaylist see the new one. Status stays FRESH, as set in loadPlaylist.
              Audio68462_PlaylistManager.currentPlaylist = playlist;
              loaded.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", filename);
              sendBroadcast(loaded);
            }
          }
          else {
            // broadcast playlist not loaded

            Intent broadcastNotLoaded = new Intent();

            broadcastNotLoaded.setAction("com.lorvivik.rayAPP.Audio68462.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
            // Status here is the one loadPlaylist left behind: STALE, NOT_FOUND or ERROR_LOADING.
            broadcastNotLoaded.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.STATUS", status.name());
            broadcastNotLoaded.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcastNotLoaded);
          }
        }
        else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      }
      else if ("com.lorvivik.rayAPP.Audio68462.PlaylistManager.action.EXPAND".equals(action)) {
        // expand the playlist

        setStatus(PlaylistStatus.EXPANDING);

        Playlist current = Audio68462_PlaylistManager.currentPlaylist;

        if (current != null) {
          final boolean saveAfterExpanding;
          final Playlist playlist;
          final int filesListResID, titlesListResID, descriptionsListResID, trackTypesListResID;
          final String playlistId = current.getId();
          final String filename;

          // All four array ids are expected. The default 0 is not a valid resource id, and
          // getStringArray throws Resources.NotFoundException for it.
          filesListResID = intent.getIntExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILES_RES_ID", 0);
          titlesListResID = intent.getIntExtra("com.lorvivik.rayAPP.PlaylistManager.extra.TITLES_RES_ID", 0);
          descriptionsListResID = intent.getIntExtra("com.lorvivik.rayAPP.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          trackTypesListResID = intent.getIntExtra("com.lorvivik.rayAPP.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

          filename = intent.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME");

          // SAVE_AFTER_EXPANDING is honoured only when a non-empty filename is supplied.
          if (filename != null && !"".equals(filename)) {
            saveAfterExpanding = intent.getBooleanExtra("com.lorvivik.rayAPP.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
          }
          else {
            saveAfterExpanding = false;
          }

          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, current.getId());
            playlist = null;
          }
          else if (current != null) {
            Resources res = getResources();

            if (res != null) {
              expander = new PlaylistExpander(current.getId(), current.getName());

              if (expander != null) {
                String[] filesList = res.getStringArray(filesListResID);
                String[] titlesList = res.getStringArray(titlesListResID);
                String[] descriptionsList = res.getStringArray(descriptionsListResID);
                String[] trackTypesList = res.getStringArray(trackTypesListResID);

                playlist = expander.setPath(current.getFolder())
                          .setRepeatMode(current.getRepeatMode())
                          .setPlayOrder(current.getPlayOrder())
                          .setPosition(current.getCurrentIndex())
                          .addTracks(filesList, titlesList, descriptionsList, trackTypesList)
                          .build();
              }
              else {
                playlist = null;
              }
            }
            else {
              playlist = null;
            }
          }
          else {
            playlist = null;
          }

          // An expander cancelled during build reports CANCELLED_EXPANDING rather than EXPANDED.
          if (expander != null && expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (playlist != null) {
            setStatus(PlaylistStatus.EXPANDED);

            if (playlist != null) {
              // broadcast that playlist has been expanded

              Intent expanded = new Intent();

              expanded.setAction("com.lorvivik.rayAPP.Audio68462.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              expanded.addCategory(Intent.CATEGORY_DEFAULT);
              Audio68462_PlaylistManager.currentPlaylist = playlist;
              expanded.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
              sendBroadcast(expanded);
            }

            // Saving moves the status on to SAVING and then SAVED or ERROR_SAVING, so EXPANDED is
            // only briefly visible.
            if (saveAfterExpanding) {
              savePlaylist(playlist, filename);
            }
          }
          else if (!cancelled) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if ("com.lorvivik.rayAPP.Audio68462.PlaylistManager.action.SAVE".equals(action)) {
        // save the playlist

        setStatus(PlaylistStatus.SAVING);
        // A missing filename or playlist is handled in savePlaylist as ERROR_SAVING.
        savePlaylist(Audio68462_PlaylistManager.currentPlaylist, intent.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME"));
      }
      else if ("com.lorvivik.rayAPP.Audio68462.PlaylistManager.action.CANCEL".equals(action)) {
        // cancelling is handled in onStartCommand

      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // IntentService runs queued intents one at a time on a worker thread. A CANCEL queued behind
    // running work would arrive too late, so it is acted on here on the main thread. The volatile
    // fields let the worker see the change. The cancelled flag is only ever set to true, so it
    // stays set for the rest of this instance's life.
    if (intent != null && "com.lorvivik.rayAPP.Audio68462.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
      cancelled = true;

      if (playlistCache != null) {
        playlistCache.state = TaskState.CANCELLED;
      }

      if (expander != null) {
        expander.cancel();
      }

      stopSelf();
    }

    // The CANCEL intent is still queued by this call, and onHandleIntent ignores it.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Load a playlist from the given file, subject to max age limit.
   *
   * @param filename Filename to load playlist from
   * @param maxAgeMillis Millisecs before threshold where it is considered "stale"
   * @return A playlist, or null if no file exists or it exceeds the max age in millisecs, or error
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;

    playlistCache = new PlaylistCache();

    if (playlistCache != null) {
      try {
        // The time is taken before loading, so the time the load itself takes does not add to the
        // playlist's age.
        long now = System.currentTimeMillis();

        playlistCache.load(this, filename);

        if (!playlistCache.isCancelled() && !playlistCache.hasError()) {
          long ageMillis = now - playlistCache.timestamp;

          // A maxAgeMillis of 0 or less disables the age check. A negative age, meaning a
          // timestamp in the future, counts as stale. For example, a file 90,000,000 ms old with
          // the default limit of 86,400,000 ms is STALE, and null is returned.
          if (maxAgeMillis <= 0L || (ageMillis >= 0L && ageMillis <= maxAgeMillis)) {
            playlist = playlistCache.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
          else {
            setStatus(PlaylistStatus.STALE);
          }
        }
        else if (playlistCache.hasError()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      }
      catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * Save a playlist to the given file.
   *
   * @param filename Filename to save playlist to
   */
  private void savePlaylist(Playlist playlist, String filename) {
    // Null and empty inputs end in ERROR_SAVING plus an error broadcast, without touching the
    // cache.
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
    else  {
      // This is set again because the expand path arrives here with status EXPANDED. onDestroy
      // leaves the cache running only while status is SAVING.
      setStatus(PlaylistStatus.SAVING);
      playlistCache = new PlaylistCache(playlist);
      if (playlistCache != null) {
        try {
          playlistCache.save(this, filename);
          setStatus(PlaylistStatus.SAVED);

          Intent broadcastSaved = new Intent();

          broadcastSaved.setAction("com.lorvivik.rayAPP.Audio68462.PlaylistManager.broadcast.PLAYLIST_SAVED");
          broadcastSaved.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastSaved.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", filename);
          sendBroadcast(broadcastSaved);
        } catch (IOException e) {
          e.printStackTrace();
          setStatus(PlaylistStatus.ERROR_SAVING);
          broadcastError(filename, null);
        }
      }
    }
  }

  /**
   * The field is updated first, then persisted with commit, which writes synchronously. Once this
   * returns, readStatus in other components sees the new value.
   */
  private void setStatus(PlaylistStatus newStatus) {
    status = newStatus;

    SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();

      if (editor != null) {
        editor.putString(PREF_KEY_STATUS, status.name());
        editor.commit();
      }
    }
  }

  /**
   * Broadcast an error.
   *
   * @param filename The filename. Can be null, if no filename.
   * @param playlistId The playlist ID. Can be null, if no playlist.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent broadcast = new Intent();

    broadcast.setAction("com.lorvivik.rayAPP.Audio68462.PlaylistManager.broadcast.ERROR");
    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    // The current status field is reported here, so callers must call setStatus before
    // broadcastError.
    broadcast.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.STATUS", status.name());

    if (filename != null) {
      broadcast.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", filename);
    }

    if (playlistId != null) {
      broadcast.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }

    sendBroadcast(broadcast);
  }
}
