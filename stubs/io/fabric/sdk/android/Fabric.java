package io.fabric.sdk.android;

import android.content.Context;

/** Stand-in for Fabric: starts no kit and reaches no server. */
public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
