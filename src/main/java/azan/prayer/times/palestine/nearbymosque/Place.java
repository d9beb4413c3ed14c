/*
 * The name, vicinity text and coordinates of one search result; GooglePlaces sets the public
 * fields directly.
 */
package azan.prayer.times.palestine.nearbymosque;

/**
 * One place of a Places nearby search.
 */
public class Place {
    public String name;
    public String vicinity;
    public double lat;
    public double lng;
}
