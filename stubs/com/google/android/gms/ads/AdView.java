// Plain stand-in for AdMob's AdView for this app: a blank banner whose load answers later on the
// main looper with onAdLoaded; not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable answer = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onAdLoaded();
        }
    };
    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The listener is read when the answer runs, so it may be set after this call.
    public void loadAd(AdRequest request) {
        handler.removeCallbacks(answer);
        handler.post(answer);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public AdSize getAdSize() {
        return AdSize.BANNER;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        handler.removeCallbacks(answer);
        listener = null;
    }
}
