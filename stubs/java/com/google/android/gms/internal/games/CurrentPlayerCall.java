// Stand-in for the Play games library: the "current player" remote call.
package com.google.android.gms.internal.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class CurrentPlayerCall {
    /** The player of the client's account; its id is the account id. Fails with status 4 without the games scope. */
    public static final RemoteCall<GoogleApi<Games.GamesOptions>, TaskCompletionSource<Player>> CALL = (client, completion) -> {
        GoogleSignInAccount account = client.options.googleSignInAccount;
        if (account == null || !account.getGrantedScopes().contains(Games.SCOPE_GAMES_LITE)) {
            completion.setException(new ApiException(new Status(4, null)));
            return;
        }
        String playerId = account.id;
        completion.setResult(() -> playerId);
    };
}
