package com.hg.framework.manager;

import android.app.Activity;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IDialogBackendListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static registry that maps a key to a DialogBackend built by reflection. Dialog requests and
 * checks are answered synchronously, while button presses and lifecycle calls run on the UI
 * thread.
 */
public class DialogManager
{

    /**
     * {@link ArrayList} containing all {@link IDialogBackendListener} to be called
     * to notify about received data.
     */
    private static ArrayList<IDialogBackendListener> backendListeners = new ArrayList<IDialogBackendListener>();

    /**
     * Native Callback Object.
     */
    private static int sCallbackObject = 0;

    /**
     * {@link HashMap} containing all Dialog backends.
     */
    private static HashMap<String, DialogBackend> sBackends = new HashMap<String, DialogBackend>();

    /**
     * Callback Methods enum.
     *
     */
    public enum CallbackMethods
    {
        /**
         * The ordinal is the method number sent to native code; this single constant is sent as 0.
         */
        CALLBACK_ON_DIALOG_BUTTON_PRESSED
    };

    /**
     * Checks whether a dialog with the given type can be shown.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param requestTypeIndex
     *            Index corresponding to the Enum {@link DialogRequestType}.
     * @return
     *            Returns true if it could show a dialog. False otherwise.
     */
    public static boolean checkShowDialog(String key, int requestTypeIndex)
    {
        DialogBackend backend = sBackends.get(key);
        if (backend != null)
        {
            // requestTypeIndex is a DialogRequestType ordinal. It must lie between 0 and
            // values().length - 1, or ArrayIndexOutOfBoundsException is thrown. This runs on the
            // calling thread.
            return backend.checkShowDialog(DialogRequestType.values()[requestTypeIndex]);
        }

        // An unknown key means no dialog can be shown.
        return false;
    }

    /**
     * Configures the given callback object used by this manager.
     *
     * @param callbackObject
     *            The callback object.
     */
    public static void configure(int callbackObject)
    {
        // Until this runs, callbacks are fired with 0 as the callback object.
        sCallbackObject = callbackObject;
    }

    /**
     * Allows to create a new Dialog backend.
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
        DialogBackend backend = createBackend(key, classname, map);
        if (backend != null)
        {
            result = true;
            // A second create with the same key replaces the backend stored under it.
            sBackends.put(key, backend);
        }
        return result;
    }

    /**
     * Allows to create a dialog backend.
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
    private static DialogBackend createBackend(String key, String classname, HashMap<String, String> parameters)
    {
        DialogBackend backend = null;
        Constructor<?> c = null;
        try
        {
            // Only a public constructor taking (String, HashMap) is found. A class that is not a
            // DialogBackend raises ClassCastException, which is not caught below.
            c = Class.forName(classname).getConstructor(String.class, HashMap.class);
            backend = (DialogBackend)c.newInstance(key, parameters);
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
        return backend;
    }

    /**
     * Disposes the given backend.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void dispose(String key)
    {
        // The backend is removed before dispose is posted, so later lookups miss the key at once.
        final DialogBackend backend = sBackends.remove(key);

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
     * Fires an OnDialogButtonPressed callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param valueFromDialog
     *            Button value from the pressed button.
     */
    public static void fireOnDialogButtonPressed(String key, int valueFromDialog)
    {
        // The value is sent as a decimal string, so -1 becomes "-1".
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_ON_DIALOG_BUTTON_PRESSED.ordinal(), key,
                new String[]
                {
                    String.valueOf(valueFromDialog)
                });
    }

    /**
     * Returns the registered backend listeners.
     *
     * @return
     *         Returns list of {@link IDialogBackendListener}.
     */
    public static ArrayList<IDialogBackendListener> getBackendListeners()
    {
        // The live list is returned, not a copy.
        return backendListeners;
    }

    /**
     * Initializes the dialog backend.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void init(String key)
    {
        final DialogBackend backend = sBackends.get(key);
        if (backend == null)
        {
            return;
        }
        final Activity activity = FrameworkWrapper.getActivity();
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // The lookup happens on the calling thread, and init runs on the UI thread.
                backend.init();
            }
        });
    }

    /**
     * Allows to register a backend listener.
     *
     * @param listener
     *            {@link IDialogBackendListener} listener to be set.
     */
    public static void registerBackendListener(IDialogBackendListener listener)
    {
        // Keeps the list free of entries that are equal to each other.
        if (!backendListeners.contains(listener))
        {
            backendListeners.add(listener);
        }
    }

    /**
     * Allows to request a dialog.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param requestTypeIndex
     *             Index corresponding to the Enum {@link DialogRequestType}.
     * @return
     *            Returns true if it could request a dialog. False otherwise.
     */
    public static boolean requestDialog(String key, int requestTypeIndex)
    {
        DialogBackend backend = sBackends.get(key);
        if (backend != null)
        {
            // The same index range applies as in checkShowDialog, and the call runs synchronously
            // on the calling thread.
            return backend.requestDialog(DialogRequestType.values()[requestTypeIndex]);
        }

        return false;
    }

    /**
     * Allows to send dialog button pressed.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param valueFromDialog
     *            Button value from the pressed button.
     */
    public static void sendDialogButtonPressed(String key, final int valueFromDialog)
    {
        final DialogBackend backend = sBackends.get(key);
        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The button value is captured when this method is called. An unknown key is
                    // ignored.
                    backend.sendDialogButtonPressed(valueFromDialog);
                }
            });
        }
    }

    /**
     * Allows to unregister a backend listener.
     *
     * @param listener
     *            {@link IDialogBackendListener} listener to be set.
     */
    public static void unregisterBackendListener(IDialogBackendListener listener)
    {
        // Removing a listener that was never registered does nothing.
        backendListeners.remove(listener);
    }
}
