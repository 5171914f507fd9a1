/*
 * Shows a simple information dialog with a back button and, unless disabled through properties, a
 * button that opens a policy page, and reports button presses to DialogManager. Text, flags and
 * the policy base address come from the module's property map in the constructor. The constructor
 * fails if the policy is enabled but no address is given. requestDialog always accepts the request
 * and builds the dialog on the UI thread. Its click and cancel handlers, like
 * sendDialogButtonPressed, route to onBackClicked or onPolicyClicked, which fire the button event;
 * the remaining interface methods only log when debug logs are enabled.
 */
package com.hg.framework.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.hg.framework.FrameworkWrapper;
import com.hg.framework.manager.DialogBackend;
import com.hg.framework.manager.DialogManager;
import com.hg.framework.manager.DialogRequestType;

import java.util.HashMap;

// backend for a very simple information dialog.
public class DialogBackendInfo implements DialogBackend {
	/**
	 * Property keys looked up in the map handed to the constructor, each with a default there when
	 * absent.
	 */
	private static final String BACKEND_KEY_ENABLE_DEBUG_LOGS = "info.debug.logs";
	private static final String BACKEND_KEY_TITLE 			= "info.title";
	private static final String BACKEND_KEY_MESSAGE  		= "info.message";
	private static final String BACKEND_KEY_BACK_BUTTON  	= "info.back.button";
	private static final String BACKEND_KEY_POLICY_BUTTON   = "info.policy.button";
	private static final String BACKEND_KEY_POLICY_URL		= "info.policy.url";
	private static final String BACKEND_KEY_DISABLE_POLICY	= "info.disable.policy";
	
	// Backend data
	private final String mModuleIdentifier;
	private final boolean mEnableDebugLogs;
	private final String mDialogTitle;
	private final String mDialogMessage;
	private final String mDialogBackButton;
	private final String mDialogPolicyButton;
	private final boolean mDisablePolicy;
	/**
	 * Stays null when the policy is disabled; otherwise holds the base address followed by
	 * "/?app=", the package name, "&lng=" and the current locale.
	 */
	private String mPolicyURL = null;
	
	public DialogBackendInfo(String moduleIdentifier, HashMap<String, String> properties) {
		mModuleIdentifier = moduleIdentifier;
		// Missing text properties default to empty strings, so the dialog still builds with a
		// blank title, message or button label.
		mEnableDebugLogs = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_ENABLE_DEBUG_LOGS, properties, false);
		mDialogTitle = FrameworkWrapper.getStringProperty(BACKEND_KEY_TITLE, properties, "");
		mDialogMessage = FrameworkWrapper.getStringProperty(BACKEND_KEY_MESSAGE, properties, "");
		mDialogBackButton = FrameworkWrapper.getStringProperty(BACKEND_KEY_BACK_BUTTON, properties, "");
		mDialogPolicyButton = FrameworkWrapper.getStringProperty(BACKEND_KEY_POLICY_BUTTON, properties, "");
		mDisablePolicy = FrameworkWrapper.getBooleanProperty(BACKEND_KEY_DISABLE_POLICY, properties, false);
		String policyURL = FrameworkWrapper.getStringProperty(BACKEND_KEY_POLICY_URL, properties, null);
		
		// With the policy disabled the address is neither required nor built, and no positive
		// button will be added.
		if (mDisablePolicy) {
			return;
		}
		
		// A missing address is a configuration error: it is logged together with the key to set,
		// then an IllegalArgumentException stops creation of the module.
		if (policyURL == null) {
			StringBuffer message = new StringBuffer();
			message.append("DialogBackendInfo(");
			message.append(mModuleIdentifier);
			message.append("): ctor()\n");
			message.append("    ERROR creating the plugin");
			
			if (policyURL == null) {
				message.append("\n    Missing policy url, use ");
				message.append(BACKEND_KEY_POLICY_URL);
				message.append(" to set an URL");
			}
			FrameworkWrapper.logError(message.toString());
			
			throw new IllegalArgumentException("Failed to create DialogBackend-Info module: " + mModuleIdentifier);
		}
		
		// Append app id
		mPolicyURL = policyURL + "/?app=" + FrameworkWrapper.getPackageName();
		
		// Append language
		mPolicyURL = mPolicyURL + "&lng=" + FrameworkWrapper.getCurrentLocale();
	}
	
	private void onBackClicked() {
		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append("DialogBackendInfo(");
			message.append(mModuleIdentifier);
			message.append("): onBackClicked()\n");
			message.append("    Thread: ");
			message.append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(message.toString());
		}
		
		// The back action reports button id 1 to DialogManager.
		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 1);
	}
	
	private void onPolicyClicked() {
		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append("DialogBackendInfo(");
			message.append(mModuleIdentifier);
			message.append("): onPolicyClicked()\n");
			message.append("    Thread: ");
			message.append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(message.toString());
		}
		
		// The policy page is opened before the press is reported, with button id 0.
		FrameworkWrapper.openURL(mPolicyURL);
		DialogManager.fireOnDialogButtonPressed(mModuleIdentifier, 0);
	}
	
	
	@Override
	public boolean checkShowDialog(DialogRequestType requestType) {
		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append("DialogBackendInfo(");
			message.append(mModuleIdentifier);
			message.append("): checkShowDialog()\n");
			message.append("    RequestType: ");
			message.append(requestType);
			message.append("\n");
			message.append("    Thread: ");
			message.append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(message.toString());
		}
		
		// Info dialog is always good
		return true;
	}

	@Override
	public void dispose() {
		// The backend keeps no dialog or listener reference, so dispose only logs.
		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append("DialogBackendInfo(");
			message.append(mModuleIdentifier);
			message.append("): dispose()\n");
			message.append("    Thread: ");
			message.append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(message.toString());
		}
	}

	@Override
	public void init() {
		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append("DialogBackendInfo(");
			message.append(mModuleIdentifier);
			message.append("): init()\n");
			message.append("    Title: ");
			message.append(mDialogTitle);
			message.append("\n");
			message.append("    Message: ");
			message.append(mDialogMessage);
			message.append("\n");
			message.append("    Back Button: ");
			message.append(mDialogBackButton);
			message.append("\n");
			message.append("    Policy Button: ");
			message.append(mDialogPolicyButton);
			message.append("\n");
			message.append("    Policy URL: ");
			message.append(mPolicyURL);
			message.append("\n");
			message.append("    Thread: ");
			message.append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(message.toString());
		}
		
	}

	@Override
	public boolean requestDialog(DialogRequestType requestType) {
		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append("DialogBackendInfo(");
			message.append(mModuleIdentifier);
			message.append("): requestDialog()\n");
			message.append("    RequestType: ");
			message.append(requestType);
			message.append("\n");
			message.append("    Thread: ");
			message.append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(message.toString());
		}
		
        // checkShowDialog always returns true, so this backend does not refuse a request.
        boolean requested = checkShowDialog(requestType);
        
        if (!requested)
        	return false;
        
		// Android dialogs must be built on the UI thread, so construction is posted there; the
		// method returns true before the dialog is actually shown.
		FrameworkWrapper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(FrameworkWrapper.getActivity());
				builder.setTitle(mDialogTitle);
				builder.setMessage(mDialogMessage);
				
				builder.setNegativeButton(mDialogBackButton, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						onBackClicked();
					}
				});
				
				// The positive button appears only when the policy is enabled, matching the null
				// policy address in the disabled case.
				if (!mDisablePolicy) {
					builder.setPositiveButton(mDialogPolicyButton, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							onPolicyClicked();
						}
					});
				}
				
				// Dismissing the dialog with the back key or by touching outside it is handled the
				// same as pressing the back button.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onBackClicked();
					}
				});
				
				builder.create();
				builder.show();
			}
		});
		
		return true;
	}

	@Override
	public void sendDialogButtonPressed(int buttonId) {
		if (mEnableDebugLogs) {
			StringBuffer message = new StringBuffer();
			message.append("DialogBackendInfo(");
			message.append(mModuleIdentifier);
			message.append("): checkShowDialog()\n");
			message.append("    Button: ");
			message.append(buttonId);
			message.append("\n");
			message.append("    Thread: ");
			message.append(FrameworkWrapper.getThreadInfo());
			FrameworkWrapper.logDebug(message.toString());
		}
		
		// Ids depend on the layout: with the policy button, policy is 0 and back is 1; without it,
		// back becomes 0 and policy -1, so buttonId 1 then only logs an error.
		int buttonBackId = 1;
		int buttonPolicyId = 0;
		if (mDisablePolicy) {
			buttonBackId = 0;
			buttonPolicyId = -1;
		}
		
		if (buttonId == buttonPolicyId) {
			onPolicyClicked();
		} else if (buttonId == buttonBackId) {
			onBackClicked();
		} else {
			FrameworkWrapper.logError("Invalid Button Number: " + buttonId);
		}
	}

}
