/*
 * Estimates server time by pairing one server timestamp with the local clock reading taken when it
 * was set, then adding local elapsed time. Until setServerBaseTime runs, both bases are zero and
 * the result equals the device clock.
 */
package com.lanvetor.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 服务器时间管理
 *
 */

public class TimeManager
{
	private static class Instance
	{
		private static final TimeManager instance = new TimeManager();
	}

	private long serverBaseTime;
	private long localBaseTime;
	private int timeZoneOffset;

	public static TimeManager getInstance()
	{
		return Instance.instance;
	}

	private TimeManager()
	{
	}

	/**
	 * 设置服务器基准时间
	 *
	 * @param serverTime 服务器时间
	 */
	public void setServerBaseTime(int serverTime, int timeZoneHours) 
	{
		// Seconds become milliseconds through a long multiplier, avoiding int overflow;
		// timeZoneHours 8 gives an offset of 28800 seconds.
		serverBaseTime = serverTime * 1000L;
		localBaseTime = System.currentTimeMillis();
		timeZoneOffset = timeZoneHours * 60 * 60;
	}

	/**
	 * 获取服务器当前时间（unix时间戳，单位秒）
	 *
	 * @return unix时间戳
	 */
	public int getCurrentTime() {
		// Integer division truncates before the double cast, so 1999 ms yields 1.
		return (int) Math.round((double) (getCurrentTimeMS() / 1000L));
	}

	/**
	 * 获取当前服务器时间的毫秒数
	 *
	 * @return unix时间戳
	 */
	public long getCurrentTimeMS() 
	{
		// Example: server base 1,000,000 ms set when the local clock read 5,000; at local 5,300
		// this returns 1,000,300.
		return serverBaseTime + System.currentTimeMillis() - localBaseTime;
	}
	/**
	 * 获取当前的本地时间（unix时间戳，单位秒），即服务器当前的时间+本地时区偏移
	 *
	 * @return unix时间戳
	 */
	public int getCurrentLocalTime() 
	{
		return getCurrentTime() + timeZoneOffset;
	}

	public boolean isToday(long time)
	{
		boolean bool = false;
		
		// Zero or negative times are never counted as today.
		if(time<1)
			return false;

		// Day fields come from the device's default time zone, not from timeZoneOffset.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(time));
		
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);
		

		c.setTime(new Date(getCurrentTimeMS()));
		int currentDay = c.get(Calendar.DAY_OF_MONTH);
		int currentMonth = c.get(Calendar.MONTH);
		int currentYear = c.get(Calendar.YEAR);
		
		if(day==currentDay && month==currentMonth && year==currentYear)
		{
			bool = true;
		}
		
		return bool;
	}
}
