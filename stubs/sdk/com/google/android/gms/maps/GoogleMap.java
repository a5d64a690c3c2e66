// Stand-in for Google Maps (Play services): the map of a SupportMapFragment. No tiles are drawn:
// the fragment's view is a TextView reading "Map <lat>, <lon>" followed by one line per marker
// title, kept up to date on camera moves and new markers. Each camera move is reported to the
// camera change listener, posted on the main looper as a real map reports it after the move.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private int mapType = MAP_TYPE_NORMAL;
    private OnCameraChangeListener cameraChangeListener;
    private TextView display;

    GoogleMap() {
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void moveCamera(CameraUpdate update) {
        float zoom = Float.isNaN(update.zoom) ? cameraPosition.zoom : update.zoom;
        final CameraPosition position = new CameraPosition(update.target, zoom);
        cameraPosition = position;
        refresh();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(position);
                }
            }
        });
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        refresh();
        return marker;
    }

    /**
     * A drag of this many pixels across the map, east and north as the map follows the finger:
     * the camera moves that far at the map's scale (256 pixels show 360 degrees at zoom 0).
     */
    void pan(float east, float north) {
        double degrees = 360 / (256 * Math.pow(2, cameraPosition.zoom));
        LatLng target = cameraPosition.target;
        moveCamera(new CameraUpdate(new LatLng(target.latitude + north * degrees, target.longitude + east * degrees), Float.NaN));
    }

    /** The fragment's view, or null while it has none. */
    void setDisplay(TextView display) {
        this.display = display;
        refresh();
    }

    private void refresh() {
        if (display == null) {
            return;
        }
        StringBuilder text = new StringBuilder("Map ")
                .append(cameraPosition.target.latitude).append(", ")
                .append(cameraPosition.target.longitude);
        for (Marker marker : markers) {
            text.append('\n').append(marker.getTitle());
        }
        display.setText(text);
    }
}
