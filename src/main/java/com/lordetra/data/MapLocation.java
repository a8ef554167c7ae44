/*
 * Plain data holder for one map event entry: map and location ids, title, event types, the start,
 * inc and frequency strings, and a timeRemaining value that the tab fragments recompute and read.
 */
package com.lordetra.data;

public class MapLocation {

	String mapId;
	String[] eventTypes;
	String title;
	String locId;
	String start;
	String inc;
	String frequency;
	/**
	 * Filled in by Utils.calculateTimeRemaining; the tab fragments compare it with a sound lead of
	 * 1 to 5 and stop scanning at values above 5.
	 */
	int timeRemaining;
	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String[] getEventTypes() {
		return eventTypes;
	}
	public void setEventTypes(String[] eventTypes) {
		this.eventTypes = eventTypes;
	}
	public String getStart() {
		return start;
	}
	public void setStart(String start) {
		this.start = start;
	}
	public String getInc() {
		return inc;
	}
	public void setInc(String inc) {
		this.inc = inc;
	}
	public String getFrequency() {
		return frequency;
	}
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
	public String getMapId() {
		return mapId;
	}
	public void setMapId(String mapId) {
		this.mapId = mapId;
	}
	public String getLocId() {
		return locId;
	}
	public void setLocId(String locId) {
		this.locId = locId;
	}
	public int getTimeRemaining() {
		return timeRemaining;
	}
	public void setTimeRemaining(int timeRemaining) {
		this.timeRemaining = timeRemaining;
	}
}
