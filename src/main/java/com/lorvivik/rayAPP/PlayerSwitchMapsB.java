/*
 * Holds one table per enum type, mapping each constant's ordinal to a case number from 1 upward,
 * so switches use numbers independent of declaration order. The tables are built from values()
 * during class initialization and filled in the static block below.
 */
package com.lorvivik.rayAPP;

final class PlayerSwitchMapsB {

	/**
	 * For example, with three RepeatMode constants the table has three slots, holding 1, 2 and 3
	 * for OFF, ONE_TRACK and ALL_TRACKS at their ordinals.
	 */
	static final int[] $SwitchMap$com$lorvivik$rayAPP$PlayOrder = new int[PlayOrder.values().length];
	static final int[] $SwitchMap$com$lorvivik$rayAPP$PlaylistStatus;
	static final int[] $SwitchMap$com$lorvivik$rayAPP$PlayerState;
	static final int[] $SwitchMap$com$lorvivik$rayAPP$RepeatMode;

	static {
		// Every assignment has its own try. If a constant is absent at run time, the
		// NoSuchFieldError is swallowed, its slot stays 0, and the remaining entries are still
		// set.
		try {
			$SwitchMap$com$lorvivik$rayAPP$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$lorvivik$rayAPP$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) { }
		$SwitchMap$com$lorvivik$rayAPP$PlaylistStatus = new int[PlaylistStatus.values().length];
		try {
			$SwitchMap$com$lorvivik$rayAPP$PlaylistStatus[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$lorvivik$rayAPP$PlaylistStatus[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$lorvivik$rayAPP$PlaylistStatus[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError _ex) { }
		$SwitchMap$com$lorvivik$rayAPP$PlayerState = new int[PlayerState.values().length];
		try {
			$SwitchMap$com$lorvivik$rayAPP$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$lorvivik$rayAPP$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$lorvivik$rayAPP$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$lorvivik$rayAPP$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError _ex) { }
		$SwitchMap$com$lorvivik$rayAPP$RepeatMode = new int[RepeatMode.values().length];
		try {
			$SwitchMap$com$lorvivik$rayAPP$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$lorvivik$rayAPP$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError _ex) { }
		try {
			$SwitchMap$com$lorvivik$rayAPP$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError _ex) { }
	}
}
