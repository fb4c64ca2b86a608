// Stand-in for the CSJ/Pangle ad SDK's splash (ad services are not rebuilt here): a plain view that is
// put into the given container, shown, and closed at once (close type 1, as after its countdown).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

public final class CSJSplashAd extends StandInAd {
    public interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }

    public static final int CLOSE_TYPE_COUNTDOWN = 1;
    private final View splashView;
    private SplashAdListener listener;

    CSJSplashAd(Context context, long expirationTimestamp) {
        super(expirationTimestamp);
        splashView = new View(context);
        splashView.setBackgroundColor(Color.rgb(30, 136, 229));
    }

    public void setSplashAdListener(SplashAdListener listener) { this.listener = listener; }

    public View getSplashView() { return splashView; }

    public void showSplashView(ViewGroup container) {
        use("splash ad");
        container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener == null) return;
        listener.onSplashAdShow(this);
        listener.onSplashAdClose(this, CLOSE_TYPE_COUNTDOWN);
    }
}
