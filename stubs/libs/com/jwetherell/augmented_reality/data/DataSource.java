// Stand-in for the jwetherell augmented-reality framework's DataSource (never published): a source
// of markers. Written from the app's callers (ar/ArDataSource.java, ar/ArFragment.java).
package com.jwetherell.augmented_reality.data;

import com.jwetherell.augmented_reality.ui.Marker;

import java.util.List;

public abstract class DataSource {

    public abstract List<Marker> getMarkers();
}
