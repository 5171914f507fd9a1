/*
 * Maps game leaderboard ids to Google Play ids taken from the backend properties, then uses the
 * Games LeaderboardsClient to load scores centred on the player, submit scores and open
 * leaderboard screens. Each operation maps the id first and needs a sign-in account from the
 * backend; without one it does nothing and fires no event. Results go back through
 * SocialGamingManager events that carry the caller's original id, not the mapped one. Loading
 * scores also depends on the local player that the backend cached after sign-in.
 */
package com.hg.framework;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.hg.framework.manager.SocialGamingManager;
import com.hg.framework.manager.SocialGamingScore;

import java.util.ArrayList;
import java.util.HashMap;

class ScoreHelper {
    private SocialGamingBackendGooglePlay backend;
    /**
     * Holds game id to store id pairs and is filled only by the constructor; a game id with no
     * storeId maps to itself.
     */
    private HashMap leaderboardIdMap = new HashMap<String, String>();

    private boolean debugLogs;

    /**
     * Reads indexed keys from 0 upward and stops at the first index with no gameId, so with
     * entries 0, 1 and 3 the entry at 3 is never read. If a gameId repeats, the later entry
     * replaces the earlier one.
     */
    ScoreHelper(SocialGamingBackendGooglePlay backend, HashMap leaderboardData, boolean enableDebugLogs) {
        this.backend = backend;
        this.debugLogs = enableDebugLogs;
        
        // The builder exists only when debug logging is on, so nothing extra is built in normal
        // use.
        StringBuilder mapping = this.debugLogs ? new StringBuilder() : null;
        if( mapping != null ) {
            mapping.append("SocialGamingBackendGooglePlay(");
            mapping.append(backend.getModuleIdentifier());
            mapping.append("): Leaderboard Mappings:");
        }

        // Parse the leaderboard data and fill the map
        int counter = 0;
        while( true ) {
            String lid = FrameworkWrapper.getStringProperty("googleplay.leaderboard." + counter + ".gameId", leaderboardData, null);
            if( lid == null ) {
                break;
            }

            // The gameId itself is the default here, so an entry without a storeId still gives an
            // identity mapping.
            String pid = FrameworkWrapper.getStringProperty("googleplay.leaderboard." + counter + ".storeId", leaderboardData, lid);
            this.leaderboardIdMap.put(lid, pid);
            
            if( mapping != null ) {
                mapping.append("\n    "); mapping.append(lid); mapping.append(" -> "); mapping.append(pid);
            }
            
            ++counter;
        }
        
        if( this.debugLogs && mapping != null ) {
            FrameworkWrapper.logDebug(mapping.toString());
        }
    }

    /**
     * Replaces the leaderboard identifier with the provided mapping for Google Play Games.
     *
     * @param lid the identifier to map to a Google Play Games leaderboard id.
     * @return the mapped Google Play Games leaderboard id or lid if no mapping was found.
     */
    private String mapLeaderboardId(String lid) {
        // Ids with no mapping come back unchanged, so raw Google Play ids can be passed straight
        // through.
        String tmp = (String) this.leaderboardIdMap.get(lid);
        return tmp != null ? tmp : lid;
    }

    /**
     * Maps the id and turns the context and timescope into raw ints for the collection and time
     * span arguments. It then loads up to 25 entries centred on the player and fires either the
     * received-scores event or the failed event from the completion callback.
     */
    void loadScores(final String lid, final SocialGamingScore.Context context, final SocialGamingScore.Timescope timescope, boolean includePlayer) {
        String mappedId = this.mapLeaderboardId(lid);

        // Friends and UserOnly both become 3; every other context becomes 0.
        int scope = 0;
        switch( context ) {
            case Friends:
            case UserOnly: {
                scope = 3;
                break;
            }
            default: {
                scope = 0;
                break;
            }
        }

        // Day becomes 0, Week becomes 1, and any other timescope falls back to 2.
        int span = 2;
        switch( timescope ) {
            case Day: {
                span = 0;
                break;
            }
            case Week: {
                span = 1;
                break;
            }
            default: {
                span = 2;
                break;
            }
        }

        // With no signed-in account no request is made and no event fires.
        final GoogleSignInAccount account = this.backend.getGoogleSignInAccount();
        if( account != null ) {
            Games.getLeaderboardsClient(FrameworkWrapper.getActivity(), account)
                .loadPlayerCenteredScores(mappedId, span, scope, 25)
                .addOnCompleteListener(new OnCompleteListener<AnnotatedData<LeaderboardsClient.LeaderboardScores>>() {
                    @Override
                    public void onComplete(Task<AnnotatedData<LeaderboardsClient.LeaderboardScores>> task) {
                        // Get the result
                        if( !task.isSuccessful() ) {
                            // The failure event reports the caller's lid, not the mapped id.
                            SocialGamingManager.fireOnFailedToReceiveScores(backend.getModuleIdentifier(), lid);
                            return;
                        }

                        AnnotatedData<LeaderboardsClient.LeaderboardScores> data = task.getResult();
                        LeaderboardsClient.LeaderboardScores scores = data.get();

                        // Get the buffer and collect the scores
                        LeaderboardScoreBuffer buffer = scores.getScores();
                        if( debugLogs ) {
                            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): onScoresLoaded()\n    Thread: "+FrameworkWrapper.getThreadInfo());
                        }

                        // Get the local player
                        Player player = backend.getPlayerInformation();

                        // Examine the loaded scores and add the entries
                        int size = buffer.getCount();
                        boolean localFound = false;
                        ArrayList<SocialGamingScore> services = new ArrayList<SocialGamingScore>(size);
                        for( int index = 0; index < size; ++index ) {
                            LeaderboardScore score = buffer.get(index);
                            // Matches the local user by player id, not by display name.
                            final boolean isLocal = (player.getPlayerId().equals(score.getScoreHolder().getPlayerId()));
                            // When includePlayer is false, only the local entry is dropped. For
                            // example, 3 loaded entries that include the local player give 2
                            // scores.
                            if( !includePlayer && isLocal ) {
                                continue;
                            } else if( isLocal ) {
                                localFound = true;
                            }

                            Uri iconUri = score.getScoreHolderIconImageUri();
                            String iconUrl = iconUri != null ? iconUri.toString() : "";
                            // A player-created event fires for each kept entry before the score
                            // list is sent. The icon URL is an empty string when there is no icon
                            // URI.
                            SocialGamingManager.fireOnCreatePlayer(backend.getModuleIdentifier(), score.getScoreHolder().getPlayerId(), score.getScoreHolder().getDisplayName(), iconUrl);

                            services.add(new SocialGamingScore(score.getScoreHolder().getPlayerId(), score.getScoreHolder().getDisplayName(), score.getRawScore()));
                        }

                        // Add the local player if asked for
                        if( !localFound && includePlayer ) {
                            // Add an entry for the player if his entry was not found on the server
                            services.add(new SocialGamingScore(player.getPlayerId(), player.getDisplayName(), 0));
                        }

                        // Release scores
                        scores.release();

                        // Done
                        SocialGamingManager.fireOnScoresReceived(backend.getModuleIdentifier(), lid, services);
                    }
                });
        }
    }

    /**
     * Starts the submit call and fires the submitted event as soon as that call returns without
     * throwing; it does not wait for a server result. The failure event fires only for an
     * exception thrown here, and nothing fires when there is no account.
     */
    void submitScore(String lid, long score) {
        String mappedId = this.mapLeaderboardId(lid);

        try {
            final GoogleSignInAccount account = this.backend.getGoogleSignInAccount();
            if( account != null ) {
                Games.getLeaderboardsClient(FrameworkWrapper.getActivity(), account)
                        .submitScore(mappedId, score);
                SocialGamingManager.fireOnScoreSubmitted(this.backend.getModuleIdentifier(), lid, score);
            }
        } catch (Exception e) {
            SocialGamingManager.fireOnFailedToSubmitScore(this.backend.getModuleIdentifier(), lid, score);
        }
    }

    /**
     * A null or empty lid opens the list of all leaderboards; any other id is mapped and opens
     * that single leaderboard. The screen opens only when the intent task succeeds; a failed task
     * produces no event.
     */
    void showLeaderboard(String lid) {
        final GoogleSignInAccount account = this.backend.getGoogleSignInAccount();
        if( account != null ) {
            LeaderboardsClient client = Games.getLeaderboardsClient(FrameworkWrapper.getActivity(), account);
            if( lid == null || "".equals(lid) ) {
                client.getAllLeaderboardsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                this.launchIntent(intent);
                            }
                            public void launchIntent(Intent intent) {
                                // Starts the intent with the request code from
                                // GameServicesManager, so its result returns through the
                                // activity's result handling.
                                int requestCode = GameServicesManager.getInstance().getErrorRequestCode();
                                FrameworkWrapper.getActivity().startActivityForResult(intent, requestCode);
                            }
                        });
            } else {
                client.getLeaderboardIntent(this.mapLeaderboardId(lid))
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                this.launchIntent(intent);
                            }
                            public void launchIntent(Intent intent) {
                                int requestCode = GameServicesManager.getInstance().getErrorRequestCode();
                                FrameworkWrapper.getActivity().startActivityForResult(intent, requestCode);
                            }
                        });
            }
        }
    }
}
