// Stand-in for the Flurry analytics SDK, which is not served: it sends nothing and does nothing.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void init(Context context, String apiKey) {
    }
}
