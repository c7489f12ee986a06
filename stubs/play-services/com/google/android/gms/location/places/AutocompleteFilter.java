// Stand-in for Google Play services: a filter on the kinds of places suggested.
// The stand-in suggests every kind, so it holds nothing.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
