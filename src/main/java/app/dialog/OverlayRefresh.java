/*
 * Runnable that, when run, asks the given overlay to try showing itself again.
 */
package app.dialog;

import com.belrebex.framework.fragments.FeralOverlay;

public final class OverlayRefresh implements Runnable {
    public final FeralOverlay overlay;
    @Override
    public final void run() {
        this.overlay . tryShow();
    }

    public OverlayRefresh( FeralOverlay overlay ) {
        this.overlay = overlay;
    }
}
