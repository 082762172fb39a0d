package com.syvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher as Android starts it: SPApplication, then SplashActivity on its own layout. */
public class LaunchTest extends AppTestCase {

    @Test
    public void launcherShowsTheSplashLayout() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View image = splash.findViewById(R.id.img_splash);
        assertTrue(image instanceof android.widget.ImageView);
        assertEquals(View.VISIBLE, image.getVisibility());
    }
}
