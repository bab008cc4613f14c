// Stand-in for Google Play Games' Games entry point: a client here never connects, so there is no
// player and no leaderboard.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {

    public static final Api API = new Api();
    public static final Scope SCOPE_GAMES = new Scope();

    public static final class Players {

        public static Player getCurrentPlayer(GoogleApiClient client) {
            return null;
        }
    }

    public static final class Leaderboards {

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return null;
        }
    }
}
