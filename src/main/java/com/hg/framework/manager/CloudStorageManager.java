package com.hg.framework.manager;

import android.app.Activity;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;

/**
 * Static registry that maps a key to a CloudStorageBackend built by reflection. Requests are
 * forwarded to the backend, mostly on the UI thread. Results go to native code through numbered
 * callbacks.
 */
public class CloudStorageManager
{

    /**
     * Native Callback Object.
     */
    private static int sCallbackObject = 0;

    /**
     * {@link HashMap} containing all Cloud Storage backends.
     */
    private static HashMap<String, CloudStorageBackend> sBackends = new HashMap<String, CloudStorageBackend>();

    /**
     * Callback Methods enum.
     *
     */
    private enum CloudStorageCallbackMethods
    {
        /**
         * The ordinal of each constant is the method number sent to native code.
         * CALLBACK_ON_LOGIN_SUCCESS is sent as 0 and CALLBACK_CREATE_NATIVE_CONFLICT_DATA_REMOTE
         * as 18. Inserting or reordering constants shifts every later number.
         */
        CALLBACK_ON_LOGIN_SUCCESS,
        CALLBACK_ON_LOGIN_FAILURE,
        CALLBACK_ON_LOGOUT_SUCCESS,
        CALLBACK_ON_SNAPSHOT_UI_CLOSED,
        CALLBACK_ON_LOAD_SNAPSHOTS_SUCCESS,
        CALLBACK_ON_LOAD_SNAPSHOTS_FAILURE,
        CALLBACK_ON_OPEN_SNAPSHOT_SUCCESS,
        CALLBACK_ON_OPEN_SNAPSHOT_FAILURE,
        CALLBACK_ON_OPEN_SNAPSHOT_CONFLICT,
        CALLBACK_ON_SAVE_SNAPSHOT_SUCCESS,
        CALLBACK_ON_SAVE_SNAPSHOT_FAILURE,
        CALLBACK_ON_DELETE_SNAPSHOT_SUCCESS,
        CALLBACK_ON_DELETE_SNAPSHOT_FAILURE,
        CALLBACK_ON_SNAPSHOT_SELECTED,
        CALLBACK_ON_PENDING_SNAPSHOT_RECEIVED,
        CALLBACK_CREATE_NATIVE_SNAPSHOT,
        CALLBACK_CREATE_NATIVE_COVER_IMAGE,
        CALLBACK_CREATE_NATIVE_CONFLICT_DATA_LOCAL,
        CALLBACK_CREATE_NATIVE_CONFLICT_DATA_REMOTE
    };


    /**
     * Configures the given callback object used by this manager.
     *
     * @param callbackObject
     *            The callback object.
     */
    public static void configure(int callbackObject)
    {
        // Until this runs, every callback is fired with 0 as the callback object.
        sCallbackObject = callbackObject;
    }

    /**
     * Allows to create a new Cloud Storage backend.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param classname
     *            The class name of the newly created backend.
     * @param map
     *            A map containing additional parameters for the newly created backend.
     * @return
     *            Returns true if the backend could be created. El false otherwise.
     */
    public static boolean create(String key, String classname, HashMap<String, String> map)
    {
        boolean result = false;
        CloudStorageBackend backend = createBackend(key, classname, map);
        if (backend != null)
        {
            result = true;
            // A second create with the same key replaces the backend stored under it.
            sBackends.put(key, backend);
        }
        return result;
    }

    /**
     * Allows to create a backend.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param classname
     *            The class name of the newly created backend.
     * @param parameters
     *            A map containing additional parameters for the newly created backend.
     * @return
     *            Returns the created backend. Null if backend could not be created.
     */
    private static CloudStorageBackend createBackend(String key, String classname, HashMap<String, String> parameters)
    {
        CloudStorageBackend backend = null;
        Constructor<?> c = null;
        try
        {
            // Only a public constructor taking (String, HashMap) is found. The key and map are
            // passed on unchanged.
            c = Class.forName(classname).getConstructor(String.class, HashMap.class);
            // A class that is not a CloudStorageBackend raises ClassCastException, which none of
            // the catches below handle.
            backend = (CloudStorageBackend)c.newInstance(key, parameters);
        }
        catch (InstantiationException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            // Wraps any exception thrown by the backend's own constructor.
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        // Null after any caught failure; the reason is only printed.
        return backend;
    }

    /**
     * Allows to delete a snapshot.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param snapshotId
     *            Snapshot id to be deleted.
     */
    public static void deleteSnapshot(String key, final String snapshotId)
    {
        // The lookup happens on the calling thread. An unknown key is ignored and no failure
        // callback is fired.
        final CloudStorageBackend backend = sBackends.get(key);
        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    backend.deleteSnapshot(snapshotId);
                }
            });
        }
    }

    /**
     * Disposes the given backend.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void dispose(String key)
    {
        // The backend is removed before dispose is posted. Lookups made after this call already
        // miss the key, even if dispose has not run yet.
        final CloudStorageBackend backend = sBackends.remove(key);

        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    backend.dispose();
                }
            });
        }
    }

    /**
     * Fires an CreateNativeConflictDataLocal callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            Snapshot id.
     * @param title
     *            Snapshot name.
     * @param description
     *            Snapshot description.
     * @param timestamp
     *            Snapshot timestamp.
     * @param playedTime
     *            Snapshot played time.
     * @param imageData
     *            Image data as byte array.
     */
    public static void fireCreateNativeConflictDataLocal(String key, String id, String title,
            String description, long timestamp, long playedTime, byte[] imageData)
    {
        // Strings are sent in the order id, title, description, timestamp, playedTime. The longs
        // become decimal strings, so a playedTime of 3600000 is sent as "3600000". The image bytes
        // travel beside the string array, not inside it.
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_CREATE_NATIVE_CONFLICT_DATA_LOCAL.ordinal(),
                key, new String[]
                        {
                                id, title, description,
                                String.valueOf(timestamp),
                                String.valueOf(playedTime)
                        }, imageData);
    }

    /**
     * Fires an CreateNativeConflictDataRemote callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            Snapshot id.
     * @param title
     *            Snapshot name.
     * @param description
     *            Snapshot description.
     * @param timestamp
     *            Snapshot timestamp.
     * @param playedTime
     *            Snapshot played time.
     * @param imageData
     *            Image data as byte array.
     */
    public static void fireCreateNativeConflictDataRemote(String key, String id, String title,
            String description,long timestamp, long playedTime, byte[] imageData)
    {
        // Same field layout as the local variant; only the method number differs.
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods
                        .CALLBACK_CREATE_NATIVE_CONFLICT_DATA_REMOTE.ordinal(),
                key, new String[]
                {
                        id, title, description, String.valueOf(timestamp),
                        String.valueOf(playedTime)
                }, imageData);
    }

    /**
     * Fires an CreateNativeCoverImage callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            Snapshot id.
     * @param imageData
     *            Image data as byte array.
     */
    public static void fireCreateNativeCoverImage(String key, String id, byte[] imageData)
    {
        // The array holds only the id, and the image bytes are passed separately.
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_CREATE_NATIVE_COVER_IMAGE.ordinal(), key,
                new String[]
                        {
                                id
                        }, imageData);
    }

    /**
     * Fires an CreateNativeSnapshot callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            Snapshot id.
     * @param title
     *            Snapshot name.
     * @param timestamp
     *            Snapshot timestamp.
     * @param playedTime
     *            Snapshot played time.
     * @param imageData
     *            Image data as byte array.
     */
    public static void fireCreateNativeSnapshot(String key, String id, String title,
            long timestamp, long playedTime, byte[] imageData)
    {
        // There is no description here. Index 2 is the timestamp and index 3 the played time,
        // whereas in the conflict data they sit at indices 3 and 4.
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_CREATE_NATIVE_SNAPSHOT.ordinal(), key,
                new String[]
                        {
                                id, title, String.valueOf(timestamp),
                                String.valueOf(playedTime)
                        }, imageData);
    }

    /**
     * Fires an OnDeleteSnapshotFailure callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param snapshotId
     *            Snapshot id.
     */
    public static void fireOnDeleteSnapshotFailure(String key, String snapshotId)
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_ON_DELETE_SNAPSHOT_FAILURE.ordinal(), key,
                new String[]
                {
                    snapshotId
                });
    }

    /**
     * Fires an OnDeleteSnapshotSuccess callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param snapshotId
     *            Snapshot id.
     */
    public static void fireOnDeleteSnapshotSuccess(String key, String snapshotId)
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_ON_DELETE_SNAPSHOT_SUCCESS.ordinal(), key,
                new String[]
                {
                    snapshotId
                });
    }

    /**
     * Fires an OnLoadSnapshotsFailure callback.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void fireOnLoadSnapshotsFailure(String key)
    {
        // Sends null, not an empty array, as the parameter list.
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_ON_LOAD_SNAPSHOTS_FAILURE.ordinal(), key,
                null);

    }

    /**
     * Fires an OnLoadSnapshotsSuccess callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param snapshots
     *            List of snapshots ids as Strings.
     */
    public static void fireOnLoadSnapshotsSuccess(String key, String[] snapshots)
    {
        // The caller's array is passed as is, with one snapshot id per element.
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_ON_LOAD_SNAPSHOTS_SUCCESS.ordinal(), key,
                snapshots);

    }

    /**
     * Fires an OnLoginFailure callback.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void fireOnLoginFailure(String key)
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_ON_LOGIN_FAILURE.ordinal(), key);
    }

    /**
     * Fires an OnLoginSuccess callback.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void fireOnLoginSuccess(String key)
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_ON_LOGIN_SUCCESS.ordinal(), key);
    }

    /**
     * Fires an OnLogoutSuccess callback.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void fireOnLogoutSuccess(String key)
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_ON_LOGOUT_SUCCESS.ordinal(), key);
    }

    /**
     * Fires an OnOpenSnapshotConflict callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            Snapshot data id.
     * @param name
     *            Snapshot name.
     */
    public static void fireOnOpenSnapshotConflict(String key, String id, String name)
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_ON_OPEN_SNAPSHOT_CONFLICT.ordinal(), key,
                new String[]
                        {
                                id, name
                        });
    }

    /**
     * Fires an OnOpenSnapshotFailure callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            Snapshot data id.
     */
    public static void fireOnOpenSnapshotFailure(String key, String id)
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_ON_OPEN_SNAPSHOT_FAILURE.ordinal(), key,
                new String[]
                        {
                            id
                        });
    }

    /**
     * Fires an OnOpenSnapshotSuccess callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            Snapshot data id.
     * @param isNewEntry
     *            True if it is a new entry. False otherwise.
     */
    public static void fireOnOpenSnapshotSuccess(String key, String id, boolean isNewEntry)
    {
        // isNewEntry is sent as the string "1" or "0" after the id.
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_ON_OPEN_SNAPSHOT_SUCCESS.ordinal(), key,
                new String[]
                {
                    id, isNewEntry ? "1" : "0"
                });
    }

    /**
     * Fires an onPendingSnapshotReceived callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param snapshotId
     *            Snapshot id.
     * @param isNewEntry
     *            True if is a new entry. False otherwise.
     */
    public static void fireOnPendingSnapshotReceived(String key, String snapshotId, boolean isNewEntry)
    {
        // Uses the same "1"/"0" encoding for isNewEntry as an open success.
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_ON_PENDING_SNAPSHOT_RECEIVED.ordinal(), key,
                new String[]
                {
                    snapshotId, isNewEntry ? "1" : "0"
                });
    }

    /**
     * Fires an OnSaveSnapshotFailure callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            Snapshot data id.
     */
    public static void fireOnSaveSnapshotFailure(String key, String id)
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_ON_SAVE_SNAPSHOT_FAILURE.ordinal(), key,
                new String[]
                        {
                            id
                        });
    }

    /**
     * Fires an OnSaveSnapshotSuccess callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            Snapshot data id.
     */
    public static void fireOnSaveSnapshotSuccess(String key, String id)
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_ON_SAVE_SNAPSHOT_SUCCESS.ordinal(), key,
                new String[]
                {
                    id
                });
    }

    /**
     * Fires an OnSnapshotSelected callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param snapshotId
     *            Snapshot id.
     * @param isNewEntry
     *            True if is a new entry. False otherwise.
     */
    public static void fireOnSnapshotSelected(String key, String snapshotId, boolean isNewEntry)
    {
        // Uses the same "1"/"0" encoding for isNewEntry as an open success.
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_ON_SNAPSHOT_SELECTED.ordinal(), key,
                new String[]
                {
                    snapshotId, isNewEntry ? "1" : "0"
                });
    }

    /**
     * Fires an OnSnapshotUIClosed callback.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void fireOnSnapshotUIClosed(String key)
    {
        // Sends null, not an empty array, as the parameter list.
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CloudStorageCallbackMethods.CALLBACK_ON_SNAPSHOT_UI_CLOSED.ordinal(), key,
                null);

    }

    /**
     * Initializes the Cloud Storage backend.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void init(String key)
    {
        final CloudStorageBackend backend = sBackends.get(key);
        if (backend == null)
        {
            return;
        }
        final Activity activity = FrameworkWrapper.getActivity();
        // The lookup happens on the calling thread, and init runs on the UI thread.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                backend.init();
            }
        });
    }

    /**
     * Returns true if Cloud Storage is available.
     *
     * @param key
     *            Identifier to reference the backend.
     * @return
     *            Returns true if cloud storage is available. Otherwise returns false.
     */
    public static boolean isCloudStorageAvailable(String key)
    {
        CloudStorageBackend backend = sBackends.get(key);
        if (backend != null)
        {
            // Unlike the other requests, the backend is queried synchronously on the calling
            // thread, not posted to the UI thread.
            return backend.isCloudStorageAvailable();
        }
        // An unknown key reports that storage is unavailable.
        return false;
    }

    /**
     * Allows to load snapshots.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param forceReload
     *            If it is true, Cloud Storage has to retrive data from Cloud,
     *            if it's false it can reuse already fetched data if available.
     */
    public static void loadSnapshots(String key, final boolean forceReload)
    {
        final CloudStorageBackend backend = sBackends.get(key);
        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // forceReload is captured when this method is called and used when the UI
                    // thread runs the task.
                    backend.loadSnapshots(forceReload);
                }
            });
        }
    }

    /**
     * Triggers a login to Cloud Storage.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void login(String key)
    {
        final CloudStorageBackend backend = sBackends.get(key);
        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // An unknown key is ignored, and no login failure callback is fired here.
                    backend.login();
                }
            });
        }
    }

    /**
     * Triggers a logout from Cloud Storage.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void logout(String key)
    {
        final CloudStorageBackend backend = sBackends.get(key);
        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // An unknown key is ignored, and no callback is fired here.
                    backend.logout();
                }
            });
        }
    }

    /**
     * Allows to open a snapshot.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param snapshotId
     *            Snapshot id to be opened.
     * @param createIfRequired
     *            If it true, Cloud Storage will create the entry if doesn't exist,
     *            if it's false it wont.
     */
    public static void openSnapshot(String key, final String snapshotId, final boolean createIfRequired)
    {
        final CloudStorageBackend backend = sBackends.get(key);
        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Both arguments are captured when this method is called and passed through
                    // unchanged.
                    backend.openSnapshot(snapshotId, createIfRequired);
                }
            });
        }
    }

    /**
     * Allows to request a cover image.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param snapshotId
     *            Snapshot id to reference the snapshot.
     */
    public static void requestCoverImage(String key, final String snapshotId)
    {
        final CloudStorageBackend backend = sBackends.get(key);
        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    backend.requestCoverImage(snapshotId);
                }
            });
        }
    }

    /**
     * Provides a solution to a snapshot conflict.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param snapshotId
     *            Snapshot ID to reference the snapshot.
     * @param title
     *            Snapshot title to be overridden.
     * @param description
     *            Snapshot description to be overridden.
     * @param playedTime
     *            Snapshot playedTime to be overridden.
     * @param imageData
     *            Image to be overridden as byte array.
     */
    public static void resolveSnapshotConflict(final String key, final String snapshotId, final String title,
            final String description, final long playedTime, final byte[] imageData)
    {
        final CloudStorageBackend backend = sBackends.get(key);
        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The task captures the imageData reference and this method makes no copy.
                    // Changes the caller makes before the UI thread runs the task are seen by the
                    // backend.
                    backend.resolveSnapshotConflict(snapshotId, title, description, playedTime,
                            imageData);
                }
            });
        }
    }

    /**
     * Saves a snapshot to Cloud Storage.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            Snapshot ID to reference the snapshot.
     * @param progress
     *            Snapshot progress.
     * @param timestamp
     *            Snapshot timestamp.
     * @param data
     *            Snapshot data as byte array.
     */
    public static void saveSnapshot(String key, final String id, final String progress, final long timestamp, final byte[] data)
    {
        final CloudStorageBackend backend = sBackends.get(key);
        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // data is captured by reference without a copy, like imageData in
                    // resolveSnapshotConflict. The timestamp is passed through unchanged.
                    backend.saveSnapshot(id, progress, timestamp, data);
                }
            });
        }
    }

    /**
     * Triggers Cloud Storage to open a UI to show saved Snapshots. In this UI a user
     * can choose one of the saved snapshots or he can delete a snapshot if allowed.
     * He can create a new snapshot if also allowed.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param title
     *            Snapshot UI title.
     * @param allowNew
     *            If it true, Cloud Storage will give the user the chance to create a new snapshot,
     *            if it's false it wont.
     * @param allowDelete
     *            If it is true, Cloud Storage will let the user delete snapshots,
     *            if it's false it wont.
     */
    public static void showSnapshots(String key, final String title, final boolean allowNew, final boolean allowDelete)
    {
        final CloudStorageBackend backend = sBackends.get(key);
        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The title and both flags are captured when this method is called and passed
                    // through unchanged.
                    backend.showSnapshots(title, allowNew, allowDelete);
                }
            });
        }
    }
}
