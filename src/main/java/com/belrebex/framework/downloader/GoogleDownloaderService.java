/*
 * Builds a per-game salt by hashing the static gameId with SHA-1 when the service is constructed,
 * so gameId must be set before each new instance. The publicKey field is never assigned here and
 * stays null until a caller sets it.
 */
package com.belrebex.framework.downloader;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// Settings of the expansion file download: the game it is for, the salt of its stored policy
// and the licensing key.
public class GoogleDownloaderService
{
    // Set before each download starts.
    public static String gameId;

    // Fixed per game, so the stored policy reads back on the next start.
    public final byte[] salt;

    // No licensing key is held; the licence check refuses without one.
    public String publicKey;

    public GoogleDownloaderService()
    {
        try
        {
            // The salt is always the 20-byte SHA-1 digest; String.valueOf turns a null gameId into
            // the text "null", so construction never fails on an unset id.
            salt = MessageDigest.getInstance( "SHA-1" ).digest( String.valueOf( gameId ).getBytes( StandardCharsets.UTF_8 ) );
        }
        catch ( NoSuchAlgorithmException e )
        {
            // SHA-1 is an algorithm every Java platform must provide, so this wraps a checked
            // exception that should not occur.
            throw new IllegalStateException( e );
        }
    }
}
