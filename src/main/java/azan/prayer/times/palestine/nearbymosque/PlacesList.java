/*
 * The search status plus its places; results starts empty, so a response with no places still
 * iterates cleanly.
 */
package azan.prayer.times.palestine.nearbymosque;

import java.util.ArrayList;

/**
 * Result of a Places nearby search, as GooglePlaces fills it.
 */
public class PlacesList {
    public String status;
    public ArrayList<Place> results = new ArrayList<Place>();
}
