/*
 * Checks the JavaScript object that the offscreen web view exposes as "feral", reached through
 * Robolectric's shadow of the view. It asserts each call's string answer as properties are
 * registered, set, read back and cleared.
 */
package com.belrebex.framework;

import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class FeralOffscreenWebViewTest {
    @Before
    public void setUp() {
        StartRun.reset();
    }

    @Test
    public void feralObjectMapsTheEnginesAnswers() throws Exception {
        FeralOffscreenWebView view = new FeralOffscreenWebView(StartRun.start(null, null));
        FeralOffscreenWebView.WebViewInterface feral = (FeralOffscreenWebView.WebViewInterface)
                ((ShadowWebView) Shadow.extract(view)).getJavascriptInterface("feral");

        // No property is registered yet, so setting one answers null instead of "success".
        assertNull(feral.setPropertyValue("volume", "audio", "3"));
        assertEquals("success", feral.registerProperty("volume", "audio", "MasterVolume"));
        assertEquals("success", feral.setPropertyValue("volume", "audio", "7"));
        assertEquals("7", feral.getPropertyValue("volume", "audio"));
        assertEquals("success", feral.resetPropertyList());
    }
}
