/*
 * Immutable value for one place: every field is final and set once by the constructor, so nothing
 * that holds an instance can change it.
 */
package azan.prayer.times.palestine.utils;

/**
 * A stored location: city, country, coordinates in degrees and the time zone
 * offset in hours (e.g. 2.0, or 5.5 for +5:30).
 */
public class MyLocation {

    private final String cityName;
    private final String countryName;
    private final double latitude;
    private final double longitude;
    /**
     * Fractional hours are kept as a double, and Utils.getGTM turns 5.5 into "GMT+5:30".
     */
    private final double timezone;

    public MyLocation(String cityName, String countryName, double latitude, double longitude, double timezone) {
        this.cityName = cityName;
        this.countryName = countryName;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timezone = timezone;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryName() {
        return countryName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Offset from GMT in hours.
     */
    public double getTimezone() {
        return timezone;
    }
}
