/*
 * Runs a list screen for one bundled audio playlist: it builds or loads the playlist, shows it in
 * a ListView with transport controls, and drives playback by sending intents to an AudioService it
 * binds to. The playlist is built at once from resource arrays in onCreate, or requested from
 * Audio68460_PlaylistManager through startService, whose result broadcasts are received by the
 * receiver registered in onStart; refreshList attaches whichever playlist is current to the
 * adapter. Shuffle and repeat modes live in a shared preferences store and are pushed to both the
 * activity's playlist and the service's playlist. onStart binds the service and registers three
 * receivers, and onStop saves, unbinds and unregisters them, so the two methods must stay paired.
 * Context menu actions set system sounds, share, manage cached files and fetch track info through
 * dialog-driven background tasks.
 */
package com.lorvivik.rayAPP;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/** Displays a list of audio tracks. */

public class Audio68460 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Static, so one helper instance is shared by every instance of this activity; it is only used
	 * to look up the theme name when the action bar is set up in onCreate.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * -1 means the slot has not been looked up yet; onCreate fills it from ActionBarHelper once,
	 * and the value is then used for the action bar title and the fallback share text.
	 */
	int screenSlot = -1;
	/**
	 * Only cancelled and cleared in onStop; nothing shown here starts it.
	 */
	private android.os.AsyncTask cacheRefreshTask;
	/**
	 * Each of these three receivers is created and registered in onStart only while its field is
	 * null, and unregistered and reset to null in onStop, so the null check is what prevents
	 * double registration.
	 */
	private Audio68460_AudioServiceReceiver audioServiceReceiver;
	private Audio68460_SetRingtoneReceiver setRingtoneReceiver;
	private Audio68460_PlaylistManagerReceiver playlistManagerReceiver;
	
	private ImageView backgroundImage;
	/**
	 * Looked up lazily with findViewById the first time they are needed, so code that runs before
	 * onCreate inflates the controls simply sees null and skips the update.
	 */
	private ImageButton playButton, pauseButton;
	TextView currentTimeView;
	private TextView totalTimeView, trackTitleView;
	SeekBar seekBar;
	
	/**
	 * The refresh action item from the options menu, or null when the menu has not been created
	 * yet or the refresh action was removed; showProgressIndicator and hideProgressIndicator
	 * depend on this to know whether they can touch the action bar.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * One toast reused by showToast so repeated mode changes replace the text in place instead of
	 * queueing a separate toast for each tap.
	 */
	private Toast statusToast = null;
	
	/**
	 * The playlist this screen displays; it stays null until onCreate builds it or the playlist
	 * manager delivers a loaded or expanded one, so nearly every method checks it before use.
	 */
	Playlist playlist;
	AudioCacheStore audioCache;
	
	/**
	 * ListView state captured in onRestoreInstanceState and applied, then cleared, in onResume,
	 * because the list may not be ready when the state is restored.
	 */
	private Parcelable listState;
	/**
	 * Added to list row positions to turn them into playlist indices, both in onListItemClick and
	 * in the context menu handlers.
	 */
	private int listOffset;
	
	private PlayerType playerType = PlayerType.STREAM;
	
	AudioService audioService;
	AudioCacheService cacheService;
	
	/**
	 * serviceBound is read here to decide whether to bind and is cleared in onStop after
	 * unbinding; bindRequested stops onStart and playTrack from calling bindService a second time
	 * while a bind is still pending.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/**
	 * Each flag gates both adding a context menu entry and acting on it, so turning one off hides
	 * the entry and also ignores a selection of that group.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * playlistExpandable decides whether the playlist comes from the playlist manager (and is
	 * saved in onStop and reloaded in onRestart); needRefreshAction decides whether the refresh
	 * menu item is kept. Both survive configuration changes through the instance state bundle.
	 */
	private boolean playlistExpandable;
	private boolean needRefreshAction;
	
	/**
	 * Dialog ids for showDialog; ABOUT_DIALOG, TRACK_INFO_DIALOG and WAIT_TRACK_INFO_DIALOG must
	 * stay distinct because onCreateDialog and onPrepareDialog switch on them.
	 */
	private static final int ABOUT_DIALOG = 0;
	
	// Context menu group ids.
	private static final int RINGTONE_GROUP_ID = 1;
	/**
	 * The group id of a context menu item selects the action in onContextItemSelected, while the
	 * item id carries the row position, so each action needs its own group value here.
	 */
	private static final int NOTIFICATION_SOUND_GROUP_ID = 2;
	private static final int ALARM_SOUND_GROUP_ID = 3;
	private static final int SHARE_GROUP_ID = 4;
	private static final int INFO_GROUP_ID = 6;
	private static final int CACHE_AND_PLAY_GROUP_ID = 11;
	private static final int CACHE_GROUP_ID = 12;
	private static final int CANCEL_CACHE_GROUP_ID = 13;
	private static final int PLAY_TRACK_GROUP_ID = 14;
	private static final int PLAY_GROUP_ID = 15;
	private static final int PAUSE_GROUP_ID = 16;
	private static final int STOP_GROUP_ID = 17;
	private static final int RESET_POSITION_GROUP_ID = 18;
	private static final int REMOVE_FROM_CACHE_GROUP_ID = 19;
	
	/**
	 * Shared with the blink runnable and the service callbacks outside this class, which is why
	 * these fields are package-private rather than private.
	 */
	boolean blinkVisible = false;
	boolean initialLoad;
	boolean cacheServiceBound;
	boolean showingTrackInfo;
	
	/**
	 * Set when showProgressIndicator runs before the options menu exists; onCreateOptionsMenu
	 * checks it and shows the spinner once the refresh item is available, and it is kept across
	 * rotation as "StartProgressWhenActionReady".
	 */
	private boolean refreshProgressPending;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause; nothing shown here
	 * reads it.
	 */
	private boolean retainingConfig;
	
	/** Used to post results back to the UI thread. */
	private final Handler handler = new Handler();
	
	// Variables for Show/Hide Track Info.
	TrackInfoTask trackInfoTask;   // The task that loads the track info.
	/**
	 * Non-null while a track info fetch is pending; saved in onSaveInstanceState so the wait
	 * dialog can restart the fetch after a configuration change.
	 */
	AudioItem trackInfoItem;   // The item whose track info is being loaded.
	/**
	 * The text last shown in the track title view, kept so onCreate can restore it from the saved
	 * state before the service reconnects.
	 */
	String statusText;
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the track info dialog's scroll view, captured on save and
	 * reapplied by a posted runnable when the dialog is prepared again.
	 */
	int trackInfoScrollY;
	/**
	 * Metadata shown by the track info dialog; onPrepareDialog hides a field's heading, separator
	 * and text together whenever its string is null or empty.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	static final int TRACK_INFO_DIALOG = 2;   // The value for the Show/Hide Track Info dialog.
	static final int WAIT_TRACK_INFO_DIALOG = 3;   // The value for the "Getting track info..." progress dialog.
	
	/**
	 * Drives the blinking current-time display through a runnable that holds this activity;
	 * startBlinking and stopBlinking are the only switches shown here.
	 */
	BlinkTimer blinkTimer = new BlinkTimer(new Audio68460_BlinkRunnable(this));
	/**
	 * Screen rotation read from the default display at the end of onCreate.
	 */
	private int displayRotation = -1;
	
	/**
	 * Both connections are created with the activity and passed to bindService; their callbacks
	 * live in separate classes that receive this activity.
	 */
	private ServiceConnection audioServiceConnection = new Audio68460_AudioServiceConnection(this);

	
	/**
	 * Used by the callbacks outside this class; this class itself never binds with it.
	 */
	private ServiceConnection cacheServiceConnection = new Audio68460_CacheServiceConnection(this);

	
	// The Runnable that makes sure the UI gets updated properly.
	Runnable seekBarUpdater = new Audio68460_ProgressUpdater(this);

	/** Formats a time value for display. */
	static String formatTime(int time)
	{
		// Delegates entirely to TimeFormatter, the same formatter updateSeekBar uses for the
		// current and total time labels.
		return TimeFormatter.format(time);
	}
	
	/**
	 * Formats a string like "Listening to <i>title</i>" for the specified
	 * podcast item. The title is the exact text that would be displayed
	 * to the user when playing the item, and can simply be displayed as-is.
	 * If the item is null, then "Listening to " with an empty title is returned.
	 */
	private String getNowPlayingText(AudioItem item) 
	{
		// Builds "title (artist, album, year)" with only the non-empty parts, e.g. title "Song",
		// no artist, album "Live", year "1999" gives "Song (Live, 1999)"; a live stream then gets
		// a space and its URI appended. With no title the URI alone is used, and a null item or an
		// item with neither title nor URI yields an empty string rather than a formatted message.
		String description;   // The description of the track or podcast.
		
		if (item != null) 
		{
			description = item.getTitle();
			if (description != null && description.length() > 0) 
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean artistFlag = false;
				if (artist != null && artist.length() > 0)
					artistFlag = true;
				boolean albumFlag = false;
				if (album != null && album.length() > 0)
					albumFlag = true;
				boolean yearFlag = false;
				if (year != null && year.length() > 0)
					yearFlag = true;
				
				// The parentheses are added only when at least one of artist, album or year is
				// present, so a bare title such as "Song" stays without an empty "()".
				if (artistFlag || albumFlag || yearFlag) 
				{
					description = description + " (";
					if 			(artistFlag) 
					{
						description = description + artist;
						if 			(albumFlag) 
						{
							description = description + ", " + album;
							if 			(yearFlag) 
							{
								description = description + ", " + year;
							}
						} 
						else if (yearFlag) 
						{
							description = description + ", " + year;
						}
					} 
					else if (albumFlag) 
					{
						description = description + album;
						if 			(yearFlag) 
						{
							description = description + ", " + year;
						}
					} 
					else if (yearFlag) 
					{
						description = description + year;
					}
					
					description = description + ")";
				}
				if (item.isLiveStream()) 
				{
					if (description.length() > 0)
						description = description + " ";
					description = description + item.getUri();
				}
			} 
			else 
			{
				String text = item.getUri();
				if (text == null || text.length() <= 0) 
				{
					description = "";   // Just so that description isn't null.
				} 
				else 
				{
					description = item.getUri();
				}
			}
		} 
		else 
		{
			// Just so that description isn't null.
			description = "";
		}
		
		// Only a non-empty description is wrapped in the listening_to string resource; callers
		// such as createShareIntent test for an empty result and substitute the app title.
		return description.length() > 0 ? getString(R.string.listening_to, description) : "";
	}
	
	/** Asks the ringtone service to set the specified audio track as the specified ringtone type. */
	private void setAsSound(int index, int type) 
	{
		// Checks are made in a fixed order and the first failure shows its own toast: storage not
		// mounted, no playlist, no item at the index, a live stream, and a ringtone requested on a
		// device without a phone. Only when all pass is SetRingtoneService started; its outcome
		// comes back through the RINGTONE_SET and ERROR broadcasts registered in onStart.
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) 
		{
			if (playlist != null) 
			{
				AudioItem item = null;
				// An index outside the playlist leaves item null, so a stale row position produces
				// the "could not get selected item" toast instead of an exception.
				if (playlist.isValidIndex(index))
					item = playlist.getItem(index);       
				if (item != null) 
				{
					if 			(item.getType().isLiveStream()) 
					{
						// Live streams can't be set as ringtones.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getSoundTypeName(type)), Toast.LENGTH_LONG).show();
					} 
					else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) 
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					} 
					else 
					{
						// The item, the playlist folder and the RingtoneManager type are passed as
						// extras; the folder is sent along with the item, as in onPrepareDialog
						// where asset paths are prefixed with it.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.lorvivik.rayAPP.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.lorvivik.rayAPP.SetRingtoneService.AUDIO_FOLDER",
										playlist.getFolder());
						intent.putExtra("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} 
				else 
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			} 
			else 
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} 
		else 
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
				getSoundTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	/** Asks the playlist manager to load the saved playlist for this app. */
	private void loadPlaylist(long maxMilliseconds) 
	{
		// Starts the playlist manager with a LOAD action for the saved JSON file and a maximum age
		// in milliseconds; the result is not returned here but broadcast as PLAYLIST_LOADED,
		// PLAYLIST_NOT_LOADED or ERROR to the receiver registered in onStart.
		Intent intent = new Intent("com.lorvivik.rayAPP.Audio68460.PlaylistManager.action.LOAD", null,
				this, Audio68460_PlaylistManager.class);
		intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", "Audio68460_playlist.json");
		intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.MAX_AGE_MILLISECS", maxMilliseconds);
		startService(intent);
	}
	
	/**
	 * Creates a new PlaylistAdapter with this container's audio items, or updates
	 * this container's PlaylistAdapter if one already exists. The old scroll position
	 * is also restored.
	 */
	void refreshList(ListView view) 
	{
		// A null view makes the whole call a no-op, including the initial autoplay step.
		if (view != null)
		{
			if (getListAdapter() == null)
			{
				// The first call creates the adapter; later calls only swap the playlist into the
				// existing adapter, so the list keeps its adapter when the playlist is reloaded or
				// expanded.
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio68460));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}
			
			// Restores the scroll position written by savePlaylistPosition: row index plus the
			// pixel offset of that row's top edge, both defaulting to 0 when nothing was saved.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) 
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			// Autoplay only happens once per fresh start (initialLoad is false after a restore),
			// and only when the service is connected. It starts track 0 if the service is idle, or
			// if it is paused on a different playlist; a service that is playing, or paused on
			// this same playlist, is left alone.
			if (initialLoad && playlist != null && audioService != null) 
			{
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isIdle())
					playTrack(0);
				else if (audioService.isPaused() && !samePlaylist)
					playTrack(0);
				initialLoad = false;
			}
		}
	}
	
	/** Updates the shuffle mode indicator around the play/pause/stop/etc. buttons. */
	private void updateShuffleIndicator(PlayOrder order) 
	{
		// A missing indicator view makes this a no-op; any order other than SHUFFLE shows the
		// "off" drawable.
		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) 
		{
			switch (order)
			{
				case SEQUENTIAL:
				{
					// Tracks not randomly selected.
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				}
				case SHUFFLE:
				{
					// Tracks randomly selected.
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				}
				default:
				{
					shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				}
			}
		}
	}
	
	/**
	 * Sets the playlist and player shuffle modes.
	 *
	 * @param mode - A PlayOrder object representing either sequential or shuffle play order.
	 * @param message - The message to display to users, like "shuffle on", when
	 * changing the shuffle mode. May be null if the message was already displayed,
	 * as is the case when changing the playlist mode via a check box in a menu.
	 */
	private void setPlaylistMode(PlayOrder mode, String message) 
	{
		// The activity's playlist is reordered first so the service's playlist can copy that
		// shuffle order through takeShuffleOrder; only when that call returns false is the service
		// playlist shuffled independently. With no activity playlist the service playlist is
		// always shuffled on its own.
		if (playlist != null) 
		{
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		Playlist servicePlaylist = null;
		if (audioService != null) 
		{
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) 
		{
			servicePlaylist.setPlayOrder(mode);
			if 			(mode == PlayOrder.SHUFFLE && playlist != null) 
			{
				// Only shuffle the service's playlist if it is not the one shuffled above.
				if (!servicePlaylist.takeShuffleOrder(playlist))
					servicePlaylist.shuffle();
			} 
			else if (mode == PlayOrder.SHUFFLE) 
			{
				// No playlist to compare to, so shuffle it.
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		
		// Save the playlist shuffle mode in persistent storage.
		SharedPreferences prefs = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
		if (prefs != null) 
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) 
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		// Menu callers pass null because the checked menu item already tells the user the new
		// mode; the indicator taps in onClick pass a message.
		if (message != null && message.length() > 0)
			showToast(message);
	}
	
	/** Updates the repeat mode indicator around the play/pause/stop/etc. buttons. */
	private void updateRepeatIndicator(RepeatMode mode) 
	{
		// A missing indicator view makes this a no-op; each RepeatMode constant maps to its own
		// drawable and anything else shows "off".
		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) 
		{
			switch (mode)
			{
				case OFF:
				{
					// Nothing repeats.
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
				case ONE_TRACK:
				{
					// Current track repeats.
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				}
				case ALL_TRACKS:
				{
					// All tracks repeat.
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				}
				default:
				{
					repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				}
			}
		}
	}
	
	/**
	 * Sets the playlist and player repeat modes.
	 *
	 * @param mode - A constant from the RepeatMode class, such as RepeatMode.ALL_TRACKS.
	 * @param message - The message to display to users, like "repeat all", when
	 * changing the repeat mode. May be null if the message was already displayed,
	 * as is the case when changing the playlist mode via a check box in a menu.
	 */
	private void setRepeatMode(RepeatMode mode, String message) 
	{
		// The service and the activity playlist are updated separately and each only when present,
		// so the mode still persists and the indicator still changes when neither exists yet.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		updateRepeatIndicator(mode);
		
		// Save the playlist repeat mode in persistent storage.
		SharedPreferences prefs = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
		if (prefs != null) 
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) 
			{
				// Stored as the enum constant's name, which getRepeatMode later turns back into a
				// constant with RepeatMode.valueOf.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0)
			showToast(message);
	}
	
	/**
	 * Shows a toast message, re-using an existing toast if possible. This prevents 
	 * toasts from piling up in the message queue and being shown one after another.
	 *
	 * @param message - The message to show.
	 * @see #statusToast
	 */
	private void showToast(String message) 
	{
		// Null or empty messages are ignored; the toast is created once with empty text and then
		// only its text is replaced on later calls.
		if (message != null && message.length() > 0) 
		{
			if (statusToast == null)
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (statusToast != null) 
			{
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Sets the visibility of the play and pause buttons. If a track of this playlist
	 * is playing, the play button is hidden and the pause button is shown. Otherwise
	 * the play button is shown and the pause button is hidden.
	 *
	 * @param playing - true if a track is playing, false if not.
	 */
	void updatePlayPauseButtons(boolean playing) 
	{
		// The caller's flag is only honoured when the service is working on this activity's
		// playlist, e.g. updatePlayPauseButtons(true) while the service plays another playlist
		// still shows the play button and hides pause.
		if (playing && isPlayingCurrentPlaylist()) 
		{
			playing = true;
		} 
		else 
		{
			playing = false;
		}
		
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) 
		{
			if (playing) 
			{
				playButton.setVisibility(View.GONE);
			} 
			else 
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) 
		{
			if (playing) 
			{
				pauseButton.setVisibility(View.VISIBLE);
			} 
			else 
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/** Returns true if the given track has a cached file. */
	boolean isCached(String uri)
	{
		// True only when the cache service is bound, the URI is non-empty and the file at the
		// cache service's path for that URI exists on disk.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Asks the AudioService to play the specified track.
	 *
	 * @param index - The playlist index (position) of the audio track to play.
	 */
	private void playTrack(int index) 
	{
		// The index is set on the playlist before the service receives it, so applyPlaylist sees
		// the chosen track as current.
		if (playlist != null)
			playlist.setCurrentIndex(index);
		AudioItem item = null;
		item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) 
		{
			// Set the service's playlist, otherwise the player/service won't
			// know what to play!
			audioService.setPlaylist(playlist);
			audioService.applyPlaylist();
			audioService.setUseCache(false);

			// Start the audio service, play the requested track.
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			// The index travels with the play intent too, so the service knows which track to
			// start even when the intent arrives through startService.
			intent.putExtra("com.lorvivik.rayAPP.extra.TRACK_INDEX", index);
			startService(intent);
			
			// Clearing the cached view makes updateSeekBar call setTrackTitle again, which reloads
			// the title from the service for the new track.
			trackTitleView = null;   // Force the track title to be looked up again.
			
			// If the service is not bound yet, the same intent is used to bind it; otherwise the
			// seek bar is refreshed straight away.
			if (!serviceBound) 
			{
				bindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} 
			else 
			{
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Hands a new playlist to the service, keeping the service's current track
	 * selected when the service is playing an equivalent playlist.
	 */
	void updateServicePlaylist(Playlist newPlaylist)
	{
		// When the service is playing a different but equivalent playlist, the new playlist
		// inherits the service's current track so playback is not disturbed; when the service's
		// playlist is unrelated, the method returns without replacing it at all.
		if (audioService != null && newPlaylist != null)
		{
			Playlist current = audioService.getPlaylist();
			if (current != null)
			{
				if (!current.isIdentical(playlist))
				{
					if (!current.isSamePlaylist(newPlaylist))
						return;
					// The service's saved index is trusted only when the item at that index has
					// the same URI as the service's current item; otherwise the current item is
					// searched for in the new playlist, first by item and then by URI. E.g. index
					// -1 and the current item found at 5 gives 5; not found gives -1, which
					// isValidIndex rejects.
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.sameUri(current.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem item = audioService.getCurrentItem();
						if (item != null)
						{
							index = newPlaylist.indexOfItem(item);
							if (index == -1)
								index = newPlaylist.indexOfUri(item.getUri());
						}
						else
						{
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The service's player state is copied into the new playlist whenever the service
				// already had a playlist, whether or not the index logic above ran.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}
	
	/**
	 * Sets the text of the R.id.time_total TextView.
	 *
	 * @param text - The text to set it to.
	 */
	private void setTotalTimeText(String text) 
	{
		// Lazy lookup as with the other cached views; onStop does not clear this one, only
		// trackTitleView and seekBar.
		if (totalTimeView == null) 
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) 
		{
			totalTimeView.setText(text);
		}
	}
	
	/** Converts a type ID to a translated string like "ringtone". */
	private String getSoundTypeName(int ringtoneType) 
	{
		// Only the three RingtoneManager types used by the context menu map to strings; any other
		// value throws IllegalArgumentException.
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				return getString(R.string.ringtone);
			}
			case RingtoneManager.TYPE_NOTIFICATION:
			{
				return getString(R.string.notification_sound);
			}
			case RingtoneManager.TYPE_ALARM:
			{
				return getString(R.string.alarm_sound);
			}
		}
		// Should never happen!
		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
	}
	
	/**
	 * Sets the text of the R.id.time_current TextView.
	 *
	 * @param text - The text to set it to.
	 */
	void setCurrentTimeText(String text) 
	{
		// Shared with the seek bar listener and progress updater, which call it with formatted
		// positions.
		if (currentTimeView == null) 
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) 
		{
			currentTimeView.setText(text);
		}
	}
	
	final void setTrackTitle(String title)
	{
		// statusText is kept even if the view is missing, so the title is still saved in
		// onSaveInstanceState and restored in onCreate.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) 
		{
			trackTitleView.setText(title);
		}
	}
	/**
	 * Asks the playlist manager to expand the playlist and save it afterwards,
	 * and shows the refresh progress indicator.
	 */
	final void expandPlaylist()
	{
		// The playlist is built first and stored in the manager's static slot, then the EXPAND
		// intent carries only the resource array ids, the JSON file name and the save flag;
		// setCurrentPlaylist must come before startService so the manager has the playlist to
		// expand. The spinner stays up until hideProgressIndicator runs.
		Intent intent = new Intent("com.lorvivik.rayAPP.Audio68460.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio68460_PlaylistManager.class);
		Playlist expandedPlaylist = new PlaylistExpander(this)
				.setPath("Audio68460/playlist_488391_503402_68460")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setActivityClassName(this.getClass().getName())
				.build();
		if (expandedPlaylist != null)
		{
			// Hand the playlist to the manager before starting it.
			Audio68460_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILES_RES_ID", R.array.Audio68460_track_files);
			intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio68460_track_titles);
			intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio68460_track_descriptions);
			intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio68460_track_types);
			intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", "Audio68460_playlist.json");
			intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		}
		else
		{
			// There was a problem expanding the playlist. At least show
			// whatever was in the list before.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// When the builder returns null, the current playlist is still attached to the list so
			// the screen is not left empty.
			refreshList(getListView());
		}
	}
	
	/** Returns Playlist or AudioService mode. */
	final RepeatMode getRepeatMode() 
	{
		// The preference lookup always yields a constant when prefs is non-null (missing key
		// defaults to OFF), so the playlist and service fallbacks are reached only if
		// getSharedPreferences returns null; a stored name that matches no constant makes valueOf
		// throw IllegalArgumentException.
		RepeatMode mode = null;
		// Load user's previously selected repeat mode, if any.
		SharedPreferences prefs = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
		if (prefs != null) 
		{
			String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeName);
		}
		// If not found, use whatever is set on the Playlist or AudioService.
		if (mode == null) 
		{
			if (playlist != null) 
			{
				mode = playlist.getRepeatMode();
			} 
			else if (audioService != null) 
			{
				mode = audioService.getRepeatMode();
			} 
			else 
			{
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	/** Returns Playlist or AudioService mode. */
	final PlayOrder getPlaylistMode() 
	{
		// Same lookup as getRepeatMode with SEQUENTIAL as the default; the shuffle indicator, the
		// options menu check mark and the indicator tap all read the mode from here.
		PlayOrder mode = null;
		// Load user's previously selected playlist mode, if any.
		SharedPreferences prefs = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
		if (prefs != null) 
		{
			String modeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			mode = PlayOrder.valueOf(modeName);
		}
		// If not found, use whatever is set on the Playlist or AudioService.
		if (mode == null) 
		{
			if (playlist != null) 
			{
				mode = playlist.getPlayOrder();
			} 
			else if (audioService != null) 
			{
				mode = audioService.getPlayOrder();
			} 
			else 
			{
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/** Saves the first visible playlist position so it can be restored later. */
	private void savePlaylistPosition() 
	{
		// Stores the first visible row and its top edge, e.g. row 12 scrolled 30 pixels off screen
		// saves index 12 and top -30; refreshList passes both to setSelectionFromTop. An empty
		// list has no child, so top falls back to 0.
		int index = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int top = (topView == null) ? 0 : topView.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) 
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) 
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				
				// Also remember the player state and the current track.
				if (playlist != null) 
				{
					// These two keys go to the activity-private preferences alongside the list
					// position, not to the shared mode store.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/** Returns true if the audio service is working on this activity's playlist. */
	final boolean isPlayingCurrentPlaylist() 
	{
		// False when either side is missing; the playlist decides equivalence through
		// isSamePlaylist, which several controls use to choose between sending an intent to the
		// service and changing the local playlist.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/** Stops the loading indicator and shows the current time again. */
	void stopBlinking()
	{
		// Both the timer and the view must exist; if the time view was never looked up, the timer
		// is left running.
		if (blinkTimer != null && currentTimeView != null)
		{
			blinkTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns true if the device has a phone, false if it's a Wi-Fi only device.
	 * Used to determine whether or not to enable the set ringtone menu option.
	 */
	private boolean hasPhoneService() 
	{
		// Only PHONE_TYPE_NONE counts as no phone; a missing TelephonyManager is treated as having
		// one so the ringtone option stays available.
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null)
		{
			int type = telMgr.getPhoneType();
			return (type != TelephonyManager.PHONE_TYPE_NONE);
		} 
		else 
		{
			// No telephony manager. Assume it has a phone.
			return true;
		}
	}
	
	
	private Intent createShareIntent()
	{
		// Share text is chosen in order: the service's current track title (ignoring the
		// placeholder "no track" string) plus the URI of a live stream; otherwise the playlist's
		// current item via getNowPlayingText; otherwise "listening to" with the app title.
		String shareText = "";
		
		if (audioService != null && audioService.hasTrack())
		{
			String title = audioService.getTrackTitle();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) 
			{
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.isLiveStream()) 
			{
				if (shareText.length() > 0)
					shareText = shareText + " ";
				shareText = shareText + item.getUri();
			}
		} 
		else if (playlist != null && playlist.getCurrentIndex() != -1) 
		{
			shareText = getNowPlayingText(playlist.getCurrentItem());
		}
		
		String message;
		if (shareText.length() == 0) 
		{
			message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, screenSlot));
		} 
		else 
		{
			message = shareText;
		}
		
		// A plain text ACTION_SEND intent, used both by the share action provider and by the share
		// menu item.
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		return shareIntent;
	}
	
	/** Shows an indeterminate progress spinner in the ActionBar. */
	private void showProgressIndicator()
	{
		// If the menu is not built yet, the request is remembered in refreshProgressPending and
		// replayed by onCreateOptionsMenu.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else
		{
			refreshProgressPending = true;
		}
	}
	
	/** Resets the seek bar and the current time text. */
	void resetSeekBar()
	{
		// Resets both the bar and the text to zero, e.g. after a stop, without touching the total
		// time label.
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	/** Hides the indeterminate progress spinner from the ActionBar. */
	final void hideProgressIndicator()
	{
		if (refreshMenuItem != null)
		{
			// The pending flag is cleared even when there is no menu item, so a later
			// onCreateOptionsMenu does not show a spinner that was already cancelled.
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

	/**
	 * Updates the seek bar, current time UI, time total UI, and play/pause 
	 * buttons to show the correct values for the currently-playing track.
	 */
	final void updateSeekBar() 
	{
		// The seek bar is looked up on every call, because onStop clears the cached reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			// When the service works on another playlist the bar is only disabled; the time labels
			// and buttons keep their previous values.
			if (audioService != null && isPlayingCurrentPlaylist()) 
			{
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack())
				{
					// getDuration is used for the maximum even when it returns -1; the -1 checks
					// below only affect the text labels, which then show "0:00".
					seekBar.setMax(audioService.getDuration());
					
					if (trackTitleView == null)
						setTrackTitle(audioService.getTrackTitle());
					
					int pos = audioService.getPosition();
					if (pos != -1) 
					{
						seekBar.setProgress(pos);
						setCurrentTimeText(TimeFormatter.format(pos));
					} 
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int dur = audioService.getDuration();
					if (dur != -1) 
					{
						setTotalTimeText(TimeFormatter.format(dur));
					} 
					else 
					{
						setTotalTimeText("0:00");
					}
					
					// The updater reposts itself through this call, so a 1000 ms delay gives one
					// refresh per second while playing and stops the cycle once the service is
					// paused or stopped.
					if (audioService.isPlaying())
					{
						// Only schedule progress updates while playing.
						seekBar.postDelayed(seekBarUpdater, 1000);
					}
				} 
				else 
				{
					seekBar.setProgress(0);
				}
				
				// A new listener is attached on each refresh; it holds this activity so seek
				// gestures reach the service.
				seekBar.setOnSeekBarChangeListener(new Audio68460_SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
			
		}
	}
	
	/** Starts a service that saves the current playlist. */
	final void savePlaylist()
	{
		// The playlist is placed in the manager's static slot before the SAVE intent is started,
		// the same handoff expandPlaylist uses; completion is reported with the PLAYLIST_SAVED
		// broadcast.
		Intent intent = new Intent("com.lorvivik.rayAPP.Audio68460.PlaylistManager.action.SAVE", null,
			this, Audio68460_PlaylistManager.class);
		intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME",
			"Audio68460_playlist.json");
		Audio68460_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/** Starts the loading indicator. */
	void startBlinking()
	{
		if (blinkTimer != null)
			blinkTimer.start();
	}
	
	/** Updates the shuffle and repeat indicators from the saved modes. */
	void updateModeIndicators()
	{
		// Both indicators are driven from the saved preferences, not from the service, so they
		// show the user's last choice even before the service is connected.
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/** Plays the first track of the playlist. */
	void playFirstTrack()
	{
		playTrack(0);
	}
	
	/**
	 * Only forwards to the superclass; no request codes are handled here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed()
	{
		LifecycleLogger.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View v) 
	{
		// Play hands the playlist to the service and restarts at the playlist's current index (0
		// if there is no playlist); pause and stop only send the matching action. Nothing happens
		// while the service is not connected.
		if (v != null) 
		{
			int id = v.getId();
			if (id == R.id.play) 
			{
				if (audioService != null) 
				{
					// Set the service's playlist, otherwise the player/service won't
					// know what to play!
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					
					// Start the audio service.
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.lorvivik.rayAPP.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.lorvivik.rayAPP.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} 
			else if (id == R.id.pause) 
			{
				if (audioService != null) 
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} 
			else if (id == R.id.stop) 
			{
				if (audioService != null) 
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} 
			else if (id == R.id.prev) 
			{
				// Previous and next go to the service only when it is playing this playlist;
				// otherwise they just move the local current index and redraw the list so the
				// highlighted row changes without starting playback.
				if (isPlayingCurrentPlaylist()) 
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} 
				else if (playlist != null) 
				{
					playlist.movePrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} 
				else 
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} 
			else if (id == R.id.next) 
			{
				if (isPlayingCurrentPlaylist()) 
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} 
				else if (playlist != null) 
				{
					playlist.moveNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else 
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} 
			else if (id == R.id.indicator_shuffle_box) 
			{
				// The tap toggles between the two orders based on the saved mode and shows the
				// matching toast.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) 
				{
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} 
				else 
				{
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} 
			else if (id == R.id.indicator_repeat_box) 
			{
				// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				RepeatMode current = getRepeatMode();
				switch (current)
				{
					case OFF: 
						setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
		// The item id is the list row position stored by onCreateContextMenu, and listOffset turns
		// it into a playlist index; an id of -1 or an unknown group falls back to the superclass.
		boolean useDefaultBehavior = false;
		int index = item.getItemId();
		if (index != -1) 
		{
			index = listOffset + index;
			switch (item.getGroupId()) 
			{
				case PLAY_TRACK_GROUP_ID:
					playTrack(index);
					break;
				case PLAY_GROUP_ID:
					playTrack(index);
					break;
				case PAUSE_GROUP_ID:
					// Pause and stop are sent only when the service plays this playlist and the
					// chosen row is the current track, so acting on another row does nothing.
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) 
					{
						audioService.applyPlaylist();
						audioService.setUseCache(false);
						
						Intent intent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
					break;
				case STOP_GROUP_ID:
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) 
					{
						audioService.applyPlaylist();
						audioService.setUseCache(false);
						
						Intent intent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
					break;
				case RESET_POSITION_GROUP_ID:
					// The playback position is reset only for the current track of the playlist
					// the service is playing; the cached progress for the row's URI is reset in
					// both cases when the cache service is bound. The list is redrawn only if
					// something was reset.
					if (audioService != null && playlist != null) 
					{
						boolean reset = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) 
						{
							audioService.applyPlaylist();
							audioService.setUseCache(false);
						
							// Reset both offsets.
							audioService.seekTo(0);
							if (cacheService != null)
								cacheService.setProgress(playlist.getTrackUri(index), 0);
							reset = true;
						} 
						else if (cacheService != null) 
						{
							cacheService.setProgress(playlist.getTrackUri(index), 0);
							reset = true;
						}
						if (reset) 
						{
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				case RINGTONE_GROUP_ID:
					// Each system sound entry checks its enabled flag again before calling
					// setAsSound, which performs the storage, item and phone checks.
					if (ringtoneEnabled) 
					{
						setAsSound(index, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case ALARM_SOUND_GROUP_ID:
					if (alarmEnabled) 
					{
						setAsSound(index, RingtoneManager.TYPE_ALARM);
					}
					break;
				case NOTIFICATION_SOUND_GROUP_ID:
					if (notificationEnabled) 
					{
						setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case SHARE_GROUP_ID:
					if (shareEnabled) 
					{
						// Shares the selected row rather than the playing track, using the same
						// fallback to the app title as createShareIntent when the item yields no
						// text.
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem selected = playlist.getItem(index);
							if (selected != null) 
							{
								String shareText = getNowPlayingText(selected);
								String message;
								if (shareText.length() == 0) 
								{
									message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, screenSlot));
								} 
								else 
								{
									message = shareText;
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, message);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} 
						else 
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) 
						{
							startActivity(shareIntent);
						}
					}
					break;
				case CACHE_AND_PLAY_GROUP_ID:
					// Only cacheable, non-live items are downloaded. With the cache service bound
					// the download is requested directly; otherwise a DOWNLOAD intent with the URI
					// and an autoplay flag starts the service. This group passes autoplay true,
					// the next group false.
					if (playlist != null) 
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) 
						{
							if (cacheService != null) 
							{
								cacheService.download(audioItem.getUri(), false, true);
							} 
							else 
							{
								Intent intent = new Intent("com.lorvivik.rayAPP.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", 
												audioItem.getUri());
								intent.putExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					break;
				case CACHE_GROUP_ID:
					if (playlist != null) 
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) 
						{
							if (cacheService != null) 
							{
								cacheService.download(audioItem.getUri(), false, false);
							} 
							else 
							{
								Intent intent = new Intent("com.lorvivik.rayAPP.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;
				case CANCEL_CACHE_GROUP_ID:
					// Cancelling needs a bound cache service; when it is not bound the selection
					// is silently ignored.
					if (playlist != null && cacheService != null) 
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) 
						{
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case REMOVE_FROM_CACHE_GROUP_ID:
					// Removal goes through the bound service when available, otherwise through a
					// DELETE intent to the cache service carrying the item's URI.
					if (playlist != null) 
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) 
						{
							if (cacheService != null) 
							{
								cacheService.deleteItem(audioItem.getUri());
							} 
							else 
							{
								Intent intent = new Intent("com.lorvivik.rayAPP.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				case INFO_GROUP_ID:
					// Only records the item and opens the wait dialog; the actual fetch is started
					// in onPrepareDialog when the dialog is prepared.
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null) 
						{
							trackInfoItem = audioItem;
							showDialog(WAIT_TRACK_INFO_DIALOG);
						}
					}
					break;
				default:
					useDefaultBehavior = true;
					break;
			}
		} 
		else 
		{
			useDefaultBehavior = true;
		}
		if (useDefaultBehavior) 
		{
			return super.onContextItemSelected(item);	    	
		} 
		else
		{
			return true;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The music controls are inflated from a stub; if inflation returns null the stub is
		// hidden so no empty space is left.
		setContentView(R.layout.audio_list);
		
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View mediaControlsView = stub.inflate();
			if (mediaControlsView == null)
			{
				stub.setVisibility(View.GONE);
			} 
			else
			{
				TextView trackTitle = (TextView) mediaControlsView.findViewById(R.id.track_title);
				if (trackTitle != null) 
				{
					try 
					{
						// ColorParser receives "#bebebe"; an IllegalArgumentException from parsing
						// is caught so the layout's own text color stays.
						String color = "#" + "bebebe";
						trackTitle.setTextColor(ColorParser.parse(color));
					} 
					catch (IllegalArgumentException e) 
					{
						// Do nothing. If can't parse color, just keep existing.
					}
				}
			}
		}
		
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) 
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) 
		{
		    pauseButton.setOnClickListener(this);
		}

		// These lookups fetch the previous and next buttons despite the local variable names; all
		// controls share this activity as their click listener, which dispatches on the view id.
		ImageButton play = (ImageButton) findViewById(R.id.prev);
		if (play != null) 
		{
			play.setOnClickListener(this);
		}
	    
		ImageButton stop = (ImageButton) findViewById(R.id.next);
		if (stop != null) 
		{
			stop.setOnClickListener(this);
		}
		
		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) 
		{
			indicatorBox.setOnClickListener(this);
		}
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) 
		{
			indicatorBox.setOnClickListener(this);
		}
		
		if (screenSlot == -1)
			screenSlot = ActionBarHelper.getScreenSlot(this);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setup(actionBar, false, themeHelper.getThemeName(this, "classic"));
			ActionBarHelper.applyTitle(this, actionBar, screenSlot);
		}
		
		ListView listView = getListView();
		// Registering the list makes long presses call onCreateContextMenu with
		// AdapterContextMenuInfo, which that method casts menuInfo to.
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) 
		{
			// Load the background image.
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio68460_background_image);
		} 
		
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
			frostingView.setBackgroundColor(0x7F333333);
		
		boolean trackInfoActive = false;
		// Restores everything onSaveInstanceState wrote; trackInfoActive is true when a fetch was
		// pending or the info dialog was open, and it affects the age limit used for loading the
		// playlist below.
		if (savedInstanceState != null) 
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			trackInfoActive = trackInfoItem != null || showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);

			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only start playback automatically on a fresh start.
		initialLoad = (savedInstanceState == null);
		
		// If the manager is not already loading or expanding, the playlist is either requested
		// from the manager (expandable) or built synchronously from the bundled arrays and shown
		// at once. If the manager is busy, its broadcast will supply the playlist, so only the
		// flags are recomputed on a fresh start and the spinner shown while expanding.
		if (!Audio68460_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio68460_track_types, R.array.Audio68460_track_files);
			if (playlistExpandable)
			{
				// Expandable playlist means a refresh ActionBar action must be included.
				needRefreshAction = true;
				// Load the saved playlist; accept any age while track info is involved.
				long maxAgeMillis = (!showingTrackInfo && !trackInfoActive) ? DateUtils.DAY_IN_MILLIS : 0L; 
				loadPlaylist(maxAgeMillis);
			}
			else
			{
				// Build the playlist from the bundled track arrays.
				playlist = new PlaylistExpander(this)
						.setPath("Audio68460/playlist_488391_503402_68460")
						.fromResources(this,
						R.array.Audio68460_track_files,
						R.array.Audio68460_track_titles,
						R.array.Audio68460_track_descriptions,
						R.array.Audio68460_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setActivityClassName(this.getClass().getName())
						.build();
				refreshList(listView);
			}
		}
		else
		{
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio68460_track_types, R.array.Audio68460_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio68460_PlaylistManager.isExpanding(this))
			{
				showProgressIndicator();
			}
		}
		
		// Let the volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LifecycleLogger.onCreate(this);
		
		ActivityHelper.init(this);
		// Records the current display rotation; getDefaultDisplay is called on the WindowManager
		// without a null check.
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) 
		{
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		// menuInfo is cast without a check, which holds for the list registered in onCreate
		// because a ListView supplies AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Entries are only offered when the row maps to a valid playlist index; every entry uses
		// the raw row position as its item id and the action as its group id.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem item = playlist.getItem(index);
			if (item != null) 
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(INFO_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
			} 
			else 
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs both the flag and a phone radio; notification and alarm
			// entries need only their flags.
			if (ringtoneEnabled && hasPhoneService()) 
			{
				// Set ringtone means set phone ringtone. Doesn't make sense for Wifi-only devices.
				menu.add(RINGTONE_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
				menu.add(NOTIFICATION_SOUND_GROUP_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(ALARM_SOUND_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(SHARE_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		// The managed dialog framework calls this once per id and then reuses the dialog, so
		// per-show content such as track fields and the fetch start belongs in onPrepareDialog.
		switch (id) 
		{
			case ABOUT_DIALOG:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case TRACK_INFO_DIALOG: // Show/Hide Track Info.
				LayoutInflater inflater = LayoutInflater.from(this);
		        // The inflated view is kept in trackInfoView so onPrepareDialog and
		        // onSaveInstanceState can reach its fields and scroll view.
		        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
		        dialog = new AlertDialog.Builder(this)
		                   .setTitle(R.string.track_info_dialog_title)
		                   .setView(trackInfoView)
		                   .setPositiveButton(android.R.string.ok, new Audio68460_ResetFlagOnClick(this))
		                   .setOnCancelListener(new Audio68460_ResetFlagOnCancel(this))
		                   .create();
				break;
			case WAIT_TRACK_INFO_DIALOG: // The "Getting track info..." progress dialog.
				// Cancelling the wait dialog runs a listener that holds this activity.
				dialog = new ProgressDialog(this);
				((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
				((ProgressDialog) dialog).setIndeterminate(true);
				((ProgressDialog) dialog).setOnCancelListener(new Audio68460_CancelFetchOnCancel(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// The share provider gets its intent once, when the menu is created, so its text reflects
		// the track playing at that moment.
		if (shareMenuEnabled) 
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) 
			{
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) 
				{
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for expandable playlists; a pending spinner request is
		// replayed now that the item exists.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending)
			{
				// Progress was requested before the action existed; show it now.
				showProgressIndicator();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy()
	{
		// The track info task is cancelled with interruption, and the service reference and
		// background drawables are dropped after the superclass has run.
		LifecycleLogger.onDestroy(this);
		super.onDestroy();
		
		if (trackInfoTask != null) 
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		
		audioService = null;
		
		if (backgroundImage != null) 
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

	}
	
	@Override
	protected void onListItemClick(ListView list, View view, int position, long id)
	{
		// Negative indices are ignored; the superclass is still called in every case.
		int index = listOffset + position; 
		if (index >= 0)
			playTrack(index);
		super.onListItemClick(list, view, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent;
		boolean handled = false;
	    // Shuffle cases leave handled false, so the same item is also offered to ActionBarHelper
	    // and then to the superclass.
	    switch (item.getItemId()) 
	    {
	    	case R.id.stop:
				if (audioService != null) 
				{
					intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
	    		handled = true;
	    		break;
	    		
	    	case R.id.refresh:
	    		// The scroll position is saved before expanding, so refreshList can restore it
	    		// when the expanded playlist arrives.
	    		savePlaylistPosition();   // Save scroll position, mode, etc.
	    		expandPlaylist();
	    		handled = true;
	    		break;
	    		
	    	case R.id.share:
	    		startActivity(createShareIntent());
	    		handled = true;
	    		break;
	    	case R.id.shuffle_mode_on:
	    		setPlaylistMode(PlayOrder.SHUFFLE, null);
	    		break;
	    	case R.id.shuffle_mode_off:
	    		setPlaylistMode(PlayOrder.SEQUENTIAL, null);
	    		break;
	    	case R.id.repeat_mode_off:
	    		// Repeat menu entries only take effect while a playlist exists; without one the
	    		// item falls through to the helper and superclass.
	    		if (playlist != null)
	    		{
	    			setRepeatMode(RepeatMode.OFF, null);
	    			handled = true;
	    		}
	    		break;
	    	case R.id.repeat_mode_single:
	    		if (playlist != null)
	    		{
	    			setRepeatMode(RepeatMode.ONE_TRACK, null);
	    			handled = true;
	    		}
	    		break;
	    	case R.id.repeat_mode_all:
	    		if (playlist != null)
	    		{
	    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    			handled = true;
	    		}
	    		break;
	    	case R.id.goto_current_track:
	    		if (playlist != null)
	    		{
	    		}
	    		// The toast is shown for every selection of this entry, whether or not a playlist
	    		// exists.
	    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    		handled = true;
	    		break;
	    }
	    return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() 
	{
		LifecycleLogger.onPause(this);
		
		super.onPause();
		// Saving in onPause means the scroll position and player state are stored each time the
		// screen leaves the foreground, not only when the refresh action is used.
		savePlaylistPosition();   // Save scroll position, mode, etc.
		
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		
		// For the info dialog, each optional field shows its heading, separator line and text when
		// non-empty and hides all three otherwise; a missing title shows the track_has_no_title
		// string instead.
		if (id == TRACK_INFO_DIALOG) 
		{
			if (showingTrackInfo && trackInfoView != null) 
			{
				TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (text != null) 
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						text.setText(trackInfoTitle);
					else
						text.setText(getString(R.string.track_has_no_title));
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) 
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} 
				else 
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) 
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} 
				else 
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) 
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} 
				else 
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) 
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} 
				else 
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) 
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null)
					{
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						
						// The scroll offset is restored in a posted runnable because the scroll
						// view has not laid out its new text yet when this runs.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new Audio68460_ScrollToPositionRunnable(this, scrollView));
					}
				} 
				else 
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
			}
		} 
		else if (id == WAIT_TRACK_INFO_DIALOG) 
		{
			// Picks the fetch by item kind: live streams read metadata from the stream URI, assets
			// are read from the app's asset files, and anything else is fetched remotely. Each
			// path stores the task in trackInfoTask so onDestroy can cancel it.
			AudioItem item = trackInfoItem;
			if (item != null) 
			{
				if  (item.getType().isLiveStream())
				{
					// Live stream: load the track info from the stream URL.
					trackInfoItem = item;
					Audio68460_StreamMetadataCallback callback = new Audio68460_StreamMetadataCallback(this, item);
					LiveTrackInfoTask task = new LiveTrackInfoTask(callback);
					trackInfoTask = task;
					task.execute(item.getUri());    
				} 
				else 
				{
					trackInfoItem = item;
					Audio68460_MetadataCallback callback = new Audio68460_MetadataCallback(this, item);
					if (item.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;
						
						// Read the track from the app's assets, inside the playlist folder if any.
						try
						{
							// Asset paths are joined with the playlist folder when one is set,
							// e.g. folder "music" and URI "a.mp3" open "music/a.mp3".
							String path = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
								path = folder + "/" + path;
							AssetFileDescriptor fd = getAssets().openFd(path);
							task.execute(fd);
						}
						catch (IOException e) 
						{
							// If the asset cannot be opened, the pending state is cleared and the
							// info display runnable is posted with the item instead of running a
							// task.
							e.printStackTrace();
							// No loading anything now.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null)
								handler.post(new Audio68460_ShowTrackInfoTask(this, item));
						}
					}
					else
					{
						RemoteInfoTask task = new RemoteInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} 
			else 
			{
				// With no item to describe, an error toast is posted to the UI thread.
				if (handler != null)
					handler.post(new Audio68460_TrackInfoErrorToast(this));
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{	
		// Check marks are recomputed from the saved preferences each time the menu is shown, so
		// they match changes made through the indicator taps.
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null)
		{
			SubMenu subMenu = shuffleMode.getSubMenu();
			if (subMenu != null)
			{
				PlayOrder mode = getPlaylistMode();
				int id;
				if (mode == PlayOrder.SEQUENTIAL)
					id = R.id.shuffle_mode_off;
				else
					id = R.id.shuffle_mode_on;
				MenuItem item = subMenu.findItem(id);
				if (item != null)
					item.setChecked(true);
			}
		}
		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null)
		{
			SubMenu subMenu = repeatMode.getSubMenu();
			if (subMenu != null)
			{
				RepeatMode mode = getRepeatMode();
				int id;
				switch (mode)
				{
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						// Should never happen!
						id = R.id.repeat_mode_off;
						break;
				}
				MenuItem item = subMenu.findItem(id);
				if (item != null)
					item.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() 
	{
		super.onRestart();

		// Only expandable playlists are refreshed here: a status of EXPANDED triggers a new
		// expansion, SAVED reloads the file with a one-day age limit, and any other status leaves
		// the playlist as it is.
		if (playlistExpandable)
		{
			LifecycleLogger.onRestart();
			PlaylistStatus status = Audio68460_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle state)
	{
		super.onRestoreInstanceState(state);
	    
		// The ListView state saved under "listState" is held until onResume applies it.
		listState = state.getParcelable("listState");
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Applied here and then dropped, so a later resume does not jump back to an old scroll
		// position.
		if (listState != null) 
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		LifecycleLogger.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Save the current ListView position with the activity.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		// Save track info, if being displayed, so that app can redisplay it when
		// config changes.
		if (trackInfoItem != null) 
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the dialog only while it is showing; otherwise the key is
		// absent and onCreate falls back to 0.
		if (showingTrackInfo && trackInfoView != null) 
		{
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null)
			{
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		LifecycleLogger.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), screenSlot);
		playerType = PlayerPreferences.getPlayerType(this);
		// Binds with a START intent unless a bind is already done or pending; the player type
		// value read above is not passed on, the intent always sends 0.
		if (!serviceBound && !bindRequested) 
		{
			bindRequested = true;
			Intent intent = new Intent("com.lorvivik.rayAPP.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.lorvivik.rayAPP.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered once per start; the action lists cover the broadcasts sent
		// by the audio service, the ringtone service and the playlist manager.
		if (audioServiceReceiver == null) 
		{
			IntentFilter filter = new IntentFilter("com.lorvivik.rayAPP.broadcast.STATE_CHANGED");
			filter.addAction("com.lorvivik.rayAPP.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.lorvivik.rayAPP.broadcast.POSITION_CHANGED");
			filter.addAction("com.lorvivik.rayAPP.broadcast.TRACK_CHANGED");
			filter.addAction("com.lorvivik.rayAPP.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio68460_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) 
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) 
		{
			IntentFilter filter = new IntentFilter("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorvivik.rayAPP.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio68460_SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) 
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) 
		{
			IntentFilter filter = new IntentFilter("com.lorvivik.rayAPP.Audio68460.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorvivik.rayAPP.Audio68460.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorvivik.rayAPP.Audio68460.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorvivik.rayAPP.Audio68460.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorvivik.rayAPP.Audio68460.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio68460_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, filter);
		}
		
		// Refreshes the seek bar right away, although audioService may still be null until the
		// connection callback arrives.
		updateSeekBar();
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		// Saves the displayed playlist unless the manager is already saving or expanding, which
		// avoids starting a save that overlaps one in progress.
		if (playlistExpandable && !Audio68460_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();   // Saves currently-displayed playlist data
		
		if (cacheRefreshTask != null) 
		{
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		// Only an established binding is undone; bindRequested is reset together with serviceBound
		// so onStart binds again.
		if (serviceBound) 
		{
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		if (audioServiceReceiver != null) 
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if (setRingtoneReceiver != null) 
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) 
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Cached views are dropped so the next start looks them up again, and the spinner is
		// hidden with its pending flag cleared.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		LifecycleLogger.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() 
	{
	}
	

}
