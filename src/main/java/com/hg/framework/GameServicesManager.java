/*
 * Keeps one shared GameHelper alive while at least one game-services listener is registered, and
 * passes the helper's sign-in, sign-out and stop events on to those listeners. getInstance builds
 * the manager on first use. The manager reserves four activity-result request codes, registers for
 * activity lifecycle events and starts the helper, and addListener hands callers that helper.
 * Lifecycle calls from the registry are forwarded to the helper, and activity results for the
 * reserved codes go to it. Removing the last listener stops and destroys the helper and clears the
 * singleton, so the next getInstance starts over.
 */
package com.hg.framework;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.games.GameHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** GameServicesManager layers on top of Google's GameHelper and handles the initialization
 * and calls of callback functions due to it.
 * 
 * All framework-specific plugins should talk to the GameServicesManager to handle game service related
 * game behaviour.
 * */


class GameServicesManager implements IActivityLifecycleListener,GameHelper.GameHelperListener, IActivityResultListener
{
	private static GameServicesManager instance;
	/**
	 * Both flags are read only in createHelper, so they must be set before the first getInstance
	 * call; a later change has no effect until the manager is disposed and rebuilt.
	 */
	public static boolean useGamesClient;
	public static boolean useSavedGames;
	
	private final boolean disabled = false;
	private GameHelper gameHelper = null;
	/**
	 * Raw list of GameHelper.GameHelperListener objects; each event callback below casts every
	 * element back to that type.
	 */
	private List listeners = new ArrayList();
	/**
	 * The four codes are assigned by the plugin registry in createHelper and released in
	 * disposeHelper.
	 */
	private int signInRequestCode = 0;
	private int achievementsRequestCode = 0;
	private int savedGamesRequestCode = 0;
	private int errorRequestCode = 0;
	
	
	
    private void disposeHelper()
    {
        if(gameHelper != null)
        {
            gameHelper.onStop();
            gameHelper.onDestroy();
            gameHelper = null;
        }
        
        // Releases every registration made in createHelper, so a rebuilt manager starts with fresh
        // request codes.
        PluginRegistry.unregisterActivityLifecycleListener(this);

        PluginRegistry.unregisterActivityResultListener(signInRequestCode);
        PluginRegistry.unregisterActivityResultListener(achievementsRequestCode);
        PluginRegistry.unregisterActivityResultListener(savedGamesRequestCode);
        PluginRegistry.unregisterActivityResultListener(errorRequestCode);
        
        instance = null;
    }
    
	private GameServicesManager(){}
	
	
	
	static public GameServicesManager getInstance()
	{
		if(instance == null)
		{
			instance = new GameServicesManager();
			// createHelper runs right after construction, so the helper exists before any caller
			// can add a listener.
			instance.createHelper();
			
		}
		return instance;
	}



	private void createHelper()
	{
		Activity activity = FrameworkWrapper.getActivity();
		
		
		// The codes must exist before the helper is built because the sign-in and achievements
		// codes go to its constructor; the saved-games and error codes are only exposed through
		// getters, yet results for all four arrive in onActivityResult.
		signInRequestCode = PluginRegistry.registerActivityResultListener(this);
		achievementsRequestCode = PluginRegistry.registerActivityResultListener(this);
		savedGamesRequestCode = PluginRegistry.registerActivityResultListener(this);
		errorRequestCode = PluginRegistry.registerActivityResultListener(this);
		
		PluginRegistry.registerActivityLifecycleListener(this);
		
		
		// client capability flags passed to the GameHelper
		int capability = 0;
		
		// Flags combine with bitwise OR: with both options on, capability is 1 | 0xc = 0xd.
		if(useGamesClient)
		{
			capability = capability | 1;
		}
		
		if(useSavedGames)
		{
			capability = capability | 0xc;
		}
		
		gameHelper = new GameHelper(activity, capability, signInRequestCode, achievementsRequestCode);
		
        // setup makes this manager the helper's listener so the callbacks below can relay its
        // events; onStart is then called at once with the current activity instead of waiting for
        // the next lifecycle start.
        gameHelper.setup(this);
        gameHelper.onStart(activity);
		
	}



	GameHelper addListener(GameHelper.GameHelperListener listener)
	{
        // A listener added after sign-in has already completed gets onSignInSuccessful
        // immediately, before it joins the list, so it does not miss the earlier event.
        if(gameHelper.isSignedIn()){
            listener.onSignInSuccessful(gameHelper.getSignInAccount());
        }
		listeners.add(listener);
		
		return gameHelper;
	}
	
	void removeListener(GameHelper.GameHelperListener listener)
	{
		listeners.remove(listener);
		
		// The helper lives only while someone listens: removing the last listener tears everything
		// down, including the singleton.
		if(listeners.size() == 0)
		{
			disposeHelper();
		}
	}



	public int getSavedGamesRequestCode() {
		return savedGamesRequestCode;
	}



	public int getErrorRequestCode() 
	{
		return errorRequestCode;
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The helper is null after disposal, so late results are dropped.
		if(gameHelper != null)
	        gameHelper.onActivityResult(requestCode, resultCode, data);
 
	}



	@Override
	public void onCreate()
	{
		
	}



	@Override
	public void onDestroy() 
	{
	    if (gameHelper != null) {
	        gameHelper.onDestroy();
	    }
	    
		
	}



	@Override
	public void onPause()
	{
		
	}

    @Override
    public void onPlayServicesWillStop() {
    	
    	Iterator i = listeners.iterator();
        while (i.hasNext()) {
        	GameHelper.GameHelperListener listener = (GameHelper.GameHelperListener) i.next();
        	listener.onPlayServicesWillStop();
        }
    }
	
	
	
    @Override
	public void onResume()
    {
       if(gameHelper != null)
            gameHelper.onResume(FrameworkWrapper.getActivity());
	}

	@Override
	public void onRestart() {
		
	}



	@Override
	public void onSignInFailed()
	{
		
    	Iterator i = listeners.iterator();
        while (i.hasNext()) {
        	GameHelper.GameHelperListener listener = (GameHelper.GameHelperListener) i.next();
        	listener.onSignInFailed();
        }
	}



	@Override
	public void onSignInSuccessful(GoogleSignInAccount account)
	{
    	Iterator i = listeners.iterator();
        while (i.hasNext()) {
        	GameHelper.GameHelperListener listener = (GameHelper.GameHelperListener) i.next();
        	listener.onSignInSuccessful(account);
        }
	}
	
    @Override
	public void onSignOutSuccessful() 
    {
        // Listeners hear that services are stopping before they hear about the sign-out.
        onPlayServicesWillStop();
    	Iterator i = listeners.iterator();
        while (i.hasNext()) {
        	GameHelper.GameHelperListener listener = (GameHelper.GameHelperListener) i.next();
        	listener.onSignOutSuccessful();
        }
	}



	@Override
	public void onStart(){
            if(gameHelper != null)
                gameHelper.onStart(FrameworkWrapper.getActivity());
    }



	@Override
	public void onStop()
	{
        if (gameHelper != null) {
            // Listeners are warned before the helper actually stops, and only while a helper
            // exists.
            onPlayServicesWillStop();
            gameHelper.onStop();
        }
	}


    
}
