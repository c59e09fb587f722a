/*
 * Reports the free bytes on the shared external storage, worked out from its block counts.
 */
package com.renmelor.download;

import android.os.Environment;
import android.os.StatFs;

/**
 * @class MemoryStatus
 * 
 * @brief Free storage
 */
public class MemoryStatus {
	/**
	 * @fn getAvailableExternalMemorySize()
	 * 
	 * @brief Bytes free for the app on external storage.
	 */
	public static long getAvailableExternalMemorySize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Long multiplication avoids int overflow: 20480 available blocks of 4096 bytes give
		// 83,886,080 bytes, which is 80 MB.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}
}
