/*
 * An Android list screen for one fixed playlist that drives playback through a bound audio
 * service. The playlist is built straight from string-array resources, or, when it is expandable,
 * handed to a playlist manager service that loads, expands and saves it as JSON. onStart binds the
 * audio service and registers three broadcast receivers (playback state, ringtone results,
 * playlist-manager results), and onStop undoes all of them, so updates arrive only while the
 * screen is started. Shuffle and repeat choices are stored in a shared preferences file and copied
 * onto both this screen's playlist and the service's. Row context menus set a track as a system
 * sound, share it, fetch its metadata into dialogs, or manage its cache entry.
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

public class Audio68455 extends SherlockListActivity
	implements View.OnClickListener {

	/**
	 * Static, so every instance shares it; only onCreate uses it, to get the theme name passed to
	 * ActionBarHelper.setup with "classic" as the fallback.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	/**
	 * Set in onCreateOptionsMenu only when needRefreshAction is true, else null.
	 * showProgressIndicator and hideProgressIndicator swap its action view between a spinner and
	 * the normal icon.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Stays -1 until onCreate stores the default display's rotation.
	 */
	private int displayRotation = -1;
	/**
	 * List scroll state taken from the restore bundle; onResume applies it once and then clears
	 * it.
	 */
	private Parcelable listState;

	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState and read back in
	 * onCreate, so a rotated dialog can reopen at the same place.
	 */
	int trackInfoScrollY;
	/**
	 * The metadata fetch started by onPrepareDialog for dialog 3; onDestroy cancels it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Metadata shown by dialog 2. onPrepareDialog hides the heading, line and text of any field
	 * that is null or empty, and all six fields survive rotation through the saved bundle.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched. The context menu sets it before showDialog(3), it is
	 * saved as GettingTrackInfo, and it is cleared when opening an asset fails.
	 */
	AudioItem trackInfoItem;
	/**
	 * Content view inflated once for dialog 2, kept so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll position.
	 */
	private View trackInfoView;
	private Audio68455_CacheRefreshTask cacheRefreshTask;

	/**
	 * True when the track resources mark the playlist as expandable. It gates loading through the
	 * manager in onCreate, saving in onStop and resuming in onRestart.
	 */
	private boolean playlistExpandable;
	/**
	 * Prevents a second bindService while a bind is pending. Set wherever bindService is called,
	 * and cleared together with serviceBound in onStop.
	 */
	private boolean bindRequested = false;
	private boolean retainingConfig;
	/**
	 * Added to list positions from clicks and context menus to turn them into playlist indexes.
	 */
	private int listOffset;
	/**
	 * True only on a fresh start with no saved state. refreshList uses it to auto-play track 0 and
	 * clears it once the service is known.
	 */
	boolean initialLoad;
	private Audio68455_PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
	 * replays it, and it is saved across rotation as StartProgressWhenActionReady.
	 */
	private boolean refreshProgressPending;
	boolean blinkVisible = false;
	/**
	 * This screen's own playlist. It is null until built, so nearly every method checks it before
	 * use.
	 */
	Playlist playlist;
	AudioCacheStore audioCache;

	/**
	 * Created with the activity, so runnables posted from onPrepareDialog run later on the thread
	 * that built it.
	 */
	private final Handler handler = new Handler();

	boolean cacheServiceBound;

	/**
	 * Last text put in the track title view, saved as StatusText so onCreate can show it again
	 * after rotation.
	 */
	String statusText;

	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * -1 until onCreate asks ActionBarHelper. It feeds the action bar title and the app-title
	 * fallback in share text.
	 */
	int screenSlot = -1;
	/**
	 * Reloaded from PlayerPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private Audio68455_AudioServiceReceiver audioServiceReceiver;
	private Audio68455_SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Whether the options menu keeps its refresh item. It is set for expandable playlists and
	 * saved across rotation.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;

	/**
	 * Feature switches, checked both when the context menu is built and again when one of its
	 * choices is handled.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	AudioCacheService cacheService;

	/**
	 * Reads the saved shuffle mode from the shared AudioActivity preferences, defaulting to
	 * SEQUENTIAL. Enum valueOf either returns a constant or throws, so the fallback chain below is
	 * reached only when no preferences object comes back.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder value = null;

		SharedPreferences prefs = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			value = PlayOrder.valueOf(modeName);
		}

		if (value == null) {
			// Fall back to the playlist, then the service, then the default
			if (playlist != null) {
				value = playlist.getPlayOrder();
			} else if (audioService != null) {
				value = audioService.getPlayOrder();
			} else {
				value = PlayOrder.SEQUENTIAL;
			}
		}
		return value;
	}

	/**
	 * Same lookup as getPlaylistMode, but for the REPEAT_MODE key with OFF as the default.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode value = null;

		SharedPreferences prefs = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			value = RepeatMode.valueOf(modeName);
		}

		if (value == null) {
			// Fall back to the playlist, then the service, then the default
			if (playlist != null) {
				value = playlist.getRepeatMode();
			} else if (audioService != null) {
				value = audioService.getRepeatMode();
			} else {
				value = RepeatMode.OFF;
			}
		}
		return value;
	}

	/**
	 * Stores the first visible row and its pixel offset in this activity's own preferences, which
	 * refreshList reads back as listIndex and listTop. When a playlist exists it also stores the
	 * player state and current index. Called from onPause and before a refresh.
	 */
	private void savePlaylistPosition() {
		int topItem = this.getListView().getFirstVisiblePosition();
		View first = this.getListView().getChildAt(0);
		// A partly scrolled row has a negative top. For example, row 7 at top -40 is later
		// restored with setSelectionFromTop(7, -40). An empty list stores 0.
		int topOffset = (first == null) ? 0 : first.getTop(); 

		SharedPreferences settings = getPreferences(MODE_PRIVATE); 
		if (settings != null) {
	    	SharedPreferences.Editor editor = settings.edit();
	    	if (editor != null) {
	    		editor.putInt("listIndex", topItem);
	    		editor.putInt("listTop", topOffset);
	    		if (playlist != null) { 
	    			editor.putString("playerState", playlist.getPlayerState().name());
	    			editor.putInt("currentTrack", playlist.getCurrentIndex());
	    		}
	    		// commit writes synchronously, so the values are on disk before the pause or
	    		// refresh continues.
	    		editor.commit();
	    	}
		}
	}

    private ServiceConnection cacheServiceConnection = new Audio68455_CacheServiceConnection(this);

    /**
     * The same connection instance that bindService received must be given to unbindService in
     * onStop, so it is held in a field.
     */
    private ServiceConnection audioServiceConnection = new Audio68455_AudioServiceConnection(this);
	AudioService audioService;
	boolean serviceBound = false;

	/**
	 * True only when the service is bound and its playlist counts as the same playlist as this
	 * one. The prev and next buttons, the pause button and the seek bar use this to choose between
	 * driving the service and moving only the local cursor.
	 */
	final boolean isPlayingCurrentPlaylist() {
		if ((audioService != null)
		&& (playlist != null)
		&& (playlist.isSamePlaylist(audioService.getPlaylist()))) {
			return true;
		}
		return false;
	}

	BlinkTimer blinkTimer = new BlinkTimer(new Audio68455_BlinkRunnable(this));
	Runnable seekBarUpdater = new Audio68455_ProgressUpdater(this);

	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Checks whether the cache service's file for the URI exists on disk. Returns false before the
	 * cache service connects, and for a null or empty URI.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands newPlaylist to the service while keeping the service's place. If the service's
	 * playlist is identical to this screen's, only the player state is copied. If it is not even
	 * the same playlist as newPlaylist, the method returns without changing anything. Otherwise
	 * the track being played is located in newPlaylist and made current. With no service playlist,
	 * newPlaylist is set without copying state.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.isIdentical(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Find the track the service is on in the new playlist
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.sameUri(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOfItem(current);
							// With no equal item, fall back to matching by URI alone. If that
							// fails, -1 is not a valid index, so the current index stays as it is.
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// Carries the service's playing or paused state over to the new playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// setPlaylist followed by applyPlaylist is the pairing used throughout this class
			// whenever a playlist is handed to the service.
			audioService.setPlaylist(newPlaylist);
			audioService.applyPlaylist();
		}
	}

	/**
	 * Blinking needs the time label, so nothing starts until currentTimeView has been looked up.
	 */
	void startBlinking() {
		if (blinkTimer != null && currentTimeView != null) {
			blinkTimer.start();
		}
	}

	/**
	 * Forces the time label visible again in case the timer stopped during a hidden phase.
	 */
	void stopBlinking() {
		if (blinkTimer != null) {
			blinkTimer.stop();
			if (currentTimeView != null) currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Looks the seek bar up lazily because onStop drops the cached reference.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Asks SetRingtoneService to install the track at position as a ringtone, notification or
	 * alarm sound, passing the item, the playlist folder and the RingtoneManager type. Each
	 * refusal shows a toast instead: external storage not mounted, no playlist, an invalid index,
	 * a live stream, or a ringtone request on a device with no phone radio. setRingtoneReceiver
	 * listens for the service's RINGTONE_SET and ERROR broadcasts.
	 */
	private void setAsSound(int position, int type) {
		String extStorageState = Environment.getExternalStorageState();		
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// A live stream has no fixed file, so it is refused before any storage work is
					// started.
					if (item.getType().isLiveStream()) {
						// Live streams can't be used as sounds
						Toast.makeText(this,
								this.getString(R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {						
						Intent downloadIntent = new Intent(this, SetRingtoneService.class);
						downloadIntent.putExtra("com.lorvivik.rayAPP.SetRingtoneService.AUDIO_ITEM", item);
						downloadIntent.putExtra("com.lorvivik.rayAPP.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						downloadIntent.putExtra("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_TYPE", type);
						this.startService(downloadIntent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this,
					this.getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Treats the device as having a phone unless TelephonyManager reports PHONE_TYPE_NONE. If no
	 * TelephonyManager is returned, the device also counts as having one.
	 */
	private boolean hasPhoneService() {
		boolean telephonyEnabled = true;
		TelephonyManager telephonyManager =
				(TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				telephonyEnabled = false;
			}
		}
		return telephonyEnabled;
	}

	/**
	 * Maps a RingtoneManager type to its user-facing name for toasts. Any other value throws
	 * IllegalArgumentException, so callers must pass one of the three types.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String ringtoneName;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneName = this.getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneName = this.getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneName = this.getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtoneName;
	}
	
	/**
	 * Restores the normal refresh icon and drops any pending request, so a later menu rebuild will
	 * not bring the spinner back.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			MenuItem item = refreshMenuItem;
			item.setActionView(null);
		}
		refreshProgressPending = false;
	}
	
	/**
	 * Finds the label lazily, because the view may not have been looked up yet when the first time
	 * update arrives.
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
		
	}

	private void setTotalTimeText(String text) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(text);
		}
		
	}

	/**
	 * Shows exactly one of play and pause. Pause appears only when the service is playing this
	 * playlist, so playback of another playlist still shows play here.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingCurrentPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Makes index current, hands this playlist to the service with caching off, and sends the
	 * service's play action for that index. startService keeps the service running apart from any
	 * binding. If not yet bound, the same intent is used to bind; otherwise the seek bar is
	 * refreshed at once.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item comes from the adapter. A null item or an unbound service ends the call here,
		// after the playlist index has already moved.
		AudioItem item = (AudioItem) this.getListAdapter().getItem(index);
		if (item == null || audioService == null) return;
		
		audioService.setPlaylist(playlist);
		audioService.applyPlaylist();
		audioService.setUseCache(false);
		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		intent.putExtra("com.lorvivik.rayAPP.extra.TRACK_INDEX", index);
		startService(intent);
		// Clearing the cached title view makes updateSeekBar look it up again and set the new
		// track's title.
		trackTitleView = null;
		if (!serviceBound) {
			bindRequested = true;
			this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBar();
		}
	}

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	
	/**
	 * Syncs the seek bar, time labels, title and play/pause buttons with the service. When the
	 * service is not playing this playlist, the bar is only disabled. Position and duration use -1
	 * for unknown, which is shown as 0:00. While playing, seekBarUpdater is posted to run one
	 * second later, and a new change listener is attached on each call.
	 */
	final void updateSeekBar() {
		// Looked up on every call, since onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			if ((this.audioService != null) &&
				(this.isPlayingCurrentPlaylist())) {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					// The title is set only when the view reference is missing, which playTrack
					// and onStop arrange by clearing it.
					if (trackTitleView == null) {
						setTrackTitle(this.audioService.getTrackTitle());
					}
				
					int current = audioService.getPosition();
					if (current != -1) {
						seekBar.setProgress(current);
						setCurrentTimeText(TimeFormatter.format(current));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int totalTime = audioService.getDuration(); 
					if (totalTime != -1) {
						setTotalTimeText(TimeFormatter.format(totalTime));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) { // Playing
						seekBar.postDelayed(seekBarUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new Audio68455_SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// Disable
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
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
	 * Applies a shuffle mode to both playlists, updates the icon, saves it under PLAYLIST_MODE,
	 * and shows a toast only when toastText is non-empty. Turning shuffle on reshuffles the local
	 * playlist. The service's playlist first tries takeShuffleOrder from the local one, and
	 * shuffles on its own only when that returns false or there is no local playlist.
	 */
	private void setPlaylistMode(PlayOrder mode, String toastText) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist backgroundPlaylist = null;
		if (audioService != null) {
			backgroundPlaylist = audioService.getPlaylist();
		}
		if (backgroundPlaylist != null) {
			backgroundPlaylist.setPlayOrder(mode);
			if ((mode == PlayOrder.SHUFFLE) &&
				((playlist == null) || !backgroundPlaylist.takeShuffleOrder(playlist))) {
				// If the background playlist isn't this one, shuffle it too
				backgroundPlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			this.showToast(toastText);
		}
	}

	/**
	 * Three icons for OFF, ONE_TRACK and ALL_TRACKS; any other value falls back to the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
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
	 * Sets the repeat mode on the service itself and on the local playlist, then saves it under
	 * REPEAT_MODE. Unlike shuffle, nothing is reordered.
	 */
	private void setRepeatMode(RepeatMode mode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			this.showToast(toastText);
		}
	}

	/**
	 * One toast, created on first use and reused, so repeated mode taps update a single toast
	 * rather than creating a new one each time.
	 */
	private Toast statusToast = null;
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Builds a fresh playlist with the saved modes and places it in the manager's static
	 * current-playlist slot. It then starts the EXPAND action with the four track resource arrays
	 * and the JSON file name, asking for a save afterwards, and shows the refresh spinner. If the
	 * builder returns null, the user is told and the list is redrawn with the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.lorvivik.rayAPP.Audio68455.PlaylistManager.action.EXPAND",
				null, this.getApplicationContext(), Audio68455_PlaylistManager.class);
		
		// This local shadows the field, so the activity's playlist is not replaced here.
		Playlist playlist = new PlaylistExpander(this)
		.setPath("Audio68455/playlist_488391_503402_68455")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		.setPlayOrder(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setActivityClassName(this.getClass().getName())
		.build();
		
		if (playlist != null) {
			// Placed in the static slot before startService, so the playlist is already there when
			// the manager handles the intent.
			Audio68455_PlaylistManager.setCurrentPlaylist(playlist);

			intent.putExtra(
					"com.lorvivik.rayAPP.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio68455_track_files);
			
			intent.putExtra(
					"com.lorvivik.rayAPP.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio68455_track_titles);
			intent.putExtra(
					"com.lorvivik.rayAPP.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio68455_track_descriptions);
			intent.putExtra(
					"com.lorvivik.rayAPP.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio68455_track_types);
			intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", "Audio68455_playlist.json");
			intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(this.getListView());
		}
	}

	/**
	 * Asks the manager to load the saved JSON, passing maxAge in milliseconds. onCreate passes one
	 * day, or 0 when restoring the track info dialog; onRestart passes one day.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.lorvivik.rayAPP.Audio68455.PlaylistManager.action.LOAD",
				null, this, Audio68455_PlaylistManager.class);
		intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", "Audio68455_playlist.json");
		intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(intent);
	}

	/**
	 * If the refresh item doesn't exist yet, the request is remembered and replayed by
	 * onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			MenuItem item = refreshMenuItem;
			item.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			// Show it once the refresh action exists
			refreshProgressPending = true;
		}
	}
	
	/**
	 * Creates the adapter on the first call and otherwise swaps the playlist into it, then
	 * restores the scroll saved by savePlaylistPosition. On the first load after a fresh start, it
	 * plays track 0 when the service is idle, or when it is paused on a different playlist. If the
	 * service is not bound yet, initialLoad stays set so a later call can still auto-play.
	 */
	void refreshList(ListView list) {
		if (list != null) {
			if (this.getListAdapter() == null) {
				PlaylistAdapter adapter =
						new PlaylistAdapter(this,
								playlist,
								R.layout.audio_list_row_audio68455);
                this.setListAdapter(adapter);
            } else {
            	PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
            	if (adapter != null) {
            		adapter.setPlaylist(playlist);
            	}
            }
			// Scroll to the previous position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				this.getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			if (this.initialLoad && (playlist != null) && (audioService != null)) {
				// Start the first track on a fresh start
				boolean background = playlist.isSamePlaylist(audioService.getPlaylist());
				// A service paused on this same playlist is left alone, so reopening the screen
				// does not restart a paused track.
				if ((audioService.isIdle() ||
					(audioService.isPaused() && !background))) {
			        playTrack(0);
		        }
				
				initialLoad = false;
			}
		}
	}
	
	/**
	 * Builds ACTION_SEND plain text. With a service track, it uses the service title unless that
	 * title is empty or the no-track string, and appends the URI for live streams. Without a
	 * service track, it describes the local current item. If all of this gives empty text, the app
	 * title is used. When the service has a track, the local playlist is not consulted.
	 */
	private Intent createShareIntent() {
		String title = "";
    	if ((audioService != null) &&
			audioService.hasTrack()) {
    		String playerTitle = audioService.getTrackTitle();
    		if ((playerTitle != null) && (playerTitle.length() > 0) &&
				!playerTitle.equals(this.getString(R.string.no_track))) {
    			title = this.getString(R.string.listening_to, playerTitle);
    		}
    		AudioItem backgroundItem = audioService.getCurrentItem();
    		if (backgroundItem != null) {
    			if (backgroundItem.isLiveStream()) {
    				// For example, a service title Song on a live stream at u gives the
    				// listening_to text for Song, then a space, then u.
    				if (title.length() > 0) title += " ";
    				title += backgroundItem.getUri();
    			}
    		}
    	} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
    		title = getNowPlayingText(playlist.getCurrentItem());
		}
    	
		if (title.length() == 0) {
			title = this.getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(Audio68455.this, screenSlot));
		}

		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
		return shareIntent;
	}

	/**
	 * Builds a label from the title plus a parenthesised list of up to three more fields, then
	 * wraps it in listening_to. The first field comes from getArtist, the second from getAlbum and
	 * the third from getYear. For example, title T, artist A, an empty album and year 1999 give T
	 * (A, 1999).
	 */
	private String getNowPlayingText(AudioItem item) {
		String label = "";
		if (item != null) {
			label = item.getTitle();
			if ((label != null) && (label.length() > 0)) {
				// Build album/year/genre section
		    	String album = item.getArtist();
		    	String year = item.getAlbum();
		    	String genre = item.getYear();
				boolean alb = ((album != null) && (album.length() > 0));
				boolean yr = ((year != null) && (year.length() > 0));
				boolean gen = ((genre != null) && (genre.length() > 0));
				if (alb || yr || gen) {
					label += " (";
					if (alb) {
						label += album;
						if (yr) {
							label += ", " + year;
						}
						if (gen) {
							label += ", " + genre;
						}
					} else if (yr) {
						label += year;
						if (gen) {
							label += ", " + genre;
						}
					} else if (gen) {
						label += genre;
					}
					label += ")";
				}
				// Live streams get their URI after the label, so a shared station name still
				// carries its address.
				if (item.isLiveStream()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUri();
				}
			} else {
				// Untitled items fall back to their URI. This branch skips the live-stream append,
				// so the URI is not added twice.
				String uri = item.getUri();
		    	if ((uri != null) && (uri.length() > 0)) {
		    		// No title, use the location instead
		    		label = item.getUri();
		    	} else {
		    		label = "";
		    	}
			}
		}
	    					
		// Returns an empty string rather than a bare listening_to, so callers can substitute their
		// own fallback.
		return label.length() > 0 ? this.getString(R.string.listening_to, label) : "";
	}
	
	/**
	 * Keeps the text in statusText so it survives rotation even before the title view exists.
	 */
	final void setTrackTitle(String trackTitle) {
		this.statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
	}

	// ListActivity Events
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The controls stub is inflated first, so the findViewById calls below can reach views
		// inside it.
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.audio_list);

	    ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
	    if (musicControlsStub != null) {
	    	musicControlsStub.setLayoutResource(R.layout.music_controls);
	    	// NO_ID keeps the inflated layout's own id instead of overwriting it.
	    	musicControlsStub.setInflatedId(View.NO_ID);	    	
	        View musicControls = musicControlsStub.inflate();
	        if (musicControls == null) {
	        	musicControlsStub.setVisibility(View.GONE);
	        } else {
				// Set the color of the track title
				TextView trackTitleView = (TextView) musicControls.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						int titleColor = ColorParser.parse("#bebebe");
						trackTitleView.setTextColor(titleColor);
					} catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
	        }
	    }
	
		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		
		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) prevButton.setOnClickListener(this);
		
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) nextButton.setOnClickListener(this);

		View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorShuffleBox != null) indicatorShuffleBox.setOnClickListener(this);

		View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorRepeatBox != null) indicatorRepeatBox.setOnClickListener(this);
		
	    // Asked only once, while the slot is still unset.
	    if (this.screenSlot == -1) {
	    	screenSlot = ActionBarHelper.getScreenSlot(this);
	    }
	    ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setup(actionBar, false, themeHelper.getThemeName(this, "classic"));
		    ActionBarHelper.applyTitle(this, actionBar, screenSlot);
		}
		
		ListView list = this.getListView();
        registerForContextMenu(list);
		
		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, this.getResources(),
					R.drawable.audio68455_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}
		
		boolean restoringTrackInfo;
		// Restores the dialog fields and flags. restoringTrackInfo is true when a fetch was under
		// way or the info dialog was open.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = (trackInfoItem != null) || showingTrackInfo;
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
        } else {
        	restoringTrackInfo = false;
        }
		initialLoad = (savedInstanceState == null);
		// When the manager is already loading or expanding, for example across a rotation, no new
		// request is sent. The result comes through the manager broadcasts that
		// playlistManagerReceiver listens for from onStart.
		if (!Audio68455_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio68455_track_types,
							R.array.Audio68455_track_files);
	
			if (playlistExpandable) {
				// Try to load the playlist from cache first, then expand it
				needRefreshAction = true;
				loadPlaylist(
					// Reload at once when restoring the track info dialog
					((!showingTrackInfo && !restoringTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L));
			} else {
		        // A non-expandable playlist is built straight from the four track arrays and shown
		        // at once.
		        this.playlist = new PlaylistExpander(this)
				        		.setPath("Audio68455/playlist_488391_503402_68455")
						        .fromResources(this,
						        		R.array.Audio68455_track_files,
						        		R.array.Audio68455_track_titles,
						        		R.array.Audio68455_track_descriptions,
						        		R.array.Audio68455_track_types)
								.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						        .setPlayOrder(getPlaylistMode())
								.setRepeatMode(getRepeatMode())
								.setActivityClassName(this.getClass().getName())
								.build();
				
				refreshList(list);								
			}
		} else {
			// The playlist manager is already working on the playlist
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio68455_track_types,
						R.array.Audio68455_track_files);
				// After a restart the flags come from the saved bundle instead, so this is
				// recomputed only on a fresh start.
				needRefreshAction = playlistExpandable;
			}
			if (Audio68455_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleLogger.onCreate(this);
        
        ActivityHelper.init(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
        	displayRotation = display.getRotation();
        }
	}

	@Override
	protected void onStart() {
		// Binds with BIND_AUTO_CREATE and a START action but does not call startService.
		// bindRequested blocks a second bind until onStop resets it.
		super.onStart();
		LifecycleLogger.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), screenSlot);
		this.playerType = PlayerPreferences.getPlayerType(this);
		// Connect to the background service if it's running to update state
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.lorvivik.rayAPP.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.lorvivik.rayAPP.extra.PLAYER_TYPE", 0);
			this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Register to live updates of playback state...
		if (this.audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorvivik.rayAPP.broadcast.STATE_CHANGED");
			filter.addAction("com.lorvivik.rayAPP.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.lorvivik.rayAPP.broadcast.POSITION_CHANGED");
	        filter.addAction("com.lorvivik.rayAPP.broadcast.TRACK_CHANGED");
	        filter.addAction("com.lorvivik.rayAPP.broadcast.ERROR");
	        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
	        this.audioServiceReceiver = new Audio68455_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
		        this.registerReceiver(this.audioServiceReceiver, filter);
			}
		}
		
        // Register to broadcasts from SetRingtoneService
        if (this.setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.lorvivik.rayAPP.SetRingtoneService.ERROR");
	        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
	        this.setRingtoneReceiver = new Audio68455_SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
		        this.registerReceiver(this.setRingtoneReceiver, filter);
			}
		}
		
        // Register to broadcasts from PlaylistManager
        if (this.playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.lorvivik.rayAPP.Audio68455.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.lorvivik.rayAPP.Audio68455.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.lorvivik.rayAPP.Audio68455.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.lorvivik.rayAPP.Audio68455.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.lorvivik.rayAPP.Audio68455.PlaylistManager.broadcast.ERROR");
	        filter.addCategory(android.content.Intent.CATEGORY_DEFAULT);
	        this.playlistManagerReceiver = new Audio68455_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
		        this.registerReceiver(this.playlistManagerReceiver, filter);
			}
		}
		
		// If the service is not bound yet, this only disables the seek bar.
		this.updateSeekBar();
	}

	@Override
	protected void onRestart() {
		// Applies only to expandable playlists. An EXPANDED status re-runs the expansion, SAVED
		// reloads the file with a one-day limit, and any other status does nothing.
		super.onRestart();
		// Resume a pending expansion or reload the saved playlist
		if (playlistExpandable) {
			LifecycleLogger.onRestart();
			PlaylistStatus playlistState =
					Audio68455_PlaylistManager.readStatus(this);
			if (playlistState == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistState == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Restore the scroll position
		if (listState != null) {
			// Applied only once, so later resumes keep the scroll position the user has since set.
			this.getListView().onRestoreInstanceState(listState);
			listState = null;	
		}
		LifecycleLogger.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {    
	    // Reset in onPause.
	    retainingConfig = true;
	    return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Read here rather than in onCreate; onResume applies it after the list and adapter exist.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = this.getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is read only while the info dialog is showing; otherwise the
		// last stored value is kept.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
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
	protected void onStop() {
		super.onStop();
        
        // Saves an expandable playlist unless the manager is already saving or expanding it.
        if (playlistExpandable && !Audio68455_PlaylistManager.isSavingOrExpanding(this)) {
	        savePlaylist();
        }
		
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}
		
		// Resetting bindRequested with serviceBound lets the next onStart bind again.
		if (serviceBound) {
			this.unbindService(audioServiceConnection);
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
		// Cached views are dropped so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		
		hideProgressIndicator();
		LifecycleLogger.onStop(this);
	}
	
	final void savePlaylist() {
	    // Passes the playlist through the manager's static slot and starts the SAVE action for the
	    // same JSON file that loadPlaylist reads.
	    Intent intent = new Intent("com.lorvivik.rayAPP.Audio68455.PlaylistManager.action.SAVE",
	    		null, this, Audio68455_PlaylistManager.class);
		intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", "Audio68455_playlist.json");
		Audio68455_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(intent);
	}

	@Override
	protected void onDestroy() {
		LifecycleLogger.onDestroy(this);
		// Cancels any metadata fetch and clears both drawables on the background image as the
		// activity goes away.
		super.onDestroy();		

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		this.audioService = null;

		if (backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Two menu resources are inflated in order. The share item's provider keeps its
		// share-target history in share_history.xml and gets an intent describing what is playing
		// now.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (this.shareMenuEnabled) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider actionProvider =
					(ShareActionProvider) share.getActionProvider();
				if (actionProvider != null) {
				    actionProvider.setShareHistoryFileName("share_history.xml");
				    actionProvider.setShareIntent(createShareIntent());	
				}
			}
		} else {
			// Remove the ShareActionProvider menu item if we're not going to use it
			menu.removeItem(R.id.share);
		}

	    inflater.inflate(R.menu.default_options_menu, menu);

	    // The refresh item is kept only for expandable playlists, and any spinner request that
	    // arrived early is shown now.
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

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Re-checks the submenu entries against the saved modes each time the menu opens. Any
		// shuffle mode other than SEQUENTIAL checks the on entry.
		MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
		if (shuffleMode != null) {
			SubMenu subMenu = shuffleMode.getSubMenu();
			if (subMenu != null) {
				int checkIndex;
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					checkIndex = R.id.shuffle_mode_off;
				} else {
					checkIndex = R.id.shuffle_mode_on;
				}
				MenuItem item = subMenu.findItem(checkIndex);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
		if (repeatMode != null) {
			SubMenu subMenu = repeatMode.getSubMenu();
			if (subMenu != null) {
				int checkIndex;
				RepeatMode repeat = getRepeatMode();
				switch (repeat) {
					case OFF:
						checkIndex = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						checkIndex = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						checkIndex = R.id.repeat_mode_all;
						break;
					default:
						checkIndex = R.id.repeat_mode_off;
						break;
				}
				MenuItem item = subMenu.findItem(checkIndex);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
		boolean consumed = false;
		// Shuffle items leave consumed false, so ActionBarHelper and the superclass still see them
		// after the mode is set. Repeat items count as consumed only when a playlist exists, and
		// do nothing without one.
		switch (item.getItemId()) {
			case R.id.stop:
				consumed = (true);
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
				break;
			case R.id.refresh: {
				consumed = true;
				// The scroll position is saved first, so the list can reopen at the same place
				// when the expanded playlist arrives.
				savePlaylistPosition();
				expandPlaylist();
				break;
			}
			case R.id.share:
				consumed = true;
				startActivity(createShareIntent());
				break;
			case R.id.shuffle_mode_on:
				consumed = false;
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				consumed = false;
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					consumed = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					consumed = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
				} 
				consumed = true;
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
		}
		
		// Short-circuits: a consumed item stops here; otherwise ActionBarHelper gets it before the
		// superclass.
		return consumed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	// The phone's back button pressed

	@Override 
	public void onBackPressed() {
	   LifecycleLogger.onBackPressed(this);
     
       super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			// ImageButton event
			int buttonId = v.getId();
			if (buttonId == R.id.play) {
				// Play is ignored while the service is unbound. Otherwise it hands this playlist
				// to the service and starts at the local current index, or 0 without a playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent startIntent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					startIntent.putExtra("com.lorvivik.rayAPP.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					startIntent.putExtra("com.lorvivik.rayAPP.extra.PLAYER_TYPE",
							0);

					startService(startIntent);
				}
			} else if (buttonId == R.id.pause) {
				if (audioService != null) {
					Intent startIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(startIntent);
				}
			} else if (buttonId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (buttonId == R.id.prev) {
				// Rewind to the previous song
				if (isPlayingCurrentPlaylist()) {
					// If we're playing on the service
					Intent startIntent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(startIntent);
				} else if (playlist != null) {
					playlist.movePrevious();
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (buttonId == R.id.next) {
				// Skip to the next song
				if (isPlayingCurrentPlaylist()) {
					// If we're playing on the service
					Intent nextIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(nextIntent);

				} else if (playlist != null) {
					playlist.moveNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this,
							R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (buttonId == R.id.indicator_shuffle_box) {
				// Toggles between sequential and shuffle, with a toast naming the new state.
				PlayOrder mode= getPlaylistMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			} else if (buttonId == R.id.indicator_repeat_box) {
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
					case OFF:
						setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}

	// The Activity began to lose focus
	
	@Override
	protected void onPause() {
		LifecycleLogger.onPause(this);
		
		// onPause runs before the activity stops or is recreated, so saving here covers both
		// leaving and rotating.
		super.onPause();
		
		// Save the scroll position
		savePlaylistPosition();

		retainingConfig = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu,
			View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// Each item's id stores the row position and its group id names the action;
		// onContextItemSelected decodes both. The track info entry needs a non-null item, and the
		// ringtone entry also needs a phone radio.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Nothing is added for a position outside the playlist, so an empty menu is offered.
		int track = info.position + listOffset;
		if (playlist != null) {
			if (playlist.isValidIndex(track)) {
				AudioItem item = playlist.getItem(track);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					
			        menu.add(Menu.FIRST + 5, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (this.ringtoneEnabled) {
					// No ringtones without a phone
					if (hasPhoneService()) {
				        menu.add(Menu.FIRST, info.position, 0, R.string.audio_context_menu_ringtone);
					}
				}
				if (this.notificationEnabled) {
			        menu.add(Menu.FIRST + 1, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (this.alarmEnabled) {
			        menu.add(Menu.FIRST + 2, info.position, 0, R.string.audio_context_menu_alarm_sound);
		        }
				if (this.shareEnabled) {
			        menu.add(Menu.FIRST + 3, info.position, 0, R.string.audio_context_menu_share);
		        }
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id is the list position stored when the menu was built. An id of -1 goes
		// straight to the superclass.
		int position = item.getItemId();
		boolean consumed;
		if (position != -1) {
			int adjustedPosition = position + listOffset;
			int id = item.getGroupId();
			switch (id) {
				case Menu.FIRST: 
					// Ringtone
					if (this.ringtoneEnabled) {
						setAsSound(adjustedPosition, RingtoneManager.TYPE_RINGTONE);
					}
					consumed = true;
					break;
				case Menu.FIRST + 1:
					// Sound
					if (this.notificationEnabled) {
						setAsSound(adjustedPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					consumed = true;
					break;
				case Menu.FIRST + 2:
					// Alarm
					if (this.alarmEnabled) {
						setAsSound(adjustedPosition, RingtoneManager.TYPE_ALARM);
					}
					consumed = true;
					break;
				case Menu.FIRST + 3:
					// Share
					if (this.shareEnabled) {
						Intent shareIntent = null;
						if (playlist != null) {
							AudioItem shareItem = playlist.getItem(adjustedPosition);
							if (shareItem != null) {
								String shareText = getNowPlayingText(shareItem);
								if (shareText.length() == 0) {
									shareText = this.getString(R.string.listening_to,
											ActionBarHelper.getAppTitle(Audio68455.this, this.screenSlot));
								}
								shareIntent = new Intent(android.content.Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this,
										R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this,
									R.string.error_no_playlist,
									Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					consumed = true;
					break;
				case Menu.FIRST + 5:
					// Get track title/artist info etc.
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(adjustedPosition);
						if (trackItem != null) {
							trackInfoItem = trackItem;
							// Dialog 3 is the fetch progress dialog; its onPrepareDialog starts
							// the fetch for trackInfoItem.
							this.showDialog(3);
						}
					}
						
					consumed = true;					
					break;
				// Cases 11 and 12 accept only cacheable, non-live items and differ only in the
				// last download argument and the AUTOPLAY extra. A bound cache service is called
				// directly; otherwise an intent is sent to start it.
				case 11:
					// Download to the cache and play
					if (playlist != null) {
						AudioItem cacheItem = playlist.getItem(adjustedPosition);
						if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(cacheItem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.lorvivik.rayAPP.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", cacheItem.getUri());
								downloadIntent.putExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
					}
					consumed = true;
					break;
				case 12:
					// Download to the cache
					if (playlist != null) {
						AudioItem cacheItem = playlist.getItem(adjustedPosition);
						if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.download(cacheItem.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.lorvivik.rayAPP.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", cacheItem.getUri());
								downloadIntent.putExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
						}
					}
					consumed = true;
					break;
				case 13:
					// Cancelling needs the bound cache service; without it nothing happens.
					if (playlist != null && cacheService != null) {
						AudioItem cacheItem = playlist.getItem(adjustedPosition);
						if (cacheItem != null) {
							cacheService.cancelDownload(cacheItem.getUri());
						}
					}
					consumed = true;
					break;
				case 14:
					playTrack(adjustedPosition);
					consumed = true;
					break;
				case 15:
					playTrack(adjustedPosition);
					consumed = true;
					break;
				case 16:
					// Pause if this is the track the service is on
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(adjustedPosition)) {
						audioService.applyPlaylist();
						audioService.setUseCache(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					consumed = true;
					break;
				case 17:
					// Stop if this is the track the service is on
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(adjustedPosition)) {
						audioService.applyPlaylist();
						audioService.setUseCache(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					consumed = true;
					break;
				// Resets a track's saved progress to 0. When the service is on this exact track it
				// also seeks to 0. The cache service's stored progress is cleared whenever it is
				// bound, and the list redraws only if something changed.
				case 18:
					if (audioService != null && playlist != null) {
						boolean changed;
						if (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(adjustedPosition)) {
							audioService.applyPlaylist();
							audioService.setUseCache(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setProgress(playlist.getTrackUri(adjustedPosition), 0);
							}
							changed = true;
						} else if (cacheService != null) {
							cacheService.setProgress(playlist.getTrackUri(adjustedPosition), 0);
							changed = true;
						} else {
							changed = false;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					consumed = true;
					break;
				case 19:
					// Delete from the cache
					if (playlist != null) {
						AudioItem cacheItem = playlist.getItem(adjustedPosition);
						if (cacheItem != null) {
							// Deletion goes directly through a bound cache service, or through a
							// DELETE intent that starts it.
							if (cacheService != null) {
								cacheService.deleteItem(cacheItem.getUri());
							} else {
								Intent deleteIntent = new Intent("com.lorvivik.rayAPP.AudioCache.action.DELETE",
										null, getApplicationContext(), AudioCacheService.class);
								deleteIntent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", cacheItem.getUri());
								startService(deleteIntent);
							}
						}
					}
					consumed = true;
					break;
				default:
					consumed = super.onContextItemSelected(item);
					break;
			}
		} else {
			// Event wasn't from the ContextMenu
			consumed = super.onContextItemSelected(item);
		}
		return consumed;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 0 is About, 2 is the track info dialog and 3 is the fetch progress dialog.
		// onCreateDialog runs once per id, and onPrepareDialog refreshes the content on each show.
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = AboutDialogFactory.createAboutDialog(this);
				break;
			case 2:
				// Track info
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new Audio68455_ResetFlagOnClick(this))
						.setOnCancelListener(new Audio68455_ResetFlagOnCancel(this))
						.create();
				break;
			case 3: {
				// Getting track info
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog is routed to a listener tied to this activity,
				// which owns the running fetch.
				progressDialog.setOnCancelListener(new Audio68455_CancelFetchOnCancel(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap plays that track at once, even when it is already current.
		int adjustedPosition = position + listOffset;
		
		if (adjustedPosition >= 0) {
			this.playTrack(adjustedPosition);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// Dialog 2 is filled only while showingTrackInfo is set. The title always shows, with a
		// placeholder when empty, and each other section appears only when its text is non-empty.
		if (id == 2) {
			if (this.showingTrackInfo) {
				if (this.trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(this.getString(R.string.track_has_no_title));
						}
					}
					
					// Artist
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) artistHeading.setVisibility(View.GONE);
						if (artistLine != null) artistLine.setVisibility(View.GONE);
						if (artistText != null) artistText.setVisibility(View.GONE);
					}
					
					// Album
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) albumHeading.setVisibility(View.GONE);
						if (albumLine != null) albumLine.setVisibility(View.GONE);
						if (albumText != null) albumText.setVisibility(View.GONE);
					}
		
					// Year
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) yearHeading.setVisibility(View.GONE);
						if (yearLine != null) yearLine.setVisibility(View.GONE);
						if (yearText != null) yearText.setVisibility(View.GONE);
					}
					
					// Shoutcast
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
					}
					
					// Description
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so it runs after the description just set has been laid
								// out.
								scrollView.post(new Audio68455_ScrollToPositionRunnable(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
						if (descriptionText != null) descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// For dialog 3 a task is chosen by item kind: live streams use LiveTrackInfoTask on
			// the URI, bundled assets use AssetInfoTask on an opened file descriptor, and others
			// use RemoteInfoTask on the URI. Keeping the task in trackInfoTask lets onDestroy
			// cancel it.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getType().isLiveStream()) {
					trackInfoItem = item;

					LiveTrackInfoTask streamTask = new LiveTrackInfoTask(
									new Audio68455_StreamMetadataCallback(this, item));
					trackInfoTask = streamTask;
					streamTask.execute(item.getUri());
				} else {
					trackInfoItem = item;
					Audio68455_MetadataCallback callback = new Audio68455_MetadataCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						trackInfoTask = assetTask;
						try {
							// A local asset file
							String filename = item.getUri();
							// Asset paths are relative to the playlist folder when it has one; for
							// example, folder a and file b.mp3 open a/b.mp3.
							String folder = playlist != null ? playlist.getFolder() : null;
							if ((folder != null) && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							assetTask.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							e.printStackTrace();
							// End the task and show a warning
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Audio68455_ShowTrackInfoTask(this, item));
							}
						}
					} else {
						// A remote file
						RemoteInfoTask urlTask = new RemoteInfoTask(callback);
						trackInfoTask = urlTask;
						urlTask.execute(item.getUri());
					}
				}
			} else {
				// With no item to describe, an error toast runnable is posted.
				if (handler != null) {
					handler.post(new Audio68455_TrackInfoErrorToast(this));
				}
			}
		}
	}
}
