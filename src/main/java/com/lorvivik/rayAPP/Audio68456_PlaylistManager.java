/*
 * Runs load, expand and save requests for a playlist one at a time on the IntentService worker
 * thread, picking the path from the intent action in onHandleIntent and reporting each outcome by
 * broadcast. Each step records a PlaylistStatus in a field and in private shared preferences
 * through setStatus, so other components can poll it with readStatus and the helpers built on it.
 * A loaded or expanded playlist is kept in a static field that receivers read with
 * getCurrentPlaylist once the broadcast arrives, and SAVE writes that same playlist. A CANCEL
 * intent is caught in onStartCommand before it is queued; it sets a flag and cancels the cache
 * task and expander in flight.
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
 * An IntentService subclass that handles Intent requests asynchronously. 
 * It will automatically stop itself once it's done processing the intent requests.
 */
public class Audio68456_PlaylistManager extends IntentService {
	/**
	 * Written by onStartCommand on the main thread and read on the worker thread, hence volatile;
	 * nothing here resets it, so it stays true for the rest of this service instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so it outlives the service instance. It carries LOAD and EXPAND results to receivers,
	 * and it is the input that EXPAND and SAVE work on.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Holds the cache task of the latest load or save so that onDestroy and onStartCommand can
	 * cancel it.
	 */
	private volatile PlaylistCache playlistCache;
	private volatile PlaylistExpander expander;
	/**
	 * In-memory copy of the last status set; broadcastError sends this value and onDestroy checks
	 * it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio68456_PlaylistManager() {
		super("Audio68456_PlaylistManager");
	}

	/**
	 * Returns the current Playlist in the PlaylistManager
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Sets the current Playlist in the PlaylistManager
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Returns the Status of the PlaylistManager
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Reads what setStatus stored and gives UNKNOWN when nothing is stored; valueOf throws
		// IllegalArgumentException if the stored text is not a constant name.
		SharedPreferences prefs = context.getSharedPreferences(
				"com.lorvivik.rayAPP.Audio68456.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString(
					"STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * Returns true if the PlaylistManager is currently expanding a Playlist
	 */
	static boolean isExpanding(ContextWrapper context) {
		return PlaylistStatus.EXPANDING == readStatus(context);
	}

	/**
	 * Returns true if the PlaylistManager is currently loading a Playlist
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return PlaylistStatus.LOADING == status
				|| PlaylistStatus.EXPANDING == status;
	}

	/**
	 * Returns true if the PlaylistManager is currently saving a Playlist
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return PlaylistStatus.SAVING == status
				|| PlaylistStatus.EXPANDING == status;
	}

	/**
	 * Loads a Playlist from a cached State
	 * 
	 * @param filename
	 *            Cache filename for loading Playlist data
	 * @param maxAgeMilliSecs
	 *            Maximum age of the cached data, 0 for no limit
	 * @return The state of the Playlist when present and not older than
	 *         maxAgeMilliSecs
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist playlist = null;
		// A new cache object replaces the field on each call, so a cancel always reaches the load
		// now running.
		playlistCache = new PlaylistCache();
		if (playlistCache != null) {
			try {
				// The time is taken before reading the file, so the age is measured from when the
				// request started.
				long now = System.currentTimeMillis();
				playlistCache.load(this, filename);
				if (playlistCache.hasError()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				// A cancelled or failed load returns null. A cancel leaves the status unchanged
				// here, and onHandleIntent reports it.
				if (playlistCache.isCancelled() || playlistCache.hasError()) {
					return playlist;
				}
				long age = now - playlistCache.timestamp;
				// Example: with maxAge one day (86,400,000 ms), a timestamp two days old gives an
				// age of 172,800,000, which is larger, so the status is STALE and null is
				// returned; a timestamp in the future gives a negative age and is also STALE. With
				// maxAge 0, any age is accepted.
				if (maxAgeMilliSecs > 0L
						&& (age < 0L || age > maxAgeMilliSecs)) {
					// if maxAge is not 0 and the cache is too new or too old, do not load
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = playlistCache.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch (FileNotFoundException e) {
				// A missing cache file is recorded as NOT_FOUND rather than ERROR_LOADING, and the
				// caller passes that status on in the PLAYLIST_NOT_LOADED broadcast.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Store the state of a Playlist Object to persistent Storage
	 * 
	 * @param playlist
	 *            Playlist to be saved
	 * @param filename
	 *            Cache filename for saving Playlist data
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// A null playlist or a null or empty filename skips saving and falls through to
		// ERROR_SAVING below.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistCache = new PlaylistCache(playlist);
			if (playlistCache == null)
				return;
			try {
				playlistCache.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent
						.setAction("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent
						.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
				// Returning here skips the error path; only an IOException or bad arguments reach
				// it.
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sets PlaylistManager status
	 */
	private void setStatus(PlaylistStatus status) {
		// The field is set first so that a following broadcastError sends the new value; commit
		// writes synchronously, so a readStatus right after sees it.
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.lorvivik.rayAPP.Audio68456.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS",
						status.name());
				editor.commit();
			}
		}
	}
	
	
	/**
	 * Broadcasts an error message
	 * 
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status extra comes from the field, so callers set the status before calling this to
		// report the right cause.
		broadcastIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.STATUS",
				status.name());
		if (filename != null) {
			broadcastIntent
					.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(
					"com.lorvivik.rayAPP.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/*
	 * Cancel loading or expanding still in progress, unless a save is running
	 */
	@Override
	public void onDestroy() {
		// A save in progress is left to finish, while a pending or running load is marked
		// cancelled.
		if (PlaylistStatus.SAVING != status && playlistCache != null) {
			if (playlistCache.isPending() || playlistCache.isRunning()) {
				playlistCache.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/*
	 * Perform Load, Expand or Save operation based on the Intent content
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.lorvivik.rayAPP.Audio68456.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				String filename = intent
						.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME");
				// The maximum age is one day when the intent gives none.
				long maxAge = intent
						.getLongExtra(
								"com.lorvivik.rayAPP.PlaylistManager.extra.MAX_AGE_MILLISECS",
								DateUtils.DAY_IN_MILLIS);
				if (filename != null && !"".equals(filename)
						) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked first, so a cancelled load is reported as an error
					// even if a playlist came back.
					if (cancelled
							|| (playlistCache != null && playlistCache.isCancelled() || (expander != null && expander
									.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before sending, so a receiver calling getCurrentPlaylist finds
						// it.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(
								"com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					} else {
						// No playlist and no cancel: the status extra carries the reason
						// loadPlaylist recorded, such as NOT_FOUND or STALE.
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(
								"com.lorvivik.rayAPP.PlaylistManager.extra.STATUS",
								status.name());
						broadcastIntent.putExtra(
								"com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// the Playlist filename is missing
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.lorvivik.rayAPP.Audio68456.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String playlistId = null;
				String filename = null;
				// Expands the static current playlist; if there is none, the request ends with
				// ERROR_EXPANDING and no id.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					playlistId = playlist.getId();
					// The resource ids default to 0, which is never a valid resource id, so
					// getStringArray would throw Resources.NotFoundException unless the intent
					// supplies all four.
					int filesResId = intent.getIntExtra(
							"com.lorvivik.rayAPP.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(
							"com.lorvivik.rayAPP.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra(
							"com.lorvivik.rayAPP.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra(
							"com.lorvivik.rayAPP.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent
							.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME");
					// Saving after expansion needs both a nonempty filename and the flag set to
					// true.
					boolean saveOnComplete = filename != null && !"".equals(filename)
							&& intent.getBooleanExtra(
									"com.lorvivik.rayAPP.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (expander != null) {
								String[] files = res
										.getStringArray(filesResId);
								String[] titles = res
										.getStringArray(titlesResId);
								String[] descriptions = res
										.getStringArray(descriptionsResId);
								String[] types = res
										.getStringArray(trackTypesResId);
								// The expander copies the folder, repeat mode, play order and
								// current index from the existing playlist and builds a new
								// playlist from the four arrays.
								playlist = expander
										.setPath(playlist.getFolder())
										.setRepeatMode(playlist.getRepeatMode())
										.setPlayOrder(playlist.getPlayOrder())
										.setPosition(playlist.getCurrentIndex())
										.addTracks(files, titles,
												descriptions, types).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					// A cancel on the expander takes priority over any built result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent
									.setAction("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent.putExtra(
									"com.lorvivik.rayAPP.PlaylistManager.extra.PLAYLIST_ID",
									playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						// The save runs only after EXPANDED has been broadcast, and it sends its
						// own status and broadcast.
						if (saveOnComplete) {
							savePlaylist(playlist, filename);
						}
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.lorvivik.rayAPP.Audio68456.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent
						.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME"));
			} else if ("com.lorvivik.rayAPP.Audio68456.PlaylistManager.action.CANCEL".equals(action)) {
				
			}
		}
	}

	/*
	 * Handles cancel requests at once, before they are queued for
	 * onHandleIntent()
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread as each intent arrives, so a cancel reaches the
		// running task at once instead of waiting behind it in the queue. The intent is still
		// passed to the superclass and later reaches the CANCEL branch of onHandleIntent, which
		// does nothing more.
		if (intent != null
				&& "com.lorvivik.rayAPP.Audio68456.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// flag that load, expand, or save operations are cancelled
			cancelled = true;
			if (playlistCache != null) {
				playlistCache.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Asks the service to stop, which leads to onDestroy and its cancellation of any
			// remaining tasks.
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
