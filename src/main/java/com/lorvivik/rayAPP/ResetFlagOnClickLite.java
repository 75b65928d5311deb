package com.lorvivik.rayAPP;

import android.content.DialogInterface;

final class ResetFlagOnClickLite implements DialogInterface.OnClickListener {

	final Audio68455 player;

	ResetFlagOnClickLite(Audio68455 player) {
		this.player = player;
	}

	@Override
	public final void onClick(DialogInterface d, int button) {
		player.showingTrackInfo = false;
	}
}
