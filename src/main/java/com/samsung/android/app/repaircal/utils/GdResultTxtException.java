/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.samsung.android.app.repaircal.utils;

/**
 * Manages Exceptions
 */
public class GdResultTxtException extends RuntimeException
{
	public GdResultTxtException(String msg){
		super(msg);
	}
}
