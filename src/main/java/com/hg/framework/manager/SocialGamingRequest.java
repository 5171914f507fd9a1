/*
 * Holds one game request (module, identifier, sender, type and payload) plus one record per
 * recipient, and replays it to the native side through SocialGamingManager. createNativeRequest
 * fires the create callback first, then one add-recipient callback for each stored record. In
 * SocialGamingManager, the received-request and selected-request callbacks call it before passing
 * the request identifier on.
 */
package com.hg.framework.manager;

import java.util.HashMap;

public class SocialGamingRequest
{
	// ********************************************************************************
	// ** Recipient information type
	// ********************************************************************************
	
	public static enum RecipientStatus
	{
		RECIPIENT_STATUS_PENDING,
		RECIPIENT_STATUS_ACCEPTED
	}
	
	public static enum RequestType
	{
		GIFT,
		WISH
	}
	
	private class RecipientRecord
	{
		public String recipientIdentifier;
		public RecipientStatus recipientStatus;
		public boolean flag;
	}
	
	// ********************************************************************************
	// ** Data members
	// ********************************************************************************
	
	private String mModuleIdentifier;
	private String mRequestIdentifier;
	private String mSender;
	private RequestType mRequestType;
	private byte[] mRequestData;
	/**
	 * Keyed by recipient identifier, so each recipient has at most one record.
	 */
	private HashMap<String, RecipientRecord> mRecipientData;
	
	public SocialGamingRequest(String moduleIdentifier, String identifier, String sender, RequestType requestType, byte[] data)
	{
		mModuleIdentifier = moduleIdentifier;
		mRequestIdentifier = identifier;
		mSender = sender;
		mRequestType = requestType;
		mRequestData = data;
		mRecipientData = new HashMap<String, RecipientRecord>();
	}
	
	public void addRecipient(String recipientIdentifier, RecipientStatus status, boolean reallyASimpleBool)
	{
		// Adding a recipient that already exists reuses its record, so the latest status and flag
		// overwrite the earlier ones instead of adding a duplicate entry.
		RecipientRecord record = mRecipientData.get(recipientIdentifier);
		if (record == null)
		{
			record = new RecipientRecord();
			mRecipientData.put(recipientIdentifier, record);
		}
		
		record.recipientIdentifier = recipientIdentifier;
		record.recipientStatus = status;
		record.flag = reallyASimpleBool;
	}
	
	public void createNativeRequest()
	{
		SocialGamingManager.fireOnCreateNativeRequest(mModuleIdentifier, mRequestIdentifier, mSender, mRequestType, mRequestData);
		// Recipients are replayed in HashMap iteration order, not the order they were added.
		for (RecipientRecord record : mRecipientData.values())
		{
			SocialGamingManager.fireOnAddNativeRequestRecipient(mModuleIdentifier, mRequestIdentifier, record.recipientIdentifier, record.recipientStatus, record.flag);
		}
	}
	
	public String getRequestIdentifier()
	{
		return mRequestIdentifier;
	}
}
