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

import java.io.IOException;

/**
 * Playlist screen for one fixed set of tracks. While started it binds to AudioService and mirrors
 * its state; the playlist is either built from resource arrays or loaded and expanded by the
 * playlist manager service.
 */
public class Audio68462 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids for showDialog. The two package-visible ids are also used by the callback classes
     * that show and remove those dialogs.
     */
    private static final int ABOUT_DIALOG = 0;
    static final int TRACK_INFO_DIALOG = 2;
    static final int WAIT_TRACK_INFO_DIALOG = 3;
    
    /**
     * Context menu group ids. onContextItemSelected dispatches on the group, while the item id
     * carries the list row.
     */
    private static final int RINGTONE_GROUP_ID = 1;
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
     * Keys in this activity's own preferences, written by savePlaylistPosition.
     */
    private static final String PLAYER_STATE_PREFERENCE = "playerState";
    private static final String CURRENT_TRACK_PREFERENCE = "currentTrack";    
    /**
     * Keys in the shared preferences file named in setPlaylistMode. Any activity opening that file
     * name sees the same modes.
     */
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 means not yet looked up; onCreate fills it once.
     */
    int screenSlot = -1;
    
    TextView currentTimeView;
    private TextView totalTimeView;
    
    private View trackInfoView;
    /**
     * Contents of the track info dialog. They are saved in onSaveInstanceState and restored in
     * onCreate, so a dialog open during recreation reopens with the same text and scroll offset.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    
    /**
     * Added to adapter positions to turn them into playlist indices.
     */
    private int listOffset;
    private Parcelable listState;
    /**
     * True only when created without saved state. It permits one automatic play of track 0 in
     * refreshList.
     */
    boolean initialLoad;
    private Audio68462_PlaylistManagerReceiver playlistManagerReceiver;
    
    private PlayerType playerType = PlayerType.STREAM;
    
    private Toast statusToast = null;
    
    SeekBar seekBar;
    private TextView trackTitleView;
    Playlist playlist;
    String statusText;
    AudioService audioService;
    AudioCacheService cacheService;

    boolean serviceBound = false;
    /**
     * Set while a bind is pending so onStart does not bind twice. It is cleared with serviceBound
     * in onStop.
     */
    private boolean bindRequested = false;
    private boolean retainingConfig;
    private Audio68462_AudioServiceReceiver audioServiceReceiver;
    private Audio68462_SetRingtoneReceiver setRingtoneReceiver;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    boolean showingTrackInfo;
    boolean blinkVisible = false;
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    /**
     * Set when the refresh progress should show before the refresh menu item exists;
     * onCreateOptionsMenu applies it.
     */
    private boolean refreshProgressPending;
    private MenuItem refreshMenuItem;
    AudioItem trackInfoItem;
    /**
     * The running track info lookup. It is cancelled when the wait dialog is cancelled and in
     * onDestroy.
     */
    TrackInfoTask trackInfoTask;
    
    private final Handler handler = new Handler();
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImage;
    
    private int displayRotation = -1;
    
    private ServiceConnection audioServiceConnection = new Audio68462_AudioServiceConnection(this);

    BlinkTimer blinkTimer = new BlinkTimer(new Audio68462_BlinkRunnable(this));
    /**
     * This updater reposts itself every second while the service is playing.
     */
    Runnable seekBarUpdater = new Audio68462_ProgressUpdater(this);
    
    // Formats a track position for display.
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }
    
    /**
     * One toast is reused, so quick mode changes replace its text instead of queueing toasts. Null
     * or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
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
     * Binds the playlist to the list, restores the saved scroll, and on the first load may start
     * playback. A null list view does nothing.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                // The adapter is created only once; later calls hand the existing adapter the
                // current playlist.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio68462));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // These are written by savePlaylistPosition; with nothing stored the list starts
                // at row 0, offset 0.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                
                getListView().setSelectionFromTop(index, top);
            }
            
            if (initialLoad && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Track 0 starts only if the service is idle, or paused on a different playlist. A
                // service playing, or paused on this playlist, is left alone.
                if (audioService.isIdle() ||
                    (audioService.isPaused() && !samePlaylist)) {
                    playTrack(0);
                }
                // Cleared whether or not playback started, so the automatic start is tried at most
                // once.
                initialLoad = false;
            }
        }
    }
    
    // Builds "title (artist, album, year)", followed by the URI when the item asks for it.
    private String getNowPlayingText(AudioItem item) {
        String text;
        
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // With title "Song", artist "A", no album and year "1999", the text is "Song (A,
                // 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details += artist;
                        if (hasAlbum) {
                            details += ", " + album;
                        }
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasAlbum) {
                        details += album;
                        if (hasYear) {
                            details += ", " + year;
                        }
                    } else if (hasYear) {
                        details += year;
                    }
                    text = details + ")";
                }
                if (item.isLiveStream()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                // Without a title the URI stands alone; with no URI either, the result is empty.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        // Empty text returns "" rather than the listening_to string wrapped around nothing.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }
    
    /**
     * Sets a track as ringtone, notification or alarm sound. This needs mounted external storage,
     * a playlist, a valid position, a track that is not a live stream, and for ringtones a phone
     * service. Each failed condition shows its own toast.
     */
    private void setAsSound(int position, int soundType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        int messageId = R.string.unable_to_set_live_stream;
                        Toast.makeText(this,
                                       getString(messageId, getSoundTypeName(soundType)),
                                       Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && (soundType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this,
                                       R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG).show();

                    } else {
                        // The work is done by SetRingtoneService; its result comes back as a
                        // broadcast to setRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        
                        intent.putExtra("com.lorvivik.rayAPP.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.lorvivik.rayAPP.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_TYPE", soundType);

                        startService(intent);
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
                           getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                           Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAge as its maximum age
     * in milliseconds. The result comes back through the broadcasts registered in onStart.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.lorvivik.rayAPP.Audio68462.PlaylistManager.action.LOAD",
                                   null, this, Audio68462_PlaylistManager.class);

        intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", "Audio68462_playlist.json");
        intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        
        startService(intent);
    }
    
    /**
     * Any mode other than SHUFFLE shows the shuffle-off icon.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleImage = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                    
                case SHUFFLE:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                    
                default:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    
    /**
     * Applies a play order to the local playlist, the service's playlist, the indicator and the
     * stored preference, then shows the optional message.
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        Playlist servicePlaylist = null;
        
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service copies our shuffle order where it can, so both lists step through
                // the same order. It shuffles on its own only with no local playlist or when the
                // copy fails.
                if (playlist == null || !servicePlaylist.takeShuffleOrder(playlist)) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs =
            getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum name. getPlaylistMode reads it back with valueOf, so renaming a
                // constant makes a stored value throw.
                editor.putString(PLAYLIST_MODE, mode.name());
                // commit writes synchronously, so the new mode is on disk before the toast.
                editor.commit();
            }
        }            
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Any unknown mode shows the repeat-off icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView shuffleImage = (ImageView)this.findViewById(R.id.indicator_repeat);
        if (shuffleImage != null) {
            switch (mode) {
                case OFF:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                    
                case ONE_TRACK:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                    
                case ALL_TRACKS:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                    
                default:
                    shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    /**
     * Applies a repeat mode to the service, the playlist, the indicator and the stored preference;
     * each part is skipped when absent.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs =
            getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored by enum name and read back with valueOf, so renaming a constant makes a
                // stored value throw.
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }            
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Exactly one of play and pause is visible. The buttons are looked up lazily because they live
     * in the controls inflated from a stub.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = false;
        
        // The pause button is only shown while this
        // activity's playlist is the one being played.
        if (playing && isPlayingCurrentPlaylist()) {
            showPause = true;
        }
        
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }
    
    /**
     * Makes a track current, hands the playlist to the service and starts it at that index,
     * binding first if needed.
     */
    void playTrack(int track) {
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }
        
        // Requires the list adapter, which is null until refreshList has run. Nothing is started
        // when the row has no item or there is no service.
        AudioItem item = (AudioItem)getListAdapter().getItem(track);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            
            audioService.applyPlaylist();
            audioService.setUseCache(false);

            // Start the audio service, and remember the track.
            Intent intent = new Intent(audioService.getPlayAction(), null,
                                       this, audioService.getClass());
            // The index goes with the start intent so the service plays this track.
            intent.putExtra("com.lorvivik.rayAPP.extra.TRACK_INDEX", track);
            startService(intent);
            // Dropping the cached view makes updateSeekBar set the title again for the new track.
            trackTitleView = null;
            
            // When not bound, the seek bar refresh waits for the binding to complete.
            if (serviceBound == false) {
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Update the seekbar to reflect the new track.
                updateSeekBar();
            }            
        }
    }
    
    // Hands a newly loaded playlist to the audio service, keeping
    // the service's current track selected where possible.
    final void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds our current playlist object, no index matching is
                // needed.
                if (!servicePlaylist.isIdentical(playlist)) {
                    // A service playing some other playlist keeps it: this returns without handing
                    // over the new one.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's stored index counts only if it points at the item actually
                    // playing. Otherwise the item is searched for in the new list, first as an
                    // item, then by URI.
                    if (index == -1 ||
                        !AudioItem.sameUri(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
                    // If nothing matched (index -1), the new playlist keeps its own current index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied so the new list shows playing or paused correctly.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // This is also reached when the service had no playlist; the new one is then handed
            // over unchanged.
            audioService.setPlaylist(newPlaylist);
            audioService.applyPlaylist();
        }
    }
    
    /**
     * Only ringtone, notification and alarm have names; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
                
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
                
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);

            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
    }
    
    void setCurrentTimeText(String text) {            
        // Looked up lazily because the time view lives in the inflated controls; it is missing
        // until then.
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }            
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }
    
    final void setTrackTitle(String title) {
        // statusText is kept even when the view is missing, so it is saved and restored with the
        // instance state.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Builds an empty playlist shell with the current modes and publishes it to the manager. It
     * then asks the manager to fill the shell from the resource arrays and save it to the JSON
     * file.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.lorvivik.rayAPP.Audio68462.PlaylistManager.action.EXPAND",
                                         null, getApplicationContext(),
                                         Audio68462_PlaylistManager.class);
        Playlist emptyPlaylist =
            new PlaylistExpander(this)
            .setPath("Audio68462/playlist_488391_503402_68462")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlayOrder(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setActivityClassName(getClass().getName())
            .build();
        if (emptyPlaylist != null) {
            // The shell is published before the service is started so it is in place when the
            // request is handled.
            Audio68462_PlaylistManager.setCurrentPlaylist(emptyPlaylist);
            intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILES_RES_ID", R.array.Audio68462_track_files);
            intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio68462_track_titles);
            intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio68462_track_descriptions);
            intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio68462_track_types);
            intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", "Audio68462_playlist.json");
            intent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The indicator ends when the expansion result or an expansion error arrives.
            showProgressIndicator();
        } else {
            // If no shell could be built, the current list is refreshed as it is.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }
    
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs =
            getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // With nothing stored the mode is OFF. An unknown stored name makes valueOf throw.
            mode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else {
                if (audioService != null) {
                    mode = audioService.getRepeatMode();
                } else {
                    mode = RepeatMode.OFF;
                }
            }
        }
        
        return mode;
    }
    
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences prefs =
            getSharedPreferences("com.lorvivik.rayAPP.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // With nothing stored the order is SEQUENTIAL. An unknown stored name makes valueOf
            // throw.
            mode = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else {
                if (audioService != null) {
                    mode = audioService.getPlayOrder();
                } else {
                    mode = PlayOrder.SEQUENTIAL;
                }
            }
        }
        
        return mode;
    }
    
    /**
     * Stores the first visible row and its pixel offset, so refreshList restores the exact scroll.
     * Row 12 scrolled 30 px up is stored as listIndex 12, listTop -30. The player state and
     * current index are stored too.
     */
    private void savePlaylistPosition() {
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        int top = (view == null ? 0 : view.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE_PREFERENCE, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK_PREFERENCE, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
    
    /**
     * False without a service or a playlist. Playlists are compared by isSamePlaylist, not by
     * identity.
     */
    final boolean isPlayingCurrentPlaylist() {
        if (audioService != null && playlist != null) {
            return playlist.isSamePlaylist(audioService.getPlaylist());
        } else {
            return false;
        }
    }
    
    // Stops the blinking of the current time and leaves it visible.
    final void stopBlinking() {
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE means none.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null ||
                tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }
    
    /**
     * Builds the share text. It uses the service's track first, with a live stream's URI appended.
     * Without a service track it uses the playlist's current item, and if both give nothing it
     * uses the app title.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getTrackTitle();
            // The no-track placeholder is never shared as a title.
            if (trackTitle != null && trackTitle.length() > 0 &&
                !trackTitle.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackTitle);
            }
            
            AudioItem item = audioService.getCurrentItem();
            
            if (item != null && item.isLiveStream()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                nowPlaying = getNowPlayingText(item);
            }
        }
        
        
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to,
                                   ActionBarHelper.getAppTitle(this, screenSlot));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
    }
    
    /**
     * If the refresh item does not exist yet, the request is kept in refreshProgressPending until
     * the menu is created.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }
    
    /**
     * Finds the seek bar if needed, then shows position 0 and 0:00.
     */
    final void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }
    
    /**
     * The pending flag is cleared too, so a menu created later does not start the indicator.
     */
    final void hideProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }
    
    /**
     * Syncs the seek bar, times, title and buttons with the service. The bar is always looked up
     * again because onStop clears it, and it is enabled only while the service plays this
     * playlist.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingCurrentPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The maximum is the duration, so positions from the service map directly onto
                    // progress.
                    seekBar.setMax(audioService.getDuration());                    
                    // The title is set only when no view is cached, as after playTrack or onStop
                    // cleared it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getTrackTitle());
                    }
                    int progress = audioService.getPosition();
                    // A position of -1 (unknown) shows as 0 and 0:00; a duration of -1 shows 0:00.
                    if (progress != -1) {
                        seekBar.setProgress(progress);
                        setCurrentTimeText(TimeFormatter.format(progress));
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
                        
                    // Starts the one-second updater chain, which ends on its own once playback
                    // stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // Each call installs a fresh listener, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new Audio68462_SeekBarListener(this));
          
                // Update the play/pause buttons.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Publishes the current playlist to the manager, then asks it to save to the JSON file.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.lorvivik.rayAPP.Audio68462.PlaylistManager.action.SAVE", null,
                                       this, Audio68462_PlaylistManager.class);
        
        saveIntent.putExtra("com.lorvivik.rayAPP.PlaylistManager.extra.FILENAME", "Audio68462_playlist.json");
        Audio68462_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }
    
    final void startBlinking() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }
    
    final void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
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
     * Handles the transport buttons and the mode indicators. Each id is matched in turn; a null
     * view does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {                
                if (audioService != null) {
                    // Play hands our playlist to the service and starts it at the current index,
                    // or at 0 without a playlist.
                    audioService.setPlaylist(playlist);

                    audioService.applyPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    
                    intent.putExtra("com.lorvivik.rayAPP.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.lorvivik.rayAPP.extra.PLAYER_TYPE", 0);

                    startService(intent);
                }
            } else
                if (id == R.id.pause) {
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                } else
                    if (id == R.id.stop) {
                        if (audioService != null) {
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    } else
                        if (id == R.id.prev) {
                            // Previous and next go to the service only when it plays our playlist.
                            // Otherwise just the local selection moves and the rows are redrawn.
                            if (isPlayingCurrentPlaylist()) {
                                // isPlayingCurrentPlaylist returning true guarantees audioService
                                // is non-null here.
                                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                            } else {
                                if (playlist != null) {
                                    playlist.movePrevious();
                                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                }
                            }
                        } else
                            if (id == R.id.next) {
                                if (isPlayingCurrentPlaylist()) {
                                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                                } else {
                                    if (playlist != null) {
                                        playlist.moveNext(AdvanceReason.MANUAL);
                                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    } else {
                                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } else
                                if (id == R.id.indicator_shuffle_box) {
                                    // Any order other than SEQUENTIAL counts as shuffle on, so a
                                    // tap switches it off.
                                    if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                                        setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                                    } else {
                                        setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                                    }
                                } else
                                    if (id == R.id.indicator_repeat_box) {
                                        RepeatMode mode = getRepeatMode();
                                        
                                        // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to
                                        // OFF; each step shows its toast.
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
    
    /**
     * The item id is the list row set in onCreateContextMenu; listOffset turns it into a playlist
     * index. Every handled group returns true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            
            switch (item.getGroupId()) {                
                case INFO_GROUP_ID:
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            trackInfoItem = audioItem;
                            // Showing the wait dialog triggers onPrepareDialog, which starts the
                            // lookup for trackInfoItem.
                            showDialog(WAIT_TRACK_INFO_DIALOG);
                        }
                    }
                    result = true;
                    break;
                }
                    
                case CANCEL_CACHE_GROUP_ID:
                {
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    result = true;
                    break;
                }
                    
                case CACHE_AND_PLAY_GROUP_ID:
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Only cacheable items that are not live streams are downloaded. A bound
                        // cache service is called directly; otherwise an intent starts it.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                // The last argument is the autoplay flag, the same as the AUTOPLAY
                                // extra in the intent branch.
                                cacheService.download(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.lorvivik.rayAPP.AudioCache.action.DOWNLOAD", null,
                                                           getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", true);

                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                }
                    
                case CACHE_GROUP_ID:
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.lorvivik.rayAPP.AudioCache.action.DOWNLOAD", null,
                                                           getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", false);

                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                }
                    
                case PLAY_GROUP_ID:
                {
                    playTrack(position);
                    result = true;
                    break;
                }
                    
                case PLAY_TRACK_GROUP_ID:
                {
                    playTrack(position);                        
                    result = true;
                    break;
                }
                    
                case STOP_GROUP_ID:
                {
                    if (audioService != null && playlist != null) {
                        // Stop and pause act only when the row is the current track of the
                        // playlist the service is playing.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)) {
                            audioService.applyPlaylist();
                            audioService.setUseCache(false);

                            startService(new Intent(audioService.getStopAction(), null,
                                                    this, audioService.getClass()));
                        }
                    }
                    result = true;
                    break;
                }
                    
                case PAUSE_GROUP_ID:
                {
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)) {
                            audioService.applyPlaylist();
                            audioService.setUseCache(false);
                            
                            startService(new Intent(audioService.getPauseAction(), null,
                                                    this, audioService.getClass()));
                        }
                    }
                    result = true;
                    break;
                }
                    
                // If the row is the service's current track, playback seeks to 0 and the cached
                // progress is cleared. Otherwise only the cached progress is cleared.
                case RESET_POSITION_GROUP_ID:
                {
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position);
                        if (sameList) {
                            audioService.applyPlaylist();
                            audioService.setUseCache(false);
                            
                            audioService.seekTo(0);                                
                            
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getTrackUri(position), 0);
                            }                                
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getTrackUri(position), 0);
                                // Set only to force the list redraw below, since the cached
                                // progress of the row changed.
                                sameList = true;
                            }
                        }
                        if (sameList) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;
                }
                    
                case RINGTONE_GROUP_ID:
                {
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                }
                    
                case SHARE_GROUP_ID:
                {
                    if (shareEnabled) {
                        Intent intent = null;
                        
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String nowPlaying = getNowPlayingText(audioItem);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to,
                                                           ActionBarHelper.getAppTitle(this, screenSlot));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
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
                    result = true;
                    break;
                }
                        
                case NOTIFICATION_SOUND_GROUP_ID:
                {
                    if (notificationEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                }
                    
                case ALARM_SOUND_GROUP_ID:
                {
                    if (alarmEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;
                }
                    
                case REMOVE_FROM_CACHE_GROUP_ID:
                {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.lorvivik.rayAPP.AudioCache.action.DELETE", null,
                                                             getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                }
            }
        }
        
        // Groups not handled above go to the superclass.
        if (!result) {
            result = super.onContextItemSelected(item);
        }
        
        return result;
    }
    
    /**
     * Inflates the controls and wires the buttons, restores saved dialog and status state, then
     * either loads, expands or builds the playlist unless the manager is already busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // Inflate the music controls into the ViewStub,
        // or hide the stub if nothing was inflated.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated layout's own root id in place.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)inflated.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Leave it be if we can't parse the color string.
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
        
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        
        // Set up the theme.
        if (screenSlot == -1) {
            screenSlot = ActionBarHelper.getScreenSlot(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setup(actionBar, false, themeHelper.getThemeName(this, "classic"));
            ActionBarHelper.applyTitle(this, actionBar, screenSlot);
        }
        
        // Enable context menus on the list view.
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        // Set up the background image.
        backgroundImage = (ImageView)this.findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio68462_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // Alpha 0x7F is about half of 0xFF, so the background image shows through the grey.
            frosting.setBackgroundColor(0x7F333333);
        }
        
        // A lookup was in progress when the state was saved.
        boolean alreadyHaveInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                alreadyHaveInfo = true;
            }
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
        
        // Only a fresh creation allows automatic playback; a recreated activity does not.
        initialLoad = (savedInstanceState == null);
        
        // Create the playlist and load the items.
        
        if (!Audio68462_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio68462_track_types, R.array.Audio68462_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                // While track info is being restored, the load uses a maximum age of 0 instead of
                // one day.
                if (showingTrackInfo || alreadyHaveInfo) {
                    maxAgeMillis = 0L;
                }
                // The loaded playlist arrives through playlistManagerReceiver, which is registered
                // in onStart.
                loadPlaylist(maxAgeMillis);
            } else {
                // We can make the playlist from the resource files.
                playlist = new PlaylistExpander(this)
                .setPath("Audio68462/playlist_488391_503402_68462")
                .fromResources(this,
                   R.array.Audio68462_track_files,
                   R.array.Audio68462_track_titles,
                   R.array.Audio68462_track_descriptions,
                   R.array.Audio68462_track_types)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setActivityClassName(getClass().getName())
                .build();
                refreshList(listView);
            }
        } else {
            // The manager is busy and its result will arrive by broadcast. The flags are
            // recomputed only on a fresh creation; recreation keeps the saved ones.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio68462_track_types, R.array.Audio68462_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio68462_PlaylistManager.isExpanding(this)) {
                // An expansion in progress keeps the refresh indicator running across recreation.
                showProgressIndicator();
            }
        }
        
        // Volume keys control the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        LifecycleLogger.onCreate(this);
        ActivityHelper.init(this);
        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        if (d != null) {
            displayRotation = d.getRotation();
        }
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position;
        position += listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(INFO_GROUP_ID, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // The ringtone entry is offered only on devices with a phone service.
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(RINGTONE_GROUP_ID, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(NOTIFICATION_SOUND_GROUP_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(ALARM_SOUND_GROUP_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
        
            if (shareEnabled) {
                menu.add(SHARE_GROUP_ID, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds each dialog; its contents are filled in onPrepareDialog every time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        
        switch (id) {
            case ABOUT_DIALOG:
            {
                result = AboutDialogFactory.createAboutDialog(this);
                break;
            }
                
            case TRACK_INFO_DIALOG:
            {
                LayoutInflater li = LayoutInflater.from(this);
                
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the fields
                // and the scroll view.
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Audio68462_ResetFlagOnClick(this))
                    .setOnCancelListener(new Audio68462_ResetFlagOnCancel(this));
                
                result = builder.create();
                break;
            }
                
            case WAIT_TRACK_INFO_DIALOG:
            {
                ProgressDialog dialog = new ProgressDialog(this);
                
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new Audio68462_CancelFetchOnCancel(this));
                
                result = dialog;
                break;
            }
                
            default:
            {
                result = super.onCreateDialog(id);
                break;
            }
        }
        
        return result;
    }
    
    /**
     * The share intent reflects the state at menu creation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // The refresh item exists only for expandable playlists; a pending progress request is
        // applied once it exists.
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
     * Cancels any running lookup and releases the background image drawables.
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
        
        // Dropped here, after the binding already ended in onStop.
        audioService = null;
        
        // Release the background image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Rows that map to a negative index are ignored.
        int track = position + listOffset;
        if (track >= 0) {
            playTrack(track);
        }
        super.onListItemClick(list, view, position, id);
    }
    
    /**
     * Mode items apply their change, then return false so the helper and the superclass still see
     * them. Repeat items do this only when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        
        switch (item.getItemId()) {
            case R.id.refresh:
            {
                // The scroll position is saved first so refreshList can restore it after the
                // expansion.
                savePlaylistPosition();
                expandPlaylist();
                break;
            }
                
            case R.id.stop:
            {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                                            this, audioService.getClass()));
                }
                break;
            }
                
            case R.id.share:
            {
                Intent intent = createShareIntent();
                startActivity(intent);
                break;
            }
                
            case R.id.shuffle_mode_on:
            {
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                result = false;
                break;
            }
                
            case R.id.shuffle_mode_off:
            {
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                result = false;
                break;
            }
                
            case R.id.repeat_mode_off:
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    result = false;
                }
                break;
            }
                
            case R.id.repeat_mode_single:
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
                break;
            }
                
            case R.id.repeat_mode_all:
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }
                break;
            }
                
            case R.id.goto_current_track:
            {
                if (playlist != null) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            }
                
            default:
            {
                result = false;
                break;
            }
        }
        
        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    @Override
    protected void onPause() {
        LifecycleLogger.onPause(this);
        super.onPause();
        
        // The scroll, player state and index are saved every time the screen is left.
        savePlaylistPosition();
        retainingConfig = false;
    }
    
    /**
     * Runs each time a dialog is shown. The track info dialog hides any section whose text is
     * empty. The wait dialog starts the lookup matching the item's kind.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View artistTitle = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistTitle != null) {
                        artistTitle.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistTitle != null) {
                        artistTitle.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                View albumTitle = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumTitle != null) {
                        albumTitle.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumTitle != null) {
                        albumTitle.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                View yearTitle = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearTitle != null) {
                        yearTitle.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearTitle != null) {
                        yearTitle.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                View shoutcastTitle = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastTitle != null) {
                        shoutcastTitle.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastTitle != null) {
                        shoutcastTitle.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                
                View descriptionTitle = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionTitle != null) {
                        descriptionTitle.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView trackInfo = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (trackInfo != null) {
                            // Posted so the saved scroll offset is applied after layout; this
                            // happens only when there is a description.
                            trackInfo.post(new Audio68462_ScrollToPositionRunnable(this, trackInfo));
                        }
                    }
                } else {
                    if (descriptionTitle != null) {
                        descriptionTitle.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == WAIT_TRACK_INFO_DIALOG) {
            final AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams get stream metadata, assets are read from the APK, and anything
                // else is fetched by URI.
                if (item.getType().isLiveStream()) {
                    trackInfoItem = item;
                    
                    Audio68462_StreamMetadataCallback callback =
                        new Audio68462_StreamMetadataCallback(this, item);
                    
                    LiveTrackInfoTask task = new LiveTrackInfoTask(callback);
                    
                    trackInfoTask = task;
                    task.execute(new String[] { item.getUri() });
                } else {
                    trackInfoItem = item;
                    Audio68462_MetadataCallback callback = new Audio68462_MetadataCallback(this, item);

                    if (item.isAsset()) {
                        AssetInfoTask loader = new AssetInfoTask(callback);
                        
                        trackInfoTask = loader;
                        try {
                            String filename = item.getUri();
                            String baseFolder = playlist != null ? playlist.getFolder() : null;
                            
                            // The playlist folder prefixes the asset path, so folder "music" and
                            // URI "a.mp3" open "music/a.mp3".
                            if (baseFolder != null && !"".equals(baseFolder)) {
                                filename = baseFolder + "/" + filename;
                            }
                            loader.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Audio68462_ShowTrackInfoTask(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask loader = new RemoteInfoTask(callback);
                        
                        trackInfoTask = loader;
                        loader.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                if (handler != null) {
                    // No item to look up: the error toast is posted, which also removes the wait
                    // dialog.
                    handler.post(new Audio68462_TrackInfoErrorToast(this));
                }
            }
        }
    }
    
    /**
     * Checks the submenu entries that match the stored play order and repeat mode.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem Item = menu.findItem(R.id.shuffle_mode);
        if (Item != null) {
            SubMenu shuffleMenu = Item.getSubMenu();
            if (shuffleMenu != null) {
                int id = getPlaylistMode() == PlayOrder.SEQUENTIAL ?
                    R.id.shuffle_mode_off :
                    R.id.shuffle_mode_on;
                Item = shuffleMenu.findItem(id);
                if (Item != null) {
                    Item.setChecked(true);
                }
            }
        }
        Item = menu.findItem(R.id.repeat_mode);
        if (Item != null) {
            SubMenu repeatMenu = Item.getSubMenu();
            if (repeatMenu != null) {
                int id = R.id.repeat_mode_off;
                switch (getRepeatMode()) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                        
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                        
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                Item = repeatMenu.findItem(id);
                
                if (Item != null) {
                    Item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are reloaded. After EXPANDED the playlist is expanded again;
        // after SAVED it is loaded with a one-day maximum age.
        if (playlistExpandable) {
            LifecycleLogger.onRestart();
            PlaylistStatus status = Audio68462_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();                    
            } else if (status == PlaylistStatus.SAVED) {
                long maxAgeMillis = DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAgeMillis);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied in onResume, after the adapter may have been set.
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
        // Set when a configuration change retains state; onPause clears it.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The list scroll is saved as well as kept in listState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is showing; otherwise
        // the last stored value is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View trackInfo = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfo != null) {
                trackInfoScrollY = trackInfo.getScrollY();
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
    
    /**
     * Binds the service unless already bound or a bind is pending. It registers the three
     * receivers, each only while its field is null, and onStop undoes both.
     */
    @Override
    protected void onStart() {
        super.onStart();
        
        LifecycleLogger.onStart(this);
        
        ActionBarHelper.updateActionBar(getSupportActionBar(), screenSlot);
        
        playerType = PlayerPreferences.getPlayerType(this);
        
        // Bind to the music service.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind uses the START action with player type 0.
            Intent intent = new Intent("com.lorvivik.rayAPP.audio.action.START",
                                       null, this, AudioService.class);
            
            intent.putExtra("com.lorvivik.rayAPP.extra.PLAYER_TYPE", 0);

            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lorvivik.rayAPP.broadcast.STATE_CHANGED");
            filter.addAction("com.lorvivik.rayAPP.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.lorvivik.rayAPP.broadcast.POSITION_CHANGED");
            filter.addAction("com.lorvivik.rayAPP.broadcast.TRACK_CHANGED");
            filter.addAction("com.lorvivik.rayAPP.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            audioServiceReceiver = new Audio68462_AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lorvivik.rayAPP.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.lorvivik.rayAPP.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            setRingtoneReceiver = new Audio68462_SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lorvivik.rayAPP.Audio68462.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.lorvivik.rayAPP.Audio68462.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.lorvivik.rayAPP.Audio68462.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.lorvivik.rayAPP.Audio68462.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.lorvivik.rayAPP.Audio68462.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistManagerReceiver = new Audio68462_PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }        
        // If the service is not bound yet, this disables the seek bar until the connection updates
        // it.
        updateSeekBar();
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved only if expandable and the manager is not already saving or
        // expanding.
        if (playlistExpandable && !Audio68462_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        
        // Both bind flags are reset so the next onStart binds again.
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
        
        // Cached views are dropped so they are looked up again after restart.
        trackTitleView = null;
        seekBar = null;
        
        hideProgressIndicator();
        LifecycleLogger.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
    }
}
