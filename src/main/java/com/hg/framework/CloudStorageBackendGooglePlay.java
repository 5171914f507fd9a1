/*
 * Bridges the game's cloud-save layer (CloudStorageManager) to Google Play Games saved games,
 * turning each request into an asynchronous task and reporting results back as CloudStorageManager
 * events tagged with this module's identifier. Calls go through SnapshotHelper using the
 * GameHelper obtained in init(), so init() must run before any other operation. Snapshots read by
 * openSnapshot are cached until a save consumes them, and listed metadata is cached for cover
 * images and deletion. Sync conflicts are either settled automatically (when creating) or stored
 * and broadcast so the caller can choose data for resolveSnapshotConflict. Signing out clears all
 * cached state.
 */
package com.hg.framework;


import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.SnapshotsClient.DataOrConflict;
import com.google.android.gms.games.SnapshotsClient.SnapshotConflict;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.games.GameHelper;
import com.hg.framework.manager.CloudStorageBackend;
import com.hg.framework.manager.CloudStorageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CloudStorageBackendGooglePlay implements CloudStorageBackend, GameHelper.GameHelperListener, IActivityResultListener {
    /**
     * Config key whose boolean value turns on the verbose logDebug traces printed throughout this
     * class.
     */
    private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "googleplay.debug.logs";

    /**
     * Null until init() and again after dispose(); while null, isAuthorized() is false and login()
     * reports failure straight away.
     */
    private GameHelper mGameHelper = null;

    /**
     * Request code from PluginRegistry that routes the snapshot picker's activity result back to
     * onActivityResult and is unregistered again in dispose().
     */
    private int mShowSnapshotsRequestCode;
    
    private String mModuleIdentifier;
    
    /**
     * Conflict id stored per snapshot identifier when openSnapshot hits a conflict it leaves to
     * the caller; resolveSnapshotConflict does nothing unless an entry exists.
     */
    private HashMap<String, String> mConflictIdentifier = new HashMap<String, String>();

    /**
     * Resolution contents of the stored conflict, keyed by snapshot identifier;
     * resolveSnapshotConflict writes the caller's chosen bytes into this object before committing.
     */
    private HashMap<String, SnapshotContents> mConflictContents = new HashMap<String, SnapshotContents>();

    /**
     * Server-side snapshot id of the stored conflict, passed to SnapshotHelper.resolveConflict
     * along with the conflict id.
     */
    private HashMap<String, String> mConflictSnapshotIds = new HashMap<String, String>();
    
    /**
     * Snapshots opened successfully, keyed by identifier; both saveSnapshot overloads write only
     * to a snapshot found here, and a successful save removes it, so each save needs a fresh open.
     */
    private HashMap<String, Snapshot> mOpenSnapshots = new HashMap<String, Snapshot>();
    
    /**
     * Frozen metadata from the latest loadSnapshots, keyed by unique name; used by
     * requestCoverImage and deleteSnapshot.
     */
    private HashMap<String, SnapshotMetadata> mSnapshotMetaData = new HashMap<String, SnapshotMetadata>();
        
    private boolean mEnableDebugLogs;
    
    /**
     * Receives one asynchronous cover-image load for a named snapshot and hands the image to the
     * native side as PNG bytes.
     */
    private class CoverImageCallback implements ImageManager.OnImageLoadedListener {
        private String snapshotName;
        
        CoverImageCallback(String name) {
        	this.snapshotName = name;
        }
        
      @Override
      public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
        try {
            Bitmap bm = ((BitmapDrawable)drawable).getBitmap();
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect on the output; it only
            // serializes the bitmap to bytes.
            bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            
            CloudStorageManager.fireCreateNativeCoverImage(mModuleIdentifier, snapshotName, byteArray);
            
        } catch(Exception e) {
            FrameworkWrapper.logError("Failed to load snapshot cover image: " + e.getMessage());
            CloudStorageManager.fireCreateNativeCoverImage(mModuleIdentifier, snapshotName, null);
        }
      }
    }

    /**
     * Only reads configuration; the Play services connection is made later in init().
     */
    public CloudStorageBackendGooglePlay(String moduleIdentifier, HashMap<String, String> configData) {
    	mModuleIdentifier = moduleIdentifier;
        mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, configData, false);
        // These flags are static fields on GameServicesManager, so they apply to every user of
        // that manager and are only ever switched on here, never off.
        if (FrameworkWrapper.getBooleanProperty("googleplay.request.game.api", configData, false)) {
            GameServicesManager.useGamesClient = true;
        }
        if (FrameworkWrapper.getBooleanProperty("googleplay.request.cloud.api", configData, false)) {
            GameServicesManager.useSavedGames = true;
        }
    }

    @Override
    public void init() {
        // Registers for sign-in callbacks; the returned helper is what every SnapshotHelper call
        // below receives.
        mGameHelper = GameServicesManager.getInstance().addListener(this);
        mShowSnapshotsRequestCode = PluginRegistry.registerActivityResultListener(this);
    }

    @Override
    public void dispose() {
        PluginRegistry.unregisterActivityResultListener(mShowSnapshotsRequestCode);
        GameServicesManager.getInstance().removeListener(this);
        mGameHelper = null;
    }

    @Override
    public void login() {
        // Without a helper (before init or after dispose) the caller still gets a definite answer,
        // a login failure, instead of silence.
        if(mGameHelper != null) {
            mGameHelper.beginUserInitiatedSignIn();
        } else {
            CloudStorageManager.fireOnLoginFailure(mModuleIdentifier);
        }
    }
    
    @Override
    public void onSignInFailed() {
        CloudStorageManager.fireOnLoginFailure(mModuleIdentifier);
    }

    @Override
    public void onSignInSuccessful(GoogleSignInAccount account) {
        CloudStorageManager.fireOnLoginSuccess(mModuleIdentifier);
    }
        
    @Override
    public void logout() {
    }

    @Override
    public void onSignOutSuccessful() {
        mConflictIdentifier.clear();
        mConflictContents.clear();
        mConflictSnapshotIds.clear();
        mOpenSnapshots.clear();
        mSnapshotMetaData.clear();
    }

    @Override
    public void onPlayServicesWillStop() {
    }

    public void onClosedUI() {
    }

    @Override
    public boolean isCloudStorageAvailable() {
        // Availability means signed in; both save methods and resolveSnapshotConflict return
        // silently when this is false.
        return isAuthorized();
    }

    @Override
    public void loadSnapshots(final boolean forceReload) {
        if (mEnableDebugLogs) {
            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+mModuleIdentifier+"): loadSnapshots()\n" +
                    "    Force reload: " + (forceReload ? "true" : "false") + "\n" +
                    "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        
        // A null task from SnapshotHelper is treated as needing sign-in: login() is called and no
        // load event fires for this request.
        Task<AnnotatedData<SnapshotMetadataBuffer>> openTask = SnapshotHelper.loadSnapshots(mGameHelper, forceReload);
        if (openTask == null) {
            login();
            return;
        }
        
        // Bound to the activity, so the listener is dropped if the activity stops before the task
        // finishes.
        openTask.addOnCompleteListener(FrameworkWrapper.getActivity(), new OnCompleteListener<AnnotatedData<SnapshotMetadataBuffer>>() {
            @Override
            public void onComplete(Task<AnnotatedData<SnapshotMetadataBuffer>> task) {
                if (task.isSuccessful()) {
                    SnapshotMetadataBuffer snapshotMetadataBuffer = task.getResult().get();
                    ArrayList<String> snapshotNames = new ArrayList<String>();
                    
                    int length = snapshotMetadataBuffer.getCount();
                    // Every listed name goes into the result, but a native snapshot is created
                    // only when its metadata is cached for the first time or is at least as new as
                    // the cached copy.
                    for (int i = 0; i < length; i++) {
                        SnapshotMetadata data = snapshotMetadataBuffer.get(i);
                        
                        snapshotNames.add(data.getUniqueName());

                        if (mEnableDebugLogs) {
                            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+mModuleIdentifier+"): onSnapshotsLoaded()\n" +
                                    "    ID: " + data.getSnapshotId() + "\n" +
                                    "    Name: " + data.getUniqueName() + "\n" +
                                    "    Description: " + data.getDescription() + "\n" +
                                    "    Playtime: " + data.getPlayedTime() + "\n" +
                                    "    Last Modified: " + data.getLastModifiedTimestamp() + "\n" +
                                    "    Cover Image URL: " + data.getCoverImageUri());
                        }
                        
                        // keep a frozen copy, the buffer is released below
                        SnapshotMetadata existingMeta = mSnapshotMetaData.get(data.getUniqueName());
                        // Example: cached timestamp 2000 and listed timestamp 1500 leaves the
                        // cache and native side untouched; a listed timestamp of 2000 or later
                        // replaces it. Play time is converted from milliseconds to seconds, so
                        // 90000 becomes 90.
                        if (existingMeta == null || existingMeta.getLastModifiedTimestamp() <= data.getLastModifiedTimestamp()) {
                            mSnapshotMetaData.put(data.getUniqueName(), data.freeze());
                            CloudStorageManager.fireCreateNativeSnapshot(mModuleIdentifier, data.getUniqueName(), data.getDescription(), data.getPlayedTime() / 1000, data.getLastModifiedTimestamp(), null);
                        }
                    }
                    // Released only after every entry was frozen; reading from the buffer after
                    // this point is not allowed.
                    snapshotMetadataBuffer.release();
                    
                    // broadcast results
                    String[] tmp = new String[snapshotNames.size()];
                    // toArray fills the pre-sized array, so the result holds the names in buffer
                    // order; an empty listing yields an empty array, still reported as success.
                    tmp = snapshotNames.toArray(tmp);
                    
                    CloudStorageManager.fireOnLoadSnapshotsSuccess(mModuleIdentifier, tmp);
                    
                } else {
                    CloudStorageManager.fireOnLoadSnapshotsFailure(mModuleIdentifier);
                }
            }
        });
    }

    @Override
    public void openSnapshot(final String snapshotIdentifier, final boolean createIfNotExists) {
        if (mEnableDebugLogs) {
            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+mModuleIdentifier+"): loadSnapshot()\n" +
                    "    FileName: " + snapshotIdentifier + "\n" +
                    "    CreateIfNotExists: " + (createIfNotExists ? "true" : "false") + "\n" +
                    "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        
        // Opens by name with a conflict policy value of 3 passed through to SnapshotHelper; a null
        // task means sign-in is required.
        Task<DataOrConflict<Snapshot>> openTask = SnapshotHelper.openSnapshot(mGameHelper, snapshotIdentifier, createIfNotExists, 3);
        if (openTask == null) {
            login();
            return;
        }
        
        // Failures are reported here; the continuation below handles the success and conflict
        // paths.
        openTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception arg0) {
                if (mEnableDebugLogs) {
                    FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+mModuleIdentifier+"): openSnapshot()\n" +
                            "    on Failure: " + arg0.getMessage());
                }
                CloudStorageManager.fireOnOpenSnapshotFailure(mModuleIdentifier, snapshotIdentifier);
            }
        });
        
        openTask.addOnCompleteListener(new OnCompleteListener<DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<DataOrConflict<Snapshot>> arg0){
                if (mEnableDebugLogs) {
                    FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+mModuleIdentifier+"): openSnapshot()\n" +
                            "    onComplete: ");
                }
            }
        });
        // Runs once the open task finishes and decides among conflict, readable snapshot and
        // failure, firing exactly one open outcome for the non-conflict cases.
        openTask.continueWith(new Continuation<DataOrConflict<Snapshot>, byte[]>() {

            @Override
            public byte[] then(Task<DataOrConflict<Snapshot>> task) {
                byte[] out = null;
                                
                if (task.getResult().isConflict()) {
                    SnapshotConflict conflict = task.getResult().getConflict();
                    // When the caller asked to create the snapshot, the conflict is settled
                    // automatically with empty contents and no caller decision is requested.
                    if (createIfNotExists) {
                        resolveSnapshotCreateConflict(conflict);
                    } else {
                        // let the user resolve the conflict: broadcast the snapshot-conflict data
                        mConflictIdentifier.put(snapshotIdentifier, conflict.getConflictId());
                        mConflictContents.put(snapshotIdentifier, conflict.getResolutionSnapshotContents());
                        mConflictSnapshotIds.put(snapshotIdentifier, conflict.getSnapshot().getMetadata().getSnapshotId());

                        receivedSnapshotConflictData(conflict, snapshotIdentifier);
                    }
                } else if (task.isSuccessful()) {
                    try {
                        Snapshot snapshot = task.getResult().getData();
                        SnapshotMetadata metadata = snapshot.getMetadata();
                        // readFully pulls the whole save into memory; an IOException here is
                        // reported as an open failure below.
                        out = snapshot.getSnapshotContents().readFully();
                        
						if (mEnableDebugLogs) {
							FrameworkWrapper.logDebug("    ID: " + metadata.getSnapshotId() + "\n" +
									"    Name: " + metadata.getUniqueName() + "\n" +
									"    Description: " + metadata.getDescription() + "\n" +
									"    Playtime: " + metadata.getPlayedTime() + "\n" +
									"    Last Modified: " + metadata.getLastModifiedTimestamp() + "\n" +
									"    Cover Image URL: " + metadata.getCoverImageUri() + "\n" +
									"    Data Size: " + (out != null ? out.length : "<null>"));
						}
                        
                        // cache this snapshot so we do not need to reload it for saving
                        mOpenSnapshots.put(snapshotIdentifier, snapshot);
                        // The native snapshot is created before the success event so the caller
                        // can read the data when handling that event.
                        CloudStorageManager.fireCreateNativeSnapshot(mModuleIdentifier, snapshot.getMetadata().getUniqueName(), snapshot.getMetadata().getDescription(), snapshot.getMetadata().getPlayedTime() / 1000, snapshot.getMetadata().getLastModifiedTimestamp(), out);
                        
                        // The third argument marks a newly created save: true only when creation
                        // was allowed and the data is null or empty, e.g. a fresh slot with 0
                        // bytes gives true, while an existing 10-byte save gives false.
                        CloudStorageManager.fireOnOpenSnapshotSuccess(mModuleIdentifier, snapshotIdentifier, createIfNotExists && (out == null || out.length == 0));
                    } catch (IOException ex) {
                        if (mEnableDebugLogs) {
                            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+mModuleIdentifier+"): openSnapshot()\n" +
                                    "    Error while reading Snapshot: " + ex.getMessage());
                        }
                        CloudStorageManager.fireOnOpenSnapshotFailure(mModuleIdentifier, snapshotIdentifier);
                    }
                } else {
                    CloudStorageManager.fireOnOpenSnapshotFailure(mModuleIdentifier, snapshotIdentifier);
                }
                return out;
            }

        });


    }

    @Override
    public void requestCoverImage(String name) {
      	// Only names cached by loadSnapshots can have a cover; any other name, or one without a
      	// cover URI, gets a null cover event right away.
      	SnapshotMetadata metaData = mSnapshotMetaData.get(name);
      	if (metaData != null && metaData.getCoverImageUri() != null) {
      		CoverImageCallback callback = new CoverImageCallback(name);
            // Loading is asynchronous; CoverImageCallback fires the matching event when the image
            // arrives.
            ImageManager.create(FrameworkWrapper.getActivity()).loadImage(callback, metaData.getCoverImageUri());
      	} else {
      		CloudStorageManager.fireCreateNativeCoverImage(mModuleIdentifier, name, null);
      	}
    }    

    @Override
    public void deleteSnapshot(final String snapshotIdentifier) {
        if (mEnableDebugLogs) {
            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+mModuleIdentifier+"): deleteSnapshot()\n" +
                    "    SnapshotIdentifier: " + snapshotIdentifier + "\n" +
                    "    Thread: " + FrameworkWrapper.getThreadInfo());
        }
        
        // Both caches drop the entry before the delete is attempted, so it is gone locally even if
        // the remote delete later fails.
        SnapshotMetadata metaData = mSnapshotMetaData.remove(snapshotIdentifier);
        
        mOpenSnapshots.remove(snapshotIdentifier);
        
        // The delete is driven by the cached metadata, so the snapshot must have been listed by
        // loadSnapshots first.
        Task<String> deleteTask = SnapshotHelper.deleteSnapshot(mGameHelper, metaData);
        if (deleteTask == null) {
            login();
            return;
        }

        deleteTask.addOnCompleteListener(new OnCompleteListener<String>(){
            @Override
            public void onComplete(Task<String> task) {
                if (mEnableDebugLogs) {
                    FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+mModuleIdentifier+"): deleteSnapshot()\n" +
                            "    isSuccessful: " + task.isSuccessful() + "\n" +
                            "    Thread: " + FrameworkWrapper.getThreadInfo());
                }

                // The outcome is reported under the caller's identifier, not the id returned by
                // the task.
                if (task.isSuccessful()) {
                    CloudStorageManager.fireOnDeleteSnapshotSuccess(mModuleIdentifier, snapshotIdentifier);
                } else {
                    CloudStorageManager.fireOnDeleteSnapshotFailure(mModuleIdentifier, snapshotIdentifier);
                }
            }
          });
    }

    /**
     * Older save path whose cover image comes from a PNG file the game left in the app's files
     * directory.
     */
    @Deprecated
    @Override
    public void saveSnapshot(String snapshotIdentifier, String description, long playedTime, byte[] snapshotData) {        
        if (mEnableDebugLogs) {
            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+mModuleIdentifier+"): saveSnapshot()\n" +
                    "    SnapshotIdentifier: " + snapshotIdentifier + "\n" +
                    "    Description: " + description + "\n" +
                    "    Duration: " + playedTime + "\n" +
                    "    DataSize: " + (snapshotData != null ? snapshotData.length : "<null>") + "\n" +
                    "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

		// Returns without any event when not signed in.
		if (!isCloudStorageAvailable()) {
			return;
		}

        final Snapshot snapshot = mOpenSnapshots.get(snapshotIdentifier);
        // Nothing is written and no event fires unless openSnapshot has cached this identifier
        // first.
        if (snapshot != null) {
            SnapshotMetadataChange.Builder metadataBuilder = new SnapshotMetadataChange.Builder();
			metadataBuilder.setDescription(description);
			// The caller's play time is in seconds and the metadata expects milliseconds, e.g. 90
			// becomes 90000.
			metadataBuilder.setPlayedTimeMillis(playedTime * 1000);

			try {
                // Cover file naming: identifier "slot/1" gives "_snapshot_slot/1.png", which the
                // replace calls below turn into "_snapshot_slot_1.png" so it stays inside the
                // files directory.
                String coverFileName = "_snapshot_" + snapshotIdentifier + ".png";
                
                File file = FrameworkWrapper.getActivity().getFilesDir();
                if (file != null) {
                    String path = file.getAbsolutePath() + "/" + coverFileName.replace("/", "_").replace("\\", "_");
                    Bitmap cover = BitmapFactory.decodeFile(path);
                    // A missing or unreadable file gives a null bitmap and the save goes ahead
                    // without a cover.
                    if (cover != null) {
                        metadataBuilder.setCoverImage(cover);
                    }
                }
            } catch (Throwable t) {
                FrameworkWrapper.logDebug("    Failed to update cover image: " + t.getMessage());
            }

			SnapshotMetadataChange metadataChange = metadataBuilder.build();

			// Writes the data into the cached snapshot and commits it together with the metadata
			// change.
			Task<SnapshotMetadata> saveTask = SnapshotHelper.writeSnapshot(mGameHelper, snapshot, metadataChange, snapshotData);
			if (saveTask == null) {
			    login();
			    return;
            }

			saveTask.addOnCompleteListener(FrameworkWrapper.getActivity(), new OnCompleteListener<SnapshotMetadata>() {
			    @Override
			    public void onComplete(Task<SnapshotMetadata> task) {
			        if (task.isSuccessful()) {
						SnapshotMetadata metaData = task.getResult();
						if (mEnableDebugLogs) {
							FrameworkWrapper.logDebug("    ID: " + metaData.getSnapshotId() + "\n" +
									"    Name: " + metaData.getUniqueName() + "\n" +
									"    Description: " + metaData.getDescription() + "\n" +
									"    Playtime: " + metaData.getPlayedTime() + "\n" +
									"    Last Modified: " + metaData.getLastModifiedTimestamp() + "\n" +
									"    Cover Image URL: " + metaData.getCoverImageUri() + "\n");
						}

			        	// remove from active snapshot cache
			        	mOpenSnapshots.remove(snapshotIdentifier);

			        	CloudStorageManager.fireOnSaveSnapshotSuccess(mModuleIdentifier, snapshotIdentifier);
			        } else {
			        	CloudStorageManager.fireOnSaveSnapshotFailure(mModuleIdentifier, snapshotIdentifier);
			        }
			    }
			});
        }
    }

    /**
     * Same save flow as the older overload, except the cover image comes from bytes supplied by
     * the caller instead of a file.
     */
    public void saveSnapshot(String snapshotIdentifier, String description, long playedTime, byte[] coverImageData, byte[] snapshotData) {        
        if (mEnableDebugLogs) {
            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+mModuleIdentifier+"): saveSnapshot()\n" +
                    "    SnapshotIdentifier: " + snapshotIdentifier + "\n" +
                    "    Description: " + description + "\n" +
                    "    Duration: " + playedTime + "\n" +
                    "    DataSize: " + (snapshotData != null ? snapshotData.length : "<null>") + "\n" +
                    "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

		if (!isCloudStorageAvailable()) {
			return;
		}

        final Snapshot snapshot = mOpenSnapshots.get(snapshotIdentifier);
        if (snapshot != null) {
            SnapshotMetadataChange.Builder metadataBuilder = new SnapshotMetadataChange.Builder();
			metadataBuilder.setDescription(description);
			metadataBuilder.setPlayedTimeMillis(playedTime * 1000);

			try {
                // If coverImageData is null, reading its length throws; the catch below logs that
                // and the save continues without a cover.
                Bitmap cover = BitmapFactory.decodeByteArray(coverImageData, 0, coverImageData.length);
                if (cover != null) {
                    metadataBuilder.setCoverImage(cover);
                }
            } catch (Throwable t) {
                FrameworkWrapper.logDebug("    Failed to update cover image: " + t.getMessage());
            }

			SnapshotMetadataChange metadataChange = metadataBuilder.build();

			// A null task from the helper means sign-in is required, as in the other operations.
			Task<SnapshotMetadata> saveTask = SnapshotHelper.writeSnapshot(mGameHelper, snapshot, metadataChange, snapshotData);
			if (saveTask == null) {
			    login();
			    return;
            }

			saveTask.addOnCompleteListener(FrameworkWrapper.getActivity(), new OnCompleteListener<SnapshotMetadata>() {
			    @Override
			    public void onComplete(Task<SnapshotMetadata> task) {
			        if (task.isSuccessful()) {
						SnapshotMetadata metaData = task.getResult();
						if (mEnableDebugLogs) {
							FrameworkWrapper.logDebug("    ID: " + metaData.getSnapshotId() + "\n" +
									"    Name: " + metaData.getUniqueName() + "\n" +
									"    Description: " + metaData.getDescription() + "\n" +
									"    Playtime: " + metaData.getPlayedTime() + "\n" +
									"    Last Modified: " + metaData.getLastModifiedTimestamp() + "\n" +
									"    Cover Image URL: " + metaData.getCoverImageUri() + "\n");
						}

			        	// remove from active snapshot cache
			        	mOpenSnapshots.remove(snapshotIdentifier);

			        	CloudStorageManager.fireOnSaveSnapshotSuccess(mModuleIdentifier, snapshotIdentifier);
			        } else {
			        	CloudStorageManager.fireOnSaveSnapshotFailure(mModuleIdentifier, snapshotIdentifier);
			        }
			    }
			});
        }
    }

    @Override
    public void resolveSnapshotConflict(String snapshotIdentifier, String conflictIdentifier, String description, long playedTime, byte[] snapshotData) {
        if (mEnableDebugLogs) {
            FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+mModuleIdentifier+"): resolveSnapshotConflict()\n" +
                    "    Snapshot Identifier: " + snapshotIdentifier + "\n" +
                    "    Conflict Identifier: " + conflictIdentifier + "\n" +
                    "    Description: " + description + "\n" +
                    "    Duration: " + playedTime + "\n" +
                    "    Data Size: " + (snapshotData != null ? snapshotData.length : "<null>") + "\n" +
                    "    Thread: " + FrameworkWrapper.getThreadInfo());
        }

        // Both stored entries must exist, as they only do after openSnapshot left a conflict to
        // the caller; otherwise this returns without any event.
        SnapshotContents contents = mConflictContents.get(snapshotIdentifier);
        String oldConflictIdentifier = mConflictIdentifier.get(snapshotIdentifier);
        
        if (!isCloudStorageAvailable() || contents == null || oldConflictIdentifier == null) return;
        
        // The caller's bytes replace the stored resolution contents, which are then committed as
        // the resolved version.
        contents.writeBytes(snapshotData);

		SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
		builder.setDescription(description);
		builder.setPlayedTimeMillis(playedTime * 1000);
        
        // Same cover file lookup as the older saveSnapshot; failures are logged and the resolution
        // proceeds without a cover.
        try {
            String coverFileName = "_snapshot_" + snapshotIdentifier + ".png";
            
            File file = FrameworkWrapper.getActivity().getFilesDir();
            if (file != null) {
                String path = file.getAbsolutePath() + "/" + coverFileName.replace("/", "_").replace("\\", "_");
                Bitmap cover = BitmapFactory.decodeFile(path);
                if (cover != null) {
                    builder.setCoverImage(cover);
                }
            }
            
        } catch (Throwable t) {
            FrameworkWrapper.logDebug("    Failed to update cover image: " + t.getMessage());
        }
		
		SnapshotMetadataChange metadataChange = builder.build();

		// The server snapshot id stored for this identifier is passed along with the conflict id
		// given by the caller.
		Task<DataOrConflict<Snapshot>> updateTask = SnapshotHelper.resolveConflict(mGameHelper, conflictIdentifier, mConflictSnapshotIds.get(snapshotIdentifier), metadataChange, contents);
		if (updateTask == null) {
		    login();
			return;
        }
        
        updateTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception arg0) {
                // A failed resolution is reported as a failed open, matching the event family
                // openSnapshot uses.
                CloudStorageManager.fireOnOpenSnapshotFailure(mModuleIdentifier, snapshotIdentifier);
            }
            
        });
        
        updateTask.addOnCompleteListener(new OnCompleteListener<DataOrConflict<Snapshot>>() {

            @Override
            public void onComplete(Task<DataOrConflict<Snapshot>> task) {
                // Failures were already reported by the failure listener, so nothing more is done
                // here.
                if (!task.isSuccessful()) return;
                DataOrConflict<Snapshot> result = task.getResult();
                // Resolving can surface another conflict; the stored contents and id are removed
                // and the new conflict's local and remote data are broadcast again.
                if (result.isConflict()) {
                    mConflictContents.remove(snapshotIdentifier);
                    mConflictIdentifier.remove(snapshotIdentifier);
                    
                    SnapshotConflict nextConflict = result.getConflict();
                    receivedSnapshotConflictData(nextConflict, snapshotIdentifier);
                    
                } else {
                    mConflictContents.remove(snapshotIdentifier);
                    mConflictIdentifier.remove(snapshotIdentifier);
                    
                    // The resolved snapshot is cached like a normal open, so a following
                    // saveSnapshot can write to it; the false flag marks it as not newly created.
                    mOpenSnapshots.put(snapshotIdentifier, result.getData());
                    CloudStorageManager.fireOnOpenSnapshotSuccess(mModuleIdentifier, snapshotIdentifier, false);
                }
            }
            
        });

    }

    @Override
    public void showSnapshots(String title, final boolean allowAdd, final boolean allowDelete) {
        // Asks for the Play Games snapshot picker intent with the caller's title and add/delete
        // options.
        Task<Intent> showTask = SnapshotHelper.getShowSnapshotsIntent(mGameHelper, title, allowAdd, allowDelete);
        if (showTask == null) {
            login();
            return;    
        }
        
        showTask.addOnCompleteListener(FrameworkWrapper.getActivity(), new OnCompleteListener<Intent>() {
			@Override
			public void onComplete(Task<Intent> task) {
			    // The picker's result arrives in onActivityResult via the registered request code;
			    // if the intent cannot be obtained, the UI-closed event is fired so the caller is
			    // not left waiting.
			    if (task.isSuccessful()) {
			        FrameworkWrapper.getActivity().startActivityForResult(task.getResult(), mShowSnapshotsRequestCode);
			    } else {
			        CloudStorageManager.fireOnSnapshotUIClosed(mModuleIdentifier);
			    }
			}
			  
        });
    }
        
    private boolean isAuthorized() {
        // Signed in only while a helper exists and reports a signed-in account.
        return mGameHelper != null && mGameHelper.isSignedIn();
    }
    
    /**
     * Sends the native side both versions of a conflict, local first and then remote, and only
     * then the conflict event, so both are in place when the caller handles it.
     */
    private void receivedSnapshotConflictData(SnapshotConflict conflict, String snapshotIdentifier) {
        final String conflictIdentifier = conflict.getConflictId();
        
        // The conflicting snapshot is treated as the local version and getSnapshot() as the server
        // version.
        final Snapshot clientSnapshot = conflict.getConflictingSnapshot();
        
		SnapshotMetadata clientMetaData = clientSnapshot.getMetadata();
		final String clientDescription       = clientMetaData.getDescription();
		final long clientPlayedTime      = clientMetaData.getPlayedTime();
		final long clientTimestamp       = clientMetaData.getLastModifiedTimestamp();

		
		byte[] tmpClientData = null;
		// Unreadable local contents are logged and passed on as null data rather than stopping the
		// broadcast.
		try {
	        tmpClientData = clientSnapshot.getSnapshotContents().readFully(); 
        } catch (IOException e) {
            FrameworkWrapper.logError("    Failed to load local snapshot data");
        } catch (NullPointerException e) {
			FrameworkWrapper.logError("    Failed to load local snapshot data:" + e.getMessage());
		}
		
		final byte[] clientData = tmpClientData;
		// Play time goes to the native side in seconds, e.g. 90000 ms becomes 90.
		CloudStorageManager.fireCreateNativeConflictDataLocal(mModuleIdentifier, conflictIdentifier, snapshotIdentifier, clientDescription, clientPlayedTime / 1000, clientTimestamp, clientData);

        Snapshot serverSnapshot = conflict.getSnapshot();
        SnapshotMetadata serverMetaData = serverSnapshot.getMetadata();
        final String serverDescription       = serverMetaData.getDescription();
        final long serverPlayedTime      = serverMetaData.getPlayedTime();
        final long serverTimestamp       = serverMetaData.getLastModifiedTimestamp();
        
        byte[] tmpServerData = null;
        // Server contents are read the same way; a read error leaves the data null.
        try {
            tmpServerData = serverSnapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            FrameworkWrapper.logError("    Failed to load local snapshot data");
        } catch (NullPointerException e) {
			FrameworkWrapper.logError("exeption: " + e.getMessage());
        }
		
		final byte[] serverData = tmpServerData;
		CloudStorageManager.fireCreateNativeConflictDataRemote(mModuleIdentifier, conflictIdentifier, snapshotIdentifier, serverDescription, serverPlayedTime / 1000, serverTimestamp, serverData);

        // Fired last so both conflict versions already exist natively.
        CloudStorageManager.fireOnOpenSnapshotConflict(mModuleIdentifier, snapshotIdentifier, conflict.getConflictId());
    }
    
    /**
     * Settles a conflict met while creating a snapshot by committing empty data, an empty
     * description and zero play time, then reports the open as a new snapshot.
     */
    private void resolveSnapshotCreateConflict(SnapshotConflict conflict) {
        Snapshot snapshot = conflict.getSnapshot();
        // The server snapshot id serves both as the id for the resolve call and as the identifier
        // used for the cache and the events below.
        final String snapshotName = snapshot.getMetadata().getSnapshotId();
        final String conflictID = conflict.getConflictId();

        final SnapshotContents contents = conflict.getResolutionSnapshotContents();
        // Empty contents make the resolved snapshot a blank save.
        contents.writeBytes(new byte[0]);
        
        SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder();
        builder.setDescription("");
        builder.setPlayedTimeMillis(0);

        SnapshotMetadataChange metadataChange = builder.build();

        // A null task means sign-in is required; login() is called and no open event fires.
        Task<DataOrConflict<Snapshot>> updateTask = SnapshotHelper.resolveConflict(mGameHelper, conflictID, snapshotName, metadataChange, contents);
        if (updateTask == null) {
            login();
            return;    
        }

        updateTask.addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(Exception arg0) {
                CloudStorageManager.fireOnOpenSnapshotFailure(mModuleIdentifier, snapshotName);
            }
            
        });
        
        updateTask.addOnCompleteListener(new OnCompleteListener<DataOrConflict<Snapshot>>() {
            @Override
            public void onComplete(Task<DataOrConflict<Snapshot>> task) {
                if (mEnableDebugLogs) {
                    FrameworkWrapper.logDebug("CloudStorageBackendGooglePlay("+mModuleIdentifier+"): resolveSnapshotCreateConflict()\n" +
                            "    Thread: " + FrameworkWrapper.getThreadInfo());
                }
                
                // A failed resolution is reported by the failure listener above.
                if (!task.isSuccessful()) return;
                try {                   
                    Snapshot snapshot = task.getResult().getData();
                    // Another conflict restarts this method with the new conflict, repeating until
                    // a resolution goes through or fails.
                    if (task.getResult().isConflict()) {
                        resolveSnapshotCreateConflict(task.getResult().getConflict());
                    } else if (task.isSuccessful()) {
                        // Cached so a following saveSnapshot under this identifier can write to
                        // the resolved snapshot.
                        mOpenSnapshots.put(snapshotName, snapshot);
                        byte[] out = snapshot.getSnapshotContents().readFully();
                        CloudStorageManager.fireCreateNativeSnapshot(mModuleIdentifier, snapshot.getMetadata().getUniqueName(), snapshot.getMetadata().getDescription(), snapshot.getMetadata().getPlayedTime() / 1000, snapshot.getMetadata().getLastModifiedTimestamp(), out);
                        
                        // The true flag tells the caller this is a newly created snapshot.
                        CloudStorageManager.fireOnOpenSnapshotSuccess(mModuleIdentifier, snapshotName, true);
                    } else {
                        CloudStorageManager.fireOnOpenSnapshotFailure(mModuleIdentifier, snapshotName);
                    }
                } catch (IOException e) {
                    CloudStorageManager.fireOnOpenSnapshotFailure(mModuleIdentifier, snapshotName);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Fired first for every result, including cancel, so the caller always learns the picker
        // closed before any selection event.
        CloudStorageManager.fireOnSnapshotUIClosed(mModuleIdentifier);

        // Only a successful result carrying snapshot metadata leads to a selection; a null intent
        // or missing metadata ends here.
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                return;
            } else if (intent.hasExtra("com.google.android.gms.games.SNAPSHOT_METADATA")) {
                // Load a snapshot.
                SnapshotMetadata snapshotMetadata = intent.getParcelableExtra("com.google.android.gms.games.SNAPSHOT_METADATA");

                if (snapshotMetadata == null) {
                    return;
                }
                
                // Only metadata is available here, so the native snapshot is created without data;
                // the caller is expected to open it to read the contents.
                CloudStorageManager.fireCreateNativeSnapshot(mModuleIdentifier, snapshotMetadata.getUniqueName(), snapshotMetadata.getDescription(), snapshotMetadata.getPlayedTime() / 1000, snapshotMetadata.getLastModifiedTimestamp(), null);
                // Reports the picked snapshot by unique name with false, meaning an existing save
                // was chosen rather than a new one requested.
                CloudStorageManager.fireOnSnapshotSelected(mModuleIdentifier, snapshotMetadata.getUniqueName(), false);
                
            } else {
                // a request for a new snapshot is not handled
                intent.hasExtra("com.google.android.gms.games.SNAPSHOT_NEW");
            }
        }
    }

}
