// Stand-in for the Play games library: the players client.
package com.google.android.gms.internal.games;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.games.Games;

public class PlayersClientImpl extends GoogleApi<Games.GamesOptions> {
    public PlayersClientImpl(Activity activity, Games.GamesOptions options) {
        super(activity, options);
    }
}
