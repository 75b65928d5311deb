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
 * An IntentService subclass that handles Intent requests asynchronously. 
 * It will automatically stop itself once it's done processing the intent requests.
 */
public class Audio68456_PlaylistManager extends IntentService {
	private volatile boolean cancelled;
	private static Playlist currentPlaylist;
	private volatile PlaylistCache playlistCache;
	private volatile PlaylistExpander expander;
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
	 * @param key
	 *            Cache key for loading Playlist data
	 * @param maxAgeMilliSecs
	 *            Maximum age of the cached data, 0 for no limit
	 * @return The state of the Playlist when present and not older than
	 *         maxAgeMilliSecs
	 */
	private Playlist loadPlaylist(String key, long maxAgeMilliSecs) {
		Playlist playlist = null;
		playlistCache = new PlaylistCache();
		if (playlistCache != null) {
			try {
				long now = System.currentTimeMillis();
				playlistCache.load(this, key);
				if (playlistCache.hasError()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				if (playlistCache.isCancelled() || playlistCache.hasError()) {
					return playlist;
				}
				long age = now - playlistCache.timestamp;
				if (maxAgeMilliSecs > 0L
						&& (age < 0L || age > maxAgeMilliSecs)) {
					// if maxAge is not 0 and the cache is too new or too old, do not load
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = playlistCache.createPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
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
	 * Store the state of a Playlist Object to persistent Storage
	 * 
	 * @param playlist
	 *            Playlist to be saved
	 * @param key
	 *            Cache key for saving Playlist data
	 */
	private void savePlaylist(Playlist playlist, String key) {
		if (playlist != null && key != null && !"".equals(key)) {
			setStatus(PlaylistStatus.SAVING);
			playlistCache = new PlaylistCache(playlist);
			if (playlistCache == null)
				return;
			try {
				playlistCache.save(this, key);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent
						.setAction("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent
						.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", key);
				sendBroadcast(broadcastIntent);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(key, null);
	}

	/**
	 * Sets PlaylistManager status
	 */
	private void setStatus(PlaylistStatus status) {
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
	private void broadcastError(String key, String id) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.STATUS",
				status.name());
		if (key != null) {
			broadcastIntent
					.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", key);
		}
		if (id != null) {
			broadcastIntent.putExtra(
					"com.lorvivik.rayAPP.PlaylistManager.extra.PLAYLIST_ID", id);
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
				String key = intent
						.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME");
				long maxAge = intent
						.getLongExtra(
								"com.lorvivik.rayAPP.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);
				if (key != null && !"".equals(key)
						) {
					Playlist playlist = loadPlaylist(key, maxAge);
					if (cancelled
							|| (playlistCache != null && playlistCache.isCancelled() || (expander != null && expander
									.isCancelled()))) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(key, null);
					} else if (playlist != null && playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcastIntent.putExtra(
								"com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", key);
						sendBroadcast(broadcastIntent);
					} else {
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(
								"com.lorvivik.rayAPP.PlaylistManager.extra.STATUS",
								status.name());
						broadcastIntent.putExtra(
								"com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", key);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// the Playlist key is missing
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(key, null);
				}
			} else if ("com.lorvivik.rayAPP.Audio68456.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				String id = null;
				String saveKey = null;
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					id = playlist.getId();
					int stringsStringArrayResId = intent.getIntExtra(
							"com.lorvivik.rayAPP.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesStringArrayResId = intent.getIntExtra(
							"com.lorvivik.rayAPP.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsStringArrayResId = intent.getIntExtra(
							"com.lorvivik.rayAPP.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesStringArrayResId = intent.getIntExtra(
							"com.lorvivik.rayAPP.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					saveKey = intent
							.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME");
					boolean saveOnComplete = saveKey != null && !"".equals(saveKey)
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
								String[] strings = res
										.getStringArray(stringsStringArrayResId);
								String[] titles = res
										.getStringArray(titlesStringArrayResId);
								String[] descriptions = res
										.getStringArray(descriptionsStringArrayResId);
								String[] types = res
										.getStringArray(typesStringArrayResId);
								playlist = expander
										.setPath(playlist.getFolder())
										.setRepeatMode(playlist.getRepeatMode())
										.setPlayOrder(playlist.getPlayOrder())
										.setPosition(playlist.getCurrentIndex())
										.addTracks(strings, titles,
												descriptions, types).build();
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					}
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, id);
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
						if (saveOnComplete) {
							savePlaylist(playlist, saveKey);
						}
					} else if (!cancelled) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, id);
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
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
