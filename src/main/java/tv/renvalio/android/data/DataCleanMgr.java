/*
 * Empties the app's internal and external cache directories. Their contents are deleted
 * recursively, but the directories themselves are kept.
 */
package tv.renvalio.android.data;

import android.content.Context;

import java.io.File;

/**
 * Clears what the app keeps in files: its caches. Settings, the account and play records stay.
 */
public final class DataCleanMgr {
	public static void deleteFilesByDirectory(File directory) {
		File[] files = directory == null ? null : directory.listFiles();
		// A null directory, such as a missing external cache, or an unreadable one does nothing.
		if (files == null) return;
		for (File file : files) {
			// A directory is emptied first because File.delete does not remove a non-empty
			// directory.
			if (file.isDirectory()) deleteFilesByDirectory(file);
			file.delete();
		}
	}

	public static void cleanApplicationData(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
		deleteFilesByDirectory(context.getExternalCacheDir());
	}

	private DataCleanMgr() {
	}
}
