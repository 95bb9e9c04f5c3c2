package com.telmera;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The launcher as the host starts it. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void homeScreenStarts() {
        WikoLauncherExtension launcher = Robolectric.buildActivity(WikoLauncherExtension.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(launcher.getWorkspace());
    }
}
