// Stand-in for the Play games library: Player.
package com.google.android.gms.games;

public interface Player {
    String getPlayerId();
}
