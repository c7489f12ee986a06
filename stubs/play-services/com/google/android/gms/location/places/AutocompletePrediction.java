// Stand-in for Google Play services: one place suggestion, its id and its text.
package com.google.android.gms.location.places;

public class AutocompletePrediction {
    private final String placeId;
    private final String description;

    public AutocompletePrediction(String placeId, String description) {
        this.placeId = placeId;
        this.description = description;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getDescription() {
        return description;
    }
}
