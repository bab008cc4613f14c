/*
 * Dialog that connects a Google Play Games client when its view is built and lets the user open
 * one of two leaderboards from buttons. onCreateView builds and connects the client and wires both
 * buttons. The connection callbacks only log or show a toast, and each button checks isConnected
 * before asking Games for a leaderboard intent. The client field is shared by the callbacks, the
 * button listeners and the teardown in onDestroyView and onDetach, so onCreateView must run before
 * any of them. onStart sizes the dialog window relative to the screen.
 */
package com.tallafen.englishlearninglounge.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.tallafen.englishlearninglounge.R;
import com.tallafen.englishlearninglounge.utils.AppConfig;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;

public final class LeaderboardDialog extends DialogFragment implements  GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

    private GoogleApiClient apiClient;
    private Button streakLeaderboardButton, pointsLeaderboardButton;
    /**
     * Both leaderboard launches use this same request code, so a returned result cannot tell by
     * its code alone which board was shown.
     */
    public static int requestCode = 1;

    /**
     * Writes at error level under the tag "SocialFragment", and only while AppConfig.debug is
     * true; otherwise the message is dropped.
     */
    private static void log(String message) {
        if (AppConfig.debug) {
                Log.e("SocialFragment", message);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Reports the suspension to the user only; nothing here tries to reconnect the client.
        Toast.makeText(getActivity(),"Connection Suspended",Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onConnected(Bundle bundle) {
        log("OnConnected");
        // This runs only after connect() succeeds, so the client can be asked for the signed-in
        // player here.
        Player currentUser = Games.Players.getCurrentPlayer(apiClient);
        // Uses "???" when there is no current player, so the log line never calls getDisplayName()
        // on null.
        String currentUsername = (currentUser == null) ? "???"
                : currentUser.getDisplayName();
        log("Player " + currentUsername);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // The full ConnectionResult goes to the debug log while the user sees only a short toast,
        // and no resolution is attempted.
        log(connectionResult.toString());
        Toast.makeText(getActivity(),"Connection Failed",Toast.LENGTH_SHORT).show();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.popup_game_score, container, false);

        streakLeaderboardButton = (Button) view.findViewById(R.id.button_streak_leader_board);
        pointsLeaderboardButton = (Button) view.findViewById(R.id.button_points_leader_board);

        apiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
        // A new client is built and connect() is called on every onCreateView; onDestroyView
        // disconnects the one before.
        apiClient.connect();



        streakLeaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The leaderboard intent is built only when the client is connected. Otherwise a
                // toast is shown and nothing is launched.
                if (apiClient.isConnected()) {
                    // Launched for a result with the shared requestCode; the points button below
                    // does the same with its own ID.
                    startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient, "STREAK_LEADERBOARD_ID"), requestCode);
                }else {
                    Toast.makeText(getActivity(),"Play Games is not Connected",Toast.LENGTH_SHORT).show();
                }
            }
        });

        pointsLeaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (apiClient.isConnected()) {
                    startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient, "POINTS_LEADERBOARD_ID"), requestCode);
                }else {
                    Toast.makeText(getActivity(),"Play Games is not Connected",Toast.LENGTH_SHORT).show();
                }
            }
        });

        getDialog();
        return view;
    }

    /**
     * The client made in onCreateView ends with its view, connected or still connecting, so no
     * callback reaches this dialog once it is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        apiClient.disconnect();
    }

    /**
     * In the fragment lifecycle this runs after onDestroyView, so the client is usually already
     * disconnected and the check skips a second disconnect.
     */
    public void onDetach() {
        super.onDetach();
        if (apiClient.isConnected()) {
            apiClient.disconnect();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen size in pixels is read each time the dialog starts, so a rotation yields
        // fresh values.
        final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        final int width = displayMetrics.widthPixels;
        final int height = displayMetrics.heightPixels;
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Multiplying before dividing keeps integer precision: on a 1080 by 1920 screen this gives
        // 1080*10/12 = 900 by 1920*4/12 = 640, whereas 10/12 alone would be 0.
        getDialog().getWindow().setLayout(width * 10 / 12, height * 4 / 12);
    }


}
