/*
 * Robolectric swaps in the @Implementation method for AndroidGraphics.checkGL20 only in tests that
 * list this shadow; every other AndroidGraphics method keeps its own code.
 */
package com.melrilin.gems.android;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the renderer under Robolectric, which has no GPU: libGDX's check for OpenGL ES 2.0
 * calls EGL natives that Robolectric lacks, so it answers yes.
 */
@Implements(value = AndroidGraphics.class, isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}
