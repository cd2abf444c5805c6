package com.belrebex.framework.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Keep;

import app.dialog.BaseDialogFragment;

import com.belrebex.framework.FeralGameActivity;
import com.belrebex.gridas.R;
import com.google.android.gms.common.annotation.KeepName;

import java.util.Map;

/**
 * Full-width dialog that slides in from the left and hosts one OverlayTab at a time, keyed by an
 * int index. Translation -overlayWidth is fully hidden and 0 is fully shown, and the background
 * alpha follows the translation.
 */
@KeepName
public class FeralOverlay extends BaseDialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    public static final int DEFAULT_INT = 0x00;
    
    public static abstract class OverlayTab extends Fragment {
        
        public abstract Object onCommand(int command, Object data);
        
        public FeralOverlay overlay;
        public int titleRes;
    }

    static public interface OverlayListener {
        
    }
    
    /**
     * The tab shown on first creation is the first key in this map's iteration order.
     */
    public final Map<Integer, OverlayTab> tabs = new ArrayMap<>();
    public FeralGameActivity activity;
    public Dialog dialog;
    public View view;
    public TextView titleView;
    public ColorDrawable backgroundDrawable;
    public OverlayListener listener;
    /**
     * -1 means no drag position is pending. onStart hides the overlay only in that case, and
     * onCreateView treats -1 as 0.
     */
    public int pendingPosition = -1;
    public int overlayWidth;
    /**
     * -1 means no tab is selected.
     */
    public int currentTab = -1;
    /**
     * Upper bound of the background fade, taken from the alpha of the overlay colour.
     */
    public int maxAlpha;
    /**
     * Requested open state. It can be set before the fragment starts, and onStart then replays it
     * through showTab.
     */
    public boolean overlayOpened;
    public boolean started;
    public boolean shown;
    /**
     * True while the dialog is actually visible. It makes showOverlay and hideOverlay report each
     * open and close to native code only once.
     */
    public boolean opened; 
    
    public FeralOverlay()
    {
        useAppTheme = true;
    }
    
    /**
     * Does nothing if already opened. The tab is marked visible before the dialog is shown, and
     * native code is told only when a listener is set.
     */
    public static void showOverlay(FeralOverlay overlay)
    {
        if (!overlay.opened) {
            overlay.opened = true;
            OverlayTab fragment = overlay.tabs.get(overlay.currentTab);
            if (fragment != null) {
                fragment.setUserVisibleHint(true);
            }
            overlay.getDialog().show();
            Window window = overlay.getDialog().getWindow();
            if (window != null) {
                // Clearing both flags lets the dialog take key focus, so onKey receives the back
                // key, and lets it take input method focus.
                window.setFlags(0, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
            if (overlay.listener != null) {
                FeralGameActivity.nativeOverlayUpdated(true);
            }
        }
    }
    
    /**
     * show() commits a fragment transaction, so it waits for the activity's started flag. The
     * shown flag makes it happen at most once.
     */
    public final void tryShow() {
        if (!shown && activity != null && activity.started) {
            show(activity.getFragmentManager(), "overlay");
            shown = true;
        }
    }
    
    /**
     * Hides the dialog but keeps it. The two flags stop the hidden window from taking key or input
     * method focus. The dialog and flags are reset even if not opened, but native code is notified
     * only on an open-to-closed change.
     */
    public final void hideOverlay() {
        dialog.hide();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        OverlayTab fragment = tabs.get(currentTab);
        if (fragment != null) {
            fragment.setUserVisibleHint(false);
        }
        if (opened) {
            opened = false;
            if (listener != null) {
                FeralGameActivity.nativeOverlayUpdated(false);
            }
        }
    }
    
    @Keep
    public Object sendCommand(int tabIndex, int command, Object data) {
        // Null when no tab has this index, or when the tab itself returns null.
        Object result = null;
        OverlayTab fragment = tabs.get(tabIndex);
        if (fragment != null) {
            result = fragment.onCommand(command, data);
        }
        return result;
    }
    
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        FeralGameActivity context = activity;
        // The dialog is built once and reused, so later calls return the same instance with its
        // state.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.feralAppTheme);
            int color = getResources().getColor(R.color.feralOverlayBg, null);
            backgroundDrawable = new ColorDrawable(color);
            // Starts fully transparent because the overlay starts off-screen.
            backgroundDrawable.setAlpha(0);
            // For example, a colour of 0x80000000 gives maxAlpha 128.
            maxAlpha = Color.alpha(color);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawable(backgroundDrawable);
            }
            dialog.setOnKeyListener(this);
            
            // The overlay is as wide as the display
            Point size = new Point();
            dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(size);
            // Measured once, when the dialog is first created.
            overlayWidth = size.x;

        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_feral_overlay, container, false);
        titleView = view.findViewById(R.id.textTitle);
        view.findViewById(R.id.btnClose).setOnClickListener(this);

        if (savedInstanceState != null) {
            // Don't create the fragment here. The fragment will re-build itself from the saved instance in this case.
        } else if (tabs.size() > 0){
            // An empty map opens no tab and leaves currentTab at -1.
            int index = (int) tabs.keySet().toArray()[0];
            OverlayTab fragment = tabs.get(index);
            if (fragment != null) {
                titleView.setText(getResources().getString(fragment.titleRes));
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.viewContainer, fragment)
                        .commit();
                currentTab = index;
            }
        }
        /*
            Acting as slide in menu, start off-screen then move across by pendingPosition
         */
        int initialOffset = Math.max(pendingPosition, 0);
        // For example, width 1080 with pendingPosition -1 gives -1080, fully hidden. With
        // pendingPosition 300 it gives -780, so 300 px show. This needs view and
        // backgroundDrawable to be set already.
        setTranslation(-overlayWidth + initialOffset);
        return view;
    }
    
    @Keep
    public void showTab(int index) {
        // Before onStart this only records the tab and the open request. onStart calls this again
        // once started.
        if (started) {
            // Reselecting the current tab skips the fragment swap but still animates open.
            if (index != currentTab) {
                OverlayTab fragment = tabs.get(index);
                if (fragment != null) {
                    titleView.setText(getResources().getString(fragment.titleRes));
                    
                    getChildFragmentManager().beginTransaction()
                            .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                            .replace(R.id.viewContainer, fragment)
                            .commit();
                    
                    currentTab = index;
                }
            }
            animateOpen(true);
        }
        else
        {
            overlayOpened = true;
            currentTab = index;
        }
    }
        
    @Keep
    public boolean isOverlayOpened() {
        return overlayOpened;
    }
    
    public OverlayTab getTab(int tab) {
        return tabs.get(tab);
    }
    
    /**
     * A animator that handles both the change of translation and alpha level.
     */
    public class FadeAnimator extends AnimatorListenerAdapter implements ValueAnimator.AnimatorUpdateListener {
        /**
         * Captured when the animator is built, so an open or close continues from wherever a drag
         * or earlier animation left the alpha. Field initializers run before the constructor body,
         * so this is set before alphaDelta.
         */
        public final int startAlpha = backgroundDrawable.getAlpha();
        public final int alphaDelta;
        
        /**
         * Construct and start an animator that fades the background.
         *
         * @param animationDuration The duration for the animation
         * @param targetTranslation The target translation for the overlay
         * @param targetAlpha The target alpha to transition the background to
         */
        public FadeAnimator(int animationDuration, float targetTranslation, int targetAlpha) {
            // For example, start 40 and target 128 give a delta of 88. At fraction 0.5 the alpha
            // is 40 + 44 = 84.
            alphaDelta = targetAlpha - startAlpha;
            // view.animate() is shared by the view. Setting this listener replaces any previous
            // animator's listener for the new animation.
            view.animate()
                    .setListener(this)
                    .setUpdateListener(this)
                    .setDuration(animationDuration)
                    .translationX(targetTranslation);
        }
        
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            int alpha = startAlpha + Math.round((float)alphaDelta * animation.getAnimatedFraction());
            backgroundDrawable.setAlpha(alpha);
        }
    }
    
    public class OpenAnimator extends FadeAnimator {
        
        public OpenAnimator() {
            // Slides to fully visible and fades the background to maxAlpha.
            super(ANIMATION_DURATION, NO_TRANSLATION, maxAlpha);
        }
        
    }
    
    public class CloseAnimator extends FadeAnimator {
        
        public CloseAnimator() {
            // Slides fully off-screen and fades the background to 0. hideOverlay runs at the end.
            super(ANIMATION_DURATION, -overlayWidth + NO_TRANSLATION, 0);
        }
        
        // Hide the dialog even when cancelled
        @Override
        public void onAnimationCancel(Animator animation) {
            hideOverlay();
        }
        
        @Override
        public void onAnimationEnd(Animator animation) {
            hideOverlay();
        }
    }
    
    private static final float NO_TRANSLATION = 0;
    /**
     * Milliseconds.
     */
    private static final int ANIMATION_DURATION = 500;
    
    /**
     * May be called from any thread; the work is posted to the UI thread. After onDetach, activity
     * is null and the request is dropped. If the dialog is shown but not yet started, the request
     * is also dropped.
     */
    @Keep
    public void animateOpen(final boolean show) {
        // If the activity is not running we will not be able to run on UiThread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        if (show) {
                            // If already showing, then a close animation is probably running, cancel it
                            view.animate().cancel();
                            // The order matters. Cancelling fires CloseAnimator.onAnimationCancel,
                            // which hides the dialog, so the cancel must come before showOverlay
                            // or the overlay would end up hidden.
                            showOverlay(FeralOverlay.this);
                            new OpenAnimator();
                            overlayOpened = true;
                        } else {
                            // try to close even if not opened as it could just be waiting to open
                            new CloseAnimator();
                            overlayOpened = false;
                        }
                    }
                    // overlay expected but not yet shown
                    else if (!shown) {
                        // Records the open request so onStart can replay it once the fragment is
                        // running.
                        overlayOpened = true;
                        tryShow();
                    }
                }
            });
        }
    }

    /**
     * Shows part of the overlay without animation
     * @param position amount to show, from 0 to the width of the screen
     */
    @Keep
    public void animatePosition(final int position) {
        // If the activity is not running we will not be able to run on UiThread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        showOverlay(FeralOverlay.this);
                        setTranslation(-overlayWidth + position);
                    }

                    // overlay expected but not yet shown, set the initial position
                    else if (!shown) {
                        pendingPosition = position;
                        tryShow();
                    }
                }
            });
        }
    }

    /**
     * Opens the overlay if at least half of it is shown, else closes it
     * @param position amount to show when closing, from 0 to the width of the screen
     */
    @Keep
    public void animatePositionEnd(final int position) {
        if (view != null) {
            // For example, width 1080 gives a threshold of 540: 540 opens and 539 closes. Integer
            // division makes a width of 1081 use 540 too.
            animateOpen(position >= overlayWidth / 2);
        } else {
            // set the position for when the view is setup
            pendingPosition = 0;
        }
    }

    /**
     * Set the translation of the overlay and set the transparency of the background
     * @param translation The translation of the overlay in terms of the offscreen position i.e. -overlayWidth is fully hidden and 0 is fully visible
     */
    public final void setTranslation(float translation) {
        // offscreen width 0 - view width
        view.setTranslationX(translation);
        // For example, width 1080 and translation -540 give 540 visible, a fraction of 0.5 and an
        // alpha of half maxAlpha.
        translation += overlayWidth;

        // calculate the fraction of the screen we can see
        float fraction = translation / overlayWidth;
        // Keeps alpha at or below maxAlpha when the translation is positive.
        fraction = Math.min(fraction, 1);

        // fade out the background
        backgroundDrawable.setAlpha((int) (fraction * maxAlpha));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is not a FeralGameActivity.
        activity = (FeralGameActivity) getActivity();
    }
    @Override
    
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btnClose:
                animateOpen(false);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // From here on, animateOpen and animatePosition ignore requests.
        activity = null;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back is consumed and closes with the slide animation instead of dismissing the dialog.
        // Other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            animateOpen(false);
            return true;
        }
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // Reset so the next showOverlay shows the dialog and notifies native code again.
        opened = false;
        if (pendingPosition == -1) {
            // The dialog starts hidden and unfocusable unless a drag has already set a position.
            hideOverlay();
        }
        if (overlayOpened && currentTab != -1) {
            int tab = currentTab;
            // Cleared so showTab treats the tab as a change and sets its title and fragment.
            currentTab = -1;
            showTab(tab);
        }
    }
}
