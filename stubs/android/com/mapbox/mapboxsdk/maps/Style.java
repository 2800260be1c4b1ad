// Stand-in for Mapbox 9's Style: the map style loaded from a style URL (here nothing is fetched;
// the style only names the URL it was asked for).
package com.mapbox.mapboxsdk.maps;

public class Style {

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    private final String uri;

    Style(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }
}
