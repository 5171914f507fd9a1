package com.hg.framework.manager;

import android.app.Activity;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.NativeMessageHandler;
import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.manager.billing.BillingBackend;
import com.hg.framework.manager.billing.BillingError;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Static registry that maps a key to a BillingBackend built by reflection and forwards calls to
 * it, running most of them on the UI thread. Results go to native code through numbered callbacks.
 * All state is static and shared by every key.
 */
public class BillingManager
{

    public static final String BACKEND_KEY_CONSUMABLE_ITEM = "billingmanager.consumable.item";
    public static final String BACKEND_KEY_MANAGED_ITEM = "billingmanager.managed.item";
    public static final String BACKEND_KEY_MAP_ITEMS = "billingmanager.map.items";
    /**
     * {@link ArrayList} containing all {@link IBillingBackendListener} to be called
     * to notify about received data.
     */
    private static ArrayList<IBillingBackendListener> backendListeners = new ArrayList<IBillingBackendListener>();
    /**
     * {@link HashMap} containing all billing backends.
     */
    private static HashMap<String, BillingBackend> sBackends = new HashMap<String, BillingBackend>();
    /**
     * Native Callback Object.
     */
    private static int sCallbackObject = 0;
    /**
     * Store list of purchased managed items.
     */
    private static ArrayList<String> purchasedManagedItems = new ArrayList<String>();

    /**
     * Callback Methods enum.
     *
     */
    public enum CallbackMethods
    {
        /**
         * The ordinal of each constant is the method number sent to native code.
         * CALLBACK_ON_REQUEST_PURCHASE_SUCCESS is sent as 0 and
         * CALLBACK_CREATE_NATIVE_ITEM_INFORMATION as 6. Inserting or reordering constants shifts
         * the number of every later one.
         */
        CALLBACK_ON_REQUEST_PURCHASE_SUCCESS,
        CALLBACK_ON_REQUEST_PURCHASE_FAILURE,
        CALLBACK_ON_TRANSACTION_RESTORED,
        CALLBACK_ON_RESTORE_TRANSACTIONS_FINISHED,
        CALLBACK_ON_INAPP_PURCHASE_SUPPORTED,
        CALLBACK_ON_RECEIVED_ITEM_INFORMATION,
        CALLBACK_CREATE_NATIVE_ITEM_INFORMATION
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
     * Allows to consume a purchase.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            An unique id for the purchase.
     */
    public static void consumePurchase(String key, final String id)
    {
        // The lookup happens on the calling thread. An unknown key is ignored and no callback is
        // fired.
        final BillingBackend backend = sBackends.get(key);
        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            // runOnUiThread runs the consume call at once if the caller is already on the UI
            // thread; otherwise it is queued there.
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    backend.consumePurchase(id);
                }
            });
        }
    }

    /**
     * Allows to create a new billing backend.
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
        BillingBackend backend = createBackend(key, classname, map);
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
    private static BillingBackend createBackend(String key, String classname, HashMap<String, String> parameters)
    {
        BillingBackend backend = null;
        Constructor<?> c = null;
        try
        {
            // Only a public constructor taking (String, HashMap) is found. The key and map are
            // passed on unchanged.
            c = Class.forName(classname).getConstructor(String.class, HashMap.class);
            // A class that is not a BillingBackend raises ClassCastException, which none of the
            // catches below handle.
            backend = (BillingBackend)c.newInstance(key, parameters);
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
     * Disposes the given backend.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void dispose(String key)
    {
        // The backend is removed before dispose is posted. Lookups made after this call already
        // miss the key, even if dispose has not run yet.
        final BillingBackend backend = sBackends.remove(key);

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
     * Fires an CreateNativeItemInformation callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            An unique id.
     * @param price
     *            String containing the price information.
     * @param title
     *            String containing the item title.
     */
    public static void fireCreateNativeItemInformation(String key, String id,
            String price, String title)
    {
        // Values are sent in the order id, price, title.
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_CREATE_NATIVE_ITEM_INFORMATION
                        .ordinal(), key, new String[]
                {
                        id, price, title
                });
    }

    /**
     * Fires an OnInAppPurchaseSupported callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param supported
     *            Boolean value must be true if InAppPurchase are supported,
     *            false otherwise.
     */
    public static void fireOnInAppPurchaseSupported(String key, boolean supported)
    {
        // The flag is sent as the string "1" or "0".
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_ON_INAPP_PURCHASE_SUPPORTED.ordinal(), key,
                new String[]
                {
                    supported ? "1" : "0"
                });
    }

    /**
     * Fires an OnReceivedItemInformation callback.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void fireOnReceivedItemInformation(String key)
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_ON_RECEIVED_ITEM_INFORMATION.ordinal(), key);
    }

    /**
     * Fires an OnRequestPurchaseFailure callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            An unique id.
     * @param error
     *            Enumeration corresponding a certain state. Reference {@link BillingError}.
     */
    public static void fireOnRequestPurchaseFailure(String key, String id, BillingError error)
    {
        // The error is sent as its ordinal, so the order of BillingError constants is part of what
        // native code receives.
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_ON_REQUEST_PURCHASE_FAILURE.ordinal(), key,
                new String[]
                {
                        id, String.valueOf(error.ordinal())
                });
    }

    /**
     * Fires an OnRequestPurchaseSuccess callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            An unique id.
     * @param quantity
     *            Integer containing the current quantity.
     */
    public static void fireOnRequestPurchaseSuccess(String key, String id, int quantity)
    {
        // A key with no backend counts as not consumable, so the id is recorded as managed. The id
        // is recorded before the native callback, so isItemPurchased already returns true while
        // native code handles it. Repeated successes add duplicate entries.
        if (!isItemConsumable(key, id))
        {
            purchasedManagedItems.add(id);
        }

        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_ON_REQUEST_PURCHASE_SUCCESS.ordinal(), key,
                new String[]
                {
                        id, String.valueOf(quantity)
                });
    }

    /**
     * Fires an OnRestoreTransactionsFinished callback.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void fireOnRestoreTransactionsFinished(String key)
    {
        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_ON_RESTORE_TRANSACTIONS_FINISHED.ordinal(), key);
    }

    /**
     * Fires an OnTransactionRestored callback.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            An unique id.
     * @param quantity
     *            Integer containing the current quantity.
     */
    public static void fireOnTransactionRestored(String key, String id, int quantity)
    {
        // Uses the same recording rule as a purchase success, so restored managed items are
        // reported by isItemPurchased.
        if (!isItemConsumable(key, id))
        {
            purchasedManagedItems.add(id);
        }

        NativeMessageHandler.fireNativeCallback(sCallbackObject,
                CallbackMethods.CALLBACK_ON_TRANSACTION_RESTORED.ordinal(), key,
                new String[]
                {
                        id, String.valueOf(quantity)
                });
    }

    /**
     * Returns the registered backend listeners.
     *
     * @return
     *         Returns list of {@link IBillingBackendListener}.
     */
    public static ArrayList<IBillingBackendListener> getBackendListeners()
    {
        // The live list is returned, not a copy. Changes made by the caller affect later register
        // and unregister calls.
        return backendListeners;
    }

    /**
     * Initializes the billing backend.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void init(String key)
    {
        final BillingBackend backend = sBackends.get(key);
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
     * Returns if the item is consumable or not.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            An unique id.
     * @return
     *            Returns true if item is consumable. False if item isn't consumable.
     *
     */
    public static boolean isItemConsumable(String key, String id)
    {
        BillingBackend backend = sBackends.get(key);
        if (backend != null)
            return backend.isConsumeableItem(id);

        return false;
    }

    /**
     * Checks whether the item with the given id was purchased before.
     * This only works for managed items; consumable items will return false.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            An unique id.
     * @return
     *            Returns True if managed item was purchased before. False otherwise.
     */
    public static boolean isItemPurchased(String key, String id)
    {
        // The key is not consulted. One list serves every backend, so an id recorded under any key
        // counts here. The list starts empty when the class loads, and nothing here stores it.
        return purchasedManagedItems.contains(id);
    }

    /**
     * Allows to register a backend listener.
     *
     * @param listener
     *            {@link IBillingBackendListener} listener to be set.
     */
    public static void registerBackendListener(IBillingBackendListener listener)
    {
        // Keeps the list free of entries that are equal to each other.
        if (!backendListeners.contains(listener))
        {
            backendListeners.add(listener);
        }
    }

    /**
     * Allows to request in-app purchase support.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void requestInAppPurchaseSupported(String key)
    {
        final BillingBackend backend = sBackends.get(key);
        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The return value is discarded here.
                    backend.isBillingSupported();
                }
            });
        }
        else
        {
            // Without a backend the caller still gets false, sent synchronously on its own thread.
            fireOnInAppPurchaseSupported(key, false);
        }
    }

    /**
     * Allows to request item information's.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void requestItemInformation(String key)
    {
        final BillingBackend backend = sBackends.get(key);
        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    backend.requestItemInformation();
                }
            });
        }
    }

    /**
     * Allows to request an item purchase.
     *
     * @param key
     *            Identifier to reference the backend.
     * @param id
     *            An unique id.
     */
    public static void requestPurchase(String key, final String id)
    {
        final BillingBackend backend = sBackends.get(key);
        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    backend.requestPurchase(id);
                }
            });
        }
    }

    /**
     * Allows to request restore transactions.
     *
     * @param key
     *            Identifier to reference the backend.
     */
    public static void requestRestorePurchases(String key)
    {
        final BillingBackend backend = sBackends.get(key);
        if (backend != null)
        {
            final Activity activity = FrameworkWrapper.getActivity();
            activity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    backend.requestRestoreTransactions();
                }
            });
        }
    }

    /**
     * Allows to unregister a backend listener.
     *
     * @param listener
     *            {@link IBillingBackendListener} listener to be set.
     */
    public static void unregisterBackendListener(IBillingBackendListener listener)
    {
        // Removing a listener that was never registered does nothing.
        backendListeners.remove(listener);
    }
}
