/*
 * Decodes a numeric address into a typed listener call. The object number picks a branch, the
 * method number is turned back into the matching enum constant, and string parameters are parsed
 * back into ints, booleans and BillingError values before each listener method is called. The two
 * shorter overloads only fill in null parameters and data. Billing and dialog listeners are called
 * over a snapshot of each manager's list.
 */
package com.hg.framework;

import com.hg.framework.listener.IBillingBackendListener;
import com.hg.framework.listener.IDialogBackendListener;
import com.hg.framework.manager.BillingManager;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.billing.BillingError;

import java.util.ArrayList;

/**
 * Delivers manager events, addressed by callback object and method number, to their receivers.
 * The callback object is a {@link FrameworkWrapperPlatform.CallbackObjects} ordinal, handed to each
 * manager by {@link FrameworkWrapperPlatform#startup()}, and the method number is the ordinal of
 * that manager's CallbackMethods. This build has no native side: the framework's own callbacks go
 * to {@link FrameworkWrapperPlatform}, and the billing and dialog events to the Java listeners
 * registered with their managers. The other managers' events have no receiver in Java and are
 * dropped. Listeners are called on the calling thread.
 */
public class NativeMessageHandler
{
	public static void fireNativeCallback(int callbackObject, int callbackMethod, String identifier)
	{
		fireNativeCallback(callbackObject, callbackMethod, identifier, null, null);
	}

	public static void fireNativeCallback(int callbackObject, int callbackMethod, String identifier, String[] parameters)
	{
		fireNativeCallback(callbackObject, callbackMethod, identifier, parameters, null);
	}

	/**
	 * The parameters are the strings the manager wrote, in its order; numbers, flags ("1" or "0")
	 * and enum ordinals are decoded here again. The data bytes are only sent by the cloud storage
	 * and multiplayer managers.
	 */
	public static void fireNativeCallback(int callbackObject, int callbackMethod, String identifier, String[] parameters, byte[] data)
	{
		// values()[n] maps a number back to its constant, so both sides must keep the same
		// constant order; a number outside the enum throws ArrayIndexOutOfBoundsException before
		// any receiver is called.
		switch (FrameworkWrapperPlatform.CallbackObjects.values()[callbackObject])
		{
		case FRAMEWORK:
			fireFrameworkCallback(FrameworkWrapperPlatform.CallbackMethods.values()[callbackMethod], parameters);
			break;

		case BILLING_MANAGER:
			fireBillingCallback(BillingManager.CallbackMethods.values()[callbackMethod], identifier, parameters);
			break;

		case DIALOG_MANAGER:
			fireDialogCallback(DialogManager.CallbackMethods.values()[callbackMethod], identifier, parameters);
			break;

		default:
			// The method number stays raw because each manager has its own CallbackMethods enum;
			// only the object is printed by name.
			FrameworkWrapper.logDebug("NativeMessageHandler: no receiver for callback " + callbackMethod + " of "
					+ FrameworkWrapperPlatform.CallbackObjects.values()[callbackObject] + " (" + identifier + ")");
			break;
		}
	}

	private static void fireFrameworkCallback(FrameworkWrapperPlatform.CallbackMethods method, String[] parameters)
	{
		switch (method)
		{
		case CALLBACK_ON_GDPR_BUTTON_CLICKED:
			// "1" means accepted, and anything else, including "0", means declined; parameters
			// must hold at least one element, which fireGDPRResult supplies.
			FrameworkWrapperPlatform.fireGDPRCallback("1".equals(parameters[0]));
			break;

		case CALLBACK_ON_SAFE_AREA_CHANGED:
			// This case reads no parameters, which is why the safe-area listener can pass null.
			FrameworkWrapperPlatform.fireOnSafeAreaChanged();
			break;
		}
	}

	private static void fireBillingCallback(BillingManager.CallbackMethods method, String identifier, String[] parameters)
	{
		// A copy, so that a listener may unregister itself meanwhile.
		for (IBillingBackendListener listener : new ArrayList<IBillingBackendListener>(BillingManager.getBackendListeners()))
		{
			// The method is switched per listener, so the parameters are parsed again for each
			// one; a malformed number throws NumberFormatException and the remaining listeners are
			// not called. Method numbers without a case call nothing.
			switch (method)
			{
			case CALLBACK_ON_REQUEST_PURCHASE_SUCCESS:
				// parameters[0] is the item id and parameters[1] the quantity as a decimal string,
				// so {"coins_100", "2"} gives onRequestPurchaseSuccess(identifier, "coins_100",
				// 2).
				listener.onRequestPurchaseSuccess(identifier, parameters[0], Integer.parseInt(parameters[1]));
				break;

			case CALLBACK_ON_REQUEST_PURCHASE_FAILURE:
				// The second parameter is a BillingError ordinal, so its number must match the
				// enum's current order.
				listener.onRequestPurchaseFailure(identifier, parameters[0], BillingError.values()[Integer.parseInt(parameters[1])]);
				break;

			case CALLBACK_ON_TRANSACTION_RESTORED:
				listener.onTransactionRestored(identifier, parameters[0], Integer.parseInt(parameters[1]));
				break;

			case CALLBACK_ON_RESTORE_TRANSACTIONS_FINISHED:
				listener.onRestoreTransactionsFinished(identifier);
				break;

			case CALLBACK_ON_INAPP_PURCHASE_SUPPORTED:
				// Only the exact string "1" reads as supported.
				listener.onInAppPurchaseSupported(identifier, "1".equals(parameters[0]));
				break;

			case CALLBACK_ON_RECEIVED_ITEM_INFORMATION:
				listener.onReceivedItemInformation(identifier);
				break;

			case CALLBACK_CREATE_NATIVE_ITEM_INFORMATION:
				// The three strings are passed in the order item id, price, title, matching
				// onItemInformation's parameters.
				listener.onItemInformation(identifier, parameters[0], parameters[1], parameters[2]);
				break;
			}
		}
	}

	private static void fireDialogCallback(DialogManager.CallbackMethods method, String identifier, String[] parameters)
	{
		for (IDialogBackendListener listener : new ArrayList<IDialogBackendListener>(DialogManager.getBackendListeners()))
		{
			switch (method)
			{
			case CALLBACK_ON_DIALOG_BUTTON_PRESSED:
				// parameters[0] is the button number in decimal; every listener gets the same
				// press, and other method numbers call nothing.
				listener.onDialogButtonPressed(identifier, Integer.parseInt(parameters[0]));
				break;
			}
		}
	}
}
