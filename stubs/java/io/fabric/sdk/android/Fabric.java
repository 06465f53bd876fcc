// Stand-in for the Fabric crash-reporting SDK: starting it does nothing, no reports leave the device.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Object... kits) {
    }
}
