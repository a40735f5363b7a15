package net.branovio.ticket;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's stock TabHost shadows fake addTab, so the tab views never reach the TabWidget and
 * MainActivity's getChildTabViewAt(0) is null; these empty shadows, named in
 * robolectric.properties, let the framework's TabHost run as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
