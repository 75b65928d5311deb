/*
 * Shows an audio playlist as a list with play, pause, previous and next controls, and drives an
 * audio service and an audio cache service through intents and, once bound, direct calls. onStart
 * binds the audio service and registers receivers for audio-service, ringtone and playlist-manager
 * broadcasts. onStop saves an expandable playlist, unbinds the service and unregisters those
 * receivers. The playlist is either built at once from array resources or, when those resources
 * mark it as expandable, loaded or expanded by the playlist manager service. Shuffle and repeat
 * choices are kept in a shared preferences file and copied into both this activity's playlist and
 * the service's playlist. Track-info dialog state and list position survive recreation through
 * onSaveInstanceState and onCreate.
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

/**
 * List activity that also acts as the click listener for the transport buttons and the shuffle and
 * repeat indicator boxes, which onCreate wires to this same onClick.
 */
public class Audio68478 extends SherlockListActivity implements
        View.OnClickListener {

    /* Tags for restoring instance state */

    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Key for the AudioItem whose info was being fetched when state was saved; if it is present on
     * restore, onCreate treats a dialog as showing and loads with a zero max age.
     */
    private static final String GETTING_TRACK_INFO_FOR = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String LIST_STATE = "listState";

    /**
     * These four keys are written by onSaveInstanceState and read back in onCreate;
     * START_PROGRESS_WHEN_ACTION_READY carries refreshProgressPending, so a spinner requested
     * before the menu existed is still shown after recreation.
     */
    public static final String STATUS_TEXT = "StatusText";
    public static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    public static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    public static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

    /**
     * 86400000 ms is 24 hours; it is the max age passed to loadPlaylist on a normal create and on
     * restart, while onCreate passes 0 instead when a track-info dialog is being restored.
     */
    private static final int PLAYLIST_REFRESH_MAX_AGE_MILLIS = 86400000;
    /**
     * Same file name is sent with the LOAD, SAVE and EXPAND intents, so all three manager actions
     * work on one stored copy.
     */
    private static final String PLAYLIST_FILENAME = "Audio68478_playlist.json";
    /**
     * Path handed to PlaylistExpander both when expanding and when building the playlist straight
     * from resources in onCreate.
     */
    private static final String PLAYLIST_PATH = "Audio68478/playlist_488391_503402_68478";

    /**
     * Private and not reassigned in this class, so it stays true and so do the five feature flags
     * initialised from it below.
     */
    private static boolean defaultEnabled = true;
    /**
     * Shared by all instances; onCreate asks it for the theme name, with "classic" as the
     * fallback, when setting up the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Null until onCreate builds it or a playlist-manager result arrives, which is why almost
     * every method checks it before use.
     */
    Playlist playlist;
    /**
     * Decides whether onCreate builds the playlist directly or asks the manager to load it, and
     * whether onStop saves it and onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh create; refreshList uses it once to auto-play track 0 and then clears
     * it, and clearInitialLoad clears it from outside.
     */
    boolean initialLoad;

    /**
     * seekBar and currentTimeView are package-visible so the static helpers below can reach them;
     * updateSeekBar re-finds seekBar on every call and onStop sets it to null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Looked up lazily; playTrack and onStop set it to null, and updateSeekBar then refetches the
     * title from the service when it sees null.
     */
    private TextView trackTitleView;

    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Inflated once in onCreateDialog for dialog 2 and read by onPrepareDialog to fill the fields
     * and by onSaveInstanceState to record the scroll offset.
     */
    private View trackInfoView;

    /**
     * The single running track-info fetch; onPrepareDialog replaces it, onDestroy cancels it and
     * clearTrackInfoTask drops it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Item whose info is being fetched; kept in saved state so a fetch in progress is re-shown
     * after recreation, and cleared on an asset open failure and in onDestroy.
     */
    AudioItem trackInfoItem;
    /**
     * True while the track-info result dialog is meant to be visible; gates both filling the
     * dialog in onPrepareDialog and saving its scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * These six strings feed the result dialog; onPrepareDialog shows a section only when its
     * string is non-null and non-empty, and all six are saved and restored.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll of the info dialog, captured in onSaveInstanceState and restored by
     * onCreate, defaulting to 0 when it was not saved.
     */
    int trackInfoScrollY;

    AudioCacheStore audioCache;
    /**
     * Null until onCreateOptionsMenu finds the refresh item; refreshProgressPending records a
     * spinner request made while it was null so the menu can replay it.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshProgressPending;
    /**
     * When false, onCreateOptionsMenu removes the refresh item; onCreate sets it true for
     * expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Set true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingConfig;
    /**
     * -1 means not yet resolved; onCreate asks ActionBarHelper once, and the value then selects
     * the title and action-bar layout.
     */
    int screenSlot = -1;

    /**
     * Refreshed from player preferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast reused by showToast, so quick repeated messages replace its text instead of
     * queueing new toasts.
     */
    private Toast statusToast = null;
    /**
     * serviceBound tells onStop whether to unbind; bindRequested stops onStart and playTrack from
     * issuing a second bind before the connection reports back, and onStop resets both.
     */
    boolean cacheServiceBound;
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Private and not reassigned in this class, so all five stay at defaultEnabled; they gate
     * context-menu entries, their handlers and the share action.
     */
    private boolean ringtoneEnabled = defaultEnabled;
    private boolean notificationEnabled = defaultEnabled;
    private boolean alarmEnabled = defaultEnabled;
    private boolean shareEnabled = defaultEnabled;
    private boolean shareMenuEnabled = defaultEnabled;
    /**
     * Last status shown in the title view; kept even when the view is absent so it can be saved
     * and shown again after recreation.
     */
    String statusText;
    /**
     * List scroll state saved in onSaveInstanceState and onRestoreInstanceState, applied once in
     * onResume and then cleared.
     */
    private Parcelable listState;

    boolean blinkVisible = false;

    /**
     * Created on the thread that constructs the activity, so posted runnables run there after the
     * current callback returns.
     */
    private final Handler handler = new Handler();
    /**
     * Rotation recorded in onCreate when a default display is available.
     */
    private int displayRotation = -1;

    /**
     * Private and not reassigned in this class, so it stays 0 and list positions equal playlist
     * indices.
     */
    private int listOffset;

    /**
     * Null until the service connection sets it; onDestroy clears it, so every use guards against
     * null.
     */
    AudioService audioService;
    /**
     * Both connections are built with this activity; bindService and unbindService use the same
     * audioServiceConnection instance, which unbinding requires.
     */
    private ServiceConnection audioServiceConnection = new Audio68478_AudioServiceConnection(
            this);
    private Audio68478_AudioServiceReceiver audioServiceReceiver;
    AudioCacheService audioCacheService;
    private ServiceConnection cacheServiceConnection = new Audio68478_CacheServiceConnection(
            this);
    private Audio68478_SetRingtoneReceiver setRingtoneReceiver;
    private Audio68478_PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The blink timer and seekBarUpdater are built with this activity; updateSeekBar posts
     * seekBarUpdater one second later while the service is playing.
     */
    BlinkTimer blinkTimer = new BlinkTimer(new Audio68478_BlinkRunnable(this));
    Runnable seekBarUpdater = new Audio68478_ProgressUpdater(this);
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private Audio68478_CacheRefreshTask cacheRefreshTask;

    /**
     * Formats a time in the player's time format
     *
     * @param time
     *            the time to format
     * @return the formatted time
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Sets the status message and displays it in the track title view
     *
     * @param status
     *            status message to set and display
     */
    final void setTrackTitle(String status) {
        // Stored before the view lookup so the text is not lost when the layout lacks a title
        // view.
        statusText = status;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(status);
        }
    }

    /**
     * Builds "title (album, artist, year)" omitting empty parts, then wraps it in the listening_to
     * string. Title "Song", no album, artist "Band", year "1999" gives "Song (Band, 1999)". For a
     * live stream the URI is appended after a space. With no title the URI alone is used, and an
     * item or URI that is null or empty yields "".
     */
    private String getNowPlayingText(AudioItem item) {
        String trackTitle;
        if (item != null) {
            trackTitle = item.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parenthesised part is added only when at least one of album, artist or year
                // is non-empty, so a bare title stays undecorated.
                if (hasAlbum || hasArtist || hasYear) {
                    String details = trackTitle;
                    details += " (";
                    if (hasAlbum) {
                        details += album;
                        if (hasArtist) {
                            details += ", " + artist;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasArtist) {
                        details += artist;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details += year;
                    }
                    details += ")";
                    trackTitle = details;
                }
                if (item.isLiveStream()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += item.getUri();
                }
            } else {
                // Untitled items fall back to their URI, so files without tags still get a label.
                String filename = item.getUri();
                if (filename != null && filename.length() > 0) {
                    trackTitle = item.getUri();
                } else {
                    trackTitle = "";
                }
            }
        } else {
            trackTitle = "";
        }
        // Returns "" instead of formatting an empty title, letting callers substitute the app
        // title.
        return trackTitle.length() > 0 ? getString(R.string.listening_to, trackTitle) : "";
    }

    /**
     * Checks in order: external storage mounted, playlist present, valid index, not a live stream,
     * and for ringtones a phone service. Only when all pass does it start SetRingtoneService with
     * the item, the playlist folder and the ringtone type. The outcome arrives as a RINGTONE_SET
     * or ERROR broadcast registered in onStart. Every failed check shows a long toast and returns.
     */
    private void setAsSound(int index, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent serviceIntent = new Intent(this,
                                SetRingtoneService.class);
                        serviceIntent.putExtra(
                                "com.lorvivik.rayAPP.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra(
                                "com.lorvivik.rayAPP.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        serviceIntent.putExtra(
                                "com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        this.startService(serviceIntent);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    this.getString(R.string.unable_to_set_no_external_storage,
                            this.getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to labels and throws IllegalArgumentException for any
     * other; in this class setAsSound is only called with those three constants.
     */
    private String getSoundTypeName(int ringtoneType) {
        String getSoundTypeName;
        switch (ringtoneType) {
        case RingtoneManager.TYPE_RINGTONE:
            getSoundTypeName = this.getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            getSoundTypeName = this.getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            getSoundTypeName = this.getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return getSoundTypeName;
    }

    /**
     * Asks the playlist manager to load the saved playlist
     *
     * @param maxAgeMillis
     *            maximum age of the saved copy that can be used to load the
     *            playlist
     */
    private void loadPlaylist(long maxAgeMillis) {
        // Sends the LOAD action with the shared filename and max age; the result comes back
        // through the playlist-manager receiver registered in onStart.
        Intent intent = new Intent("com.lorvivik.rayAPP.Audio68478.PlaylistManager.action.LOAD", null, this,
                Audio68478_PlaylistManager.class);
        intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Expands the playlist
     */
    final void expandPlaylist() {
        // Builds a fresh playlist with the stored play order and repeat mode and stores it as the
        // manager's current playlist before starting EXPAND. The intent carries the four array
        // resource IDs and SAVE_AFTER_EXPANDING, and the refresh spinner is then shown. If build
        // returns null, it toasts and refreshes the list with the existing playlist.
        Intent intent = new Intent("com.lorvivik.rayAPP.Audio68478.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Audio68478_PlaylistManager.class);
        Playlist expanded = new PlaylistExpander(this).setPath(PLAYLIST_PATH)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode())
                .setRepeatMode(this.getRepeatMode()).setActivityClassName(this.getClass().getName())
                .build();
        if (expanded != null) {
            Audio68478_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio68478_track_files);
            intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio68478_track_titles);
            intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio68478_track_descriptions);
            intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio68478_track_types);
            intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            showProgressIndicator();
        } else {
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            // Redraws the list so the old playlist stays visible after a failed expansion.
            refreshList(this.getListView());
        }
    }

    /**
     * Refreshes the displayed audio list from the playlist
     *
     * @param listView
     *            the <code>ListView</code> to be refreshed
     */
    private void refreshList(ListView listView) {
        // Creates the adapter on the first call and later only swaps its playlist, so list views
        // are reused. It restores the scroll position saved by savePlaylistPosition. On the
        // initial load, once both the playlist and the service exist, it may auto-play track 0.
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio68478));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this
                        .getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences state = this.getPreferences(MODE_PRIVATE);
            if (state != null) {
                int listIndex = state.getInt("listIndex", 0);
                int listTop = state.getInt("listTop", 0);
                // Uses this activity's own list view, not the listView argument, when restoring
                // the position.
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (initialLoad && playlist != null
                    && audioService != null) {
                // Auto-play rule: an idle service plays track 0; a paused service plays track 0
                // only if it was paused on another playlist; a playing service, or one paused on
                // this playlist, is left alone.
                boolean playingPlaylistTrack = playlist.isSamePlaylist(
                        audioService.getPlaylist());
                if (audioService.isIdle()) {
                    playTrack(0);
                } else if (audioService.isPaused() && !playingPlaylistTrack) {
                    playTrack(0);
                }
                // Cleared only after the service was checked, so a refresh that runs before
                // binding completes still gets a chance to auto-play later.
                initialLoad = false;
            }
        }
    }

    /**
     * Static bridges like this one take the activity as an argument, letting other classes in the
     * package reach its private members and package fields.
     */
    static void refreshListFor(Audio68478 activity, ListView listView) {
        activity.refreshList(listView);
    }

    /**
     * Checks whether a cached copy of the given track exists
     *
     * @param activity
     *            the activity whose cache service is asked
     * @param uri
     *            the track's URI
     * @return <code>true</code> if the cached file exists
     */
    static boolean isCached(Audio68478 activity, String uri) {
        // Short-circuit order keeps getFilePath from being called without a bound cache service or
        // with a null or empty URI.
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Hands the given playlist to the service, keeping the service's current
     * track selected where it can be found in the new playlist
     *
     * @param activity
     *            the activity whose service is updated
     * @param newPlaylist
     *            the playlist to hand to the service
     */
    static void updateServicePlaylist(Audio68478 activity, Playlist newPlaylist) {
        // Hands newPlaylist to the service while keeping the service's current track. If the
        // service playlist is the very one this activity holds, only the player state is copied.
        // If it is a different playlist altogether, the method returns unchanged. Otherwise the
        // service index is kept when its item matches the current item by URI; if not, the current
        // item is searched in newPlaylist by item and then by URI. Example: service at index 4
        // whose current item sits at index 2 in newPlaylist gives index 2.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isIdentical(activity.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.sameUri(servicePlaylist.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem item = activity.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOfItem(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            // With no current item the index becomes -1, so the valid-index check
                            // below skips it and newPlaylist keeps its own current index.
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Runs in every case where the service already had a playlist, copying its state
                // so the new playlist reflects what is playing.
                newPlaylist.setPlayerState(activity.audioService.getState());
            }
            // When the service had no playlist yet, newPlaylist is set and applied as is, with
            // neither index nor state copied.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.applyPlaylist();
        }
    }

    static void showPlaying(Audio68478 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    /**
     * These clear helpers each reset one field and return the value they stored, so callers can
     * use them inside an expression.
     */
    static AudioItem clearTrackInfoItem(Audio68478 activity) {
        activity.trackInfoItem = null;
        return null;
    }

    static int resetTrackInfoScroll(Audio68478 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static TrackInfoTask clearTrackInfoTask(Audio68478 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    static void setCurrentTimeText(Audio68478 activity, String time) {
        activity.setCurrentTimeText(time);
    }

    /**
     * Stops the progress blinking and shows the current time
     *
     * @param activity
     *            the activity to update
     */
    static void stopBlinking(Audio68478 activity) {
        // Restores visibility along with stopping the timer so the time is not left hidden
        // mid-blink; it does nothing unless both the timer and the view exist.
        if (activity.blinkTimer != null && activity.currentTimeView != null) {
            activity.blinkTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the seekbar and the current time to zero
     *
     * @param activity
     *            the activity to update
     */
    static void resetSeekBar(Audio68478 activity) {
        // Looks the seekbar up if it was cleared in onStop; the time text is reset even when no
        // seekbar is found.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTimeText("0:00");
    }

    static void startBlinking(Audio68478 activity) {
        if (activity.blinkTimer != null) {
            activity.blinkTimer.start();
        }
    }

    static void updateModeIndicators(Audio68478 activity) {
        // Reads both modes from preferences so the indicators match what is stored.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio68478 activity) {
        activity.playTrack(0);
    }

    static boolean clearInitialLoad(Audio68478 activity) {
        activity.initialLoad = false;
        return false;
    }

    static AudioCacheStore clearAudioCache(Audio68478 activity) {
        activity.audioCache = null;
        return null;
    }

    /**
     * Returns the current playlist play order
     *
     * @return the current playlist play order
     */
    final PlayOrder getPlaylistMode() {
        // Reads "PLAYLIST_MODE" from the shared "com.lorvivik.rayAPP.AudioActivity" preferences,
        // defaulting to SEQUENTIAL. valueOf never returns null and throws IllegalArgumentException
        // on an unknown name, so the fallback below runs only when the preferences object is null.
        // The fallback tries the playlist, then the service, then SEQUENTIAL.
        PlayOrder mode = null;
        SharedPreferences state = this
                .getSharedPreferences("com.lorvivik.rayAPP.AudioActivity",
                        MODE_PRIVATE);
        if (state != null) {
            mode = PlayOrder.valueOf(state.getString(
                    "PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Gets the current repeat mode from the user preferences
     *
     * @return the current repeat mode
     */
    final RepeatMode getRepeatMode() {
        // Same pattern as getPlaylistMode with the "REPEAT_MODE" key and an OFF default;
        // setRepeatMode writes name(), so stored values round-trip through valueOf.
        RepeatMode mode = null;
        SharedPreferences state = this
                .getSharedPreferences("com.lorvivik.rayAPP.AudioActivity",
                        MODE_PRIVATE);
        if (state != null) {
            mode = RepeatMode.valueOf(state.getString(
                    "REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Updates the shuffle indicator image
     *
     * @param playlistMode
     *            the current playlist mode
     */
    private void updateShuffleIndicator(PlayOrder playlistMode) {
        // Any mode other than SHUFFLE shows the off image; a missing indicator view is ignored.
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playlistMode) {
            case SEQUENTIAL:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                shuffleIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Updates the repeat indicator image
     *
     * @param repeatMode
     *            the current repeat mode
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        // OFF and any unlisted value show the off image; ONE_TRACK and ALL_TRACKS each have their
        // own image.
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
            case OFF:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;

            default:
                repeatIndicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Sets the specified playlist play order in the playlist, the service, and
     * the user preferences. Optionally also displays a status message.
     *
     * @param playlistMode
     *            the new play order
     *
     * @param message
     *            the status message (or <code>null</code> if none)
     */
    private void setPlaylistMode(PlayOrder playlistMode, String message) {
        // Order matters: this playlist is shuffled first so the service playlist can adopt the
        // same order through takeShuffleOrder, shuffling on its own only when there is no activity
        // playlist or the adoption fails. The indicator is then updated and the mode committed
        // synchronously. A null or empty message means no toast.
        if (playlist != null) {
            playlist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                if (playlist == null || !servicePlaylist.takeShuffleOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(playlistMode);
        SharedPreferences state = this
                .getSharedPreferences("com.lorvivik.rayAPP.AudioActivity",
                        MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Updates the play/pause button view visibility based on the playing state
     * of the player
     *
     * @param playing
     *            <code>true</code> if the media file is currently playing;
     *            <code>false</code> if the media file is not currently
     *            playing
     */
    private void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only when playing and the service's playlist is this one, so
        // playback from another playlist still shows play here. The two buttons are always given
        // opposite visibilities.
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
     * Initiates playback of one of the tracks in the list
     *
     * @param index
     *            the index of the item to play
     */
    private void playTrack(int index) {
        // Sets the playlist index before reading the item from the adapter, so both refer to the
        // same track. It does nothing without a bound service. Otherwise it pushes the playlist,
        // turns off cache use, and starts the service's play action with TRACK_INDEX.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) this.getListAdapter().getItem(
                index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                audioService.setUseCache(false);
                Intent serviceIntent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                serviceIntent.putExtra("com.lorvivik.rayAPP.extra.TRACK_INDEX", index);
                this.startService(serviceIntent);
                // Cleared so the next updateSeekBar refetches the title from the service.
                trackTitleView = null;
                // If the service is not bound yet, the same intent is used to bind; otherwise the
                // seekbar is refreshed right away.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(serviceIntent, audioServiceConnection,
                            BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Updates the repeat mode in the playlist, the service, and the user
     * preferences. Optionally also displays a status message.
     *
     * @param repeatMode
     *            the new repeat mode
     *
     * @param message
     *            the status message (or <code>null</code> if none)
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // Pushes the mode to the service and the playlist, updates the indicator, commits the
        // preference, then toasts any non-empty message.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences state = this
                .getSharedPreferences("com.lorvivik.rayAPP.AudioActivity",
                        MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Displays a toast message
     *
     * @param message
     *            the message to display
     */
    private void showToast(String message) {
        // The toast is created once with empty text and then only retargeted, so each message
        // replaces the one on screen.
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "",
                        Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Like setCurrentTimeText, looks the view up lazily and ignores a layout without it.
     */
    private void setTotalTimeText(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    private void setCurrentTimeText(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Shows a refresh animation in the <code>ActionBar</code>
     */
    private void showProgressIndicator() {
        // Before the menu exists it only sets refreshProgressPending; onCreateOptionsMenu calls
        // this again once the item is found.
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    /**
     * Stops the <code>ActionBar</code> refresh animation
     */
    final void hideProgressIndicator() {
        // Also clears the pending flag so a later menu creation does not restart the spinner.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    /**
     * Sets the seekbar maximum and current position from the service
     */
    final void updateSeekBar() {
        // Re-finds the seekbar on every call, since onStop clears it. It is enabled only when the
        // service plays this playlist. A position or duration of -1 is shown as "0:00". It
        // reschedules seekBarUpdater one second later only while playing, and reattaches the
        // change listener on each call.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            boolean isEnabled = audioService != null
                    && isPlayingCurrentPlaylist();
            seekBar.setEnabled(isEnabled);
            if (isEnabled) {
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // Refetches the title only when playTrack or onStop has cleared the cached
                    // view.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getTrackTitle());
                    }
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter
                                .format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalDuration = audioService.getDuration();
                    if (totalDuration != -1) {
                        setTotalTimeText(TimeFormatter
                                .format(totalDuration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new Audio68478_SeekBarListener(
                        this));
                // Runs in both branches above, so the buttons follow the service even when it has
                // no track.
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Checks whether there is a phone service
     *
     * @return <code>true</code> if there is a phone service or if the
     *         telephony service is unavailable; otherwise <code>false</code>
     */
    private boolean hasPhoneService() {
        // Defaults to true when no TelephonyManager is available, so the ringtone option stays
        // offered; PHONE_TYPE_NONE means false.
        boolean hasPhoneService = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            hasPhoneService = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasPhoneService;
    }

    /**
     * Saves the playlist
     */
    final void savePlaylist() {
        // Stores the activity's playlist as the manager's current playlist before starting SAVE,
        // so the service is handed the playlist to save.
        Intent intent = new Intent("com.lorvivik.rayAPP.Audio68478.PlaylistManager.action.SAVE", null, this,
                Audio68478_PlaylistManager.class);
        intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Audio68478_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(intent);
    }

    /**
     * Builds the share intent
     *
     * @return the new share intent
     */
    private Intent createShareIntent() {
        // Prefers the service's track title, unless it equals the no_track string, and appends the
        // URI for a live stream. This branch is taken whenever the service has a track, even one
        // from another playlist. Without one it uses this playlist's current item, and an empty
        // result falls back to "listening to" the app title.
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            String statusText = audioService.getTrackTitle();
            if (statusText != null && statusText.length() > 0
                    && !statusText.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, statusText);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isLiveStream()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            text = getNowPlayingText(item);
        }
        String shareTitle = text;
        if (shareTitle.length() == 0) {
            shareTitle = this.getString(R.string.listening_to,
                    ActionBarHelper.getAppTitle(this, screenSlot));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
        return shareIntent;
    }

    /**
     * Checks if the currently playing track is from the playlist
     *
     * @return <code>true</code> if the playlist is the source of the
     *         currently playing track
     */
    final boolean isPlayingCurrentPlaylist() {
        // False whenever the service or the playlist is null; otherwise decided by isSamePlaylist.
        boolean samePlaylist = (audioService != null && playlist != null);
        if (samePlaylist) {
            samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return samePlaylist;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        LifecycleLogger.onBackPressed(this);
        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Play pushes this playlist and starts the play action with the current index, or 0
        // without a playlist, and PLAYER_TYPE 0. Pause and stop only send their service actions,
        // and every branch except the playlist-only navigation needs a bound service.
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    Intent serviceIntent = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    serviceIntent.putExtra("com.lorvivik.rayAPP.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex()
                                    : 0);
                    serviceIntent.putExtra("com.lorvivik.rayAPP.extra.PLAYER_TYPE", 0);
                    this.startService(serviceIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    this.startService(new Intent(
                            audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    this.startService(new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }

            } else if (id == R.id.prev) {
                // When the service plays this playlist, it moves the track; otherwise only this
                // playlist's cursor moves and the list is redrawn, with nothing started.
                if (isPlayingCurrentPlaylist()) {
                    this.startService(new Intent(
                            audioService.getPreviousAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.movePrevious();
                    BaseAdapter adapter = (BaseAdapter) this
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    this.startService(new Intent(
                            audioService.getNextAction(), null, this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
                PlayOrder playOrder = this.getPlaylistMode();
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for each
                // step.
                RepeatMode repeatMode = this.getRepeatMode();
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

                default:
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The group ID selects the action and the item ID holds the list position, which
        // onCreateContextMenu stores as the item ID; adding listOffset gives the playlist index.
        // An item ID of -1 or an unknown group goes to the superclass. onCreateContextMenu adds
        // groups 1, 2, 3, 4 and 6.
        boolean result = true;
        int groupId = item.getGroupId();
        int itemId = item.getItemId();
        if (itemId != -1) {
            int index = listOffset + itemId;
            switch (groupId) {
            case 1:
                if (ringtoneEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (notificationEnabled) {
                    setAsSound(
                            index,
                            RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (alarmEnabled) {
                    setAsSound(index, RingtoneManager.TYPE_ALARM);
                }
                break;

            case 4:
                if (shareEnabled) {
                    // Builds a share text for the chosen row, not for the playing track, falling
                    // back to the app title when the row gives no text.
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String title = getNowPlayingText(audioItem);
                            if (title.length() == 0) {
                                title = this.getString(
                                        R.string.listening_to,
                                        ActionBarHelper.getAppTitle(this, screenSlot));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, title);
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
                        this.startActivity(shareIntent);
                    }
                }
                break;

            // Records the item, then shows the progress dialog; onPrepareDialog for id 3 starts
            // the matching fetch task.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;

            // Groups 11 and 12 differ only in the autoplay flag. Non-cacheable items and live
            // streams are skipped. Without a bound cache service, a DOWNLOAD intent with FROM_URI
            // and AUTOPLAY extras is sent instead.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(),
                                    false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.lorvivik.rayAPP.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.lorvivik.rayAPP.extra.FROM_URI",
                                    audioItem.getUri());
                            intent.putExtra(
                                    "com.lorvivik.rayAPP.extra.AUTOPLAY",
                                    true);
                            this.startService(intent);
                        }
                    }
                }
                break;

            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(),
                                    false, false);
                        } else {
                            Intent intent = new Intent(
                                    "com.lorvivik.rayAPP.AudioCache.action.DOWNLOAD",
                                    null,
                                    this.getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                }
                break;

            // Has no intent fallback, so it does nothing unless the cache service is bound.
            case 13:
                if (playlist != null
                        && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;

            case 14:
                playTrack(index);
                break;

            case 15:
                playTrack(index);
                break;

            // Groups 16 and 17 act only when the service plays this playlist and the chosen row is
            // its current index; they pause or stop after disabling cache use.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                    audioService.applyPlaylist();
                    audioService.setUseCache(false);
                    this.startService(new Intent(
                            audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                }
                break;

            case 17:
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())
                        && playlist.isCurrentIndex(index)) {
                    audioService.applyPlaylist();
                    audioService.setUseCache(false);
                    this.startService(new Intent(
                            audioService.getStopAction(), null, this,
                            audioService.getClass()));
                }
                break;

            // Restart: for the current track of the service's playlist it seeks to 0 and, when the
            // cache service is bound, resets the cached progress. For other rows it only resets
            // cached progress, and only with a bound cache service. The list is redrawn only if
            // something was done.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean handled = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(index)) {
                        audioService.applyPlaylist();
                        audioService.setUseCache(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getTrackUri(index), 0);
                        }
                        handled = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(
                                playlist.getTrackUri(index), 0);
                        handled = true;
                    }
                    if (handled) {
                        BaseAdapter adapter = (BaseAdapter) this
                                .getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes the cached copy directly when bound, otherwise sends a DELETE intent with
            // the item URI.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(audioItem.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.lorvivik.rayAPP.AudioCache.action.DELETE",
                                    null, this.getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", audioItem.getUri());
                            this.startService(intent);
                        }
                    }
                }
                break;

            default:
                result = super.onContextItemSelected(item);
                break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.actionbarsherlock.app.SherlockListActivity#onCreate(android.os.
     * Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The controls layout is inflated into the stub; NO_ID leaves the inflated view's own ID.
        // The title colour is applied leniently, ignoring a parse failure. A null inflation result
        // hides the stub.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = null;
            inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) inflated
                        .findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

        // Buttons and indicator boxes share this activity as their click listener, and each is
        // skipped if absent from the layout.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }

        View clickableView = findViewById(R.id.indicator_shuffle_box);
        if (clickableView != null) {
            clickableView.setOnClickListener(this);
        }
        clickableView = findViewById(R.id.indicator_repeat_box);
        if (clickableView != null) {
            clickableView.setOnClickListener(this);
        }

        if (screenSlot == -1) {
            screenSlot = ActionBarHelper.getScreenSlot(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(
                    actionBar,
                    false,
                    themeHelper.getThemeName(this, "classic"));
            ActionBarHelper.applyTitle(this, actionBar, screenSlot);
        }

        ListView listView = this.getListView();
        // Enables long-press menus on list rows, handled by onCreateContextMenu and
        // onContextItemSelected.
        this.registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(
                    backgroundImage,
                    this.getResources(),
                    R.drawable.audio68478_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB colour whose alpha byte 0x7F makes the frosting about half transparent over the
            // background image.
            frosting.setBackgroundColor(0x7F333333);
        }

        // showingDialog becomes true if the info dialog was open or a fetch was pending, and it
        // selects a zero max age for the load below.
        boolean showingDialog = false;
        if (savedInstanceState != null) {
            showingDialog = showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_FOR);
            if (trackInfoItem != null) {
                showingDialog = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshProgressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        // Only a fresh start, not a recreation, may auto-play in refreshList.
        initialLoad = savedInstanceState == null;
        // When the manager is idle, the resources decide the path. An expandable playlist is
        // loaded through the manager and arrives later. Otherwise it is built at once from the
        // four arrays and shown.
        if (!Audio68478_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio68478_track_types,
                    R.array.Audio68478_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 0 instead of the one-day limit while a track-info dialog is being restored.
                long maxAge = showingTrackInfo || showingDialog ? 0
                        : PLAYLIST_REFRESH_MAX_AGE_MILLIS;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistExpander(this).setPath(PLAYLIST_PATH)
                        .fromResources(this,
                        R.array.Audio68478_track_files,
                        R.array.Audio68478_track_titles,
                        R.array.Audio68478_track_descriptions,
                        R.array.Audio68478_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(this.getPlaylistMode())
                        .setRepeatMode(this.getRepeatMode())
                        .setActivityClassName(this.getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy, expandability is recomputed only on a fresh start because
            // a recreation already restored it; the spinner is shown if expansion is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio68478_track_types,
                        R.array.Audio68478_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio68478_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleLogger.onCreate(this);
        ActivityHelper.init(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
     * android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        // Each item stores the row position as its ID, read back by onContextItemSelected. The
        // header shows the track title, or a generic title when the item is null. The track-info
        // entry needs a non-null item, the ringtone entry needs a phone service, and nothing is
        // added for an invalid index.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 is the about dialog, 2 shows fetched track info and 3 is the cancellable
        // progress shown while fetching. Managed dialogs are created once per ID and then prepared
        // in onPrepareDialog before each showing.
        Dialog dialog = null;
        switch (id) {
        case 0:
            dialog = AboutDialogFactory.createAboutDialog(this);
            break;

        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
            // The OK button and cancelling both go to helpers built with this activity.
            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Audio68478_ResetFlagOnClick(this))
                    .setOnCancelListener(new Audio68478_ResetFlagOnCancel(this))
                    .create();
            break;

        case 3:
            ProgressDialog d = new ProgressDialog(this);
            dialog = d;
            d.setMessage(getString(R.string.getting_track_info));
            d.setIndeterminate(true);
            // Cancelling the progress dialog hands off to a helper built with this activity.
            d.setOnCancelListener(new Audio68478_CancelFetchOnCancel(this));
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share intent is computed when the menu is built, so it reflects the track at that
        // moment; with sharing disabled the item is removed.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    actionProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default menu is appended after the list menu, and the refresh item is kept only when
        // needRefreshAction is set, replaying any pending spinner.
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

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Cancels the fetch with interruption and drops the service and image references; the
        // background drawable is detached from the view before the field is cleared.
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

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indices are ignored; the superclass is called afterwards either way.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shuffle items leave result false, so ActionBarHelper and then the superclass also see
        // them. Repeat items count as handled only with a playlist. Anything not handled here goes
        // to ActionBarHelper first and to the superclass last.
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                this.startService(new Intent(
                        audioService.getStopAction(), null, this,
                        audioService.getClass()));
            }
            result = true;
            break;

        // The position is saved first so refreshList can restore the scroll once the expanded
        // playlist arrives.
        case R.id.refresh:
            savePlaylistPosition();
            this.expandPlaylist();
            result = true;
            break;

        case R.id.share:
            this.startActivity(createShareIntent());
            result = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlayOrder.SHUFFLE, null);
            result = false;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlayOrder.SEQUENTIAL, null);
            result = false;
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
            // Runs whether or not a playlist exists, always reporting that there is no current
            // track.
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            result = true;
            break;

        default:
            break;
        }
        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        // Saves the list position and player state each time the activity leaves the foreground.
        LifecycleLogger.onPause(this);
        super.onPause();
        savePlaylistPosition();
        retainingConfig = false;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For dialog 2 each section is filled and shown only when its string is non-empty,
        // otherwise its heading, divider and text are hidden. The title falls back to
        // track_has_no_title. Restoring the scroll is posted so it runs after the layout has been
        // measured.
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new Audio68478_ScrollToPositionRunnable(
                                    this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // For dialog 3 the fetch is picked by type: live streams use LiveTrackInfoTask on the
            // URI, assets use AssetInfoTask on an asset file descriptor, and other items use
            // RemoteInfoTask on the URI. A null item posts an error toast instead.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    trackInfoItem = item;
                    Audio68478_StreamMetadataCallback metaDataCallback = new Audio68478_StreamMetadataCallback(
                            this, item);
                    LiveTrackInfoTask task = new LiveTrackInfoTask(
                            metaDataCallback);
                    trackInfoTask = task;
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    Audio68478_MetadataCallback metadataCallback = new Audio68478_MetadataCallback(
                            this, item);
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(
                                metadataCallback);
                        trackInfoTask = assetTask;
                        try {
                            String path = item.getUri();
                            // An asset path is prefixed with the playlist folder when it is
                            // non-empty; "a.mp3" with folder "music" opens "music/a.mp3".
                            String baseFolder = playlist != null ? playlist.getFolder() : null;
                            if (baseFolder != null && !"".equals(baseFolder)) {
                                path = baseFolder + "/" + path;
                            }
                            assetTask.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // If the asset cannot be opened, the fetch state is cleared and a
                            // helper is posted with the item, deferred until after this callback.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio68478_ShowTrackInfoTask(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(
                                metadataCallback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new Audio68478_TrackInfoErrorToast(this));
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry matching the stored modes; a mode other than SEQUENTIAL checks
        // shuffle-on, and any unlisted repeat mode checks off.
        MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
        if (shuffle != null) {
            SubMenu submenu = shuffle.getSubMenu();
            if (submenu != null) {
                PlayOrder playlistMode = this.getPlaylistMode();
                int id = R.id.shuffle_mode_on;
                boolean isSequential = playlistMode == PlayOrder.SEQUENTIAL;
                if (isSequential) {
                    id = R.id.shuffle_mode_off;
                }
                MenuItem shuffleMode = submenu.findItem(id);
                if (shuffleMode != null) {
                    shuffleMode.setChecked(true);
                }
            }
        }
        MenuItem repeat = menu.findItem(R.id.repeat_mode);
        if (repeat != null) {
            SubMenu submenu = repeat.getSubMenu();
            if (submenu != null) {
                RepeatMode repeatMode = this.getRepeatMode();
                int id = R.id.repeat_mode_off;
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
                MenuItem repeatMenuItem = submenu.findItem(id);
                if (repeatMenuItem != null) {
                    repeatMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        // Only expandable playlists react: EXPANDED expands again, SAVED reloads with the one-day
        // limit, and other statuses do nothing.
        super.onRestart();
        if (playlistExpandable) {
            LifecycleLogger.onRestart();
            PlaylistStatus status = Audio68478_PlaylistManager
                    .readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(PLAYLIST_REFRESH_MAX_AGE_MILLIS);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.actionbarsherlock.app.SherlockListActivity#
     * onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only stores the list state; onResume applies it once the list is ready.
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable(LIST_STATE);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.actionbarsherlock.app.SherlockListActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Cleared after use so the state is applied only once and later resumes keep the
            // user's scroll.
            this.getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleLogger.onResume(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Only flags the retention and returns the superclass result.
        retainingConfig = true;
        Object result = super.onRetainNonConfigurationInstance();
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.actionbarsherlock.app.SherlockListActivity#onSaveInstanceState(
     * android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The fetch item is saved only when non-null, and the scroll offset only while the result
        // dialog is up and its scroll view exists; otherwise onCreate reads 0.
        super.onSaveInstanceState(outState);
        listState = this.getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, listState);
        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_FOR, trackInfoItem);
        }
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View view = trackInfoView.findViewById(R.id.scrollview);
                if (view != null) {
                    trackInfoScrollY = view.getScrollY();
                    outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
                }
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshProgressPending);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.actionbarsherlock.app.SherlockListActivity#onStart()
     */
    @Override
    protected void onStart() {
        // Binds with the START action and PLAYER_TYPE 0 only when neither bound nor already
        // requested. Each of the three receivers is registered once and stays until onStop
        // unregisters it. The seekbar is refreshed last so it shows the current service state.
        super.onStart();

        LifecycleLogger.onStart(this);
        ActionBarHelper
                .updateActionBar(getSupportActionBar(), screenSlot);
        playerType = PlayerPreferences.getPlayerType(this);
        if (!this.serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                Intent intent = new Intent(
                        "com.lorvivik.rayAPP.audio.action.START", null,
                        this, AudioService.class);
                intent.putExtra("com.lorvivik.rayAPP.extra.PLAYER_TYPE", 0);
                this.bindService(intent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter(
                    "com.lorvivik.rayAPP.broadcast.STATE_CHANGED");
            audioFilter
                    .addAction("com.lorvivik.rayAPP.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter
                    .addAction("com.lorvivik.rayAPP.broadcast.POSITION_CHANGED");
            audioFilter
                    .addAction("com.lorvivik.rayAPP.broadcast.TRACK_CHANGED");
            audioFilter
                    .addAction("com.lorvivik.rayAPP.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio68478_AudioServiceReceiver(
                    this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, audioFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.lorvivik.rayAPP.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio68478_SetRingtoneReceiver(
                    this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.lorvivik.rayAPP.Audio68478.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter
                    .addAction("com.lorvivik.rayAPP.Audio68478.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter
                    .addAction("com.lorvivik.rayAPP.Audio68478.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter
                    .addAction("com.lorvivik.rayAPP.Audio68478.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.lorvivik.rayAPP.Audio68478.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio68478_PlaylistManagerReceiver(
                    this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver,
                        playlistFilter);
            }
        }
        updateSeekBar();
    }

    /**
     * Saves the list scroll position and the playlist's player state
     */
    private void savePlaylistPosition() {
        // Records the first visible row and its pixel offset, so refreshList can restore the exact
        // scroll with setSelectionFromTop; the offset is 0 when no row is laid out. The player
        // state and current track are added when a playlist exists, and commit writes
        // synchronously.
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = view == null ? 0 : view.getTop();
        SharedPreferences state = getPreferences(MODE_PRIVATE);
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.actionbarsherlock.app.SherlockListActivity#onStop()
     */
    @Override
    protected void onStop() {

        // Saves an expandable playlist unless the manager is already saving or expanding. It
        // cancels the cache task, unbinds and unregisters in the opposite order to onStart, clears
        // cached views so the next start re-finds them, and stops the spinner.
        super.onStop();

        if (playlistExpandable) {
            if (!Audio68478_PlaylistManager
                    .isSavingOrExpanding(this)) {
                savePlaylist();
            }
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
        hideProgressIndicator();
        LifecycleLogger.onStop(this);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
    }
}
