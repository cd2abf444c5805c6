/*
 * Exposes a settings bridge to page scripts for an overlay tab. The inner WebViewClient subclass
 * carries @JavascriptInterface methods that forward property reads, writes, registration and list
 * resets to native functions. Each write-style call turns the native boolean into "success" or
 * null for the script. The "HideOverlay" category is handled here rather than in native code: it
 * closes the owning overlay through the overlay field inherited from OverlayTab, so that field
 * must be set before a script makes the call.
 */
package com.belrebex.framework.fragments;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;

public class FeralOverlay_FeralNet extends FeralOverlay.OverlayTab implements View.OnClickListener {
    
    static final public int FAILURE_CODE = 0;
    static public native boolean nativeSetPropertyValue(String category, String name, String value);
    static public native String nativeGetPropertyValue(String category, String name);
    static public native boolean nativeRegisterProperty(String category, String name, String value);
    static public native boolean nativeResetPropertyList();
    
    
    /**
     * As an inner class it reads the enclosing tab's overlay field, so it can only be created from
     * a tab instance.
     */
    public class WebViewInterface extends WebViewClient {

        @JavascriptInterface
        @Keep
        public String getPropertyValue(String category, String name) {
            return nativeGetPropertyValue(category, name);
        }

        @JavascriptInterface
        @Keep
        public String setPropertyValue(String category, String name, String value) {
            String result = null;
            // A "HideOverlay" write ignores name and value and returns null. animateOpen(false)
            // posts the close animation to the UI thread, which matters because script bridge
            // calls arrive off the UI thread.
            if (category.equals("HideOverlay"))
            {
                overlay.animateOpen(false);
            }
            else
            {
                if (nativeSetPropertyValue(category, name, value))
                {
                    result = "success";
                }
                else
                {
                    result = null;
                }
            }
            return result;
        } // setPropertyValue

        @JavascriptInterface
        @Keep
        public String resetPropertyList() {
                String result = null;
                // Same pattern as the other writers: true from native code becomes "success",
                // false becomes null.
                if (nativeResetPropertyList()) {
                    result = "success";
                } else {
                    result = null;
                }
                return result;
        }
        @JavascriptInterface
        @Keep
        public String registerProperty(String category, String name, String value) {
            String result = null;
            if (nativeRegisterProperty(category, name, value)) {
                result = "success";
            } else
            {
                result = null;
            }
            return result;
        }

        @JavascriptInterface
        @Keep
        public String log(String message) {
            return "success";
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }
    }
    
    @Override
    public Object onCommand(int command, Object data) {
        return null;
    }
    
    @Override
    public void onClick(View view) {

    }
}
