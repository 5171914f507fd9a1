/* Stand-in for Unity Ads' BannerErrorInfo: the real library is not served here. Members the game reads only. */
package com.unity3d.services.banners;

public class BannerErrorInfo {
	public String errorMessage;
	public BannerErrorCode errorCode;
}
