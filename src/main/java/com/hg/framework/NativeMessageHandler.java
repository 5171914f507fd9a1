package com.hg.framework;

/**
 * Sends manager events, addressed by callback object and method number, to the native side.
 */
public class NativeMessageHandler
{
	public static void fireNativeCallback(int callbackObject, int callbackMethod, String identifier)
	{
		throw new UnsupportedOperationException("gap");
	}

	public static void fireNativeCallback(int callbackObject, int callbackMethod, String identifier, String[] parameters)
	{
		throw new UnsupportedOperationException("gap");
	}

	public static void fireNativeCallback(int callbackObject, int callbackMethod, String identifier, String[] parameters, byte[] data)
	{
		throw new UnsupportedOperationException("gap");
	}
}
