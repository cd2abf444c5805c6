/*
 * Checks whether the game's packed data is present, and runs Google sign-in for the activity that
 * owns this object. checkExpansionFiles looks for an OBB first in the assets and then in the OBB
 * directory. If nothing usable turns up, it starts the shared ExpansionDownloader or posts an
 * error dialog through the listener. All sign-in state sits in one SignInHelper: signIn,
 * requestDriveScope and signOut go through it, and its onSignedIn reports to the listener activity
 * and to billingServices. The account returned by AuthUtils.getLastAccount is the common source
 * for isConnected, getAccountId and the Drive checks. listener must be a FeralGameActivity for its
 * callbacks to work.
 */
package com.belrebex.framework;

import android.accounts.Account;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import app.activity.callbacks.AuthUtils;
import app.activity.callbacks.ErrorDialogRunnable;
import app.download.ExpansionDownloader;

import com.belrebex.framework.downloader.GoogleDownloaderService;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.SignInResultConverter;
import com.google.android.gms.auth.api.signin.internal.SignInLogger;
import com.google.android.gms.auth.api.signin.internal.SilentSignInCall;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.SimplePendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.ApiMethodImpl;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.OptionalPendingResultImpl;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.common.internal.PendingResultTaskListener;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.common.logging.Logger;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.internal.games.CurrentPlayerCall;
import com.google.android.gms.internal.games.ForwardingRemoteCall;
import com.google.android.gms.internal.games.PlayersClientImpl;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.TaskImpl;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

// Handles generic Google Play Services requirements within the framework.
public class FeralGooglePlayServices
{
    // Constructor
    //----------------------------------------------------------------------------------------------
    public FeralGooglePlayServices( FeralGameActivity activity, boolean withServerAuth )
    {
        // Both arguments are kept final; serverAuthRequested is read again on every later sign-in
        // to decide whether the email is requested.
        this.activity = activity;
        this.serverAuthRequested = withServerAuth;

        signInHelper = null;
        obbAvailable = false;
        downloader = null;

        signInHelper = new SignInHelper();
    }

    // Public Classes / Interfaces
    //----------------------------------------------------------------------------------------------
    public interface PlayServicesHost
    {
    }

    //----------------------------------------------------------------------------------------------
    public boolean checkExpansionFiles( boolean showMessage )
    {
        // Starts true, so finding a readable data file returns true; each failure branch below
        // sets it to false.
        boolean result = true;

        // Any OBB file in our assets means the data is packaged with the app.
        try
        {
            // Only the top level of the assets folder is listed, so an OBB in a subfolder is not
            // found. A match returns at once, sets obbAvailable and skips every OBB directory
            // check.
            String[] ls = activity.getAssets().list( "" );
            for ( String filename : ls )
            {
                if ( filename.endsWith( ".obb" ) )
                {
                    obbAvailable = true;
                    return true;
                }
            }
        }
        catch ( IOException io )
        {
            // A failure to list the assets is only printed, and the search goes on in the OBB
            // directory as if no asset matched.
            io.printStackTrace();
        }

        // Otherwise look for the data file in the OBB directory.
        File dataFile = null;
        File obbDir = activity.getObbDir();
        // A missing OBB path, or one that is not a directory, leaves dataFile null, which is then
        // handled as a missing file.
        if ( obbDir != null && obbDir.isDirectory() )
        {
            // We don't know the name of the obb file, so we take the first core OBB we find.
            // (Its readability is verified below)
            String[] fileList = obbDir.list( new FilenameFilter()
            {
                @Override
                public boolean accept( File dir, String name )
                {
                    // Any name ending in _core.obb is accepted whatever comes before it, so a core
                    // file from another version also matches.
                    return name != null &&
                           name.endsWith( "_core.obb" );
                }
            });

            // File.list gives no ordering guarantee, so with several matching files the one picked
            // depends on the file system. A null result from list is handled like an empty one.
            if ( fileList != null &&
                 fileList.length > 0 )
            {
                dataFile = new File( obbDir, fileList[0] );
            }
            else
            {
                // Check for legacy OBB
                int expectedVersion = 99999;
                // If the package lookup fails, expectedVersion keeps the fallback above and the
                // legacy name is built from that.
                try
                {
                    PackageInfo packageInfo = activity.getPackageManager().getPackageInfo( activity.getPackageName(), 0 );
                    expectedVersion = packageInfo.versionCode;
                }
                catch ( PackageManager.NameNotFoundException e )
                {
                    e.printStackTrace();
                }

                // Do we have a legacy file for the current version we are looking for?
                String legacyFileName = "main." +
                                        Integer.toString( expectedVersion ) +
                                        "." +
                                        activity.getPackageName() +
                                        ".obb";

                // No file.. oh well then
                File legacyFile = new File( obbDir, legacyFileName );
                // Example: for versionCode 42 and package a.b.game, the name checked is
                // main.42.a.b.game.obb. Only a regular file counts; a directory with that name
                // does not.
                if ( legacyFile.isFile() )
                {
                    dataFile = legacyFile;
                }
            }
        }
        else if ( obbDir != null )
        {
            obbDir.getPath();
        }

        // If we don't have a file, we need to download...
        // ..or otherwise report that it's missing.
        if ( dataFile == null )
        {
            // This is logged on every check that finds nothing, even when showMessage is false.
            Log.wtf( "FeralJava", new AssertionError( "Core data file is missing!" ) );

            // Without a listener, or with showMessage false, nothing is shown or downloaded and
            // the caller only gets false.
            if ( listener != null &&
                 showMessage )
            {
                // A downloader exists only after startDownload has run once; before that, a
                // missing file shows error dialog code 2 instead of starting a download.
                if ( downloader != null )
                {
                    downloader.startExpansionDownload();
                }
                else
                {
                    // listener must really be a FeralGameActivity, or this cast throws
                    // ClassCastException. runOnUiThread makes sure the dialog is built on the UI
                    // thread whatever thread calls this.
                    FeralGameActivity gameActivity = (FeralGameActivity)listener;
                    gameActivity.runOnUiThread( new ErrorDialogRunnable( gameActivity, 2 ));
                }
            }

            result = false;
        }
        else if ( !obbDir.canRead() ||
                  !dataFile.canRead() )
        {
            // This branch is reached only with a found dataFile, which is set only inside the
            // obbDir branch, so obbDir is non-null in the test above. An unreadable directory or
            // file shows error dialog code 1 and never starts a download.
            if ( listener != null &&
                 showMessage )
            {
                FeralGameActivity gameActivity = (FeralGameActivity)listener;
                gameActivity.runOnUiThread( new ErrorDialogRunnable( gameActivity, 1 ));
            }

            result = false;
        }

        // obbAvailable follows the latest result, so a later failed check clears a true left by an
        // earlier success.
        obbAvailable = result;
        return result;
    }

    //----------------------------------------------------------------------------------------------
    public boolean verifyExpansionFiles()
    {
        // Runs the same check with showMessage forced on, so a failure can start the download or
        // show an error dialog.
        return checkExpansionFiles( true );
    }

    public void startDownload()
    {
        // Set on every call, before the downloader is created or started, in a static field of
        // GoogleDownloaderService.
        GoogleDownloaderService.gameId = activity.getGameId();

        // Created once and then reused, both by later calls here and by checkExpansionFiles when
        // the data file is missing.
        if ( downloader == null )
        {
            // Create the downloader if it doesn't exist yet
            downloader = new ExpansionDownloader( activity );
        }

        downloader.startExpansionDownload();
    }

    public String getAccountId()
    {
        // isConnected also returns true when signInHelper is null, so the account can still be
        // null here and is checked separately.
        if ( isConnected() )
        {
            GoogleSignInAccount account = AuthUtils.getLastAccount( activity );
            if ( account != null )
            {
                return account.id;
            }
        }

        return null;
    }

    public boolean needsDriveAuthorization()
    {
        // A return of true means authorization is still needed.
        if ( !isConnected() )
        {
            // Not connected, so there is no Drive authorization.
            return true;
        }

        // Authorization is needed unless the last account has the drive.file scope and
        // hasServerAuthCode holds. By its code, hasServerAuthCode only means the account carries
        // an Android Account object.
        Scope driveFileScope = new Scope( "https://www.googleapis.com/auth/drive.file" );
        GoogleSignInAccount account = AuthUtils.getLastAccount( activity );

        // If we have an account that has the scope, and we have a server auth code,
        // Then we have auth.. Could still be expired auth, if they revoked permission!
        return !AuthUtils.hasScope( account, driveFileScope ) ||
               !signInHelper.hasServerAuthCode();
    }

    public boolean requestDriveScope()
    {
        // Returns true whenever a helper exists, even when no account was found and nothing was
        // started; only a null helper gives false.
        if ( signInHelper != null )
        {
            // If the account already carries an Android Account, the scope is requested directly.
            // Otherwise a full sign-in with forScope runs, which also asks for email and profile.
            if ( signInHelper.hasServerAuthCode() )
            {
                Scope scope = new Scope( "https://www.googleapis.com/auth/drive.file" );
                GoogleSignInAccount account = AuthUtils.getLastAccount( activity );

                if ( account != null )
                {
                    // Request the Drive scope on top of the scopes already granted.
                    Set<Scope> grantedScopes = account.getGrantedScopes();
                    // The new options list every scope already granted plus drive.file, so the new
                    // sign-in keeps the earlier scopes as well as adding Drive.
                    grantedScopes.add( scope );
                    Scope[] scopes = grantedScopes.toArray( new Scope[ 0 ] );

                    AuthUtils.checkNotNull( activity, "Please provide a non-null Activity" );
                    AuthUtils.checkNotNull( scopes, "Please provide at least one scope" );

                    GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder();
                    if ( scopes.length > 0 )
                    {
                        builder.requestScopes( scopes[ 0 ], scopes );
                    }

                    // The Android account is built from the stored email so the request names that
                    // account; with an empty email the builder sets no account.
                    if ( !TextUtils.isEmpty( account.email ) )
                    {
                        String accountName = account.email;
                        Objects.requireNonNull( accountName, "null reference" );
                        AuthUtils.checkNotEmpty( accountName );
                        builder.account = new Account( accountName, "com.google" );
                    }

                    final GoogleSignInOptions options = builder.build();

                    // The result comes back to the activity's onActivityResult with request code
                    // 1002, which keeps it apart from the 1001 used by the interactive sign-in
                    // fallback.
                    activity.startActivityForResult( new GoogleSignInClient( activity, options ).getSignInIntent(), 1002 );
                }
            }
            else
            {
                // No server auth code, so sign in again requesting one.
                signInHelper.signIn( true );
            }

            return true;
        }

        return false;
    }

    //----------------------------------------------------------------------------------------------
    @Keep
    public boolean isConnected()
    {
        // A null helper counts as connected. Otherwise, connected only means a last signed-in
        // account exists; it is not checked for expiry here.
        return ( signInHelper == null ||
                 AuthUtils.getLastAccount( activity ) != null );
    }

    //----------------------------------------------------------------------------------------------
    public void signIn()
    {
        if ( signInHelper != null )
        {
            // With forScope false, an unexpired cached account is reused even if it has no Android
            // Account attached.
            signInHelper.signIn( false );
        }
    }

    public void signOut()
    {
        SignInHelper helper = signInHelper;
        if ( helper != null )
        {
            if ( AuthUtils.getLastAccount( activity ) != null )
            {
                // signOut needs a client. If no sign-in ran in this session, one is built with the
                // Games lite and email options so the call has something to act on.
                if ( helper.client == null )
                {
                    GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_SIGN_IN );
                    builder.requestScopes( Games.SCOPE_GAMES_LITE );
                    builder.requestEmail();
                    GoogleSignInOptions options = builder.build();
                    helper.client = new GoogleSignInClient( activity, options );
                }

                helper.client.signOut();
            }

            // Cleared even when there was no account, so a flow stuck with signingIn set can be
            // started again by the next signIn.
            helper.signingIn = false;
        }
    }

    // Implementation
    //----------------------------------------------------------------------------------------------
    public final FeralGameActivity activity;
    public final boolean serverAuthRequested;

    /**
     * The callbacks cast listener to FeralGameActivity, so it must be one; null turns off dialogs
     * and connection callbacks.
     */
    public PlayServicesHost listener;
    /**
     * Told from onSignedIn after each successful sign-in, whether or not a listener is set.
     */
    public FeralGoogleBillingServices billingServices;
    public ExpansionDownloader downloader;

    public SignInHelper signInHelper;
    public boolean obbAvailable;

    /**
     * As an inner class it reads activity, listener, serverAuthRequested and billingServices from
     * the enclosing object. It keeps the client from the latest sign-in or sign-out, and a
     * signingIn flag that blocks a second flow from starting while one is running.
     */
    public class SignInHelper
    {
        public SignInHelper()
        {
            signingIn = false;
        }

        public void signIn( boolean forScope )
        {
            // forScope also requires an Android Account on the cached account; without one, a
            // fresh sign-in runs even for an unexpired account.
            GoogleSignInAccount account = AuthUtils.getLastAccount( activity );
            // An expired account falls through to a fresh sign-in.
            if ( account != null && !account.isExpired() &&
                 ( !forScope || account.getAccount() != null ) )
            {
                // We're already signed in!
                onSignedIn( account );
            }
            else if ( !signingIn )
            {
                // Set before any async work and reset only by onSignedIn and signOut. If the
                // interactive sign-in never reports back, later calls without a usable cached
                // account do nothing.
                signingIn = true;

                final boolean needServerAuth = serverAuthRequested;
                final GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder( GoogleSignInOptions.DEFAULT_SIGN_IN );

                // Every sign-in asks for the Games lite scope, which onSignedIn later looks for to
                // decide whether to fetch the player.
                builder.requestScopes( Games.SCOPE_GAMES_LITE );

                if ( needServerAuth )
                {
                    // forScope requests the email a second time even when needServerAuth already did.
                    builder.requestEmail();
                }

                if ( forScope )
                {
                    builder.requestEmail();
                    // A scope request adds email and also puts SCOPE_PROFILE straight into the
                    // builder's scope set.
                    builder.scopes.add( GoogleSignInOptions.SCOPE_PROFILE );
                }

                final GoogleSignInOptions options = builder.build();
                GoogleSignInClient signInClient = new GoogleSignInClient( activity, options );
                // Kept so the fallback listener below and signOut use this same client.
                client = signInClient;

                // Silent sign-in, using a saved sign-in result where possible.
                GoogleApiClient apiClient = signInClient.apiClient;
                Context context = signInClient.context;
                GoogleSignInOptions clientOptions = signInClient.options;
                int signInMode = signInClient.getSignInMode();

                Logger logger = SignInLogger.LOGGER;
                logger.d( "silentSignIn()" );
                logger.d( "getEligibleSavedSignInResult()" );
                Objects.requireNonNull( clientOptions, "null reference" );

                // The saved options and the saved account are each read under the Storage lock.
                // The account is only read when the options pass the eligibility test.
                Storage storage = Storage.getInstance( context );
                GoogleSignInOptions savedOptions;
                synchronized ( storage )
                {
                    savedOptions = storage.savedOptions;
                }

                GoogleSignInResult savedResult = null;
                if ( savedOptions != null )
                {
                    Account savedOptionsAccount = savedOptions.account;
                    Account requestedAccount = clientOptions.account;
                    // A saved result is reused only when all four of these hold. First, the
                    // Android account matches, with both null counting as equal. Second, no server
                    // auth code is requested now. Third, any requested ID token was also requested
                    // before, with an equal server client id. Fourth, the saved scopes cover every
                    // requested scope. Example: saved {games_lite, email} covers a request for
                    // {games_lite}, but not one that adds profile.
                    if ( ( savedOptionsAccount == null ? requestedAccount == null : savedOptionsAccount.equals( requestedAccount ) ) &&
                         !clientOptions.serverAuthCodeRequested &&
                         ( !clientOptions.idTokenRequested || savedOptions.idTokenRequested && AuthUtils.isEqual( clientOptions.serverClientId, savedOptions.serverClientId ) ) &&
                         new HashSet<>( savedOptions.getScopes() ).containsAll( new HashSet<>( clientOptions.getScopes() ) ) )
                    {
                        Storage savedStorage = Storage.getInstance( context );
                        GoogleSignInAccount storedAccount;
                        synchronized ( savedStorage )
                        {
                            storedAccount = savedStorage.savedAccount;
                        }

                        // An expired stored account gives no saved result, so the code moves on to
                        // the mode check and the silent call.
                        if ( storedAccount != null && !storedAccount.isExpired() )
                        {
                            savedResult = new GoogleSignInResult( storedAccount, Status.RESULT_SUCCESS );
                        }
                    }
                }

                OptionalPendingResultImpl pendingResult;
                // There are three sources for the pending result: the saved result at once, an
                // immediate failure with status code 4 when signInMode is 3, or an enqueued
                // SilentSignInCall that finishes later.
                if ( savedResult != null )
                {
                    logger.d( "Eligible saved sign in result found" );
                    AuthUtils.checkNotNull( savedResult, "Result must not be null" );
                    BasePendingResult result = new SimplePendingResult<>( apiClient );
                    result.setResult( savedResult );
                    pendingResult = new OptionalPendingResultImpl<>( result );
                }
                else if ( signInMode == 3 )
                {
                    GoogleSignInResult failedResult = new GoogleSignInResult( null, new Status( 4, null ) );
                    AuthUtils.checkNotNull( failedResult, "Result must not be null" );
                    BasePendingResult result = new SimplePendingResult<>( apiClient );
                    result.setResult( failedResult );
                    pendingResult = new OptionalPendingResultImpl<>( result );
                }
                else
                {
                    logger.d( "trySilentSignIn()" );
                    ApiMethodImpl silentResult = apiClient.enqueue( new SilentSignInCall( apiClient, context, clientOptions ) );
                    pendingResult = new OptionalPendingResultImpl<>( silentResult );
                }

                SignInResultConverter resultConverter = GoogleSignInClient.RESULT_CONVERTER;
                PendingResultUtil.StatusConverter statusConverter = PendingResultUtil.TO_API_EXCEPTION;
                TaskCompletionSource taskSource = new TaskCompletionSource<>();
                // When the pending result finishes, this listener completes taskSource. A
                // successful status yields the account through RESULT_CONVERTER; any other status
                // fails the task through TO_API_EXCEPTION.
                PendingResultTaskListener statusListener = new PendingResultTaskListener( pendingResult, taskSource, resultConverter, statusConverter );
                pendingResult.result.addStatusListener( statusListener );
                TaskImpl signInTask = taskSource.task;

                OnCompleteListener completeListener = new OnCompleteListener<GoogleSignInAccount>()
                {
                    @Override
                    public void onComplete( Task<GoogleSignInAccount> task )
                    {
                        if ( task.isSuccessful() )
                        {
                            onSignedIn( task.getResult() );
                        }
                        else
                        {
                            // Fall back to the conventional sign-in user-interaction flow.
                            activity.startActivityForResult( client.getSignInIntent(), 1001 );
                        }
                    }
                };

                // The listener runs on the main thread, so onSignedIn and the fallback
                // startActivityForResult are always called there.
                signInTask.addOnCompleteListener( TaskExecutors.MAIN_THREAD, completeListener );
            }
        }

        public boolean hasServerAuthCode()
        {
            GoogleSignInAccount account = AuthUtils.getLastAccount( activity );
            // Checks only that the last account exists and has an Android Account attached; no
            // server auth code is read here.
            return ( account != null && account.getAccount() != null );
        }

        public void onSignedIn( GoogleSignInAccount account )
        {
            account.getGrantedScopes().toString();

            if ( listener != null )
            {
                // Without the Games lite scope, the listener is told at once of a connection with
                // an empty player id. With it, the player is fetched first and reported later.
                if ( !account.getGrantedScopes().contains( Games.SCOPE_GAMES_LITE ) )
                {
                    ((FeralGameActivity)listener).onGooglePlayConnectionChanged( true, "" );
                }
                else
                {
                    AuthUtils.checkNotNull( account, "GoogleSignInAccount must not be null" );

                    // The Games options are built around the signed-in account, so the players
                    // client queries as that user.
                    Games.GamesOptions.Builder optionsBuilder = new Games.GamesOptions.Builder( null, null );
                    optionsBuilder.googleSignInAccount = account;
                    optionsBuilder.sdkVariant = 1052947;
                    Games.GamesOptions gamesOptions = optionsBuilder.build();

                    GoogleApi<Games.GamesOptions> gamesApi = new PlayersClientImpl( activity, gamesOptions );

                    RemoteCall remoteCall = CurrentPlayerCall.CALL;
                    TaskApiCall.Builder taskBuilder = new TaskApiCall.Builder<>( null );
                    taskBuilder.remoteCall = new ForwardingRemoteCall( remoteCall );
                    // The current-player call runs asynchronously; its Task is handled by the
                    // listener below.
                    Task playerTask = gamesApi.doApiCall( 0, taskBuilder.build() );

                    OnCompleteListener completeListener = new OnCompleteListener<Player>()
                    {
                        @Override
                        public void onComplete( Task<Player> task )
                        {
                            String playerId = null;

                            Player player = null;
                            if ( task.isSuccessful() )
                            {
                                player = task.getResult();
                            }
                            // A failed task and a null player both report the connection with a
                            // null player id, unlike the empty string used when the Games scope is
                            // missing.
                            playerId = ( player != null ) ? player.getPlayerId() : null;

                            ( ( FeralGameActivity ) listener ).onGooglePlayConnectionChanged( true, playerId );
                        }
                    };

                    playerTask.addOnCompleteListener( TaskExecutors.MAIN_THREAD, completeListener );
                }
            }

            // Billing is told right away, before the player lookup above finishes, and whether or
            // not a listener is set.
            if ( billingServices != null )
            {
                billingServices.onPlayServicesConnected();
            }

            // Cleared last so a new signIn is accepted again; this happens before the player
            // callback has run.
            signingIn = false;
        }

        /**
         * Set by signIn, and by signOut when none exists yet; null until one of them runs.
         */
        public GoogleSignInClient client;
        public boolean signingIn;
    }
}
