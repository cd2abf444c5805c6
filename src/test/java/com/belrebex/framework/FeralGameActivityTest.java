/*
 * Runs one complete startup with a three-byte game_core.obb and one owned, acknowledged purchase.
 * It checks that every startup task ran, that the loading screen and its "loading" fragment are
 * gone, and that the purchase restore reached the engine.
 */
package com.belrebex.framework;

import com.android.billingclient.api.Purchase;

import c.a.a.a.d_2;
import engine.Engine;
import engine.StartRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeralGameActivityTest {
    @Before
    public void setUp() {
        StartRun.reset();
    }

    @Test
    public void startupRunsToItsEndWithTheExpansionFile() throws Exception {
        File obb = new File(Files.createTempDirectory("device").toFile(), "game_core.obb");
        Files.write(obb.toPath(), new byte[]{1, 2, 3});
        Purchase owned = new Purchase("{\"productId\":\"coins\",\"purchaseToken\":\"t1\",\"acknowledged\":true}", "sig");
        // Purchases placed in d_2.PURCHASES before start() are the ones the startup restore finds.
        d_2.PURCHASES.add(owned);

        FeralGameActivity activity = StartRun.start(obb, null);

        // An empty startupTasks means every step ran, including the restore.
        assertTrue(activity.startupTasks.isEmpty());
        assertNull(activity.loadingScreen);
        assertFalse(activity.getFragmentManager().findFragmentByTag("loading").isAdded());
        // nativeProcessPurchaseItems gets a flag, the purchase array and a second flag. Both flags
        // are true here, and the array carries the owned purchase's token.
        Object[] restore = Engine.last("nativeProcessPurchaseItems");
        assertEquals(true, restore[0]);
        assertEquals(owned.getPurchaseToken(), ((Purchase[]) restore[1])[0].getPurchaseToken());
        assertEquals(true, restore[2]);
    }
}
