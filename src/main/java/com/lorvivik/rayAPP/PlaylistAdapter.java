package com.lorvivik.rayAPP;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// The rows of a playlist; the current track shows the player state
final class PlaylistAdapter extends BaseAdapter {

    private final Context context;
    private final int rowLayoutRes;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayoutRes) {
        this.context = context;
        this.playlist = playlist;
        this.rowLayoutRes = rowLayoutRes;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() { return playlist == null ? 0 : playlist.size(); }

    @Override
    public Object getItem(int position) { return playlist == null ? null : playlist.getItem(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public boolean hasStableIds() { return true; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old values, so every view in it is set below.
        View row = convertView != null ? convertView :
                LayoutInflater.from(context).inflate(rowLayoutRes, parent, false);
        // getView runs only for positions below getCount, so the playlist and the item exist here.
        AudioItem item = playlist.getItem(position);

        String title = item.getTitle();
        if (title.length() == 0) {
            // An untitled row 3 of 5 shows playlist_track_number with 3; a one-track list shows
            // playlist_single_track.
            title = getCount() == 1 ? context.getString(R.string.playlist_single_track) :
                    context.getString(R.string.playlist_track_number, position + 1);
        }
        ((TextView)row.findViewById(R.id.row_title)).setText(title);

        TextView description = (TextView)row.findViewById(R.id.row_description);
        String text = item.getDescription();
        description.setText(text);
        description.setVisibility(text.length() == 0 ? View.GONE : View.VISIBLE);

        ImageView state = (ImageView)row.findViewById(R.id.row_state);
        if (playlist.isCurrentIndex(position)) {
            PlayerState playerState = playlist.getPlayerState();
            // Preparing and Playing both show the playing icon.
            state.setImageResource(playerState == PlayerState.Stopped ? R.drawable.ic_row_stopped :
                    playerState == PlayerState.Paused ? R.drawable.ic_row_paused : R.drawable.ic_row_playing);
            state.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, not GONE, keeps the icon's space so rows line up.
            state.setVisibility(View.INVISIBLE);
        }
        return row;
    }
}
