/*
 * Pairs a planet name with its MapLocation list; the getter returns the stored list itself, so
 * callers that update its entries change this planet's data.
 */
package com.lordetra.data;

import java.util.ArrayList;

public class Planet {
	
	String planetName;
	ArrayList<MapLocation> mapLocations;
	
	
	public String getPlanetName() {
		return planetName;
	}
	public void setPlanetName(String planetName) {
		this.planetName = planetName;
	}
	public ArrayList<MapLocation> getMapLocations() {
		return mapLocations;
	}
	public void setMapLocations(ArrayList<MapLocation> locations) {
		mapLocations = locations;
	}

}
