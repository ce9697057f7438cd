/*
 * Holds the paths and MD5s of the old and new native library files and persists them as one JSON
 * object in a file under the app data directory.
 */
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
		app.json.JsonObject objParam = new app.json.JsonObject();
		try
		{
			objParam.put("oldSoFile", oldSoFile);
			objParam.put("newSoFile", newSoFile);
			objParam.put("oldSoMd5", oldSoMd5);
			objParam.put("newSoMd5", newSoMd5);
			FileUtils.writeText(new File(recordPath), objParam.toString());
		}
		catch (app.json.JsonException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * When readText returns empty text, the current fields are kept. A parse error is only printed
	 * and also keeps them.
	 */
	public void load()
	{
		String paramString = FileUtils.readText(new File(recordPath));
		if (!TextUtils.isEmpty(paramString))
		{
			try
			{
				app.json.JsonObject objParam = new app.json.JsonObject(paramString);
				{
					oldSoFile = objParam.optString("oldSoFile");
					newSoFile = objParam.optString("newSoFile");
					oldSoMd5 = objParam.optString("oldSoMd5");
					newSoMd5 = objParam.optString("newSoMd5");
				}
			}
			catch (app.json.JsonException e)
			{
				e.printStackTrace();
			}
		}
	}
}
