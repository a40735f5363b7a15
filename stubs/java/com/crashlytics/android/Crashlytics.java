// Stand-in for Crashlytics (com.crashlytics.android): the crash reporting kit handed to Fabric.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
