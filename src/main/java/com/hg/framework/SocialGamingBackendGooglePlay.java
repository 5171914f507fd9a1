package com.hg.framework;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.games.GameHelper;
import com.hg.framework.manager.SocialGamingBackend;
import com.hg.framework.manager.SocialGamingManager;
import com.hg.framework.manager.SocialGamingScore;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implementation of a social gaming management module based on Google Play Game
 * Services for use with the {@link SocialGamingManager}.
 */
@SuppressWarnings("WeakerAccess")
public class SocialGamingBackendGooglePlay implements
        SocialGamingBackend,
        GameHelper.GameHelperListener,
        IActivityResultListener
{
    //--------------------------------------------------------------------------
    // Constants
    //--------------------------------------------------------------------------

    /**
     * The initialization key to set the maximum auto logins.
     */
    private static final String BACKEND_KEY_MAX_AUTO_SIGN_IN_ATTEMPTS = "googleplay.max.auto.sign.in.attempts";

    /**
     * The initialization key to enable debugging logs.
     */
    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "googleplay.debug.logs";

    /**
     * The initialization key to configure achievement id mappings.
     */
    static final String BACKEND_KEY_MAP_ACHIEVEMENT = "googleplay.map.achievement.";

    /**
     * The initialization key to configure leaderboard id mappings.
     */
    static final String BACKEND_KEY_MAP_LEADERBOARD = "googleplay.map.leaderboard.";

    /**
     * Accepted values are "left" and "right", and "top" and "bottom". Matching is case-sensitive.
     */
    private static final String BACKEND_KEY_POPUP_GRAVITY_HORIZONTAL = "googleplay.popup.gravity.horizontal";
    private static final String BACKEND_KEY_POPUP_GRAVITY_VERTICAL = "googleplay.popup.gravity.vertical";

    //--------------------------------------------------------------------------
    // Fields
    //--------------------------------------------------------------------------

    /**
     * The backend data.
     */
    private final HashMap<String, String> mBackendData;

    /**
     * The modules identifier.
     */
    private final String mModuleIdentifier;

    /**
     * The instance that handles all Google specific stuff.
     */
    private GameHelper mGameHelper;

    /**
     * Various helpers that handle functionality.
     */
    private AchievementHelper achievementHelper;
    private ScoreHelper scoreHelper;

    /**
     * Flag to enable additional debug logs.
     */
    private final boolean mEnableDebugLogs;

    /**
     * A list of avatar image callbacks that are added when an avatar image was requested.
     */
    private ArrayList<AvatarImageCallback> avatarListeners;

    /**
     * The gravity of popups from Google Play.
     */
    private final int mPopupGravity;

    /**
     * The local player information.
     */
    private Player playerInformation;

    /**
     * Constructs a new instance of Google Play Game Services Manager.
     *
     * @param identifier the identifier of this module for use with {@link SocialGamingManager}.
     * @param data custom backend keys and values.
     */
    public SocialGamingBackendGooglePlay(String identifier, HashMap<String, String> data) {
        super();

        this.mModuleIdentifier = identifier;
        this.mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, data, false);
        this.mPopupGravity = this.getPopupGravity(data);
        // Kept for init, which hands it to the achievement and score helpers.
        this.mBackendData = data;

        // Check if use of Games API requested
        boolean gamesApi = FrameworkWrapper.getBooleanProperty("googleplay.request.game.api", data, false);
        // These static flags are set to true here and never reset, so one instance requesting an
        // API enables it in GameServicesManager for all instances.
        if( gamesApi ) {
            GameServicesManager.useGamesClient = true;
        }

        // Check if use of Cloud Services API requested
        boolean savedGames = FrameworkWrapper.getBooleanProperty("googleplay.request.cloud.api", data, false);
        if( savedGames ) {
            GameServicesManager.useSavedGames = true;
        }
    }

    /**
     * Reads out the configured popup gravity and converts it for use with Google Play.
     * @param data the backend data
     * @return the popup gravity
     */
    private int getPopupGravity(HashMap<String, String> data) {
        // Read out the horizontal and vertical gravity indications.
        String horizontal = FrameworkWrapper.getStringProperty(BACKEND_KEY_POPUP_GRAVITY_HORIZONTAL, data, "center");
        // An absent vertical key yields top, but an unrecognised vertical value yields centred. An
        // unrecognised horizontal value also yields centred. For example, "left" with "bottom"
        // gives START | BOTTOM.
        String vertical = FrameworkWrapper.getStringProperty(BACKEND_KEY_POPUP_GRAVITY_VERTICAL, data, "top");

        // Check for horizontal mapping
        int gravity = Gravity.CENTER_HORIZONTAL;
        if( "left".equals(horizontal) ) {
            gravity = Gravity.START;
        } else if( "right".equals(horizontal) ) {
            gravity = Gravity.END;
        }

        // Check for vertical mapping
        if( "top".equals(vertical) ) {
            gravity |= Gravity.TOP;
        } else if( "bottom".equals(vertical) ) {
            gravity |= Gravity.BOTTOM;
        } else {
            gravity |= Gravity.CENTER_VERTICAL;
        }

        // Done
        return gravity;
    }

    /**
     * Checks if the user is currently logged into Google Play.
     *
     * @return <code>true</code> if the user is logged in.
     */
    private boolean isAuthorized() {
        // Check if instance was created
        if( this.mGameHelper == null ) {
            // mGameHelper is null before init and after dispose.
            return false;
        }

        // Check if login is valid
        if( !this.mGameHelper.isSignedIn() ) {
            return false;
        }

        // Done
        return true;
    }

    /**
     * Makes sure that a method is called on the main UI thread.
     * This will check for a valid state only if debug logs are enabled.
     */
    /* package */ void assertUIThread() {
        // The thread check is skipped entirely when debug logs are off, so it can never throw in
        // that configuration.
        if( !this.mEnableDebugLogs ) {
            return;
        }

        if( !FrameworkWrapper.isRunningOnMainThread() ) {
            throw new IllegalStateException("This method must be called from the main UI thread.");
        }
    }

    @Override
    public void dispose() {
        if( this.mEnableDebugLogs ) {
            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): dispose()\n    Thread: "+ FrameworkWrapper.getThreadInfo());
        }

        // Remove callbacks from service
        GameServicesManager.getInstance().removeListener(this);
        // Clearing the helper makes isAuthorized return false and getGoogleSignInAccount return
        // null, so later requests take their failure paths.
        this.mGameHelper = null;
    }

    /**
     * Returns null before init and after dispose.
     */
    public GoogleSignInAccount getGoogleSignInAccount() {
        if( this.mGameHelper != null ) {
            return this.mGameHelper.getSignInAccount();
        }

        return null;
    }

    public String getModuleIdentifier() {
        return this.mModuleIdentifier;
    }

    /**
     * Return player information.
     * @return Player Information.
     */
    public Player getPlayerInformation() {
        // Null until the current player has loaded after sign-in.
        return this.playerInformation;
    }

    /**
     * Must run before any request method, because it creates the helpers and the avatar listener
     * list those methods use. Leaderboard and achievement mappings are read only here.
     */
    @Override
    public void init() {
        // Create various storage space objects
        this.avatarListeners = new ArrayList<>();

        // Create helper objects
        this.achievementHelper = new AchievementHelper(this, this.mBackendData, this.mEnableDebugLogs);
        this.scoreHelper = new ScoreHelper(this, this.mBackendData, this.mEnableDebugLogs);

        // Create companion helper object
        this.mGameHelper = GameServicesManager.getInstance().addListener(this);
        this.mGameHelper.enableDebugLog(this.mEnableDebugLogs);

        // Log status info
        if( this.mEnableDebugLogs ) {
            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): init()\n    PopupGravity: "+this.mPopupGravity+"\n    Thread: "+FrameworkWrapper.getThreadInfo());
        }
    }

    @Override
    public void login() {
        if( this.mEnableDebugLogs ) {
            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): login()\n    Helper: "+ this.mGameHelper +"\n    Thread: "+FrameworkWrapper.getThreadInfo());
        }

        // Without a helper, login is reported as failed at once instead of being attempted.
        if( this.mGameHelper != null ) {
            this.mGameHelper.beginUserInitiatedSignIn();
        } else {
            SocialGamingManager.fireOnLoginFailed(this.getModuleIdentifier());
        }
    }

    @Override
    public void logout() {
        if( this.mEnableDebugLogs ) {
            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): logout()\n    Authorized: "+this.isAuthorized()+"\n    Thread: "+FrameworkWrapper.getThreadInfo());
        }

        if( this.isAuthorized() ) {
            this.mGameHelper.signOut();
        }

        // Logout is reported even when no session existed.
        SocialGamingManager.fireOnLogout(this.getModuleIdentifier());
    }

    public void onClosedUI() {
        if( this.mEnableDebugLogs ) {
            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): onClosedUI()\n    Thread: "+FrameworkWrapper.getThreadInfo());
        }

        SocialGamingManager.fireOnSocialGamingUIClosed(this.getModuleIdentifier());
    }

    @Override
    public void onSignInFailed() {
        if( this.mEnableDebugLogs ) {
            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): onSignInFailed()\n    Thread: "+FrameworkWrapper.getThreadInfo());
        }

        SocialGamingManager.fireOnLoginFailed(this.getModuleIdentifier());
    }

    @Override
    public void onSignInSuccessful(GoogleSignInAccount account) {
        // reset achievements for local player and set views for popups
        this.achievementHelper.reset();
        // Popups are attached to the activity's content view and placed with the configured
        // gravity.
        GamesClient client = Games.getGamesClient(FrameworkWrapper.getActivity(), account);
        client.setViewForPopups(FrameworkWrapper.getActivity().findViewById(android.R.id.content));
        client.setGravityForPopups(this.mPopupGravity);

        // get and cache local player
        PlayersClient playersClient = Games.getPlayersClient(FrameworkWrapper.getActivity(), account);
        Task<Player> task = playersClient.getCurrentPlayer();
        // The listener is bound to the activity, so it is removed if the activity stops before the
        // player loads. In that case no login event is sent.
        task.addOnSuccessListener(FrameworkWrapper.getActivity(), new OnSuccessListener<Player>() {
            @Override
            public void onSuccess(Player player) {
                this.onPlayerLoaded(player);
            }
            public void onPlayerLoaded(Player player) {
                // Cached before the events below so that their handlers can already use
                // getPlayerInformation, which score loading relies on.
                playerInformation = player;

                // extract player information
                final String playerId = player.getPlayerId();
                final String playerDisplayName = player.getDisplayName();
                final Uri imageUri = player.getIconImageUri();
                String avatarUrl = "";

                // setup information and URLs
                if (imageUri != null) {
                    avatarUrl = imageUri.toString();
                }

                if (mEnableDebugLogs) {
                    FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): onSignInSucceeded()\n    PlayerID: " + playerId + "\n    PlayerName: " + playerDisplayName + "\n    Avatar URL: " + imageUri + "\n    Thread: " + FrameworkWrapper.getThreadInfo());
                }

                // inform interested parties about the login and the player's identifier
                SocialGamingManager.fireOnCreatePlayer(getModuleIdentifier(), playerId, playerDisplayName, avatarUrl);
                // The login event is sent only here, after the player record has been created.
                SocialGamingManager.fireOnLogin(getModuleIdentifier(), playerId);
            }
        });
    }

    @Override
    public void onSignOutSuccessful() {
        if( this.mEnableDebugLogs ) {
            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): onSignOut()\n    Thread: "+FrameworkWrapper.getThreadInfo());
        }

        SocialGamingManager.fireOnLogout(this.getModuleIdentifier());
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
        // We do not need to process any Google Play Games specific activity results.
    }

    @Override
    public void onPlayServicesWillStop() {
        // We do not need to process this callback.
    }

    //--------------------------------------------------------------------------
    // Achievements
    //--------------------------------------------------------------------------

    @Override
    public void requestAchievements() {
        if( this.mEnableDebugLogs ) {
            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): requestAchievements()\n    Authorized: "+this.isAuthorized()+"\n    Thread: "+FrameworkWrapper.getThreadInfo());
        }

        // Unauthorized requests report failure at once, while showAchievements and showLeaderboard
        // simply do nothing.
        if( this.isAuthorized() ) {
            // ask helper to do it via some API
            this.achievementHelper.requestAchievements();
        } else {
            SocialGamingManager.fireOnFailedToReceiveAchievements(this.getModuleIdentifier());
        }
    }

    @Override
    public void setAchievementProgress(String lid, int steps, boolean minimalUsage) {
        if( this.mEnableDebugLogs ) {
            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): setAchievementProgress()\n    AchievementId: "+lid+"\n    Steps: "+steps+"\n    Authorized: "+this.isAuthorized()+"\n    Thread: "+FrameworkWrapper.getThreadInfo());
        }

        if( this.isAuthorized() ) {
            // ask helper to do it via some API
            this.achievementHelper.submitProgress(lid, steps);
        } else {
            SocialGamingManager.fireOnFailedToSubmitAchievement(this.getModuleIdentifier(), lid);
        }
    }

    @Override
    public void showAchievements() {
        if( this.mEnableDebugLogs ) {
            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): showAchievements()\n    Authorized: "+this.isAuthorized()+"\n    Thread: "+FrameworkWrapper.getThreadInfo());
        }

        if( this.isAuthorized() ) {
            // ask helper to do it via some API
            this.achievementHelper.showAchievements();
        }
    }

    @Override
    public void unlockAchievement(String lid, boolean minimalUsage) {
        if( this.mEnableDebugLogs ) {
            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): unlockAchievement()\n    AchievementId: "+lid+"\n    Authorized: "+this.isAuthorized()+"\n    Thread: "+FrameworkWrapper.getThreadInfo());
        }

        if( this.isAuthorized() ) {
            // ask helper to do it via some API
            this.achievementHelper.submitFullProgress(lid);
        } else {
            SocialGamingManager.fireOnFailedToSubmitAchievement(this.getModuleIdentifier(), lid);
        }
    }

    //--------------------------------------------------------------------------
    // Scores and Leaderboards
    //--------------------------------------------------------------------------

    @Override
    public void requestScores(String leaderboardIdentifier, SocialGamingScore.Context context, SocialGamingScore.Timescope timescope, boolean includePlayer) {
        if( this.mEnableDebugLogs ) {
            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): requestScores()\n    Leaderboard: "+leaderboardIdentifier+"\n    Leaderboard Context: "+context+"\n    Leaderboard Timescope: "+timescope+"\n    Include Player: "+includePlayer+"\n    Authorized: "+this.isAuthorized()+"\n    Thread: "+FrameworkWrapper.getThreadInfo());
        }

        // The caller's identifier is passed on unchanged, and ScoreHelper maps it to the Google
        // Play id itself.
        if( this.isAuthorized() ) {
            // ask helper to do it via some API
            this.scoreHelper.loadScores(leaderboardIdentifier, context, timescope, includePlayer);
        } else {
            SocialGamingManager.fireOnFailedToReceiveScores(this.getModuleIdentifier(), leaderboardIdentifier);
        }
    }

    @Override
    public void sendScore(String lid, long score) {
        if( this.mEnableDebugLogs ) {
            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): sendScore()\n    Leaderboard: "+lid+"\n    Score: "+score+"\n    Authorized: "+this.isAuthorized()+"\n    Thread: "+FrameworkWrapper.getThreadInfo());
        }

        if( this.isAuthorized() ) {
            // ask helper to do it via some API
            this.scoreHelper.submitScore(lid, score);
        } else {
            SocialGamingManager.fireOnFailedToSubmitScore(this.getModuleIdentifier(), lid, score);
        }
    }

    @Override
    public void showLeaderboard(String leaderboardIdentifier, SocialGamingScore.Context leaderboardContext, SocialGamingScore.Timescope leaderboardTimescope) {
        if( this.mEnableDebugLogs ) {
            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): showLeaderboard()\n    Leaderboard: "+leaderboardIdentifier+"\n    Leaderboard Context: "+leaderboardContext+"\n    Leaderboard Timescope: "+leaderboardTimescope+"\n    Authorized: "+this.isAuthorized()+"\n    Thread: "+FrameworkWrapper.getThreadInfo());
        }

        if( this.isAuthorized() ) {
            // ask helper to do it via some API
            this.scoreHelper.showLeaderboard(leaderboardIdentifier);
        }
    }

    //--------------------------------------------------------------------------
    // Image
    //--------------------------------------------------------------------------

    @Override
    public void requestImage(String playerIdentifier, SocialGamingManager.ImageRequestType type, String imageUrl) {
        if( this.mEnableDebugLogs ) {
            FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): requestAvatar()\n    PlayerIdentifier: "+playerIdentifier+"\n    ImageURL: "+imageUrl+"\n    Thread: "+FrameworkWrapper.getThreadInfo());
        }

        // store the player's identifier for later use
        AvatarImageCallback cb = new AvatarImageCallback(this.getModuleIdentifier(), playerIdentifier, type);
        // Kept in avatarListeners until onImageLoaded removes it, so the callback stays referenced
        // while loading. imageUrl must not be null.
        this.avatarListeners.add(cb);
        if( imageUrl.startsWith("content://") ) {
            ImageManager.create(FrameworkWrapper.getActivity()).loadImage(cb, Uri.parse(imageUrl));
        } else {
            new ImageDownloadTask(cb).execute(imageUrl);
        }
    }

    @SuppressWarnings("deprecation")
    private class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {
        private Bitmap downloadedBitmap;
        private Uri imageUri;
        private AvatarImageCallback callback;

        ImageDownloadTask(AvatarImageCallback cb) {
            this.callback = cb;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL is used.
            String urldisplay = urls[0];
            this.imageUri = Uri.parse(urldisplay);

            Bitmap bitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                FrameworkWrapper.logError("SocialGamingBackendGooglePlay: DownloadImageTask Error " + e.getMessage());
            }
            // On any failure this stays null. The drawable built from it then has no bitmap, and
            // the callback reports a failed load.
            this.downloadedBitmap = bitmap;
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // convert to drawable
            Drawable resultDrawable = new BitmapDrawable(FrameworkWrapper.getActivity().getResources(), this.downloadedBitmap);
            // The download path always passes true for isRequestedDrawable.
            callback.onImageLoaded(imageUri, resultDrawable, true);
        }
    }

    /**
     * A callback for the image loading of player avatars.
     */
    private class AvatarImageCallback implements ImageManager.OnImageLoadedListener {
        private String moduleIdentifier;
        private String playerIdentifier;
        private SocialGamingManager.ImageRequestType imageRequestType;

        AvatarImageCallback(String moduleIdentifier, String playerIdentifier, SocialGamingManager.ImageRequestType type) {
            super();

            this.moduleIdentifier = moduleIdentifier;
            this.playerIdentifier = playerIdentifier;
            this.imageRequestType = type;
        }

        /**
         * Fires fireOnImageLoaded exactly once per request, with PNG bytes on success or -1 by -1
         * and null data on failure. It removes itself from avatarListeners either way.
         */
        @Override
        @SuppressWarnings("deprecation")
        public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
            if( mEnableDebugLogs ) {
                FrameworkWrapper.logDebug("SocialGamingBackendGooglePlay(): onImageLoaded()\n    URI: "+uri+"\n    Drawable: "+drawable+"\n    Is requested drawable: "+isRequestedDrawable+"\n    Thread: "+FrameworkWrapper.getThreadInfo());
            }

            // check if we got a drawable
            if( drawable != null ) {
                // compress it
                try {
                    // Drawables that are not a BitmapDrawable throw here and end in the failure
                    // event.
                    Bitmap avatarBitmap = ((BitmapDrawable) drawable).getBitmap();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality value of 100 does not change the output.
                    if( avatarBitmap != null && avatarBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream) ) {
                        SocialGamingManager.fireOnImageLoaded(this.moduleIdentifier, this.playerIdentifier, this.imageRequestType, avatarBitmap.getWidth(), avatarBitmap.getHeight(), stream.toByteArray());
                        avatarListeners.remove(this);
                        return;
                    }
                } catch( Exception e ) {
                    FrameworkWrapper.logError("Failed to process avatar image: "+e.getMessage());
                    e.printStackTrace();
                }
            }

            // something went wrong
            SocialGamingManager.fireOnImageLoaded(this.moduleIdentifier, this.playerIdentifier, this.imageRequestType, -1, -1, null);
            avatarListeners.remove(this);
        }
    }

}
