/*
 * Runs a list screen for one playlist of audio tracks and drives playback through a bound audio
 * service. Tracks are loaded or expanded by a playlist manager service, or built directly from
 * resource arrays when the list cannot be expanded; that service replies with broadcasts that
 * receivers registered in onStart pick up. The activity keeps its own Playlist, which may or may
 * not be the one the service is playing, and hands it to the service before play commands, which
 * are sent as intents built from the service's action names. Shuffle and repeat modes live in
 * shared preferences, and track info is fetched in the background behind a wait dialog, then shown
 * in a second dialog.
 */
package com.lorvivik.rayAPP;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

public class Audio68480 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Dialog ids for showDialog; the wait dialog is shown first and its preparation in
     * onPrepareDialog starts the fetch that later fills the track info dialog.
     */
    private static final int ABOUT_DIALOG = 0;
    static final int TRACK_INFO_DIALOG = 2;
    static final int WAIT_TRACK_INFO_DIALOG = 3;

	/**
	 * Inflated in onCreateDialog for the track info dialog and read again by onPrepareDialog and
	 * onSaveInstanceState, so it is null until that dialog has been created once.
	 */
	private View trackInfoView;
    /**
     * True while the track info dialog is meant to be on screen; its OK button and cancel clear
     * it, it is saved in the bundle, and onPrepareDialog fills the dialog only while it is set.
     */
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched; set by the track info context action, saved as
     * "GettingTrackInfo" so a fetch survives recreation, and cleared in onDestroy or when an asset
     * cannot be opened.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * The fetched track fields are saved to and restored from the instance bundle so the dialog
     * can be refilled after recreation; onPrepareDialog hides each section whose value is null or
     * empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the description inside the track info dialog; zero means scroll to the top
     * instead of restoring a position.
     */
    int trackInfoScrollY;
	/**
	 * Last text passed to setTrackTitle, kept even when the view is missing so it can be saved
	 * under "StatusText" and shown again after recreation.
	 */
	String statusText;

    /**
     * Reread from PlayerPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
    /**
     * The activity's own playlist, which can differ from the one the audio service holds;
     * isPlayingCurrentPlaylist compares the two.
     */
    Playlist playlist;
    AudioCacheStore audioCache;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private android.os.AsyncTask cacheRefreshTask;
    /**
     * Decided in onCreate, or restored from the bundle; it gates reloading in onRestart and saving
     * in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Added to adapter positions to turn a list row into a playlist index, both for list clicks
     * and for context menu actions.
     */
    private int listOffset;
    /**
     * One toast is reused so a new status message replaces the text of the one on screen instead
     * of queuing behind it.
     */
    private Toast statusToast = null;
    /**
     * onStop unbinds only while serviceBound is true; bindRequested stops onStart or playTrack
     * from issuing a second bindService while one is already requested, and both are cleared after
     * unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * True only when the activity starts without saved state; refreshList uses it to auto-play the
     * first track once and then clears it.
     */
    boolean initialLoad;
    /**
     * Feature switches; the first four decide which context menu entries are offered and whether
     * those actions run, and shareMenuEnabled keeps or removes the share action in the options
     * menu.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean blinkVisible = false;
    /**
     * Used to post track-info work so it runs after onPrepareDialog has returned.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    SeekBar seekBar;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Null until the service connection supplies it and again after onDestroy; the methods here
     * check it for null before use.
     */
    AudioService audioService;

    /**
     * When null, download and delete requests fall back to starting AudioCacheService with an
     * intent; cancelling a download needs this reference.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;

    /**
     * Static, so it is shared by every instance of this activity.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Set only when the refresh action is kept in the options menu; its action view is swapped for
     * a progress spinner while a refresh runs.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    /**
     * Records that progress was requested before the menu existed, so onCreateOptionsMenu can show
     * it once the refresh item is found; it is also saved across recreation.
     */
    private boolean refreshProgressPending;
    /**
     * List scroll state from the saved bundle, applied once in onResume and then dropped.
     */
    private Parcelable listState;

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;

    /**
     * -1 means not yet looked up; onCreate resolves it once through ActionBarHelper and it then
     * picks the title used by the action bar and share text.
     */
    int screenSlot = -1;

    /**
     * Registered in onStart and unregistered and nulled in onStop; the null checks in onStart
     * prevent registering the same receiver twice.
     */
    private Audio68480_AudioServiceReceiver audioServiceReceiver;
    private Audio68480_SetRingtoneReceiver setRingtoneReceiver;
    private Audio68480_PlaylistManagerReceiver playlistManagerReceiver;

	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Builds the share line for a track: the title, then album, artist and year in parentheses,
	 * then the URI for live streams. For title "Song", no album, artist "Band" and year "1999",
	 * this gives "Song (Band, 1999)" wrapped in the listening_to string. A track with no title
	 * falls back to its bare URI, and a null item yields an empty string.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlayingTitle;
		if (item != null) {
			nowPlayingTitle = item.getTitle();
			if (nowPlayingTitle != null && nowPlayingTitle.length() > 0) {
				String itemAlbum = item.getAlbum();
				String itemArtist = item.getArtist();
				String itemYear = item.getYear();
				boolean hasAlbum = itemAlbum != null && itemAlbum.length() > 0;
				boolean hasArtist = itemArtist != null && itemArtist.length() > 0;
				boolean hasYear = itemYear != null && itemYear.length() > 0;

				// Parentheses are added only when at least one of the three extra fields is
				// present, and the fields are joined with ", " in album, artist, year order.
				if (hasAlbum || hasArtist || hasYear) {
					nowPlayingTitle += " (";
					if (hasAlbum) {
						nowPlayingTitle += itemAlbum;
						if (hasArtist) {
							nowPlayingTitle += ", " + itemArtist;
						}
						if (hasYear) {
							nowPlayingTitle += ", " + itemYear;
						}
					} else if (hasArtist) {
						nowPlayingTitle += itemArtist;
						if (hasYear) {
							nowPlayingTitle += ", " + itemYear;
						}
					} else if (hasYear) {
						nowPlayingTitle += itemYear;
					}
					nowPlayingTitle += ")";
				}

				// The title is non-empty in this branch, so a space always separates it from the
				// stream URI.
				if (item.isLiveStream()) {
					if (nowPlayingTitle.length() > 0) {
						nowPlayingTitle += " ";
					}
					nowPlayingTitle += item.getUri();
				}
			} else {
				// Without a title only the URI is used, with no metadata and no live-stream
				// suffix.
				String itemUri = item.getUri();
				if (itemUri != null && itemUri.length() > 0) {
					nowPlayingTitle = item.getUri();
				} else {
					nowPlayingTitle = "";
				}
			}
		} else {
			nowPlayingTitle = "";
		}

		// Only a non-empty text is wrapped in the listening_to format; an empty result stays empty
		// so callers can put in their own fallback.
		return nowPlayingTitle.length() > 0 ? getString(R.string.listening_to, nowPlayingTitle) : "";
	}

	/**
	 * Hands a playlist track to SetRingtoneService to become the ringtone, notification or alarm
	 * sound, after a chain of checks where each failure shows its own toast: external storage must
	 * be mounted, a playlist must exist, the index must be valid, the track must not be a live
	 * stream, and ringtones need phone service. The result comes back through the broadcasts that
	 * setRingtoneReceiver listens for.
	 */
	private void setAsSound(int position, int ringtoneType) {
		String sdCardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
			if (playlist != null) {
				AudioItem item = null;
				// An out-of-range position leaves item null and ends in the "could not get
				// selected item" toast.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
		        	if (item.getType().isLiveStream()) {
		                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
		                		Toast.LENGTH_LONG).show();
		        	} else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
		        		Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		        	} else {
		        		// The item, the playlist folder and the sound type travel as extras; the
		        		// service does the actual work.
		        		Intent intent = new Intent(this, SetRingtoneService.class);
		        		intent.putExtra("com.lorvivik.rayAPP.SetRingtoneService.AUDIO_ITEM", item);
		        		intent.putExtra("com.lorvivik.rayAPP.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		        		intent.putExtra("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		        		startService(intent);
		        	}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
            		Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the playlist from its JSON file, passing maxAgeMillis as
	 * the age limit; the outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.lorvivik.rayAPP.Audio68480.PlaylistManager.action.LOAD", null, this, Audio68480_PlaylistManager.class);
		intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", "Audio68480_playlist.json");
		intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Shows the current playlist in the list: it creates the adapter on the first call and
	 * afterwards only swaps the playlist into it, then restores the scroll position saved by
	 * savePlaylistPosition. On the first load of a fresh start it may also start playback.
	 */
	void refreshList(ListView listView) {
        if (listView != null) {
        	if (getListAdapter() == null) {
 				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio68480));
        	} else {
        		PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
        		if (listAdapter != null) {
        			listAdapter.setPlaylist(playlist);
        		}
        	}
        	// listIndex and listTop are the first visible row and its pixel offset; missing keys
        	// give 0 and 0, the top of the list.
        	SharedPreferences savedState = getPreferences(MODE_PRIVATE);
			if (savedState != null) {
				int listIndex = savedState.getInt("listIndex", 0);
				int listTop = savedState.getInt("listTop", 0);
				// Scrolls getListView() rather than the listView argument.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
        	// initialLoad is cleared only once both the playlist and the service are present, so a
        	// call made before the service connects leaves auto-play for a later call.
        	if (initialLoad && playlist != null && audioService != null) {
        		boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
    			// Plays track 0 when the service is idle or paused on another playlist; if it is
    			// paused on this same playlist it stays paused so the user can resume where they
    			// left off.
    			if (audioService.isIdle() || (audioService.isPaused() && !playingThisPlaylist)) {
    				playTrack(0);
    			}
        		initialLoad = false;
    		}
		}
	}

	// Hands a newly loaded playlist to the audio service, keeping the service's current track selected.
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds a playlist identical to the activity's, the index
				// mapping is skipped and only the player state is copied.
				if (!servicePlaylist.isIdentical(playlist)) {
					// The service is playing an unrelated playlist, so it is left untouched.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is trusted only if it points at the item the service is
					// playing; otherwise the item is searched for in the new list, first as an
					// item and then by URI. For example, if the playing track sat at index 3 but
					// moved to 5 in the new list, index becomes 5.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.sameUri(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOfItem(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// A failed search (-1) leaves the new playlist's own current index as it was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Copying the player state lets the new playlist show the same playing or paused
				// state the service is in.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// The service receives the new playlist even when it held none before.
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies a play order to the activity's playlist and to the service's playlist, updates the
	 * indicator and stores the mode under "PLAYLIST_MODE", which getPlaylistMode reads back.
	 * Callers from the options menu pass null so no toast appears.
	 */
	private void setPlaylistMode(PlayOrder playlistMode, String statusMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// Shuffling happens after setting the order, so the shuffled sequence belongs to
				// the new mode.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			// The service's playlist is updated on its own because it may be a different object
			// from the activity's.
			servicePlaylist.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// Only shuffle the service's playlist if it wasn't already shuffled above.
				boolean randomizeServicePlaylist = playlist != null ? !servicePlaylist.takeShuffleOrder(playlist) : true;
				if (randomizeServicePlaylist) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences prefs = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
				// commit writes synchronously, so the next getPlaylistMode call already sees the
				// new value.
				prefsEditor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}

	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}

	}

	/**
	 * Reads the modes from preferences rather than from either playlist.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Sets the repeat mode on the service and on the activity's playlist, then updates the
	 * indicator and stores the mode under "REPEAT_MODE" for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}

    /**
     * Null or empty messages are ignored; otherwise the single cached toast gets the new text and
     * is shown again.
     */
    private void showToast(String statusMessage) {
        if (statusMessage != null && statusMessage.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(statusMessage);
                statusToast.show();
            }
        }
    }

	/**
	 * Shows pause only when playback is running and the service is on this activity's playlist; if
	 * the service is playing another playlist, play stays visible here. The buttons are looked up
	 * once and cached.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean enablePause = playing && isPlayingCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (enablePause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (enablePause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes position the current track, gives the activity's playlist to the service and sends the
	 * play action with the track index. The playlist index changes even when nothing is sent
	 * because the item or the service is missing.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
   		if (item != null && audioService != null) {
   			audioService.setPlaylist(playlist);
   			audioService.applyPlaylist();
   			// Playback started from the list does not use the cache.
   			audioService.setUseCache(false);
	        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	        intent.putExtra("com.lorvivik.rayAPP.extra.TRACK_INDEX", position);
	        startService(intent);
	        // Clearing the cached title view makes the next updateSeekBar reload the title from
	        // the service.
	        trackTitleView = null;
	        // The same play intent is used to bind, and bindRequested keeps onStart from binding a
	        // second time.
	        if (!serviceBound) {
	        	bindRequested = true;
	        	bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
	        } else {
	        	// Already bound, so the seek bar is refreshed at once.
	        	updateSeekBar();
	        }
        }
	}


	private void setTotalTimeText(String label) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(label);
		}
	}


	/**
	 * Only the three RingtoneManager types have a name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	void setCurrentTimeText(String label) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(label);
		}
	}

	/**
	 * statusText is set before the view lookup so the title is kept even when the view does not
	 * exist yet.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

    /**
     * Starts a background expansion of the playlist: a bare playlist is built for the asset path,
     * handed to the manager statically, and the EXPAND intent carries the resource array ids for
     * files, titles, descriptions and types plus a flag to save afterwards. The result arrives as
     * a PLAYLIST_EXPANDED broadcast. If the builder returns null, the current list is redrawn with
     * a toast.
     */
    final void expandPlaylist() {
		Intent intentExpand = new Intent("com.lorvivik.rayAPP.Audio68480.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio68480_PlaylistManager.class);
		// This local playlist shadows the field, so the activity's own playlist is not replaced
		// here.
		Playlist playlist = new PlaylistExpander(this).setPath("Audio68480/playlist_488391_503402_68480")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
		if(playlist!=null){
		// The manager takes the playlist from this static setter rather than from the intent, so
		// it must be set before startService.
		Audio68480_PlaylistManager.setCurrentPlaylist(playlist);
		intentExpand.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILES_RES_ID", R.array.Audio68480_track_files);
		intentExpand.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio68480_track_titles);
		intentExpand.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio68480_track_descriptions);
		intentExpand.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio68480_track_types);
		intentExpand.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", "Audio68480_playlist.json");
		intentExpand.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intentExpand);
		showProgressIndicator();
		}
		else{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}

    }


	/**
	 * The stored mode wins, and a missing key gives OFF; a stored name that matches no constant
	 * makes valueOf throw. The fallback to the playlist or the service runs only when no
	 * preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String repeatModeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(repeatModeName);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Mirrors getRepeatMode for the play order, with SEQUENTIAL as the default for a missing key.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences prefs = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String repeatModeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			playlistMode = PlayOrder.valueOf(repeatModeName);
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Stores the first visible row and its top offset in the activity's own preferences; a list
	 * scrolled to row 12 with that row 30 pixels above the edge stores 12 and -30, which
	 * refreshList feeds to setSelectionFromTop. The player state and current track index are saved
	 * as well when a playlist exists.
	 */
	private void savePlaylistPosition() {
        int currentIndex = getListView().getFirstVisiblePosition();
        View firstElement = getListView().getChildAt(0);
		// An empty list has no first child, so the offset falls back to 0.
		int currentOffset = firstElement == null ? 0 : firstElement.getTop();
		SharedPreferences savedState = getPreferences(MODE_PRIVATE);
		if (savedState != null) {
			SharedPreferences.Editor stateEditor = savedState.edit();
			if (stateEditor != null) {
				stateEditor.putInt("listIndex", currentIndex);
				stateEditor.putInt("listTop", currentOffset);
				if (playlist != null) {
					stateEditor.putString("playerState", playlist.getPlayerState().name());
					stateEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				stateEditor.commit();
			}
		}
	}

	/**
	 * True only when both the service and the playlist exist and the service holds the same
	 * playlist.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

    /**
     * A missing TelephonyManager counts as having phone service; otherwise only PHONE_TYPE_NONE
     * means no phone.
     */
    private boolean hasPhoneService() {
    	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    	return telephonyManager == null ? true : telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // Whether a cached copy of the given track exists on disk.
    private boolean isCached(String uri) {
    	// A null or empty URI, or no bound cache service, gives false without touching the file
    	// system.
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Both connections are built with this activity; bindService and unbindService use the audio
     * one.
     */
    private ServiceConnection audioServiceConnection = new Audio68480_AudioServiceConnection(this);

    private ServiceConnection cacheServiceConnection = new Audio68480_CacheServiceConnection(this);

    /**
     * Runs the blink runnable on a timer; startBlinking and stopBlinking control it.
     */
    BlinkTimer blinkTimer = new BlinkTimer(new Audio68480_BlinkRunnable(this));
    /**
     * Posted one second after updateSeekBar whenever the service is playing.
     */
    Runnable seekBarUpdater = new Audio68480_ProgressUpdater(this);

	/**
	 * Looks the seek bar up again on each call and enables it only while the service plays this
	 * playlist. It sets the maximum to the duration, the progress to the position, and both time
	 * labels, showing "0:00" when the service reports -1. It schedules the next update only while
	 * playing, installs a new change listener and syncs the play and pause buttons. With any other
	 * playlist the bar is just disabled and the buttons are not touched.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
        	if (audioService != null && isPlayingCurrentPlaylist()) {

                seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is fetched only when the cached view was cleared, as playTrack and
					// onStop do.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getTrackTitle());
					}
		            int position = audioService.getPosition();
		            if (position != -1) {
		                seekBar.setProgress(position);
		                setCurrentTimeText(TimeFormatter.format(position));
		            } else {
		                seekBar.setProgress(0);
		                setCurrentTimeText("0:00");
		            }
		            int duration = audioService.getDuration();
	                if (duration != -1) {
	                    setTotalTimeText(TimeFormatter.format(duration));
	                } else {
	                    setTotalTimeText("0:00");
	                }
					if (audioService.isPlaying()) {
	                    // Posted on the seek bar itself, so it runs on that view's thread after
	                    // one second.
	                    seekBar.postDelayed(seekBarUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new Audio68480_SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	/**
	 * Needs currentTimeView to have been looked up already, which setCurrentTimeText does.
	 */
	void startBlinking() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Forces the time label visible so it does not stay hidden if blinking stops mid-cycle.
	 */
	void stopBlinking() {
		if (blinkTimer != null) {
			blinkTimer.stop();
			if (currentTimeView != null) currentTimeView.setVisibility(View.VISIBLE);
		}
	}


    /**
     * The playlist is handed to the manager statically before the SAVE intent, as in
     * expandPlaylist.
     */
    final void savePlaylist() {
		Intent intent = new Intent("com.lorvivik.rayAPP.Audio68480.PlaylistManager.action.SAVE", null, this, Audio68480_PlaylistManager.class);
		intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", "Audio68480_playlist.json");
		Audio68480_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		LifecycleLogger.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play gives the activity's playlist to the service and resumes at its current index, or index
	 * 0 with no playlist. Pause and stop send the service's own actions. Previous and next go to
	 * the service only when it is on this playlist; otherwise they just move the local cursor and
	 * redraw the list without starting playback. The shuffle box toggles between two modes, and
	 * the repeat box steps OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
	        if (id == R.id.play) {
	        	if (audioService != null) {
				   		audioService.setPlaylist(playlist);
	        		audioService.applyPlaylist();
			        Intent intentResume = new Intent(audioService.getPlayAction(), null,
			        		this, audioService.getClass());
				   	int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
			        intentResume.putExtra("com.lorvivik.rayAPP.extra.TRACK_INDEX", trackIndex);
			        intentResume.putExtra("com.lorvivik.rayAPP.extra.PLAYER_TYPE", 0);
			        startService(intentResume);
	        	}
			} else if (id == R.id.pause) {
			   if (audioService != null) {
				    Intent intentPause = new Intent(audioService.getPauseAction(), null,
				    this, audioService.getClass());
				    startService(intentPause);
			   }
			} else if (id == R.id.stop) {
	            if (audioService != null) {
				    Intent intentStop = new Intent(audioService.getStopAction(), null,
				    this, audioService.getClass());
				    startService(intentStop);
	            }
			} else if (id == R.id.prev) {
	        	if (isPlayingCurrentPlaylist()) {
			        Intent intentPrev = new Intent(audioService.getPreviousAction(), null,
			        		this, audioService.getClass());
			        startService(intentPrev);
	        	} else if (playlist != null) {
                    playlist.movePrevious();
       				BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
       				if (listAdapter != null) {
       					listAdapter.notifyDataSetChanged();
       				}
                } else {
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			} else if (id == R.id.next) {
	        	if (isPlayingCurrentPlaylist()) {
			        Intent intentNext = new Intent(audioService.getNextAction(), null,
			        		this, audioService.getClass());
			        startService(intentNext);
	        	} else if (playlist != null) {
                    playlist.moveNext(AdvanceReason.MANUAL);
       				BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
       				if (listAdapter != null) {
       					listAdapter.notifyDataSetChanged();
       				}
                } else {
            		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
    			switch (repeatMode) {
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

	/**
	 * The menu item id holds the adapter position set in onCreateContextMenu and the group id
	 * picks the action; listOffset turns the position into a playlist index. A handled group
	 * returns true even when its feature flag stops the action, and an id of -1 or an unknown
	 * group goes to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int relativeIndex = item.getItemId();
        if (relativeIndex != -1) {
            int index = relativeIndex + listOffset;
	        switch (item.getGroupId()) {

	        case 1: // ringtone
	        	if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
	        	}
				return true;
	        case 2: // notification sound
	        	if (notificationEnabled) {
		        	setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
	        	}
				return true;
	        case 3: // alarm sound
	        	if (alarmEnabled) {
	        		setAsSound(index, RingtoneManager.TYPE_ALARM);
	        	}
	    		return true;
	        case 4: // share
	        	if (shareEnabled) {
					String shareText;
					Intent intent = null;
					// The share text comes from getNowPlayingText, and the app title is used when
					// that text is empty.
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							String shareTextNowPlaying = getNowPlayingText(audioItem);
							shareText = shareTextNowPlaying.length() == 0 ?
									getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, screenSlot)) :
									shareTextNowPlaying;
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
	        	}
	    		return true;
	        // Only records the item and opens the wait dialog; onPrepareDialog for that dialog
	        // starts the actual fetch.
	        case 6: // track info
	    		if (playlist != null) {
	    			AudioItem audioItem = playlist.getItem(index);
	    			if (audioItem != null) {
	    				trackInfoItem = audioItem;
	    				showDialog(WAIT_TRACK_INFO_DIALOG);
	    			}
	    		}
				return true;
			// Download-and-play and download-only differ only in the autoplay flag, passed either
			// as the third argument to the bound service or as the AUTOPLAY extra; non-cacheable
			// items and live streams are ignored without a message.
			case 11: // download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null &&
						audioItem.isCacheable() &&
						!audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, true);
						} else {
			            	Intent intent = new Intent("com.lorvivik.rayAPP.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			            	intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", audioItem.getUri());
			            	intent.putExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", true);
			                startService(intent);
						}
					}
				}
				return true;
			case 12: // download only
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null &&
						audioItem.isCacheable() &&
						!audioItem.getType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false, false);
						} else {
			            	Intent intent = new Intent("com.lorvivik.rayAPP.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			            	intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", audioItem.getUri());
			            	intent.putExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", false);
			                startService(intent);
						}
					}
				}
				return true;
			// Cancelling needs a bound cache service; there is no intent fallback here.
			case 13: // cancel download
					if (playlist != null) {
						if (audioCacheService != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								audioCacheService.cancelDownload(audioItem.getUri());
							}
						}
					}
					return true;
			// Groups 14 and 15 both start the track.
			case 14:
	        	playTrack(index);
				return true;
			case 15:
	        	playTrack(index);
				return true;
	        // Pause and stop act only when the row is the current track of the playlist the
	        // service is playing.
	        case 16: // pause
                if (audioService != null &&
                    playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
	                audioService.applyPlaylist();
	                audioService.setUseCache(false);
				    Intent intentPause = new Intent(audioService.getPauseAction(), null,
				    this, audioService.getClass());
				    startService(intentPause);
	        	}
				return true;
	        case 17: // stop
                if (audioService != null &&
                    playlist != null && (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))) {
	                audioService.applyPlaylist();
	                audioService.setUseCache(false);
				    Intent intentStop = new Intent(audioService.getStopAction(), null,
				    this, audioService.getClass());
				    startService(intentStop);
	        	}
				return true;
	        // For the service's current track this seeks to 0 and clears the stored cache
	        // progress; for any other track it only clears the stored progress, and only when the
	        // cache service is bound. The list redraws when either happened.
	        case 18: // reset position
	        	if (audioService != null && playlist != null) {
		        	boolean refresh = false;
	                boolean ready = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
	                if (ready) {
		                audioService.applyPlaylist();
		                audioService.setUseCache(false);
		                audioService.seekTo(0);
			        	if (audioCacheService != null) {
			        		audioCacheService.setProgress(playlist.getTrackUri(index), 0);
			        	}
			        	refresh = true;
		        	} else {
		        		if (audioCacheService != null) {
			        		audioCacheService.setProgress(playlist.getTrackUri(index), 0);
			        		refresh = true;
		        		}
		        	}
		        	if (refresh) {
	       				BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
	       				if (listAdapter != null) {
	       					listAdapter.notifyDataSetChanged();
	       				}
		        	}
	        	}
	        	return true;
	        case 19: // delete from cache
	        	if (playlist != null) {
	        		AudioItem audioItem = playlist.getItem(index);
	        		if (audioItem != null) {
	    				if (audioCacheService != null) {
		        			audioCacheService.deleteItem(audioItem.getUri());
	    				} else {
	        				Intent intent = new Intent("com.lorvivik.rayAPP.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	        				intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", audioItem.getUri());
	                        startService(intent);
	    				}
	        		}
	        	}
	        	return true;
	        }
        }
        return super.onContextItemSelected(item);
    }

	/**
	 * Inflates the screen and player controls, wires the click listeners, sets up the action bar,
	 * context menu and background, restores saved track-info and menu state, then either starts a
	 * playlist load or builds the playlist directly. The volume keys are tied to the music stream.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id the inflated layout declares instead of replacing it.
			musicControlsStub.setInflatedId(View.NO_ID);
	        View musicControls = musicControlsStub.inflate();
            if (musicControls == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
    			TextView trackTitleView = (TextView)musicControls.findViewById(R.id.track_title);
    	        if (trackTitleView != null) {
    	        	// A colour that cannot be parsed leaves the default text colour.
    	        	try {
    					trackTitleView.setTextColor(ColorParser.parse("#bebebe"));
    				} catch (IllegalArgumentException e) {
    				}
    	        }
            }
		}
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }
        View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffleBox != null) {
        	indicatorShuffleBox.setOnClickListener(this);
        }
        View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeatBox != null) {
        	indicatorRepeatBox.setOnClickListener(this);
        }
		if (screenSlot == -1) {
			screenSlot = ActionBarHelper.getScreenSlot(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, themeHelper.getThemeName(this, "classic"));
			ActionBarHelper.applyTitle(this, actionBar, screenSlot);
		}
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio68480_background_image);
        }
        View view = findViewById(R.id.background_frosting);
        if (view != null) {
        	view.setBackgroundColor(0x7f333333);
        }
        // True when a fetch was underway or the info dialog was on screen when the state was
        // saved.
        boolean restoringTrackInfo = false;

        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
     		statusText = savedInstanceState.getString("StatusText");
       		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
   			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Marks a fresh start, which lets refreshList auto-play once.
        initialLoad = savedInstanceState == null;
		// When the manager is not already loading or expanding, an expandable playlist gets the
		// refresh action and is loaded with a one-day age limit, or with 0 while track info is
		// shown or being restored. A non-expandable playlist is built straight from the resource
		// arrays and shown at once.
		if (!Audio68480_PlaylistManager.isLoadingOrExpanding(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio68480_track_types, R.array.Audio68480_track_files);
        	if (playlistExpandable) {
        		needRefreshAction = true;
    			loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
        	} else {
        		playlist = new PlaylistExpander(this).setPath("Audio68480/playlist_488391_503402_68480")
        				.fromResources(this, R.array.Audio68480_track_files, R.array.Audio68480_track_titles,
        				R.array.Audio68480_track_descriptions, R.array.Audio68480_track_types)
        				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
    					.setRepeatMode(getRepeatMode()).setActivityClassName(getClass().getName()).build();
                refreshList(listView);
        	}
        } else {
        	// The manager is busy, so no new load starts; a fresh start still works out
        	// expandability, and the spinner is shown if an expansion is running.
        	if (savedInstanceState == null) {
            	playlistExpandable = Playlist.isExpandable(this, R.array.Audio68480_track_types, R.array.Audio68480_track_files);
            	needRefreshAction = playlistExpandable;
        	}
        	if (Audio68480_PlaylistManager.isExpanding(this)) {
        		showProgressIndicator();
        	}
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleLogger.onCreate(this);
        ActivityHelper.init(this);
        // The current rotation is recorded when a display is available.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
	}

	/**
	 * Each entry uses the adapter position as its item id and a group number that matches a case
	 * in onContextItemSelected. Track info is offered only for a non-null item, and the ringtone
	 * entry also needs phone service.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(index)) {
				AudioItem item = playlist.getItem(index);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
			        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
		        if (ringtoneEnabled &&
		        	hasPhoneService()) {
		            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		        }
		        if (notificationEnabled) {
		            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		        }
		        if (alarmEnabled) {
		            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		        }
		        if (shareEnabled) {
		            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		        }
			}
		}
	}

    /**
     * Creates each managed dialog once; onPrepareDialog fills it in before each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
    	switch (id) {
    	case ABOUT_DIALOG:
    		dialog = AboutDialogFactory.createAboutDialog(this);
    		break;
    	case WAIT_TRACK_INFO_DIALOG:
    		ProgressDialog progressDialog = new ProgressDialog(this);
    		progressDialog.setMessage(getString(R.string.getting_track_info));
    		progressDialog.setIndeterminate(true);
    		// Cancelling the wait dialog also cancels the running info task, with interruption.
    		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

    			public void onCancel(DialogInterface dialog) {
    				if (trackInfoTask != null) {
    					trackInfoTask.cancel(true);
    				}
    				dialog.dismiss();
    			}

    		});
    		dialog = progressDialog;
    		break;
        case TRACK_INFO_DIALOG:
        	// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
        	// views.
        	trackInfoView =
        		LayoutInflater.from(this)
        			.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
      	        .setTitle(R.string.track_info_dialog_title)
      	        .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Both the OK button and cancel clear the flag so a later state save does
                        // not reopen the dialog.
                        showingTrackInfo = false;
                        dialog.dismiss();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						showingTrackInfo = false;
					}
                })
           	    .create();
        	break;
        default:
    		dialog = super.onCreateDialog(id);
        	break;
    	}
    	return dialog;
    }

	/**
	 * The share provider gets its history file and an intent built now, so the shared text
	 * reflects the track at menu creation. The refresh item is kept only when needRefreshAction is
	 * set, and a deferred progress request is applied at once.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = createShareIntent();
					actionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
    		if (refreshProgressPending) {
    			showProgressIndicator();
    		}
    	} else {
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Stops any info fetch, drops the service and item references, and removes both background
	 * drawables from the image view.
	 */
	@Override
	protected void onDestroy() {
		LifecycleLogger.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
        if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
        }
	}

	/**
	 * Rows that map to a negative playlist index are ignored.
	 */
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		int listIndex = listOffset + position;
        if (listIndex >= 0)
            playTrack(listIndex);
		super.onListItemClick(listView, v, position, id);
	}

	/**
	 * Items that leave result false, including the shuffle choices, are passed on to
	 * ActionBarHelper and then to super. Refresh saves the list position before expanding so the
	 * reloaded list can scroll back to the same place.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
	        case R.id.stop:
	            if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			        startService(intent);
	            }
				result = true;
				break;
			case R.id.refresh:
			        savePlaylistPosition();
			        expandPlaylist();
		            result = true;
    				break;
			case R.id.share:
				Intent intent = createShareIntent();
	            startActivity(intent);
				result = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
	            if (playlist != null) {
	                setRepeatMode(RepeatMode.OFF, null);
	                result = true;
	            }
				break;
			case R.id.repeat_mode_single:
	            if (playlist != null) {
			        setRepeatMode(RepeatMode.ONE_TRACK, null);
			        result = true;
	            }
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
			        setRepeatMode(RepeatMode.ALL_TRACKS, null);
			        result = true;
				}
				break;
			case R.id.goto_current_track:
	            if (playlist != null) {
	            }
	            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	            result = true;
				break;
		}
		if (!result) {
			result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Saves the scroll position and track state on every pause.
	 */
	@Override
	protected void onPause() {
		LifecycleLogger.onPause(this);
		super.onPause();
        savePlaylistPosition();
        retainingConfig = false;
	}

	/**
	 * Fills the track info dialog from the fetched fields, showing or hiding each section by
	 * whether its value is empty, or, for the wait dialog, starts the right background task for
	 * the item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
    	case TRACK_INFO_DIALOG:
    		// Without showingTrackInfo the dialog keeps whatever it showed before.
    		if (showingTrackInfo) {
    			if (trackInfoView != null) {
    				TextView titleText =
        				(TextView)trackInfoView.findViewById(R.id.title_text);
    				if (titleText != null) {
    					if (this.trackInfoTitle != null &&
    						this.trackInfoTitle.length() > 0) {
    						titleText.setText(this.trackInfoTitle);
    					} else {
    						titleText.setText(this.getString(R.string.track_has_no_title));
    					}
	    			}

    				View artistHeading =
    					trackInfoView.findViewById(R.id.artist_heading);
    				View artistLine =
    					trackInfoView.findViewById(R.id.artist_line);
    				TextView artistText =
    					(TextView)trackInfoView.findViewById(R.id.artist_text);
					if (this.trackInfoArtist != null &&
						this.trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(this.trackInfoArtist);
						    artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}

    				View albumHeading =
    					trackInfoView.findViewById(R.id.album_heading);
    				View albumLine =
    					trackInfoView.findViewById(R.id.album_line);
    				TextView albumText =
    					(TextView)trackInfoView.findViewById(R.id.album_text);
					if (this.trackInfoAlbum != null &&
						this.trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(this.trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}

    				View yearHeading =
    					trackInfoView.findViewById(R.id.year_heading);
    				View yearLine =
    					trackInfoView.findViewById(R.id.year_line);
    				TextView yearText =
    					(TextView)trackInfoView.findViewById(R.id.year_text);
					if (this.trackInfoYear != null &&
						this.trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(this.trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}

    				View shoutcastHeading =
    					trackInfoView.findViewById(R.id.shoutcast_heading);
    				View shoutcastLine =
    					trackInfoView.findViewById(R.id.shoutcast_line);
    				TextView shoutcastText =
    					(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (this.trackInfoShoutcast != null &&
						this.trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(this.trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}

    				View descriptionHeading =
    					trackInfoView.findViewById(R.id.description_heading);
    				View descriptionLine =
    					trackInfoView.findViewById(R.id.description_line);
    				TextView descriptionText =
    					(TextView)trackInfoView.findViewById(R.id.description_text);
					if (this.trackInfoDescription != null &&
						this.trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(this.trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
			            	// Scrolling is posted so it runs after layout; a saved offset is
			            	// restored and otherwise the view jumps to the top.
			            	final ScrollView trackInfoScrollView =
			            		(ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (trackInfoScrollView != null) {
				            	if (trackInfoScrollY != 0) {
									trackInfoScrollView.post(new Runnable() {
										public void run() {
					        				trackInfoScrollView.scrollTo(0, trackInfoScrollY);
										}
									});
				            	} else {
									trackInfoScrollView.post(new Runnable() {
										public void run() {
					        				trackInfoScrollView.fullScroll(ScrollView.FOCUS_UP);
										}
									});
				            	}
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
    			}
    		}
    		break;
		case WAIT_TRACK_INFO_DIALOG:
			AudioItem item = this.trackInfoItem;
			if (item != null) {
				// Live streams use LiveTrackInfoTask with the URI, assets use AssetInfoTask with
				// an opened file descriptor, and anything else uses RemoteInfoTask with the URI.
				// Each task is stored in trackInfoTask so cancelling or destroying can stop it.
				if (item.getType().isLiveStream()) {
					this.trackInfoItem = item;
					Audio68480_StreamMetadataCallback streamCallback = new Audio68480_StreamMetadataCallback(this, item);
					LiveTrackInfoTask streamTask = new LiveTrackInfoTask(streamCallback);
					trackInfoTask = streamTask;
					streamTask.execute(new String[] {item.getUri()});
				} else {
					this.trackInfoItem = item;
					Audio68480_MetadataCallback callback = new Audio68480_MetadataCallback(this, item);
					if (item.isAsset()) {
		                AssetInfoTask task = new AssetInfoTask(callback);
		                trackInfoTask = task;
		                try {
		                	String filename = item.getUri();
		                	String folder = playlist != null ? playlist.getFolder() : null;
		                	// A folder "music" and file "a.mp3" give "music/a.mp3"; a null or
		                	// empty folder leaves the bare file name.
		                	String path = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
			                task.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
			                trackInfoTask = null;
				        	this.trackInfoItem = null;
				           	if (handler != null) {
				           		handler.post(new Audio68480_ShowTrackInfoTask(this, item));
				           	}
						}
	                } else {
		    			RemoteInfoTask task = new RemoteInfoTask(callback);
		    			trackInfoTask = task;
		    			task.execute(new String[] {item.getUri()});
	                }
				}
			} else {
				// With no item, an error toast is posted instead.
				if (handler != null) {
					handler.post(new Audio68480_TrackInfoErrorToast(this));
				}
			}
			break;
    	}
	}

	/**
	 * Ticks the submenu entries matching the stored shuffle and repeat modes every time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu shuffleSubmenu = shuffleMenuItem.getSubMenu();
			if (shuffleSubmenu != null) {
				PlayOrder playlistMode = getPlaylistMode();
				MenuItem shuffleModeMenuItem = shuffleSubmenu.findItem(playlistMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleModeMenuItem != null) {
					shuffleModeMenuItem.setChecked(true);
				}
			}
		}
		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
		if (repeatMenuItem != null) {
			SubMenu repeatSubMenu = repeatMenuItem.getSubMenu();
			if (repeatSubMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
                int id;
				switch (repeatMode) {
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
					id = R.id.repeat_mode_off;
					break;
				}
				MenuItem repeatModeMenuItem = repeatSubMenu.findItem(id);
				if (repeatModeMenuItem != null) {
					repeatModeMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Uses the service's track title unless it is empty or equals the no_track string, then the
     * playlist's current item, then the app title. For a live stream the URI is added after the
     * formatted text, so a title "Song" becomes the listening_to text for "Song" followed by a
     * space and the URI.
     */
    private Intent createShareIntent() {
		String shareText;
		if (audioService != null && audioService.hasTrack()) {
			String nowPlayingTitle = audioService.getTrackTitle();
			if (nowPlayingTitle == null || nowPlayingTitle.length() == 0 ||
				nowPlayingTitle.equals(getString(R.string.no_track))) {
				nowPlayingTitle = "";
			} else {
				nowPlayingTitle = getString(R.string.listening_to, nowPlayingTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null &&
				item.isLiveStream()) {
				if (nowPlayingTitle.length() > 0) {
					nowPlayingTitle += " ";
				}
				String streamTitle = item.getUri();
				nowPlayingTitle += streamTitle;
			}
			shareText = nowPlayingTitle;
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = getNowPlayingText(playlist.getCurrentItem());
		} else {
			shareText = "";
		}
		if (shareText.length() == 0) {
			shareText =
				getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, screenSlot));
		}
		Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        return share;
    }

    /**
     * When the refresh item does not exist yet, the request is remembered in
     * refreshProgressPending for onCreateOptionsMenu.
     */
    private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
    }

	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}


	/**
	 * Only expandable playlists are refreshed: an EXPANDED status expands again and SAVED reloads
	 * with a one-day limit; other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
        if (playlistExpandable) {
        	LifecycleLogger.onRestart();
        	PlaylistStatus status = Audio68480_PlaylistManager.readStatus(this);
        	if (status == PlaylistStatus.EXPANDED) {
        		expandPlaylist();
        	} else if (status == PlaylistStatus.SAVED) {
        		loadPlaylist(DateUtils.DAY_IN_MILLIS);
        	}
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// The list state is kept here and applied in onResume.
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
        if (listState != null) {
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
		LifecycleLogger.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state, the info fetch and dialog state, the fetched fields and the
	 * menu flags. The dialog's scroll offset is read from its live view only while the dialog is
	 * showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
    	savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
	                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds to AudioService with the START action unless a bind is already done or requested,
	 * registers the three receivers for service, ringtone and playlist manager broadcasts, then
	 * refreshes the seek bar. Since the receivers are removed in onStop, broadcasts sent while the
	 * activity is stopped are not received.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleLogger.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), screenSlot);
		playerType = PlayerPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
	        Intent intent = new Intent("com.lorvivik.rayAPP.audio.action.START", null, this, AudioService.class);
	        intent.putExtra("com.lorvivik.rayAPP.extra.PLAYER_TYPE", 0);
	        bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lorvivik.rayAPP.broadcast.STATE_CHANGED");
            filter.addAction("com.lorvivik.rayAPP.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lorvivik.rayAPP.broadcast.POSITION_CHANGED");
            filter.addAction("com.lorvivik.rayAPP.broadcast.TRACK_CHANGED");
            filter.addAction("com.lorvivik.rayAPP.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio68480_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
		        registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lorvivik.rayAPP.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio68480_SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
		        registerReceiver(setRingtoneReceiver, filter);
			}
		}
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lorvivik.rayAPP.Audio68480.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lorvivik.rayAPP.Audio68480.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lorvivik.rayAPP.Audio68480.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lorvivik.rayAPP.Audio68480.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lorvivik.rayAPP.Audio68480.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio68480_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
		        registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * cache refresh, unbinds, unregisters the receivers and drops cached views so they are looked
	 * up again after the next start.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio68480_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		if (serviceBound) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
		}
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
		trackTitleView = null;
		seekBar = null;
		// Also clears any deferred progress request so it is not shown later.
		hideProgressIndicator();
		LifecycleLogger.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

}
