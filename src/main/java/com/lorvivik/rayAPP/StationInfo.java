/*
 * Holds one station's name, URL, genre, description and entry list, all starting empty, along with
 * the AsxReader that owns it.
 */
package com.lorvivik.rayAPP;

import java.util.ArrayList;
import java.util.List;

final class StationInfo {

	final AsxReader owner;
	String name;
	String url;
	String genre;
	String description;
	List entries;

	StationInfo(AsxReader owner) {
		this.owner = owner;
		name = "";
		url = "";
		genre = "";
		description = "";
		entries = new ArrayList();
	}
}
