/*
 * Builds a WebView for running page scripts without being shown, and bridges those scripts to
 * native property storage. The constructor sets fixed settings (JavaScript on, network loads
 * blocked, no zoom or database), sizes the view through setSize, and installs one WebViewInterface
 * as both the WebViewClient and the script object named feral. Each bridge method forwards to a
 * static native method and turns its boolean into the string success or null for the calling
 * script.
 */
package com.belrebex.framework;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Keep;

public class FeralOffscreenWebView extends WebView
{
    public FeralOffscreenWebView( Context context )
    {
        super( context );

        final WebSettings webSettings = getSettings();

        webSettings.setAllowContentAccess( false );
        webSettings.setAllowFileAccessFromFileURLs( true );

        webSettings.setJavaScriptEnabled( true );

        webSettings.setAppCacheEnabled( false );
        // With network loads blocked, only local or inline content can be loaded into this view.
        webSettings.setBlockNetworkLoads( true );
        webSettings.setSupportZoom( false );
        webSettings.setBuiltInZoomControls( false );
        webSettings.setDatabaseEnabled( false );

        // VIEWPORT OPTIONS
        webSettings.setSupportZoom( false );
        webSettings.setLoadWithOverviewMode( false );
        // We're doing our own initial scaling
        webSettings.setUseWideViewPort( false );

        webSettings.setSafeBrowsingEnabled( false );

        // A scale of 100 means 100 percent, matching the manual scaling noted above.
        setInitialScale( 100 );

        // The view starts at 100 by 100 until a caller sets a real size.
        setSize( 100, 100 );

        final WebViewInterface client = new WebViewInterface();
        setWebViewClient( client );

        // Page scripts reach this object as window.feral, and only its methods marked
        // @JavascriptInterface can be called.
        addJavascriptInterface( client, "feral" );

        setBackgroundColor( Color.TRANSPARENT );
    }

    public void setSize( int width, int height )
    {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if ( layoutParams != null )
        {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        else
        {
            layoutParams = new ViewGroup.LayoutParams( width, height );
        }

        setLayoutParams( layoutParams );
        viewWidth = width;
        viewHeight = height;
        // layout is called directly because a view with no parent gets no layout pass. Without it
        // the WebView would keep zero bounds; with it, the new size applies immediately.
        layout( 0, 0, width, height );
    }

    public static final int DEFAULT_VALUE = 0;

    public int viewWidth;
    public int viewHeight;

    public static native boolean onCaptureDraw( Object bitmap, int orientation );
    public static native boolean nativeResetPropertyList();
    public static native boolean nativeRegisterProperty( String key, String group, String propertyName );
    public static native boolean nativeSetPropertyValue( String key, String group, String value );
    public static native String nativeGetPropertyValue( String key, String group );

    public static class WebViewInterface extends WebViewClient
    {
        public WebViewInterface() { }

        @Override
        public void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
        {
        }

        @Keep
        @JavascriptInterface
        public String log(String message)
        {
            // Log messages are discarded.
            return "success";
        }

        @Keep
        @JavascriptInterface
        public String resetPropertyList()
        {
            // A false native result reaches the script as null, not as an error string.
            return ( nativeResetPropertyList() ) ? "success" : null;
        }

        @Keep
        @JavascriptInterface
        public String registerProperty( String key, String group, String propertyName )
        {
            return ( nativeRegisterProperty( key, group, propertyName ) ) ? "success" : null;
        }

        @Keep
        @JavascriptInterface
        public String setPropertyValue( String key, String group, String value )
        {
            return ( nativeSetPropertyValue( key, group, value ) ) ? "success" : null;
        }

        @Keep
        @JavascriptInterface
        public String getPropertyValue( String key, String group )
        {
            // The native string is passed back unchanged, including null.
            return nativeGetPropertyValue( key, group );
        }
    }
}
