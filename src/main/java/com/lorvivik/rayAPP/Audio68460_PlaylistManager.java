/*
 * Background service that loads, expands and saves a playlist, handling one queued intent at a
 * time on a worker thread. LOAD reads a cached playlist file and checks its age. EXPAND builds a
 * playlist from four string-array resources on top of the current one, and SAVE writes the current
 * playlist to a file. Results go out as broadcasts, and the resulting playlist is held in a static
 * field that receivers read through getCurrentPlaylist. Each step records its status both in a
 * volatile field and in shared preferences, so the static is-methods can read it from any context,
 * while a CANCEL intent is caught in onStartCommand on the main thread and flags the running work.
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

public class Audio68460_PlaylistManager extends IntentService {

	/**
	 * Set only by a CANCEL intent in onStartCommand and never cleared, so it stays true for the
	 * rest of this instance. It is volatile because it is written on the main thread and read on
	 * the worker thread.
	 */
	private volatile boolean cancelled;

	/**
	 * Replaced by each load or save; onStartCommand and onDestroy reach into it from the main
	 * thread to mark it cancelled.
	 */
	private volatile PlaylistCache playlistCache;

	/**
	 * Created by each EXPAND and kept afterwards; later LOAD and EXPAND runs also check whether it
	 * was cancelled.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Static, so the playlist outlives this service instance and is shared with every caller of
	 * getCurrentPlaylist and setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * In-memory copy of the last status; broadcastError sends its name, so setStatus has to run
	 * before each error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Audio68460_PlaylistManager() {
		super("Audio68460_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the cached playlist only when the cache loads without error or cancellation and is
	 * fresh enough; every other path returns null and leaves the reason in the status. A
	 * maxAgeMillis of zero or less skips the age check. For example, with the one-day default of
	 * 86,400,000 ms, a cache written 25 hours ago has an age of 90,000,000 ms and is marked STALE.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist playlist = null;
		playlistCache = new PlaylistCache();
		if (null != playlistCache) {
			try {
				// The time is read before load, so the age is measured from the moment loading
				// started.
				long now = System.currentTimeMillis();
				playlistCache.load(this, fileName);
				// An error sets ERROR_LOADING, while a cancelled cache returns null without
				// changing the status, which stays LOADING from onHandleIntent.
				if (playlistCache.hasError()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				if (playlistCache.isCancelled() || playlistCache.hasError()) {
					return playlist;
				}
				// a cached copy older than maxAgeMillis (or dated in the future) counts as stale
				long cacheAge = now - playlistCache.timestamp;
				if (maxAgeMillis > 0 && (cacheAge < 0 || cacheAge > maxAgeMillis)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = playlistCache.getPlaylist(this);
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
	 * Reads the status persisted by setStatus, so it reflects the last value any instance wrote,
	 * even after the service has stopped. UNKNOWN is returned when nothing was stored, and a
	 * stored name that matches no constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus defaultStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper
				.getSharedPreferences("com.lorvivik.rayAPP.Audio68460.PlaylistManager", Context.MODE_PRIVATE);
		if (null != sharedPreferences && sharedPreferences.contains("STATUS")) {
			String statusName = sharedPreferences.getString("STATUS", defaultStatus.name());
			return PlaylistStatus.valueOf(statusName);
		}
		return defaultStatus;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty name fails at once with ERROR_SAVING and an error
	 * broadcast without a playlist id. Otherwise the status moves to SAVING, then either to SAVED
	 * with a PLAYLIST_SAVED broadcast carrying the file name, or to ERROR_SAVING on an
	 * IOException.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (null == playlist || null == fileName || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}
		setStatus(PlaylistStatus.SAVING);
		// Stored in the field so onDestroy and onStartCommand can reach the running save.
		playlistCache = new PlaylistCache(playlist);
		if (null == playlistCache) {
			return;
		}
		try {
			playlistCache.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);

			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction("com.lorvivik.rayAPP.Audio68460.PlaylistManager.broadcast.PLAYLIST_SAVED");
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", fileName);
			sendBroadcast(broadcastIntent);

		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		}
	}

	/**
	 * commit writes the preference synchronously, so by the time a following broadcast goes out,
	 * readStatus in another component already sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.lorvivik.rayAPP.Audio68460.PlaylistManager", Context.MODE_PRIVATE);
		if (null != sharedPreferences) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (null != editor) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * The current status travels as the STATUS extra. The file name and playlist id extras are
	 * added only when non-null, so receivers must treat them as optional.
	 */
	private void broadcastError(String fileName, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.lorvivik.rayAPP.Audio68460.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.STATUS", status.name());
		if (null != fileName) {
			intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", fileName);
		}
		if (null != playlistId) {
			intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * These checks go through readStatus rather than the field, so they work without a reference
	 * to a running service.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * While a save is in progress, the cache task is left alone so the write can finish; otherwise
	 * a pending or running cache task is marked cancelled. A pending or running expander is
	 * cancelled in every case.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (null != playlistCache && (playlistCache.isPending() || playlistCache.isRunning())) {
				playlistCache.state = TaskState.CANCELLED;
			}
		}
		if (null != expander && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the IntentService worker thread, one intent at a time, after onStartCommand has seen
	 * the intent.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (null != intent) {
			final String action = intent.getAction();
			if ("com.lorvivik.rayAPP.Audio68460.PlaylistManager.action.LOAD".equals(action)) {
				String fileName = null;
				setStatus(PlaylistStatus.LOADING);
				fileName = intent.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME");
				// Without the extra, a cached copy up to one day old is accepted.
				final long maxAgeMillis = intent.getLongExtra("com.lorvivik.rayAPP.PlaylistManager.extra.MAX_AGE_MILLISECS",
						DateUtils.DAY_IN_MILLIS);
				// A null or empty name ends with ERROR_LOADING and an error broadcast.
				if (null == fileName || "".equals(fileName)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}
				final Playlist playlist = loadPlaylist(fileName, maxAgeMillis);
				// Cancellation wins over any result, so even a playlist that loaded is dropped
				// here.
				if (cancelled || (null != playlistCache && playlistCache.isCancelled())
						|| (null != expander && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}

				if (null != playlist) {
					if (null != playlist) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.lorvivik.rayAPP.Audio68460.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The static playlist is set before the broadcast is sent, so receivers
						// that call getCurrentPlaylist see the new one.
						setCurrentPlaylist(playlist);
						broadcastIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", fileName);
						sendBroadcast(broadcastIntent);
					}
				} else {
					// The STATUS extra says why nothing loaded, for example STALE, NOT_FOUND or
					// ERROR_LOADING.
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.lorvivik.rayAPP.Audio68460.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", fileName);
					sendBroadcast(broadcastIntent);
				}

			} else if ("com.lorvivik.rayAPP.Audio68460.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND builds on whatever playlist is in the static field; with none, it fails
				// with ERROR_EXPANDING.
				final Playlist currentPlaylist = getCurrentPlaylist();
				if (null == currentPlaylist) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				final String playlistId = currentPlaylist.getId();
				// A missing resource-id extra leaves 0, and Resources.getStringArray throws
				// Resources.NotFoundException for that id.
				final int filesResId = intent.getIntExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILES_RES_ID", 0);
				final int titlesResId = intent.getIntExtra("com.lorvivik.rayAPP.PlaylistManager.extra.TITLES_RES_ID", 0);
				final int descriptionsResId = intent.getIntExtra("com.lorvivik.rayAPP.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				final int trackTypesResId = intent.getIntExtra("com.lorvivik.rayAPP.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String fileName = intent.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME");
				// Saving afterwards needs both a non-empty file name and the SAVE_AFTER_EXPANDING
				// flag set to true.
				final boolean saveAfterExpanding = null != fileName && !"".equals(fileName)
						&& intent.getBooleanExtra("com.lorvivik.rayAPP.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				Resources resources = null;
				String[] filesStringArray = null;
				String[] titlesStringArray = null;
				String[] descriptionsStringArray = null;
				String[] trackTypesStringArray = null;
				Playlist expandedPlaylist = null;
				if (cancelled) {
					// no expansion happens; the result checks below still run
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.getId());
				} else {
					resources = getResources();
					if (null != resources) {
						if (null != currentPlaylist) {
							expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
							if (null != expander) {
								filesStringArray = resources.getStringArray(filesResId);
								titlesStringArray = resources.getStringArray(titlesResId);
								descriptionsStringArray = resources.getStringArray(descriptionsResId);
								trackTypesStringArray = resources.getStringArray(trackTypesResId);
								// The builder gets the current playlist's folder, repeat mode,
								// play order and index, plus the four arrays.
								expandedPlaylist = expander.setPath(currentPlaylist.getFolder())
										.setRepeatMode(currentPlaylist.getRepeatMode()).setPlayOrder(currentPlaylist.getPlayOrder())
										.setPosition(currentPlaylist.getCurrentIndex())
										.addTracks(filesStringArray, titlesStringArray, descriptionsStringArray, trackTypesStringArray)
										.build();
							}
						}
					}
				}

				// An expander cancelled from the main thread ends the run even if build returned a
				// playlist.
				if (null != expander && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else if (null != expandedPlaylist) {
					setStatus(PlaylistStatus.EXPANDED);
					if (null != expandedPlaylist) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.lorvivik.rayAPP.Audio68460.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// As with LOAD, the static field is updated before the broadcast.
						setCurrentPlaylist(expandedPlaylist);
						broadcastIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
						sendBroadcast(broadcastIntent);
					}
					// The save goes through savePlaylist, so its status changes replace EXPANDED.
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, fileName);
					}
				} else if (!cancelled) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}

			} else if ("com.lorvivik.rayAPP.Audio68460.PlaylistManager.action.SAVE".equals(action)) {
				// SAVE writes whatever playlist is in the static field, and a null playlist or
				// name fails inside savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				String fileName = intent.getStringExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME");
				final Playlist playlist = getCurrentPlaylist();
				savePlaylist(playlist, fileName);

			} else if ("com.lorvivik.rayAPP.Audio68460.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}

	/**
	 * Runs on the main thread while the worker may be busy, which is how CANCEL reaches a load or
	 * expansion in progress. It flags the service, marks the cache and expander cancelled and asks
	 * the service to stop. The intent still goes to super, so it is queued as well, and the CANCEL
	 * branch of onHandleIntent does nothing with it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent && "com.lorvivik.rayAPP.Audio68460.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (null != playlistCache) {
				playlistCache.state = TaskState.CANCELLED;
			}
			if (null != expander) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
