// Plain stand-in for AppLovin MAX's MaxAdView for this app: a blank banner whose load answers later
// on the main looper with onAdLoaded; not the real SDK.
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onAdLoaded(new MaxAd() { });
        }
    };
    private MaxAdViewAdListener listener;

    public MaxAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The listener is read when the answer runs, so it may be set after this call.
    public void loadAd() {
        handler.removeCallbacks(answer);
        handler.post(answer);
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    // The blank banner never changes, so there is nothing to refresh.
    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void destroy() {
        handler.removeCallbacks(answer);
        listener = null;
    }
}
