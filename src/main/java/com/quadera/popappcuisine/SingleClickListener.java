package com.quadera.popappcuisine;

import android.os.SystemClock;
import android.view.View;

public abstract class SingleClickListener implements View.OnClickListener {

    // The minimum amount of time between clicks
    private static final long THRESHOLD_MILLIS = 1000L;
    // The time of the last click
    private long lastClickMillis;

    @Override
    public void onClick(View view) {
        long elapsedRealtime = SystemClock.elapsedRealtime(); // Get elapsed time since boot
        // The first click passes as long as more than a second has gone by since boot.
        if(elapsedRealtime - lastClickMillis > THRESHOLD_MILLIS)
            onClicked(view);
        // This is updated even for ignored clicks, so rapid taps keep pushing the window out. With
        // taps at 0, 600 and 1200 ms, only the first one fires.
        lastClickMillis = elapsedRealtime;
    }

    public abstract void onClicked(View view);
}
