// Stand-in for Google Maps (Play services): the map fragment (support library). Its view is a
// plain TextView that its GoogleMap writes into (see GoogleMap); a finger's drag across it pans
// the map, as a real map's view does. getMap() is never null.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    public GoogleMap getMap() {
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext()) {
            private float downX;
            private float downY;

            @Override
            public boolean canScrollVertically(int direction) {
                return true;
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    map.pan(downX - event.getX(), event.getY() - downY);
                }
                return true;
            }
        };
        map.setDisplay(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        map.setDisplay(null);
        super.onDestroyView();
    }
}
