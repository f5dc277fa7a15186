package com.samsung.android.app.repaircal.utils;

/**
 * This interface provides methods of web request parameters
 */
public interface GdWebRequestParameters 
{
	/**
	 * This Method should return the POST data<br>
	 * 
	 * @return POST data String<br>
	 */
	public String getPostData();
	/**
	 * This Method should return the request URL<br>
	 * 
	 * @return URL<br>
	 */
	public String getURL();
}
