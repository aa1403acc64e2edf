/*
 * Stores string, long and boolean values for the library in one private SharedPreferences file,
 * reached through a lazily created shared instance. Each getter returns a fixed default when the
 * key is missing, and NotificationUtility relies on those defaults for its token expiry check.
 */
package com.example.postinglibraryDELL;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHelper
{
	/**
	 * Every key from every caller lives in this one file, so equal key names overwrite each other.
	 */
	public static final String PREFS_NAME = "PushNotification";
	private static PreferenceHelper preferenceHelper;

	/**
	 * Created on first use and reused after that; the instance keeps no data of its own, because
	 * every call reopens the file from the given Context.
	 */
	public static PreferenceHelper getInstance()
	{
		if (preferenceHelper == null)
		{
			preferenceHelper = new PreferenceHelper();
		}
		return preferenceHelper;
	}

	public void setStringValue(Context context,String key,String value)
	{
		// commit() writes synchronously, so the value is stored when this returns.
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = setting.edit();
		e.putString(key, value);
		e.commit();
	}

	public String getStringValue(Context context,String key)
	{
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key reads as an empty string, so the tokens and instance id sent by
		// NotificationUtility are empty until stored.
		return setting.getString(key, "");
	}

	public void setLongValue(Context context,String key,long value)
	{
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = setting.edit();
		e.putLong(key, value);
		e.commit();
	}

	public long getLongValue(Context context,String key)
	{
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key reads as 0, which isTokenExpired treats as an expiry already passed.
		return setting.getLong(key, 0);
	}

	public void setBooleanValue(Context context,String key,Boolean value)
	{
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor e = setting.edit();
		e.putBoolean(key, value);
		e.commit();
	}

	public Boolean getBooleanValue(Context context,String key)
	{
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// A missing key reads as false.
		return setting.getBoolean(key, false);
	}
}
