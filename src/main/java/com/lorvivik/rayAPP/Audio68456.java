/*
 * Shows a playlist of tracks in a list screen and drives playback by sending action intents to
 * AudioService, while also reading its state through a bound connection. The playlist is either
 * built straight from resource arrays or, when those arrays mark it expandable, loaded, expanded
 * and saved by Audio68456_PlaylistManager. That manager's broadcasts reach receivers registered in
 * onStart and dropped in onStop. Shuffle and repeat modes persist in shared preferences and are
 * copied onto both the activity's playlist and the service's. Track info runs from a context-menu
 * choice through a wait dialog and a background fetch to an info dialog, and its fields survive
 * recreation through the saved state.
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
import android.content.res.AssetManager;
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

/**
 * Implements OnClickListener so that a single onClick handles every control in the bottom panel by
 * dispatching on the view id.
 */
public class Audio68456 extends SherlockListActivity 
        implements View.OnClickListener
{
    
    /**
     * Dialog ids passed to showDialog. onCreateDialog and onPrepareDialog both switch on them, so
     * the three values must stay distinct.
     */
    private static final int ABOUT_DIALOG = 0;

    /**
     * Dialog that shows the fetched track fields. onPrepareDialog fills it only while
     * showingTrackInfo is true.
     */
    static final int TRACK_INFO_DIALOG = 2;
    /**
     * Indeterminate progress dialog. Preparing it is what starts the info fetch for trackInfoItem;
     * if trackInfoItem is null at that point, only an error toast runnable is posted.
     */
    static final int WAIT_TRACK_INFO_DIALOG = 3;

    /**
     * Drawable loaded into the background image view in onCreate; onDestroy releases both the
     * image and the background drawable.
     */
    private static final int BACKGROUND_IMAGE_RESID = R.drawable.audio68456_background_image;
    
    // Save the theme helper that we'll use to style the UI.
    private static ThemeHelper themeHelper = new ThemeHelper();
    
    /**
     * Service used for playback state. Each use in this class checks it for null first, either
     * directly or through isPlayingCurrentPlaylist, and onDestroy clears it.
     */
    AudioService audioService;
    /**
     * serviceBound marks a live binding and bindRequested marks a bindService call already made.
     * onStart binds only when both are false, and onStop clears both after unbinding so the next
     * onStart binds again.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    
    /**
     * Playlist shown in the list. It can differ from the service's playlist, and
     * isPlayingCurrentPlaylist compares the two.
     */
    Playlist playlist;
    /**
     * True only for a launch without saved state. refreshList uses it for one automatic play and
     * then clears it.
     */
    boolean initialLoad;
    /**
     * Set when the system asks for a retained non-configuration instance, and cleared on each
     * onPause.
     */
    private boolean retainingConfig;
    AudioCacheStore audioCache;
    
    /**
     * Timer started by startBlinking and stopped by stopBlinking; stopBlinking also forces the
     * current-time view visible.
     */
    BlinkTimer blinkTimer = new BlinkTimer(new Audio68456_BlinkRunnable(this));
    /**
     * Cached title view. playTrack and onStop set it to null so that the next updateSeekBar looks
     * it up again and takes the title from the service.
     */
    private TextView trackTitleView;
    /**
     * updateSeekBar looks this view up again on every call, and onStop sets it to null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Refresh action captured in onCreateOptionsMenu only when needRefreshAction is set. While it
     * is null, showProgressIndicator can only record a pending request.
     */
    private MenuItem refreshMenuItem;

    // Whether the track info dialog is showing.
    boolean showingTrackInfo;
    // The item whose track info is being fetched.
    AudioItem trackInfoItem;
    
    /**
     * Scroll offset of the info dialog's scroll view. It is written in onSaveInstanceState only
     * while the dialog shows, and read back in onCreate with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * Track info fields kept across recreation. Except for the title, a null or empty value hides
     * that section's heading, divider and text in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // Keep track of the background image view so that we can clean it up
    // when we're through.
    private ImageView backgroundImage;

    // Variables for keeping track of the menu and state of the refresh
    // action. 
    private boolean needRefreshAction;
    /**
     * True when a spinner was asked for before the refresh action existed; onCreateOptionsMenu
     * then shows it. It is saved under StartProgressWhenActionReady.
     */
    private boolean refreshProgressPending;
    /**
     * Whether the resource arrays describe a playlist that the manager must expand. It decides
     * whether onRestart reloads and onStop saves.
     */
    private boolean playlistExpandable;
    
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private Audio68456_CacheRefreshTask cacheRefreshTask;
    // A reference to the asynchronous task that loads the track info.
    TrackInfoTask trackInfoTask;
    
    /**
     * Each receiver is registered in onStart only while its field is null, then unregistered and
     * nulled in onStop, so registrations never stack across restarts.
     */
    private Audio68456_PlaylistManagerReceiver playlistManagerReceiver;
    private Audio68456_AudioServiceReceiver audioServiceReceiver;
    private Audio68456_SetRingtoneReceiver setRingtoneReceiver;
    
    // Player type from the podcast preferences.
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * One toast reused by showToast, so repeated mode changes replace its text instead of queueing
     * new toasts.
     */
    private Toast statusToast = null;

    /**
     * -1 means not yet computed. onCreate fills it from ActionBarHelper, and it selects the action
     * bar title and the app title used as fallback share text.
     */
    int screenSlot = -1;
    boolean cacheServiceBound;
    boolean blinkVisible = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleLogger.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Null views are ignored. Each branch below matches one panel control id, and ids not
        // listed do nothing.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // The service's playlist is replaced with this one before the play intent is sent,
                // so Play always targets the list on screen. TRACK_INDEX falls back to 0 when
                // there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.applyPlaylist();
                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = playlist != null ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.lorvivik.rayAPP.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.lorvivik.rayAPP.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // When the service is already playing this playlist, the service steps to the
                // previous track itself. Otherwise only the local cursor moves and the list
                // redraws; playback does not start.
                if (isPlayingCurrentPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                } else {
                    if (playlist != null) {
                        playlist.movePrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // Same split as the previous button; the local move is tagged
                // AdvanceReason.MANUAL.
                if (isPlayingCurrentPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else {
                    if (playlist != null) {
                        playlist.moveNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL switches to SEQUENTIAL, so the box works as a
                // two-state toggle.
                PlayOrder order = getPlaylistMode();
                if (order == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting the new mode at each
                // step.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled;
        int id = menuItem.getItemId();
        // Item ids are the adapter positions set in onCreateContextMenu. An id of -1 therefore
        // marks an item not made by that menu, and it goes to the superclass.
        if (id != -1) {
            // Adapter position plus listOffset gives the playlist index; with listOffset 0, row 3
            // maps to track 3.
            int selectedPosition = listOffset + id;
            // Group ids pick the action: 1 to 3 set a ringtone, notification or alarm sound; 4
            // shares; 6 fetches track info; 11 to 13 start or cancel caching; 14 and 15 play; 16
            // and 17 pause or stop; 18 rewinds; 19 deletes a cached copy. Unknown groups return
            // the superclass result.
            switch (menuItem.getGroupId()) {
                case 1:
                    // Each sound group checks its enable flag again here, then hands the index and
                    // the RingtoneManager type to setAsSound, which runs the remaining checks and
                    // toasts.
                    if (ringtoneEnabled) {
                        setAsSound(selectedPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(selectedPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(selectedPosition);
                            if (item != null) {
                                String trackName = getNowPlayingText(item);
                                // getNowPlayingText returns an empty string for an item with
                                // neither title nor URI; the app title for this screen slot then
                                // fills the share text.
                                if (trackName.length() == 0) {
                                    trackName = getString(R.string.listening_to, 
                                            ActionBarHelper.getAppTitle(this, screenSlot));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackName);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedPosition);
                        if (item != null) {
                            // The item is stored before the dialog is shown, because preparing the
                            // wait dialog reads trackInfoItem to choose and start the fetch.
                            trackInfoItem = item;
                            showDialog(WAIT_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedPosition);
                        if (item != null) {
                            // Live streams and non-cacheable items are skipped silently. With the
                            // cache service bound, the download is requested directly. Otherwise
                            // the cache service is started with the URI and an AUTOPLAY extra,
                            // which is true in this group.
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item.getUri(), false, true);
                                } else {
                                    Intent startIntent = new Intent("com.lorvivik.rayAPP.AudioCache.action.DOWNLOAD", null, 
                                            getApplicationContext(), AudioCacheService.class);
                                    startIntent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", item.getUri());
                                    startIntent.putExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", true);
                                    startService(startIntent);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedPosition);
                        if (item != null) {
                            // Same as group 11, except that AUTOPLAY and the last download
                            // argument are false.
                            if (item.isCacheable() && !item.getType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.download(item.getUri(), false, false);
                                } else {
                                    Intent startIntent = new Intent("com.lorvivik.rayAPP.AudioCache.action.DOWNLOAD", null, 
                                            getApplicationContext(), AudioCacheService.class);
                                    startIntent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", item.getUri());
                                    startIntent.putExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", false);
                                    startService(startIntent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling works only through a bound cache service; without one, nothing
                    // happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(selectedPosition);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the selected track through playTrack.
                case 14:
                    playTrack(selectedPosition);
                    break;
                case 15:
                    playTrack(selectedPosition);
                    break;
                case 16:
                    // Pause acts only when the row is the current track of the playlist the
                    // service is playing. The service's caching is switched off before the pause
                    // intent is sent.
                    if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(selectedPosition)) {
                        audioService.applyPlaylist();
                        audioService.setUseCache(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case 17:
                    if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(selectedPosition)) {
                        audioService.applyPlaylist();
                        audioService.setUseCache(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean listNeedsRefresh = false;
                        // For the current track, playback seeks to 0 and the cached resume
                        // position is reset. For other rows only the cached position is reset, and
                        // only with a bound cache service. The list redraws only if one of these
                        // happened.
                        if (isPlayingCurrentPlaylist() && playlist.isCurrentIndex(selectedPosition)) {
                            audioService.applyPlaylist();
                            audioService.setUseCache(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getTrackUri(selectedPosition), 0);
                            }
                            listNeedsRefresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getTrackUri(selectedPosition), 0);
                            listNeedsRefresh = true;
                        }
                        if (listNeedsRefresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(selectedPosition);
                        if (item != null) {
                            // Deletes through the bound cache service when there is one; otherwise
                            // the cache service is started with a DELETE intent carrying the URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item.getUri());
                            } else {
                                Intent intent = new Intent("com.lorvivik.rayAPP.AudioCache.action.DELETE", null, 
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            // Every recognised group reports the selection as handled, even when its guards
            // skipped the action.
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);
        
        // Inflate the bottom panel of music controls in the UI using a ViewStub. 
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The controls panel is inflated from the stub. NO_ID leaves the inflated root with the id
        // from its own layout. If inflation returns nothing, the stub is hidden.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View panel = stub.inflate();
            if (panel != null) {
                TextView trackTitle = (TextView) panel.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // A parse failure keeps the text color from the layout.
                    try {
                        int trackTitleColor = ColorParser.parse("#bebebe");
                        trackTitle.setTextColor(trackTitleColor);
                    } catch (IllegalArgumentException e) {
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }
        
        // Buttons are looked up once and cached; updatePlayPauseButtons later switches which one
        // is visible.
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
        
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        // Set up the shuffle and repeat indicators to change shuffle and repeat modes
        // when they're clicked on. 
        View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }

        View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }

        // Computed only once per instance, since -1 marks it unset.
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
        
        // The background image is loaded through ImageLoader, and the frosting view gets a fixed
        // translucent ARGB color over it.
        int drawableId = BACKGROUND_IMAGE_RESID;
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), drawableId);
        }
        
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        
        // Check if we're just starting up or we were stopped and now we're restarting.
        boolean restoringTrackInfo;
        // Restores the track info fields and flags written by onSaveInstanceState. Both a pending
        // fetch (GettingTrackInfo) and an open info dialog count as restoring track info.
        if (icicle != null) {
            // We're restarting. Check if we've got track info and need to
            // re-display it.
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            
            // Check if we were getting track info but didn't have it yet when we
            // were paused.
            trackInfoItem = icicle.getParcelable("GettingTrackInfo");
            restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

            // Restore the currently-displayed track text.
            statusText = icicle.getString("StatusText");
            // The saved title is applied again right away, so the panel shows the last text before
            // any fresh service data arrives.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // See if we need to start the busyness indicator.
            refreshProgressPending = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // We need to ask for a list refresh later.
        initialLoad = (icicle == null);
        
        // When the manager is idle, an expandable playlist is requested from it, and any other
        // playlist is built here from resources and shown at once.
        if (!Audio68456_PlaylistManager.isLoadingOrExpanding(this)) {
            boolean expandable = Playlist.isExpandable(this, R.array.Audio68456_track_types, 
                    R.array.Audio68456_track_files);
            playlistExpandable = expandable;
            if (expandable) {
                needRefreshAction = true;
                // A fresh launch has both flags false, so maxAge is DAY_IN_MILLIS. A restart with
                // an open or pending info dialog passes 0.
                long maxAge = (!showingTrackInfo && !restoringTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L;
                loadPlaylist(maxAge);
            } else {
                // Builds the list in place from the four resource arrays, using the stored play
                // order and repeat mode, then binds it to the list view.
                playlist = new PlaylistExpander(this)
                    .setPath("Audio68456/playlist_488391_503402_68456")
                    .fromResources(this, R.array.Audio68456_track_files, R.array.Audio68456_track_titles, 
                            R.array.Audio68456_track_descriptions,
                            R.array.Audio68456_track_types)
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setActivityClassName(this.getClass().getName())
                    .build();
                refreshList(listView);
            }
        } else {
            // While the manager is busy, no new request is sent. A fresh session still computes
            // the expandable flags so the refresh action appears, and an ongoing expansion gets
            // the spinner.
            if (icicle == null) {
                // It's the beginning of a new session.
                boolean expandable = Playlist.isExpandable(this, R.array.Audio68456_track_types,
                        R.array.Audio68456_track_files);
                playlistExpandable = expandable;
                needRefreshAction = expandable;
            }
            boolean resumingExpansion = Audio68456_PlaylistManager.isExpanding(this);
            if (resumingExpansion) {
                showProgressIndicator();
            }
        }
        
        // The hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleLogger.onCreate(this);
        ActivityHelper.init(this);
        
        // The current display rotation is stored in displayRotation.
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Menu item ids are the adapter positions; onContextItemSelected adds listOffset back.
        // Entries appear only when the resulting index is valid.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                // Track info is offered only when the item exists. Sound and share entries depend
                // on their flags, and the ringtone entry also requires hasPhoneService.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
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

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case ABOUT_DIALOG:
                dialog = AboutDialogFactory.createAboutDialog(this);
                break;

            case TRACK_INFO_DIALOG:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so that onPrepareDialog and
                // onSaveInstanceState can reach its fields and its scroll position. OK and cancel
                // each go to a listener built with this activity.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new Audio68456_ResetFlagOnClick(this))
                        .setOnCancelListener(new Audio68456_ResetFlagOnCancel(this))
                        .create();
                break;

            case WAIT_TRACK_INFO_DIALOG:
                // Cancelling goes to Audio68456_CancelFetchOnCancel. The fetch itself starts in
                // onPrepareDialog, so it runs on every showing, not just the first.
                dialog = new ProgressDialog(this);
                ProgressDialog progressDialog = (ProgressDialog) dialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new Audio68456_CancelFetchOnCancel(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);
        // When sharing is on, the action provider gets an intent built from the current track at
        // menu creation, with its history kept in share_history.xml.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default items are added after the list-specific menu.
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshMenuItem is captured only when a refresh action is needed, and a spinner
        // requested earlier is shown now that the action exists.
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
    protected void onDestroy() {
        LifecycleLogger.onDestroy(this);
        super.onDestroy();
        // The fetch is cancelled, and the item, the service reference and the background drawables
        // are dropped, so the destroyed activity keeps none of them.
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
        // Row position plus listOffset gives the playlist index; negative results are ignored.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
        switch (item.getItemId()) {
            // Sends the same stop intent as the panel's stop button.
            case R.id.stop:
                handled = true;
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;

            // Saves the scroll position first, so that refreshList can restore it once the
            // expanded list arrives.
            case R.id.refresh:
                handled = true;
                savePlaylistPosition();
                expandPlaylist();
                break;

            case R.id.share:
                handled = true;
                Intent sendIntent = createShareIntent();
                startActivity(sendIntent);
                break;

            // The shuffle items leave handled false, so after the mode change the item is still
            // offered to ActionBarHelper and then to the superclass.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;
                
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            // Repeat items apply only when there is a playlist; without one they fall through to
            // the other handlers.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;
                
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;
                
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;
                
            case R.id.goto_current_track:
                if (playlist != null) {
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
                
            default:
                break;
        }
        // Items not handled here go first to ActionBarHelper, then to the superclass.
        if (!handled) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                handled = true;
            }
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        
        return handled;
    }

    @Override
    protected void onPause() {
        LifecycleLogger.onPause(this);
        super.onPause();
        // Scroll position, player state and current track are written on every pause, so
        // refreshList can restore them.
        savePlaylistPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG) {
            // Fields are applied only while showingTrackInfo is set. A null or empty title shows
            // the no-title string instead.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            tv.setText(trackInfoTitle);
                        } else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    
                    // Each optional section (artist, album, year, shoutcast and description) has a
                    // heading, a divider and a text view. All three are shown together for a
                    // non-empty value and hidden together otherwise.
                    View ah = trackInfoView.findViewById(R.id.artist_heading);
                    View al = trackInfoView.findViewById(R.id.artist_line);
                    TextView at = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (ah != null) {
                            ah.setVisibility(View.VISIBLE);
                        }
                        if (al != null) {
                            al.setVisibility(View.VISIBLE);
                        }
                        if (at != null) {
                            at.setText(trackInfoArtist);
                            at.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (ah != null) {
                            ah.setVisibility(View.GONE);
                        }
                        if (al != null) {
                            al.setVisibility(View.GONE);
                        }
                        if (at != null) {
                            at.setVisibility(View.GONE);
                        }
                    }
                    
                    View ablh = trackInfoView.findViewById(R.id.album_heading);
                    View abl = trackInfoView.findViewById(R.id.album_line);
                    TextView abt = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (ablh != null) {
                            ablh.setVisibility(View.VISIBLE);
                        }
                        if (abl != null) {
                            abl.setVisibility(View.VISIBLE);
                        }
                        if (abt != null) {
                            abt.setText(trackInfoAlbum);
                            abt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (ablh != null) {
                            ablh.setVisibility(View.GONE);
                        }
                        if (abl != null) {
                            abl.setVisibility(View.GONE);
                        }
                        if (abt != null) {
                            abt.setVisibility(View.GONE);
                        }
                    }

                    View glh = trackInfoView.findViewById(R.id.year_heading);
                    View gl = trackInfoView.findViewById(R.id.year_line);
                    TextView gt = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (glh != null) {
                            glh.setVisibility(View.VISIBLE);
                        }
                        if (gl != null) {
                            gl.setVisibility(View.VISIBLE);
                        }
                        if (gt != null) {
                            gt.setText(trackInfoYear);
                            gt.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (glh != null) {
                            glh.setVisibility(View.GONE);
                        }
                        if (gl != null) {
                            gl.setVisibility(View.GONE);
                        }
                        if (gt != null) {
                            gt.setVisibility(View.GONE);
                        }
                    }

                    View slh = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View sl = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView st = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (slh != null) {
                            slh.setVisibility(View.VISIBLE);
                        }
                        if (sl != null) {
                            sl.setVisibility(View.VISIBLE);
                        }
                        if (st != null) {
                            st.setText(trackInfoShoutcast);
                            st.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (slh != null) {
                            slh.setVisibility(View.GONE);
                        }
                        if (sl != null) {
                            sl.setVisibility(View.GONE);
                        }
                        if (st != null) {
                            st.setVisibility(View.GONE);
                        }
                    }

                    View dlh = trackInfoView.findViewById(R.id.description_heading);
                    View dl = trackInfoView.findViewById(R.id.description_line);
                    TextView dt = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (dlh != null) {
                            dlh.setVisibility(View.VISIBLE);
                        }
                        if (dl != null) {
                            dl.setVisibility(View.VISIBLE);
                        }
                        if (dt != null) {
                            dt.setText(trackInfoDescription);
                            dt.setVisibility(View.VISIBLE);
                            // Restoring the scroll is posted to the scroll view, so it runs after
                            // the message that sets the new text rather than before the view has
                            // measured it.
                            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                sv.post(new Audio68456_ScrollToPositionRunnable(this, sv));
                            }
                        }
                    } else {
                        if (dlh != null) {
                            dlh.setVisibility(View.GONE);
                        }
                        if (dl != null) {
                            dl.setVisibility(View.GONE);
                        }
                        if (dt != null) {
                            dt.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == WAIT_TRACK_INFO_DIALOG) {
            // The fetcher matches the item: live streams get LiveTrackInfoTask on the URI, assets
            // get AssetInfoTask on an opened file descriptor, and anything else gets
            // RemoteInfoTask on the URI. The running fetch is kept in trackInfoTask so onDestroy
            // can cancel it.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    trackInfoItem = item;
                    Audio68456_StreamMetadataCallback itemInfoCallback = new Audio68456_StreamMetadataCallback(this, item);
                    LiveTrackInfoTask itemInfoTask = new LiveTrackInfoTask(itemInfoCallback);
                    trackInfoTask = itemInfoTask;
                    itemInfoTask.execute(new String[]{item.getUri()});
                } else {
                    trackInfoItem = item;
                    Audio68456_MetadataCallback infoCallback = new Audio68456_MetadataCallback(this, item);
                    String assetString = null;
                    if (item.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(infoCallback);
                        trackInfoTask = assetTask;
                        try {
                            assetString = item.getUri();
                            // Asset paths are prefixed with the playlist folder when the folder is
                            // non-empty; for example, folder "music" and URI "a.mp3" open
                            // "music/a.mp3".
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                assetString = assetFolder + "/" + assetString;
                            }
                            AssetManager assets = getAssets();
                            AssetFileDescriptor assetFD = assets.openFd(assetString);
                            assetTask.execute(new AssetFileDescriptor[]{assetFD});
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio68456_ShowTrackInfoTask(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(infoCallback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (handler != null) {
                handler.post(new Audio68456_TrackInfoErrorToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem subMenuItem = menu.findItem(R.id.shuffle_mode);
        if (subMenuItem != null) {
            SubMenu subMenu = subMenuItem.getSubMenu();
            if (subMenu != null) {
                PlayOrder order = getPlaylistMode();
                // Checks the submenu entry that matches the stored order; any order other than
                // SEQUENTIAL checks shuffle on.
                int checkedId = R.id.shuffle_mode_off;
                if (order == PlayOrder.SEQUENTIAL) {
                    checkedId = R.id.shuffle_mode_off;
                } else {
                    checkedId = R.id.shuffle_mode_on;
                }
                MenuItem dummy = subMenu.findItem(checkedId);
                if (dummy != null) {
                    dummy.setChecked(true);
                }
            }
        }
        
        subMenuItem = menu.findItem(R.id.repeat_mode);
        if (subMenuItem != null) {
            SubMenu subMenu = subMenuItem.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                // Unknown repeat modes check the off entry.
                int checkedId = -1;
                switch (mode) {
                    case OFF:
                        checkedId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                    default:
                        checkedId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem dummy = subMenu.findItem(checkedId);
                if (dummy != null) {
                    dummy.setChecked(true);
                }
            }
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        
        // Only expandable playlists reload after a stop. A manager status of EXPANDED expands
        // again, SAVED loads the file with a one-day age limit, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleLogger.onRestart();
            PlaylistStatus status = Audio68456_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume applies it to the list.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes keep the user's current scroll.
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

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list scroll is stored both in the field and in the bundle; onRestoreInstanceState
        // and onResume bring it back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // Check if the user chose "Track Info" but we don't have it yet.
        if (trackInfoItem != null) {
            // A non-null item means a fetch was running; onCreate then treats track info as being
            // restored.
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        
        // Save the showingTrackInfo state, which says that we were showing
        // track info in a Dialog. 
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        
        // Check if we were showing track info in a dialog. If so, we need
        // to save its scroll position. 
        if (showingTrackInfo) {
            // The offset is read from the live dialog view, and written only while the dialog
            // shows; otherwise the key is absent and onCreate restores 0.
            if (trackInfoView != null) {
                View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    trackInfoScrollY = v.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        
        // All track info strings are saved even when null, and getString returns null for them on
        // restore.
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Check if there is a busyness indicator, and if it's running.
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // Save the currently-displayed track text.
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleLogger.onStart(this);
        
        ActionBarHelper.updateActionBar(getSupportActionBar(), screenSlot);

        // The player type is read from preferences again on every start.
        playerType = PlayerPreferences.getPlayerType(this);

        // Binds only once. bindRequested is set before bindService, so a second onStart before the
        // connection arrives does not bind again.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.lorvivik.rayAPP.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.lorvivik.rayAPP.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Listens for the service's state, now-playing text, position, track-change and error
        // broadcasts.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceIntentFilter = new IntentFilter("com.lorvivik.rayAPP.broadcast.STATE_CHANGED");
            audioServiceIntentFilter.addAction("com.lorvivik.rayAPP.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceIntentFilter.addAction("com.lorvivik.rayAPP.broadcast.POSITION_CHANGED");
            audioServiceIntentFilter.addAction("com.lorvivik.rayAPP.broadcast.TRACK_CHANGED");
            audioServiceIntentFilter.addAction("com.lorvivik.rayAPP.broadcast.ERROR");
            audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio68456_AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
            }
        }
        
        // Listens for the ringtone service's success and error broadcasts, which follow the
        // requests made by setAsSound.
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.lorvivik.rayAPP.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio68456_SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringtoneIntentFilter);
            }
        }
        
        // Register for playlist manager broadcasts.
        if (playlistManagerReceiver == null) {
            // Listens for the playlist manager's loaded, not-loaded, saved, expanded and error
            // broadcasts, which answer loadPlaylist, expandPlaylist and savePlaylist.
            IntentFilter managerIntentFilter = new IntentFilter("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.PLAYLIST_LOADED");
            managerIntentFilter.addAction("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            managerIntentFilter.addAction("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.PLAYLIST_SAVED");
            managerIntentFilter.addAction("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            managerIntentFilter.addAction("com.lorvivik.rayAPP.Audio68456.PlaylistManager.broadcast.ERROR");
            managerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio68456_PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, managerIntentFilter);
            }
        }
        
        // Brings the panel up to date with what the service reports; when the service is not known
        // or not playing this playlist, the seek bar is disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // Expandable playlists are saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Audio68456_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }
        
        // Unbinds and clears both binding flags so that the next onStart binds again.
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

        // Clearing the cached views makes the next updateSeekBar look them up again. Hiding the
        // spinner also clears any pending spinner request.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        
        LifecycleLogger.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
    
    /**
     * Builds a now-playing line from the title plus whichever of album, artist and year are
     * present, comma-separated in parentheses. For example, title "Song", no album, artist "Band"
     * and year "1999" gives "Song (Band, 1999)". Live streams append a space and the URI. Without
     * a title, the URI alone is used.
     */
    private String getNowPlayingText(AudioItem item) {
        String trackDisplayString = "";
        if (item != null) {
            String trackTitle = item.getTitle();
            if (trackTitle != null && trackTitle.length() > 0) {
                String trackAlbum = item.getAlbum();
                String trackArtist = item.getArtist();
                String trackYear = item.getYear();
                boolean hasAlbum = trackAlbum != null && trackAlbum.length() > 0;
                boolean hasArtist = trackArtist != null && trackArtist.length() > 0;
                boolean hasYear = trackYear != null && trackYear.length() > 0;
                // Parentheses are added only if at least one of album, artist and year is
                // non-empty, so a bare title stays "Song".
                if (hasAlbum || hasArtist || hasYear) {
                    String trackInfo = trackTitle + " (";
                    if (hasAlbum) {
                        trackInfo += trackAlbum;
                        if (hasArtist) {
                            trackInfo += ", " + trackArtist;
                        }
                        if (hasYear) {
                            trackInfo += ", " + trackYear;
                        }
                    } else if (hasArtist) {
                        trackInfo += trackArtist;
                        if (hasYear) {
                            trackInfo += ", " + trackYear;
                        }
                    } else if (hasYear) {
                        trackInfo += trackYear;
                    }
                    trackInfo += ")";
                    trackTitle = trackInfo;
                }
                if (item.isLiveStream()) {
                    // Append the item's location.
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle += item.getUri();
                }
                trackDisplayString = trackTitle;
            } else {
                String trackLocation = item.getUri();
                if (trackLocation != null && trackLocation.length() > 0) {
                    trackDisplayString = item.getUri();
                }
            }
        }
        // The listening_to format is applied only to non-empty text. An item with nothing to show
        // yields an empty string, and callers test its length for that case.
        String whatson = trackDisplayString.length() > 0 ? getString(R.string.listening_to, trackDisplayString) : "";
        
        return whatson;
    }
    
    /**
     * Checks run in order: external storage mounted, playlist present, index valid, not a live
     * stream, and a phone radio for ringtones. Each failure shows its own toast. On success the
     * item, the playlist folder and the type go to SetRingtoneService, whose broadcasts
     * setRingtoneReceiver listens for.
     */
    private void setAsSound(int selectedPosition, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(selectedPosition)) {
                    item = playlist.getItem(selectedPosition);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // Live streams can't be set as ringtone.
                        Toast.makeText(this, 
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), 
                                Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.lorvivik.rayAPP.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.lorvivik.rayAPP.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, 
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), 
                    Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Connection passed to bindService in onStart and in playTrack, and unbound in onStop.
     */
    private ServiceConnection audioServiceConnection = new Audio68456_AudioServiceConnection(this);
    
    private ServiceConnection cacheServiceConnection = new Audio68456_CacheServiceConnection(this);

    /**
     * Asks Audio68456_PlaylistManager to load the saved playlist file, subject to the given age
     * limit.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent("com.lorvivik.rayAPP.Audio68456.PlaylistManager.action.LOAD", null, this, 
                Audio68456_PlaylistManager.class);
        loadIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", "Audio68456_playlist.json");
        loadIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    /**
     * Binds the playlist to the list view. The adapter is created only once; later calls just swap
     * its playlist. The scroll position saved by savePlaylistPosition is then restored.
     */
    void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio68456);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences p = getPreferences(MODE_PRIVATE);
            if (p != null) {
                // The defaults of 0 put a list that was never saved at its top.
                int index = p.getInt("listIndex", 0);
                int top = p.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Runs once per fresh launch, and only once the service is known. An idle service
            // starts track 0, a paused service starts it only if it holds a different playlist,
            // and a playing service is left alone. initialLoad stays true while the service is
            // missing, so a later call can still auto-play.
            if (initialLoad && playlist != null && audioService != null) {
                boolean shouldPlay = false;
                Playlist audioServiceList = audioService.getPlaylist();
                boolean listSame = playlist.isSamePlaylist(audioServiceList);
                if (audioService.isIdle()) {
                    // Start the newly-loaded list from the beginning.
                    shouldPlay = true;
                } else if (audioService.isPaused()) {
                    // Paused: auto-play only if the old list isn't the same
                    // as the new one.
                    if (!listSame) {
                        shouldPlay = true;
                    }
                }
                if (shouldPlay) {
                    int index = 0;
                    playTrack(index);
                }
                initialLoad = false;
            }
        }
    }
    
    /**
     * Unknown orders show the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlayOrder order) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (order) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the activity playlist, reshuffling on SHUFFLE. It also applies it to
     * the service playlist, which takes the activity's shuffle order when takeShuffleOrder accepts
     * it and shuffles on its own otherwise. The order is then shown, stored by enum name under
     * PLAYLIST_MODE, and toasted when text is given.
     */
    private void setPlaylistMode(PlayOrder order, String toastText) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(order);
            // If the service's playlist differs from the activity's playlist,
            // shuffle it independently.
            if (order == PlayOrder.SHUFFLE) {
                if (playlist == null || !servicePlaylist.takeShuffleOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        
        updateShuffleIndicator(order);
        
        // Stored in the named preferences file that getPlaylistMode reads. This is separate from
        // getPreferences, which holds the list position.
        SharedPreferences prefs = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }
    
    /**
     * Maps each repeat mode to its icon; unknown modes show repeat off.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    /**
     * Sets the mode on the service and on the activity playlist when each is present, updates the
     * icon, and stores the enum name under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences p = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", Context.MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putString("REPEAT_MODE", mode.name());
                e.commit();
            }
        }
        
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }
    
    /**
     * Null or empty text shows nothing. The toast is created once, with empty text, and reused
     * after that.
     */
    private void showToast(String toastText) {
        if (toastText != null && toastText.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(toastText);
                statusToast.show();
            }
        }
    }
    
    /**
     * The pause button shows only when playing is true and the service is playing this activity's
     * playlist; in every other case the play button shows. For example, if the service is playing
     * another list, this screen still shows Play.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean updatePlayButton = playing;
        if (updatePlayButton) {
            AudioService s = audioService;
            updatePlayButton = s != null && isPlayingCurrentPlaylist();
        }
        
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (updatePlayButton) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (updatePlayButton) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the playlist cursor and reads the row's item through the adapter. If the service is
     * known, it then installs this playlist on the service with caching off and sends a play
     * intent carrying the index.
     */
    void playTrack(int selectedPosition) {
        if (playlist != null) {
            playlist.setCurrentIndex(selectedPosition);
        }
        // The same index is used for the adapter and the playlist, so adapter positions and
        // playlist indexes are taken to match here.
        AudioItem item = (AudioItem) getListAdapter().getItem(selectedPosition);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.applyPlaylist();
                audioService.setUseCache(false);
                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.lorvivik.rayAPP.extra.TRACK_INDEX", selectedPosition);

                startService(playIntent);

                // The track title should come from the service, not from the activity.
                trackTitleView = null;
                // Without a live binding, the play intent is also used to bind. Otherwise the
                // panel is refreshed right away.
                if (!serviceBound) {
                    // We haven't bound to the service yet; the seekbar is updated
                    // once the connection is made.
                    bindRequested = true;
                    bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Bound cache service, or null. While it is null, cache requests go through startService,
     * cancelling does nothing and isCached reports false.
     */
    AudioCacheService audioCacheService;

    /**
     * Last title shown. It is kept even when the view is missing, so onSaveInstanceState can save
     * it.
     */
    String statusText;

    private void setTotalTimeText(String timeText) {
        // The total-time view is looked up lazily and cached; a missing view skips the update
        // silently.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other type throws
     * IllegalArgumentException, so callers pass only the ringtone, notification and alarm types.
     */
    private String getSoundTypeName(int type) {
        String typeName = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }
    
    void setCurrentTimeText(String timeText) {
        // The current-time view is looked up lazily and cached; a missing view skips the update
        // silently.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }
    
    final void setTrackTitle(String text) {
        // Save the current title string so we can set the title later, if
        // the activity isn't ready yet.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Gives Audio68456_PlaylistManager a playlist built only from the path and settings, through
     * its static setCurrentPlaylist. It then asks the manager to expand the list from the four
     * resource arrays and save the result to the playlist file. The spinner runs until
     * hideProgressIndicator. If the builder returns null, the current list is refreshed instead.
     */
    final void expandPlaylist() {
        Intent loadIntent = new Intent("com.lorvivik.rayAPP.Audio68456.PlaylistManager.action.EXPAND", null, 
                getApplicationContext(), Audio68456_PlaylistManager.class);
        Playlist shortList = new PlaylistExpander(this)
            .setPath("Audio68456/playlist_488391_503402_68456")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setActivityClassName(this.getClass().getName())
            .build();
        if (shortList != null) {
            // The intent carries only resource ids, the file name and the save flag; the playlist
            // itself reaches the manager through the static setter.
            Audio68456_PlaylistManager.setCurrentPlaylist(shortList);
            loadIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILES_RES_ID", R.array.Audio68456_track_files);
            loadIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio68456_track_titles);
            loadIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                    R.array.Audio68456_track_descriptions);
            loadIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio68456_track_types);
            loadIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", "Audio68456_playlist.json");
            loadIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(loadIntent);
            showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Reads REPEAT_MODE from the shared modes file, with OFF as the default. valueOf either
     * returns a constant or throws, so the playlist and service fallbacks run only when
     * getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;

        SharedPreferences p = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", Context.MODE_PRIVATE);
        if (p != null) {
            mode = RepeatMode.valueOf(p.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Reads PLAYLIST_MODE the same way, with SEQUENTIAL as the default; the fallbacks likewise run
     * only without a preferences object.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder order = null;
        
        SharedPreferences p = getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", Context.MODE_PRIVATE);
        if (p != null) {
            order = PlayOrder.valueOf(p.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        
        return order;
    }
    
    /**
     * Added to adapter positions in the click and context-menu handlers to form playlist indexes.
     */
    private int listOffset;
    
    /**
     * Stores the first visible row and its pixel offset from the list top, which refreshList
     * passes to setSelectionFromTop. For example, row 12 scrolled 30 pixels up stores 12 and -30.
     * When there is a playlist, the player state name and current index are stored too.
     */
    private void savePlaylistPosition() {
        int currentLocation = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());
        SharedPreferences p = getPreferences(MODE_PRIVATE);
        if (p != null) {
            SharedPreferences.Editor e = p.edit();
            if (e != null) {
                e.putInt("listIndex", currentLocation);
                e.putInt("listTop", top);
                if (playlist != null) {
                    e.putString("playerState", playlist.getPlayerState().name());
                    e.putInt("currentTrack", playlist.getCurrentIndex());
                }
                e.commit();
            }
        }
    }
    
    /**
     * List scroll state from onSaveInstanceState, waiting until onResume applies it.
     */
    private Parcelable listState;
    /**
     * Content view of the info dialog, set when onCreateDialog builds that dialog.
     */
    private View trackInfoView;

    /**
     * True only when the service and the playlist both exist and the service holds the same
     * playlist by isSamePlaylist. Callers rely on a true result to use audioService and playlist
     * without further null checks.
     */
    final boolean isPlayingCurrentPlaylist() {
        boolean isPlaying = audioService != null 
                && playlist != null 
                && playlist.isSamePlaylist(audioService.getPlaylist());
        return isPlaying;
    }
    
    /**
     * Treats the device as a phone unless telephony reports PHONE_TYPE_NONE; a null telephony
     * manager also counts as a phone.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasPhone = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasPhone;
    }

    /**
     * Switches for the context-menu entries. Both onCreateContextMenu and onContextItemSelected
     * check the same flag for each entry.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share action is kept and given an action
     * provider, or removed.
     */
    private boolean shareMenuEnabled = true;
    
    /**
     * Builds the plain-text share line. It first uses the service's current title unless that is
     * empty or the no_track string, plus the URI for live streams. When the service has no track,
     * it uses the playlist's current item through getNowPlayingText. If the text is still empty,
     * it uses the app title for the screen slot.
     */
    private Intent createShareIntent() {
        String trackDisplayString = "";
        boolean playingHere = true;
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getTrackTitle();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {                
                trackDisplayString = getString(R.string.listening_to, trackTitle);
            }
            AudioItem cacheItem = audioService.getCurrentItem();
            if (cacheItem != null) {
                if (cacheItem.isLiveStream()) {
                    // Append the item's location.
                    if (trackDisplayString.length() > 0) {
                        trackDisplayString += " ";
                    }
                    trackDisplayString += cacheItem.getUri();
                }
            }
        } else {
            playingHere = false;
        }
        if (!playingHere && playlist != null) {
            int currentIndex = playlist.getCurrentIndex();
            if (currentIndex != -1) {
                trackDisplayString = getNowPlayingText(playlist.getCurrentItem());
            }
        }
        
        if (trackDisplayString.length() == 0) {
            trackDisplayString = getString(R.string.listening_to, 
                    ActionBarHelper.getAppTitle(this, screenSlot));
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, trackDisplayString);

        return sendIntent;
    }
    
    /**
     * Puts an indeterminate spinner in the refresh action. If the action does not exist yet, the
     * request is recorded in refreshProgressPending, which onCreateOptionsMenu consumes.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            // The menu action isn't available yet; note that the progress
            // has to be shown once it is.
            refreshProgressPending = true;
        }
    }
    
    /**
     * Clears the spinner and any pending request for it.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }
    
    /**
     * Syncs the control panel with the service. Only when the service plays this playlist is the
     * seek bar enabled, its max set to the duration, and its progress and time texts set; a
     * position or duration of -1 shows 0:00. The title is taken from the service only when
     * trackTitleView is null.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getTrackTitle());
                    }
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int totalDuration = audioService.getDuration();
                    if (totalDuration != -1) {
                        setTotalTimeText(TimeFormatter.format(totalDuration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // While playing, seekBarUpdater is posted to the seek bar's queue to run
                        // one second later.
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is attached on each call, and the play and pause buttons are
                // synced to the service's playing flag.
                seekBar.setOnSeekBarChangeListener(new Audio68456_SeekBarListener(this));
                boolean playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Runnable that updateSeekBar posts one second ahead while the service is playing.
     */
    Runnable seekBarUpdater = new Audio68456_ProgressUpdater(this);
    
    /**
     * Handler bound to the thread that created the activity. onPrepareDialog uses it to post the
     * asset fallback and the error toast.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read in onCreate; it stays -1 if no display is found.
     */
    private int displayRotation = -1;
    
    /**
     * Passes the playlist to the manager through its static setter, then sends SAVE with the same
     * file name that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent loadIntent = new Intent("com.lorvivik.rayAPP.Audio68456.PlaylistManager.action.SAVE", null, this, 
                Audio68456_PlaylistManager.class);
        loadIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", "Audio68456_playlist.json");
        Audio68456_PlaylistManager.setCurrentPlaylist(playlist);
        startService(loadIntent);
    }

    /**
     * Static wrapper over TimeFormatter.format.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * A URI counts as cached only with a bound cache service, a non-empty URI and an existing file
     * at the path the service reports. Any missing piece gives false.
     */
    static boolean isCached(Audio68456 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getFilePath(uri)).exists();
    }

    // Passes a newly loaded playlist to the service, carrying over the
    // service's current track when the lists match.
    static void updateServicePlaylist(Audio68456 activity, Playlist newPlaylist) {
        // If the service's playlist is identical to the activity's, the new list only takes the
        // service's state. If it differs and is not the same playlist as the new one, nothing
        // changes. Otherwise the service's current index is kept when its item matches the
        // service's current item by URI. If not, the current item is searched in the new list by
        // item and then by URI, and the index is used only if valid.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.isIdentical(activity.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // For example, service index 4 with the current item actually at index 7 in
                    // the new list: the URI check at 4 fails, indexOfItem finds 7, and the new
                    // list's cursor becomes 7.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.sameUri(servicePlaylist.getItem(index),
                            activity.audioService.getCurrentItem())) {
                        AudioItem current = activity.audioService.getCurrentItem();
                        if (current != null) {
                            index = newPlaylist.indexOfItem(current);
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
                // The player state is copied even when no matching index was found.
                newPlaylist.setPlayerState(activity.audioService.getState());
            }
            // With no service playlist, the new list is installed with no carry-over.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.applyPlaylist();
        }
    }

    /**
     * Stops the blink timer and leaves the current-time view visible. Nothing happens, and the
     * timer keeps running, while the view has not been looked up.
     */
    static void stopBlinking(Audio68456 activity) {
        if (activity.blinkTimer != null && activity.currentTimeView != null) {
            activity.blinkTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets progress to 0 and the time text to 0:00, looking the seek bar up again if onStop
     * dropped it.
     */
    static void resetSeekBar(Audio68456 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTimeText("0:00");
    }

    static void startBlinking(Audio68456 activity) {
        if (activity.blinkTimer != null) {
            activity.blinkTimer.start();
        }
    }

    /**
     * Redraws both indicators from the stored preferences rather than from either playlist.
     */
    static void updateModeIndicators(Audio68456 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }
}
