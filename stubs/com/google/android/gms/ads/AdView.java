/* Stand-in for the Google Mobile Ads SDK (no ad network is reachable here): only the members the app calls. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This fetches nothing, unlike the SDK. The listener that is set when the posted task runs,
     * not at this call, gets onAdFailedToLoad(ERROR_CODE_NO_FILL).
     */
    public void loadAd(AdRequest request) {
        NoFill.post(new NoFill.Target() {
            @Override
            public AdListener listener() {
                return adListener;
            }
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        adListener = null;
    }
}
