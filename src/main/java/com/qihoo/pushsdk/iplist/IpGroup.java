/*
 * Holds the cached server addresses for one network key, a use counter, and the elapsed-realtime
 * moment the addresses were loaded; IpListManager fills and reads these fields.
 */
package com.qihoo.pushsdk.iplist;

import android.os.SystemClock;

import com.qihoo.pushsdk.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class IpGroup
{	
	public static final String TAG= "";
	public int count;
	public long timestamp;
	public List addresses;
	
	public IpGroup()
	{
		this.count= 0;
		this.timestamp= 0;
		this.addresses= new ArrayList();
	}
	
	public synchronized void setAddresses(List list)
	{
		this.addresses= list;
	}
	
	/**
	 * The age is measured with SystemClock.elapsedRealtime, which keeps counting during deep
	 * sleep. An expired group also has its address list cleared here, so a later isEmpty returns
	 * true.
	 */
	public boolean checkExpired()
	{
		if(SystemClock.elapsedRealtime() - this.timestamp <= PushSettings.getInstance().getExpireTime())
		{
			return false;
		}
        LogUtils.d(TAG, "isExpires is true,and clear the pushConfig list");
		this.addresses.clear();
		return true;
	}
	
	public synchronized boolean isEmpty()
	{
		if(this.addresses == null || this.addresses.isEmpty())
		{
            return true;
		}
		return false;
	}
	
	public void setCount(int count)
	{
		this.count= count;
	}
	
	public void setTimestamp(long timestamp)
	{
		this.timestamp= timestamp;
	}
	
	public int getCount()
	{
		return this.count;
	}

}
