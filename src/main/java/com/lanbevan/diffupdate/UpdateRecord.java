package com.lanbevan.diffupdate;

import android.text.TextUtils;

import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.StorageUtils;

import java.io.File;

public class UpdateRecord
{
	public String newSoFile;
	public String oldSoFile;
	
	public String newSoMd5;
	public String oldSoMd5;

	public String recordPath;
	
	public UpdateRecord()
	{
		recordPath = StorageUtils.getDataDir() + "/update.qh";
	}
	
	public void save()
	{
		f.a.c_2 objParam = new f.a.c_2();
		try
		{
			objParam.put("oldSoFile", oldSoFile);
			objParam.put("newSoFile", newSoFile);
			objParam.put("oldSoMd5", oldSoMd5);
			objParam.put("newSoMd5", newSoMd5);
			FileUtils.writeText(new File(recordPath), objParam.toString());
		}
		catch (f.a.b_2 e)
		{
			e.printStackTrace();
		}
	}
	
	public void load()
	{
		String paramString = FileUtils.readText(new File(recordPath));
		if (!TextUtils.isEmpty(paramString))
		{
			try
			{
				f.a.c_2 objParam = new f.a.c_2(paramString);
				{
					oldSoFile = objParam.optString("oldSoFile");
					newSoFile = objParam.optString("newSoFile");
					oldSoMd5 = objParam.optString("oldSoMd5");
					newSoMd5 = objParam.optString("newSoMd5");
				}
			}
			catch (f.a.b_2 e)
			{
				e.printStackTrace();
			}
		}
	}
}
