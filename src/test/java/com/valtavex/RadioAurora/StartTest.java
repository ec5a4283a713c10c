/*
 * Checks the settings that Radio holds before any activity runs, then launches and checks the
 * opening screen: the music layout is shown and the web layout hidden, the radio tab and play
 * control are checked, the logo is the album art, the volume reads 50% and both ad views are gone.
 */
package com.valtavex.RadioAurora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;

public class StartTest extends RadioTestBase {
    @Test
    public void startsOnTheRadioTabWithTheSettingsFromResources() {
        assertEquals("http://localhost:8000/", Radio.getStreamUrl());
        assertEquals(1, Radio.getStreamVersion());
        assertEquals("station@example.com", Radio.getAppEmail());
        assertEquals("http://www.example.com/facebook", Radio.appFacebookUrl);

        launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.music_layout).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.web_layout).getVisibility());
        assertTrue(checked(R.id.radio));
        assertTrue(checked(R.id.play));
        // Robolectric's shadow of the drawable gives the resource id it was created from, so this
        // checks that the album art view holds the logo drawable.
        assertEquals(R.drawable.logo, shadowOf(((ImageView) main.findViewById(R.id.imgAlbumArt)).getDrawable()).getCreatedFromResId());
        assertEquals("50%", text(R.id.volume_text));
        assertEquals(View.GONE, main.findViewById(R.id.bottom_ad).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.web_ad).getVisibility());
    }
}
