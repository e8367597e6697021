// Stand-in for the Fabric SDK start-up, a service that is not rebuilt: the kits are not started.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
