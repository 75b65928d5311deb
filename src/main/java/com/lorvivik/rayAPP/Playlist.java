package com.lorvivik.rayAPP;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

// The tracks of a screen, with the current track, play order and repeat mode.
// Made by PlaylistExpander.build() and PlaylistCache.getPlaylist(Context).
public class Playlist {

    /**
     * Only all-lower or all-upper extensions match, so ".M3u" does not, unlike PlaylistExpander's
     * pattern.
     */
    private static final Pattern PLAYLIST_FILE = Pattern.compile(".*\\.(?:m3u|M3U|pls|PLS|asx|ASX)");

    /**
     * Held as given, not copied, so the creator's later changes show here.
     */
    final List<AudioItem> items;
    // Item indexes in shuffled order; position counts through it in SHUFFLE
    List<Integer> sequence;
    final String id;
    final long timestamp;
    final String name;
    final String folder;
    PlayOrder playOrder;
    final PlaylistLoadMode loadMode;
    RepeatMode repeatMode;
    /**
     * -1 means no current track; in SHUFFLE this indexes sequence, otherwise items.
     */
    int position = -1;
    PlayerState playerState = PlayerState.Stopped;

    Playlist(String id, String name, String folder, List<AudioItem> items, long timestamp,
            PlaylistLoadMode loadMode, PlayOrder playOrder, RepeatMode repeatMode) {
        this.id = id;
        this.name = name;
        this.folder = folder;
        this.items = items;
        this.timestamp = timestamp;
        this.loadMode = loadMode;
        this.playOrder = playOrder;
        this.repeatMode = repeatMode;
    }

    // Whether the screen's arrays name rows that must be fetched and expanded
    static boolean isExpandable(Context context, int typesArrayRes, int filesArrayRes) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesArrayRes);
        String[] files = resources.getStringArray(filesArrayRes);
        // Arrays of different lengths count as not expandable; PlaylistExpander adds no rows for
        // them.
        if (types.length != files.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // An unknown type name makes valueOf throw IllegalArgumentException.
            if (TrackType.valueOf(types[i]).isExpandable() || PLAYLIST_FILE.matcher(files[i]).matches()) {
                return true;
            }
        }
        return false;
    }

    public int size() { return items.size(); }

    public boolean isValidIndex(int index) { return index >= 0 && index < size(); }

    public AudioItem getItem(int index) { return isValidIndex(index) ? items.get(index) : null; }

    public String getTrackUri(int index) {
        AudioItem item = getItem(index);
        return item == null ? "" : item.getUri();
    }

    public int indexOfItem(AudioItem item) { return items.indexOf(item); }

    public int indexOfUri(String uri) {
        for (int i = 0; i < size(); i++) {
            if (items.get(i).getUri().equalsIgnoreCase(uri)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrentIndex() {
        if (!isValidIndex(position)) {
            return -1;
        }
        if (playOrder == PlayOrder.SHUFFLE) {
            // A missing sequence, or one made for another item count, is rebuilt, which
            // reshuffles.
            if (sequence == null || sequence.size() != size()) {
                makeSequence();
            }
            return sequence.get(position);
        }
        return position;
    }

    public void setCurrentIndex(int index) {
        if (!isValidIndex(index)) {
            position = -1;
        } else if (playOrder == PlayOrder.SHUFFLE) {
            if (sequence == null || sequence.size() != size()) {
                makeSequence();
            }
            // The item's slot in shuffled order; e.g. sequence [2,0,1] and index 0 give position
            // 1.
            position = sequence.indexOf(index);
        } else {
            position = index;
        }
    }

    public boolean isCurrentIndex(int index) { return index == getCurrentIndex(); }

    public AudioItem getCurrentItem() { return getItem(getCurrentIndex()); }

    // Reshuffles the play order, keeping the current track current
    public void shuffle() {
        int current = getCurrentIndex();
        makeSequence();
        setCurrentIndex(current);
    }

    private void makeSequence() {
        sequence = new ArrayList<Integer>();
        for (int i = 0; i < size(); i++) {
            sequence.add(i);
        }
        Collections.shuffle(sequence);
    }

    // Moves to the next track in play order. At the end, ALL_TRACKS and a manual
    // move wrap to the first; a track that ended with repeat OFF leaves no current
    // track; ONE_TRACK replays the ended track.
    public void moveNext(AdvanceReason reason) {
        // Only AUTOMATIC counts as the track having ended; any other reason acts as a manual move.
        boolean ended = reason == AdvanceReason.AUTOMATIC;
        if (size() == 0) {
            position = -1;
        } else if (ended && repeatMode == RepeatMode.ONE_TRACK && isValidIndex(position)) {
            // The position stays, so the same track plays again.
            return;
        } else if (position + 1 < size()) {
            position++;
        } else {
            // With 3 tracks at position 2, an ended track with repeat OFF gives -1; otherwise 0.
            position = ended && repeatMode == RepeatMode.OFF ? -1 : 0;
        }
    }

    public void movePrevious() {
        // From -1 or 0 it wraps to the last track; an empty playlist gives -1.
        position = position <= 0 ? size() - 1 : position - 1;
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public String getFolder() { return folder; }

    public PlayOrder getPlayOrder() { return playOrder; }

    // Changes the order, keeping the current track current
    public void setPlayOrder(PlayOrder order) {
        int current = getCurrentIndex();
        playOrder = order;
        setCurrentIndex(current);
    }

    public RepeatMode getRepeatMode() { return repeatMode; }

    public void setRepeatMode(RepeatMode mode) { repeatMode = mode; }

    public PlayerState getPlayerState() { return playerState; }

    public void setPlayerState(PlayerState state) { playerState = state; }

    // Same playlist: made for the same screen
    public boolean isSamePlaylist(Playlist other) { return other != null && id.equals(other.id); }

    // Same content and position (the player state is not compared)
    public boolean isIdentical(Object o) {
        if (this == o) return true;
        if (!(o instanceof Playlist)) return false;
        Playlist other = (Playlist)o;
        // Lists are compared by content, so copies with the same shuffle order are identical.
        return timestamp == other.timestamp && eq(id, other.id) && eq(name, other.name) &&
                eq(folder, other.folder) && playOrder == other.playOrder && loadMode == other.loadMode &&
                repeatMode == other.repeatMode && position == other.position &&
                eq(items, other.items) && eq(sequence, other.sequence);
    }

    private static boolean eq(Object a, Object b) { return a == null ? b == null : a.equals(b); }

    // Takes the other playlist's shuffle order when it fits this one; false when the caller must shuffle
    public boolean takeShuffleOrder(Playlist other) {
        // A sequence made for another item count is refused, since its indexes would not fit.
        if (other == null || other.sequence == null || other.sequence.size() != size()) {
            return false;
        }
        int current = getCurrentIndex();
        // Copied, so a later reshuffle of either playlist leaves the other alone.
        sequence = new ArrayList<Integer>(other.sequence);
        setCurrentIndex(current);
        return true;
    }
}
