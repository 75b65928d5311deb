/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread and
 * reports each outcome through broadcasts. Every status change goes through setStatus, which
 * stores it both in the status field and in a private preferences file. The static readStatus and
 * is...-helpers can therefore be queried from other components without binding. A loaded or
 * expanded playlist is published in the static currentPlaylist before its broadcast goes out, and
 * clients fetch it with getCurrentPlaylist. A CANCEL intent is acted on in onStartCommand on the
 * main thread, by setting volatile fields that the worker checks after loading or expanding.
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

public class Audio68478_PlaylistManager extends IntentService {
	/**
	 * Static, so it outlives the service instance and is still readable after IntentService stops;
	 * broadcasts carry only a file name or id, and the playlist object itself is handed over here.
	 */
	private static Playlist	currentPlaylist;
	/**
	 * Replaced on every load or save; volatile because onStartCommand and onDestroy read it on the
	 * main thread to cancel work running on the worker thread.
	 */
	private volatile PlaylistCache	playlistCache;
	private volatile PlaylistExpander expander;
	/**
	 * Set by a CANCEL intent in onStartCommand and read by the worker after loading and during
	 * expansion.
	 */
	private volatile boolean				cancelled;
	/**
	 * Mirrors the last value written to preferences. broadcastError and the not-loaded broadcast
	 * send its name, so it must be set before they are called.
	 */
	private volatile PlaylistStatus	status = PlaylistStatus.UNKNOWN;

	public Audio68478_PlaylistManager() {
		super("Audio68478_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the cached playlist only when the cache loaded without error and is fresh enough;
	 * otherwise it returns null and leaves the reason in status. A maxAgeMillis of zero or less
	 * disables the age check.
	 */
	private Playlist loadPlaylist( final String fileName, final long maxAgeMillis ) {
		Playlist playlist = null;

		playlistCache = new PlaylistCache();
		if ( playlistCache != null ) {
			try {
				// Captured before load, so the time spent reading the file does not count toward
				// the age.
				final long currentTimeMillis = System.currentTimeMillis();

				playlistCache.load( this, fileName );
				// A cancelled cache without an error changes no status here; status stays as the
				// caller left it, and onHandleIntent reports the cancellation.
				if ( !playlistCache.isCancelled() && !playlistCache.hasError() ) {
					final long age = currentTimeMillis - playlistCache.timestamp;
					// Example with the default one-day limit of 86,400,000 ms: a cache written
					// 90,000,000 ms ago gives STALE and null, while one written 3,600,000 ms ago
					// gives FRESH. A negative age, from a timestamp later than now, also counts as
					// STALE.
					if ( maxAgeMillis <= 0 || ( age >= 0 && age <= maxAgeMillis ) ) {
						// Set playlist
						playlist = playlistCache.getPlaylist( this );
	
						setStatus( PlaylistStatus.FRESH );
					}
					else {
						setStatus( PlaylistStatus.STALE );
					}
				}
				else if ( playlistCache.hasError() ) {
					setStatus( PlaylistStatus.ERROR_LOADING );
				}
			}
			catch ( final FileNotFoundException e ) {
				// A missing cache file gets its own status, separate from a read failure, so
				// clients can tell a missing file from an unreadable one.
				setStatus( PlaylistStatus.NOT_FOUND );
			}
			catch ( final IOException e ) {
				e.printStackTrace();
				setStatus( PlaylistStatus.ERROR_LOADING );
			}
		}
		
		return playlist;
	}

	/**
	 * Returns the status last written by setStatus, or UNKNOWN if nothing has been stored yet. The
	 * preferences file name and key must match those used in setStatus.
	 */
	static PlaylistStatus readStatus( final ContextWrapper contextWrapper )
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = contextWrapper.getSharedPreferences( "com.lorvivik.rayAPP.Audio68478.PlaylistManager", MODE_PRIVATE );

		if ( prefs != null && prefs.contains( "STATUS" ))
		{
			status = PlaylistStatus.valueOf( prefs.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ));
		}
		
		return status;
	}
	
	static void setCurrentPlaylist( final Playlist playlist ) {
		currentPlaylist = playlist;
	}

	/**
	 * Validates first: a null playlist, or a null or empty file name, yields ERROR_SAVING and an
	 * error broadcast without touching the cache. On success the status becomes SAVED before the
	 * PLAYLIST_SAVED broadcast with the file name is sent.
	 */
	private void savePlaylist( final Playlist playlist, final String fileName ) {
		if ( playlist == null || fileName == null || "".equals( fileName )) {
			setStatus( PlaylistStatus.ERROR_SAVING );
			broadcastError( fileName, null );
		}
		else {
			setStatus( PlaylistStatus.SAVING );
			
			playlistCache = new PlaylistCache( playlist );
			if ( playlistCache != null ) {
				try {
					playlistCache.save( this, fileName );
					setStatus( PlaylistStatus.SAVED );
					
					// Notify of playlist saved
					final Intent playlistSavedBroadcast = new Intent();
					playlistSavedBroadcast.setAction( "com.lorvivik.rayAPP.Audio68478.PlaylistManager.broadcast.PLAYLIST_SAVED" );
					playlistSavedBroadcast.addCategory( Intent.CATEGORY_DEFAULT );
					playlistSavedBroadcast.putExtra( "com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", fileName );
					sendBroadcast( playlistSavedBroadcast );
				}
				catch ( final IOException e ) {
					e.printStackTrace();

					// Status is set before broadcastError because the broadcast carries the
					// current status name.
					setStatus( PlaylistStatus.ERROR_SAVING );
					broadcastError( fileName, null );
				}
			}
		}
	}

	/**
	 * commit writes synchronously, so a readStatus call made right after this returns already sees
	 * the new value.
	 */
	private void setStatus( final PlaylistStatus status ) {
		this.status = status;
		
		// Update preferences with latest status
		final SharedPreferences prefs = getSharedPreferences( "com.lorvivik.rayAPP.Audio68478.PlaylistManager", MODE_PRIVATE );
		if ( prefs != null ) {
			final SharedPreferences.Editor editor = prefs.edit();
			if ( editor != null ) {
				editor.putString( "STATUS", status.name() );
				editor.commit();
			}
		}
	}

	/**
	 * The file name and id extras are added only when non-null. The STATUS extra is always present
	 * and comes from the status field, not from a parameter.
	 */
	private void broadcastError( final String fileName, final String playlistId ) {
		// Notify clients of error
		final Intent errorBroadcast = new Intent();
		errorBroadcast.setAction( "com.lorvivik.rayAPP.Audio68478.PlaylistManager.broadcast.ERROR" );
		errorBroadcast.addCategory( Intent.CATEGORY_DEFAULT );
		errorBroadcast.putExtra(
			"com.lorvivik.rayAPP.PlaylistManager.extra.STATUS", 
			status.name() );
		if ( fileName != null ) {
			errorBroadcast.putExtra( "com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", fileName );
		}
		if ( playlistId != null ) {
			errorBroadcast.putExtra( "com.lorvivik.rayAPP.PlaylistManager.extra.PLAYLIST_ID", playlistId );
		}
		sendBroadcast( errorBroadcast );
	}
	
	/**
	 * Each helper reads the persisted status, so it reflects the last state set by any instance of
	 * this service, including one already destroyed.
	 */
	static boolean isExpanding( final ContextWrapper contextWrapper ) {
		final PlaylistStatus status = readStatus( contextWrapper );
		return ( status == PlaylistStatus.EXPANDING );
	}
	
	static boolean isLoadingOrExpanding( final ContextWrapper contextWrapper ){
		final PlaylistStatus status = readStatus( contextWrapper );
		return ( status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING );
	}
	
	static boolean isSavingOrExpanding( final ContextWrapper contextWrapper ) {
		final PlaylistStatus status = readStatus( contextWrapper );
		return ( status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING );
	}	
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A cache being used for a save is left alone; only a load that is still running or
		// pending is marked cancelled.
		if ( status != PlaylistStatus.SAVING && playlistCache != null && ( playlistCache.isRunning() || playlistCache.isPending())) {
			// Cancel download
			playlistCache.state = TaskState.CANCELLED;
		}
		if ( expander != null && ( expander.isRunning() || expander.isPending())) {
			// Cancel expansion
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent( final Intent intent ) {
		if ( intent != null ) {
			final String action = intent.getAction();
			if ( "com.lorvivik.rayAPP.Audio68478.PlaylistManager.action.LOAD".equals( action )) {
				// LOADING is stored first, so isLoadingOrExpanding reports true while the file is
				// being read.
				setStatus( PlaylistStatus.LOADING );

				// Handle loading the playlist
				final String fileName = intent.getStringExtra( "com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME" );
				// Without this extra, cached playlists older than one day are treated as stale.
				final long maxAgeMillis = intent.getLongExtra( 
					"com.lorvivik.rayAPP.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS );
				
				Playlist playlist = null;
				if ( fileName != null && ! "".equals( fileName )) {
					playlist = loadPlaylist( fileName, maxAgeMillis );
				}
				else { // Not a filename? Error.
					setStatus( PlaylistStatus.ERROR_LOADING );
					broadcastError( fileName, null );
					return;
				}
				// Cancellation is checked before success, so a playlist that finished loading as a
				// cancel arrived is dropped and reported as CANCELLED_LOADING.
				if ( cancelled || 
					 ( playlistCache != null && playlistCache.isCancelled()) ||
					 ( expander != null && expander.isCancelled())) {
					setStatus( PlaylistStatus.CANCELLED_LOADING );
					broadcastError( fileName, null );
				}
				else if ( playlist != null ) {
					// Send the playlist via broadcast
					if ( playlist != null ) {
						final Intent playlistLoadedBroadcast = new Intent();
						playlistLoadedBroadcast.setAction( "com.lorvivik.rayAPP.Audio68478.PlaylistManager.broadcast.PLAYLIST_LOADED" );
						playlistLoadedBroadcast.addCategory( Intent.CATEGORY_DEFAULT );
						// Published before the broadcast is sent, so receivers that call
						// getCurrentPlaylist get this playlist.
						currentPlaylist = playlist;
						playlistLoadedBroadcast.putExtra( "com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", fileName );
						sendBroadcast( playlistLoadedBroadcast );
					}
				}
				else {
					final Intent playlistNotLoadedBroadcast = new Intent();
					playlistNotLoadedBroadcast.setAction( "com.lorvivik.rayAPP.Audio68478.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
					playlistNotLoadedBroadcast.addCategory( Intent.CATEGORY_DEFAULT );
					// Carries whatever status loadPlaylist left, such as STALE or NOT_FOUND, so
					// the receiver can decide how to recover.
					playlistNotLoadedBroadcast.putExtra( "com.lorvivik.rayAPP.PlaylistManager.extra.STATUS", status.name() );
					playlistNotLoadedBroadcast.putExtra( "com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", fileName );
					sendBroadcast( playlistNotLoadedBroadcast );
				}
			}
			else if ( "com.lorvivik.rayAPP.Audio68478.PlaylistManager.action.EXPAND".equals( action )) {
				// Expansion rebuilds the current playlist from four string-array resources. It
				// needs a playlist already published in currentPlaylist; otherwise ERROR_EXPANDING
				// is reported with no id.
				setStatus( PlaylistStatus.EXPANDING );
				
				// Update the playlist with expanded data
				Playlist playlistToExpand = currentPlaylist;
				if ( playlistToExpand != null ) {
					final String id = playlistToExpand.getId();
					Playlist playlist = null;

					// Callers must supply all four array ids, because getStringArray throws
					// Resources.NotFoundException for an id that names no resource, such as the
					// default 0.
					final int filesResId = intent.getIntExtra( 
						"com.lorvivik.rayAPP.PlaylistManager.extra.FILES_RES_ID", 
						0 );
					final int titlesResId = intent.getIntExtra( 
						"com.lorvivik.rayAPP.PlaylistManager.extra.TITLES_RES_ID", 
						0 );
					final int descriptionsResId = intent.getIntExtra( 
						"com.lorvivik.rayAPP.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
						0 );
					final int trackTypesResId = intent.getIntExtra( 
						"com.lorvivik.rayAPP.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
						0 );
					final String fileName = intent.getStringExtra( "com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME" );
					// Saving follows expansion only when a non-empty file name is given and the
					// flag is true; a flag without a file name is ignored.
					final boolean saveAfterExpanding = ( fileName != null && ! "".equals( fileName ) && 
						intent.getBooleanExtra(
							"com.lorvivik.rayAPP.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false ));

					// A cancel that arrived before this point skips building the expander
					// entirely.
					if ( cancelled ) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, playlistToExpand.getId());
					}
					else if ( playlistToExpand != null ) {
						final Resources res = getResources();

						if ( res != null ) {
							// Stored in the field before building, so onStartCommand or onDestroy
							// can cancel it while build runs.
							expander = new PlaylistExpander( playlistToExpand.getId(), playlistToExpand.getName());
		
							if ( expander != null ) {
								final String[ ] files = res.getStringArray( filesResId );
								final String[ ] titles = res.getStringArray( titlesResId );
								final String[ ] descriptions = res.getStringArray( descriptionsResId );
								final String[ ] trackTypes = res.getStringArray( trackTypesResId );
								
								// The new playlist keeps the old one's id, name, folder, repeat
								// mode, play order and current index, and takes its tracks from
								// the four resource arrays.
								playlist = expander
									.setPath( playlistToExpand.getFolder())
									.setRepeatMode( playlistToExpand.getRepeatMode())
									.setPlayOrder( playlistToExpand.getPlayOrder())
									.setPosition( playlistToExpand.getCurrentIndex())
									.addTracks( files, titles, descriptions, trackTypes	)
									.build();
							}
						}
					}
					// A cancel during build takes precedence over any playlist that build
					// returned.
					if ( expander != null && expander.isCancelled()) {
						setStatus( PlaylistStatus.CANCELLED_EXPANDING );
						broadcastError( null, id );
					}
					else if ( playlist != null ) {
						setStatus( PlaylistStatus.EXPANDED );

						// Send the playlist via broadcast
						if ( playlist != null ) {
							final Intent playlistExpandedBroadcast = new Intent();
							playlistExpandedBroadcast.setAction( "com.lorvivik.rayAPP.Audio68478.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
							playlistExpandedBroadcast.addCategory( Intent.CATEGORY_DEFAULT );
							// Published before the broadcast, as in the load path, and before
							// saving, so the saved playlist is also the current one.
							currentPlaylist = playlist;
							playlistExpandedBroadcast.putExtra( "com.lorvivik.rayAPP.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast( playlistExpandedBroadcast );
						}

						if ( saveAfterExpanding ) {
							// Save the playlist
							savePlaylist( playlist, fileName );
						}
					}
					else if ( !cancelled ) {
						// Reached when build returned no playlist and no cancel was seen. After a
						// cancel the error was already broadcast above, which is why the
						// !cancelled guard is needed.
						setStatus( PlaylistStatus.ERROR_EXPANDING );
						broadcastError( null, id );
					}
				}
				else {
					setStatus( PlaylistStatus.ERROR_EXPANDING );
					broadcastError( null, null );
				}
			}
			else if ( "com.lorvivik.rayAPP.Audio68478.PlaylistManager.action.SAVE".equals( action )) {
				// SAVING is stored before savePlaylist validates its inputs; savePlaylist then
				// replaces it with SAVED or ERROR_SAVING.
				setStatus( PlaylistStatus.SAVING );
				
				// Save the playlist
				final Playlist playlist = currentPlaylist;
				final String fileName = intent.getStringExtra( "com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME" );
				// Saves whatever was last published in currentPlaylist, whether by a load, an
				// expansion or setCurrentPlaylist.
				savePlaylist( playlist, fileName );
			}
			else if ( "com.lorvivik.rayAPP.Audio68478.PlaylistManager.action.CANCEL".equals( action )) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
	 * effect while an earlier intent is still being handled on the worker thread.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		if ( intent != null ) {
			final String action = intent.getAction();
			if ( "com.lorvivik.rayAPP.Audio68478.PlaylistManager.action.CANCEL".equals( action )) {
				// Cancel any in-progress operations
				cancelled = true;
				if ( playlistCache != null ) {
					playlistCache.state = TaskState.CANCELLED;
				}
				if ( expander != null ) {
					expander.cancel();
				}
				stopSelf();
			}
		}

		// The superclass still queues the CANCEL intent, and onHandleIntent takes no action on it.
		return super.onStartCommand(intent, flags, startId);
	}
}
