/*
 * Singleton that turns a downloaded diff patch into a full APK and tracks two native library files
 * in a persisted UpdateRecord. merge finds the installed app's APK by the task's label and applies
 * the patch with PatchUtil. On success it repoints the task at the merged file, then cleans up the
 * patch and its merge directories. downloadSoFiles fetches library files whose MD5 differs from
 * the record, and isReady loads recorded files whose MD5 matches.
 */
package com.lanbevan.diffupdate;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.util.PatchUtil;
import com.lanbevan.download.DownloadManager;
import com.lanbevan.download.DownloadPaths;
import com.lanbevan.download.task.DownloadTask;
import com.lanbevan.utils.ApkUtils;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.DebugLog;
import com.lanbevan.utils.FileTypeUtils;
import com.lanbevan.utils.FileUtils;
import com.lanbevan.utils.SoUtils;

import java.io.File;

public class InstallSwitch
{
	public static InstallSwitch instance;
	
	public String tag;
	
	/**
	 * Makes loadRecord read the record file at most once per instance.
	 */
	public boolean loaded;
	
	/**
	 * Each flag turns true only after SoUtils.load succeeds; from then on isReady skips that file.
	 */
	public boolean newSoReady;
	public boolean oldSoReady;
	public UpdateRecord record;
	
	public Handler mainHandler;
	
	static
	{
		instance = new InstallSwitch();
	}
	
	public static InstallSwitch getInstance()
	{
		return instance;
	}
	
	public InstallSwitch()
	{
		tag = "DiffUpdate";
		loaded = false;
		record = new UpdateRecord();
		mainHandler = new Handler(Looper.getMainLooper());
	}
	
	public void loadRecord()
	{
		if (loaded)
		{
			return;
		}
		loaded = true;
		record.load();
	}
	
	public boolean isReady()
	{
		loadRecord();
		if (!oldSoReady && FileUtils.matchesMd5(record.oldSoFile, record.oldSoMd5))
		{
			oldSoReady = SoUtils.load(record.oldSoFile);
		}
		
		if (!newSoReady && FileUtils.matchesMd5(record.newSoFile, record.newSoMd5))
		{
			newSoReady = SoUtils.load(record.newSoFile);
		}
		
		return oldSoReady && newSoReady;
	}
	
	// PatchUtil merges in Java, so diff updates need none of the native libraries isReady loads
	public boolean isEnabled()
	{
		return true;
	}
	
	public boolean merge(DownloadTask info)
	{
		PackageInfo packageInfo = ApkUtils.getPackageInfo(AppContext.get(), info.label);
		// Stays empty when no installed package matches the label. That leads to the else branch,
		// which just deletes the patch and returns false.
		String oldApkPath = "";
		if (packageInfo != null)
		{
			oldApkPath = packageInfo.applicationInfo.sourceDir;
		}
		
		DebugLog.log(tag, "mergeApk " + info.url + " " + info.version + " " + info.savePath);
		boolean mergeSuc = false;
		if (!TextUtils.isEmpty(oldApkPath))
		{
			File pendingFile = new File(info.savePath);
			// The output goes in the patch's directory, named merged_ plus the patch file name and
			// passed through FileUtils.withSuffix with .apk.
			String newApkPath = FileUtils.withSuffix(pendingFile.getParent() + "/merged_" + pendingFile.getName(), ".apk");
			
			int patchType = PatchUtil.patchType(info.savePath);
			String patchFilePath = info.savePath;
			
			int ret;
			// Patch type 0 is the old patch format
			if (patchType != 0)
			{
				long[] result = PatchUtil.applyNewFormat(oldApkPath, newApkPath, patchFilePath);
				ret = (int) result[0];
				DebugLog.log(tag, "newPatch error " + result[0] + " " + result[1] + " " + result[2] + " " + result[3] + " " + result[4] + " " + result[5] + " " + info.url + " " + info.savePath);
			}
			else
			{
				ret = PatchUtil.applyOldFormat(oldApkPath, newApkPath, patchFilePath);
				DebugLog.log(tag, "oldPatch error " + ret + " " + info.url + " " + info.savePath);
			}
			
			// isMerged is given the patch type together with ret to decide success.
			mergeSuc = PatchUtil.isMerged(patchType, ret);
			DebugLog.log(tag, "mergeApk mergeResult: " + mergeSuc);
			// savePath moves to the merged file only if that file exists. The original patch is
			// deleted in every case, either here or by cleanupMergeFiles.
			if (mergeSuc && FileUtils.exists(newApkPath))
			{
				info.savePath = newApkPath;
			}
			else
			{
				FileUtils.delete(info.savePath);
			}
			cleanupMergeFiles(patchFilePath);
		}
		else
		{
			FileUtils.delete(info.savePath);
		}
		
		return mergeSuc;
	}
	
	/**
	 * Deletes the patch, then every subdirectory beside it whose path starts with patch_merged_
	 * followed by FileUtils.getFileName of the patch, so suffixed variants are removed too.
	 */
	private void cleanupMergeFiles(String patchPath)
	{
		FileUtils.delete(patchPath);
		
		File patchFile = new File(patchPath);
		final String patchMergedSign = FileUtils.getFileName(patchPath);
		String patchFileDir = patchFile.getParentFile().getAbsolutePath();
		final String patchMergedTargetDir = patchFileDir + "/patch_merged_" + patchMergedSign;
		File parentFile = patchFile.getParentFile();
		File[] patchMergedDirs = parentFile.listFiles();
		if (patchMergedDirs != null)
		{
			for (File dir : patchMergedDirs)
			{
				if (dir.isDirectory() && dir.getAbsolutePath().startsWith(patchMergedTargetDir))
				{
					FileUtils.deleteDir(dir.getAbsolutePath());
				}
			}
		}
		FileUtils.deleteDir(patchMergedTargetDir);
	}
	
	public void applyPatch(String oldSoUrl, String newSoUrl)
	{
		downloadSoFiles(oldSoUrl, newSoUrl);
	}
	
	public void downloadSoFiles(String oldSoUrl, String newSoUrl)
	{
		loadRecord();
		
		downloadIfChanged(oldSoUrl, record.oldSoMd5, true);
		downloadIfChanged(newSoUrl, record.newSoMd5, false);
	}
	
	/**
	 * Returns early when FileTypeUtils.getMd5 gives no MD5 for the URL, or gives one equal
	 * (ignoring case) to the recorded value, so an unchanged library is not downloaded again.
	 */
	public void downloadIfChanged(String url, String md5, boolean isOld)
	{
		String newmd5 = FileTypeUtils.getMd5(url);
		if (TextUtils.isEmpty(newmd5) || newmd5.equalsIgnoreCase(md5))
			return;
		if (TextUtils.isEmpty(url))
			return;
		String filename = FileTypeUtils.getFileName(url);
		String path = DownloadPaths.getInstance().getDownloadDir() + "/" + filename;
		FileUtils.delete(path);
		DownloadManager.getInstance().download(url, path, new UpdateDownloadCallback(this, newmd5, isOld));
	}
	
}
