package com.lorvivik.rayAPP;

import java.util.ArrayList;
import java.util.List;

final class StationInfo {

	final StationInfoSource owner;
	String name;
	String url;
	String genre;
	String description;
	List entries;

	StationInfo(StationInfoSource owner) {
		this.owner = owner;
		name = "";
		url = "";
		genre = "";
		description = "";
		entries = new ArrayList();
	}
}
