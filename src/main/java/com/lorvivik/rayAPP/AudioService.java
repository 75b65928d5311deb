package com.lorvivik.rayAPP;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

import java.io.IOException;

// Plays the playlist a screen hands it with one MediaPlayer, driven by intents; broadcasts
// its state, position, now-playing text, track changes and errors.
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        AudioManager.OnAudioFocusChangeListener {

    static final String EXTRA_PLAYER_TYPE = "com.lorvivik.rayAPP.extra.PLAYER_TYPE";
    static final String EXTRA_TRACK_INDEX = "com.lorvivik.rayAPP.extra.TRACK_INDEX";
    private static final String CHANNEL = "playback";

    MediaPlayer player;
    private Playlist playlist;
    private AudioItem item; // the item loaded into the player
    private PlayerState state = PlayerState.Stopped;
    private int playerType;
    private boolean useCache;
    private boolean playWhenPrepared;
    private boolean streaming;
    private boolean retried;
    private boolean pausedByFocusLoss;
    /**
     * -1 means no seek is pending. A seek asked for before a track is loaded waits here until
     * onPrepared applies it.
     */
    private int pendingSeek = -1;
    private AudioManager audioManager;
    private WifiManager.WifiLock wifiLock;
    private AudioCacheService cache;
    /**
     * cache is null until the bind completes and again after unbind, so every use checks it first.
     */
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            cache = ((ServiceBinder<AudioCacheService>)binder).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            cache = null;
        }
    };

    public String getPlayAction() { return "com.lorvivik.rayAPP.audio.action.PLAY"; }

    public String getPauseAction() { return "com.lorvivik.rayAPP.audio.action.PAUSE"; }

    public String getStopAction() { return "com.lorvivik.rayAPP.audio.action.STOP"; }

    public String getNextAction() { return "com.lorvivik.rayAPP.audio.action.SKIP"; }

    public String getPreviousAction() { return "com.lorvivik.rayAPP.audio.action.REWIND"; }

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
        wifiLock = ((WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE))
                .createWifiLock(WifiManager.WIFI_MODE_FULL, "rayAPP-AudioService");
        // Not reference counted, so one release undoes any number of acquires; prepare and release
        // can call both freely.
        wifiLock.setReferenceCounted(false);
        // Notification channels exist only from API 26 (O); below that showNotification uses the
        // builder without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<AudioService>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when a client binds again.
        return true;
    }

    @Override
    public void onDestroy() {
        // release comes before the unbind so changeState can still mark the loaded item STOPPED in
        // the cache.
        release();
        setUseCache(false);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getAction();
        // The player type sticks: an intent without the extra keeps the last value.
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
        if (getPlayAction().equals(action)) {
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        } else if (getPauseAction().equals(action)) {
            pause();
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            playlist.moveNext(AdvanceReason.MANUAL);
            changeTrack();
        } else if (getPreviousAction().equals(action)) {
            // Within the first 2500 ms, with no track, or on a live stream, this goes to the
            // previous track. Otherwise it restarts the current track and resumes it if paused.
            if (hasTrack() && getPosition() >= 2500 && !item.isLiveStream()) {
                seekTo(0);
                Intent position = new Intent("com.lorvivik.rayAPP.broadcast.POSITION_CHANGED");
                broadcast(position.putExtra("com.lorvivik.rayAPP.extra.SEEK_POSITION", 0));
                if (state == PlayerState.Paused) {
                    resume();
                }
            } else {
                playlist.movePrevious();
                changeTrack();
            }
        } else if ("com.lorvivik.rayAPP.audio.action.PLAY_IF_PAUSED".equals(action)) {
            // Resumes only when the paused item equals the one in the intent; a request for
            // another item does nothing.
            if (state == PlayerState.Paused && item.equals(intent.getParcelableExtra("com.lorvivik.rayAPP.extra.AUDIO_ITEM"))) {
                resume();
            }
        }
        // Not sticky, so the system never restarts the service with a null intent; the code above
        // reads intent without a check.
        return START_NOT_STICKY;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    // A new screen's playlist stops the old one's playback; a screen's is null while it loads.
    public void setPlaylist(Playlist newPlaylist) {
        // Playback from a different playlist is released before the switch, and the new playlist
        // is given the current state.
        if (playlist != null && !playlist.isSamePlaylist(newPlaylist)) {
            release();
        }
        playlist = newPlaylist;
        if (playlist != null) playlist.setPlayerState(state);
    }

    // Takes on the settings of the playlist just set, for the audio screens' player.
    public void applyPlaylist() {
        // Resets the player type to 0 and reapplies one-track looping to a player that is already
        // loaded.
        playerType = 0;
        if (player != null) {
            player.setLooping(getRepeatMode() == RepeatMode.ONE_TRACK);
        }
    }

    // Whether cached tracks play from the audio cache (bound while they do).
    public void setUseCache(boolean use) {
        // Binds or unbinds only when the setting changes, so repeated calls neither stack bindings
        // nor unbind one that was never made.
        if (use && !useCache) {
            bindService(new Intent("com.lorvivik.rayAPP.AudioCache.action.START", null, this, AudioCacheService.class),
                    cacheConnection, BIND_AUTO_CREATE);
        } else if (!use && useCache) {
            unbindService(cacheConnection);
            cache = null;
        }
        useCache = use;
    }

    public PlayerState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    public boolean isIdle() {
        return state == PlayerState.Stopped;
    }

    public boolean hasTrack() {
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public int getPosition() {
        // While a seek waits, its target is reported as the position; -1 means no track.
        if (pendingSeek >= 0) {
            return pendingSeek;
        }
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    public int getDuration() {
        return hasTrack() ? player.getDuration() : -1;
    }

    public void seekTo(int ms) {
        if (hasTrack()) {
            player.seekTo(ms);
        } else {
            pendingSeek = ms;
        }
    }

    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode mode) {
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        if (player != null) {
            player.setLooping(mode == RepeatMode.ONE_TRACK);
        }
    }

    public PlayOrder getPlayOrder() {
        return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
    }

    /**
     * Falls back to the playlist's current item and then to EMPTY, so this never returns null.
     */
    public AudioItem getCurrentItem() {
        AudioItem current = item;
        if (current == null && playlist != null) {
            current = playlist.getCurrentItem();
        }
        return current != null ? current : AudioItem.empty();
    }

    // "title (description)", the URI when there is no title; "Preparing ..." while a remote item loads.
    public String getTrackTitle() {
        AudioItem current = getCurrentItem();
        String text = current.getTitle();
        if (text.length() == 0) {
            text = current.getUri();
        }
        if (text.length() == 0) {
            return getString(R.string.no_track);
        }
        String description = current.getDescription();
        if (description.length() > 0) {
            text += " (" + description + ")";
        }
        if (state == PlayerState.Preparing && !current.isAsset()) {
            text = getString(R.string.preparing_track, text);
        }
        return text;
    }

    private void play(int index) {
        if (playlist == null) return;
        // An index of -1 keeps the current track. A different index changes the track and
        // broadcasts TRACK_CHANGED.
        if (index == -1 && playlist.getCurrentIndex() == -1) {
            playlist.moveNext(AdvanceReason.MANUAL); // nothing chosen yet: the first in play order
        } else if (index != -1 && !playlist.isCurrentIndex(index)) {
            playlist.setCurrentIndex(index);
            broadcastTrackChanged();
        }
        AudioItem next = playlist.getCurrentItem();
        if (next == null) {
            return;
        }
        // An equal item that is already loaded is not reloaded: it is only marked to play, and
        // resumed if paused.
        if (state != PlayerState.Stopped && next.equals(item)) {
            playWhenPrepared = true;
            if (state == PlayerState.Paused) {
                resume();
            }
        } else {
            prepare(next, true);
        }
    }

    private void pause() {
        if (state == PlayerState.Playing) {
            player.pause();
            changeState(PlayerState.Paused);
        } else if (state == PlayerState.Preparing) {
            playWhenPrepared = false;
        } else if (state == PlayerState.Stopped && playlist != null && playlist.getCurrentItem() != null) {
            prepare(playlist.getCurrentItem(), false);
        }
    }

    private void resume() {
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // Full volume again, in case ducking left it at 0.1.
        player.setVolume(1.0f, 1.0f);
        player.start();
        changeState(PlayerState.Playing);
    }

    private void stop() {
        release();
        stopSelf();
    }

    // Plays the playlist's new current track if something was playing.
    private void changeTrack() {
        broadcastTrackChanged();
        if (state != PlayerState.Stopped) {
            prepare(playlist.getCurrentItem(), true);
        }
    }

    private void prepare(AudioItem next, boolean play) {
        item = next;
        playWhenPrepared = play;
        // The first call creates the player and sets its wake lock, stream and listeners once;
        // later calls reset and reuse it.
        if (player == null) {
            player = new MediaPlayer();
            player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.setOnInfoListener(this);
        } else {
            player.reset();
        }
        String uri = next.getUri();
        // A cached copy wins over both asset and remote. Only a remote, non-file, uncached URI
        // counts as streaming, and only then is the wifi lock held.
        boolean cached = cache != null && cache.isCached(uri);
        streaming = !next.isAsset() && !uri.startsWith("file:") && !cached;
        if (!streaming) wifiLock.release();
        try {
            if (cached) {
                player.setDataSource(cache.getFilePath(uri));
            } else if (next.isAsset()) {
                // Assets are read from the playlist's folder. The offset and length locate the
                // track inside the package, and fd may be closed once setDataSource returns.
                AssetFileDescriptor fd = getAssets().openFd(playlist.getFolder() + "/" + uri);
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else if (!streaming) {
                player.setDataSource(Uri.parse(uri).getPath());
            } else {
                wifiLock.acquire();
                player.setDataSource(uri);
            }
        } catch (IOException e) {
            // error releases the player and reports, so no prepareAsync follows.
            error(getString(R.string.unable_to_play, getTrackTitle()));
            return;
        }
        // With one-track repeat the player loops by itself and onCompletion is not called.
        player.setLooping(getRepeatMode() == RepeatMode.ONE_TRACK);
        // The state is Preparing before prepareAsync, so the retry test in onError sees it.
        changeState(PlayerState.Preparing);
        player.prepareAsync();
    }

    // Back to Stopped: the player, the audio focus and the wifi lock go.
    private void release() {
        // changeState runs first, while item is still set, so the cache status and the broadcasts
        // see it; item is cleared after.
        if (state != PlayerState.Stopped) {
            changeState(PlayerState.Stopped);
        }
        if (player != null) {
            player.release();
            player = null;
        }
        item = null;
        pendingSeek = -1;
        streaming = false;
        wifiLock.release();
        audioManager.abandonAudioFocus(this);
    }

    private void error(String message) {
        // Cleared so the next track gets its own retry.
        retried = false;
        release();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        broadcast(new Intent("com.lorvivik.rayAPP.broadcast.ERROR").putExtra("com.lorvivik.rayAPP.extra.ERROR_MESSAGE", message));
    }

    private void changeState(PlayerState newState) {
        state = newState;
        if (playlist != null) {
            playlist.setPlayerState(newState);
        }
        // Paused maps to PAUSED and Stopped to STOPPED. Anything else, including Preparing, maps
        // to STREAMING or PLAYING depending on streaming.
        if (cache != null && item != null && cache.hasItem(item.getUri())) {
            cache.setStatus(item.getUri(), newState == PlayerState.Paused ? CacheState.PAUSED
                    : newState == PlayerState.Stopped ? CacheState.STOPPED : streaming ? CacheState.STREAMING : CacheState.PLAYING);
        }
        Intent intent = new Intent("com.lorvivik.rayAPP.broadcast.STATE_CHANGED");
        intent.putExtra("com.lorvivik.rayAPP.extra.STATE", newState.name());
        broadcast(intent.putExtra(EXTRA_PLAYER_TYPE, playerType));
        broadcast(new Intent("com.lorvivik.rayAPP.broadcast.NOW_PLAYING_TEXT_CHANGED")
                .putExtra("com.lorvivik.rayAPP.extra.NOW_PLAYING_TEXT", getTrackTitle()));
        showNotification();
    }

    private void broadcastTrackChanged() {
        broadcast(new Intent("com.lorvivik.rayAPP.broadcast.TRACK_CHANGED"));
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(intent);
    }

    // In the foreground while preparing or playing; the notification opens the playlist's screen.
    private void showNotification() {
        if (state == PlayerState.Stopped) {
            // true also removes the notification.
            stopForeground(true);
            return;
        }
        // The playlist's id serves as the class name of the activity to open.
        Intent open = new Intent().setClassName(this, playlist.getId())
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL) : new Notification.Builder(this);
        Notification notification = builder.setSmallIcon(R.drawable.ic_launcher_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getTrackTitle() + " (" + state.name().toLowerCase() + ")")
                .setContentIntent(PendingIntent.getActivity(this, 0, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        // While paused the service leaves the foreground but keeps the notification, reposted
        // under the same id 1.
        if (state == PlayerState.Paused) {
            stopForeground(false);
            ((NotificationManager)getSystemService(NOTIFICATION_SERVICE)).notify(1, notification);
        } else {
            startForeground(1, notification);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // A successful prepare re-arms the single retry for a later error.
        retried = false;
        // Applies a seek asked for while loading and clears it, so getPosition reads the player
        // again.
        if (pendingSeek >= 0) {
            mp.seekTo(pendingSeek);
            pendingSeek = -1;
        }
        if (playWhenPrepared) {
            resume();
        } else {
            changeState(PlayerState.Paused);
        }
    }

    // The track ended: on to the next by the repeat mode and play order, or stop at the end.
    @Override
    public void onCompletion(MediaPlayer mp) {
        // AUTOMATIC lets the playlist apply the repeat mode and play order; no current item
        // afterwards means the end of the list.
        playlist.moveNext(AdvanceReason.AUTOMATIC);
        broadcastTrackChanged();
        AudioItem next = playlist.getCurrentItem();
        if (next != null) {
            prepare(next, true);
        } else {
            stop();
        }
    }

    // One retry while preparing, then the error.
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Only an error while preparing is retried, and only once; an error during playback goes
        // straight to error.
        if (!retried && state == PlayerState.Preparing) {
            retried = true;
            prepare(item, playWhenPrepared);
        } else {
            error(getString(R.string.unable_to_play, getTrackTitle()));
        }
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            Toast.makeText(this, R.string.buffering, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    // Ducks, pauses and resumes around other apps' sound.
    @Override
    public void onAudioFocusChange(int change) {
        if (change == AudioManager.AUDIOFOCUS_GAIN) {
            if (player != null) {
                player.setVolume(1.0f, 1.0f);
            }
            // Only a pause caused by focus loss is resumed; a pause the user chose stays paused.
            if (pausedByFocusLoss && state == PlayerState.Paused) {
                resume();
            }
            pausedByFocusLoss = false;
        } else if (change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            if (state == PlayerState.Playing) {
                // Ducks to 10% volume while another app briefly plays.
                player.setVolume(0.1f, 0.1f);
            }
        } else if (state == PlayerState.Playing) {
            // Any other loss, transient or permanent, pauses playback and remembers that focus
            // caused it.
            pause();
            pausedByFocusLoss = true;
        }
    }
}
