package com.lanbevan.download;

import android.text.TextUtils;

import com.lanbevan.download.task.DownloadTask;
import com.lanbevan.utils.AppContext;
import com.lanbevan.utils.DebugLog;
import com.lanbevan.utils.FileTypeUtils;
import com.lanbevan.utils.FileUtils;

import java.io.File;

public class DownloadPaths {
	
	public static DownloadPaths instance = new DownloadPaths();
	
	static public DownloadPaths getInstance() {
		return instance;
	}
	
	private String getCacheRoot(DownloadTask task) {
		return AppContext.getContext().getCacheDir().getAbsolutePath();
	}
	
	private  String getFileName(DownloadTask task) {
		return task.key;
	}
	
	private  String getExtension(DownloadTask task) {
		String extension = FileTypeUtils.getExtension(task.url);
		return TextUtils.isEmpty(extension)? ".apk":extension;
	}

	public  String resolveFilePath(DownloadTask task, boolean resolveTmpName, boolean resolveSplitName) {
		String rootPath = getDownloadDir();
		String nonExtName = getFileName(task);
		String extName = getExtension(task);
		String pathFilePath = new StringBuilder().append(rootPath).append("/").append(nonExtName).append(extName).toString();
		String fileParentPath = new File(pathFilePath).getParent();
		if (FileUtils.hasEnoughSpace(fileParentPath, task.totalSize)) {
			return pathFilePath;
		} else {
			// Fall back to numbered names, skipping existing files that cannot be written
			for (int i=0; i<10; i++) {
				String newPathFilePath = new StringBuilder().append(rootPath).append("/").append(nonExtName)
						.append("_").append(i).append(extName).toString();
				File file = new File(newPathFilePath);
				if (!file.canWrite() && file.exists()) {
					continue;
				}
				return newPathFilePath;
			}
		}

		DebugLog.assertTrue(false);
		return null;
	}
	
	public String getDownloadDir() {
		String cacheRoot = getCacheRoot(null);
		String subDir = getSubDir(null);

		createDir(cacheRoot, subDir);
		return new StringBuilder().append(cacheRoot).append("/").append(subDir).toString();
	}
	
	static public void createDir(String root, String subDir) {
		if (root == null || subDir == null) {
			return;
		}
		String dirPath = root + "/" + subDir;
		File dirFile = new File(dirPath);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
			FileUtils.chmod(dirFile, "755");
		}
	}
	
	private String getSubDir(DownloadTask task) {
		return "360Download";
	}
}
