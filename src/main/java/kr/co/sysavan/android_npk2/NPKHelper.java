package kr.co.sysavan.android_npk2;

import android.util.Log;

import java.io.File;
import java.util.WeakHashMap;

/**
 * NPK 엔트리 파일을 편하게 열 수 있게 도와주는 클래스
 *
 */
public class NPKHelper {
    private static final String TAG = "NPKHelper";
	/**
	 * Shared with SSNPKHelper. Keys are held weakly, so an entry may vanish once its path string
	 * is unreachable, and a later open then opens the file again.
	 */
	static WeakHashMap<String, NPKPackage> gPath2NPKPackage = new WeakHashMap<String, NPKPackage >();

	/**
	 * Every call locks the owning package so close() cannot run in the middle of a native call.
	 * After close the handle is invalid and calls return -1.
	 */
	public static class NPKEntity {
		private final NPKPackage mPackage;
		private final long mEntityHandle;
		
		NPKEntity(NPKPackage pkg, long handle) {
			mPackage = pkg;
			mEntityHandle = handle;
		}
		/**
		 * 
		 * @return -1 on error
		 */
		public int getSize() {
			synchronized (mPackage) {
				if (mPackage.pkgHandle != 0) {
					return NPK.getEntitySize(mEntityHandle);
				}
				return -1;
			}
		}
		/**
		 * 
		 * @param buf
		 * @param size
		 * @return read size or -1 on error
		 */
		public int read(byte[] buf, int bufOfs, int size) {
			synchronized (mPackage) {
				if (mPackage.pkgHandle != 0) {
					return NPK.readEntity(mEntityHandle, buf, bufOfs, size);
				}
				return -1;
			}
		}
		/**
		 * 
		 * @return offset in bytes or -1 on error
		 */
		public int getOffsetInPackage() {
			return getOffsetInPackage(0);
		}
		/**
		 * The padding is added only on success; -1 is returned unpadded.
		 */
		public int getOffsetInPackage(int additonalPadding) {
			synchronized (mPackage) {
				if (mPackage.pkgHandle != 0) {
					return NPK.getEntityOffsetInPackage(mEntityHandle) + additonalPadding;
				}
				return -1;
			}
		}
		/**
		 * 
		 * @return ready size in bytes or -1 on error
		 */
		public int getReadySize() {
			synchronized (mPackage) {
				if (mPackage.pkgHandle != 0) {
					return NPK.getEntityReadySize(mEntityHandle);
				}
				return -1;
			}
		}
	}
	
	public static class NPKPackage {
		/**
		 * Zero means closed or never opened.
		 */
		long pkgHandle;
		protected NPKPackage(long pkg) {
			this.pkgHandle = pkg;
		}
		/**
		 * CAUTION: 이 함수가 nullable 임
		 * @return entity or null on error
		 */
		public synchronized NPKEntity getEntity(String key) {
			if (pkgHandle != 0) {
				long h = NPK.getEntity(pkgHandle, key);
				if (h != 0) {
					return new NPKEntity(this, h);
				}
			}
			return null;
		}
		
		/**
		 * close this package
		 */
		public synchronized void close() {
			if (pkgHandle != 0) {
				NPK.closeNPKPackage(pkgHandle);
			}
			pkgHandle = 0;			
		}
		
		/**
		 * Closes packages that were never closed explicitly, so the native handle is released when
		 * the object is collected.
		 */
		protected void finalize() throws Throwable {
			super.finalize();
			if(pkgHandle != 0) {
				Log.d(TAG, "NPKPackage is closed on finalize()");
				close();
			}
		}
	}
	
	/**
	 * CAUTION: 이 함수가 nullable 임
	 * @return NPKPackage or null on error
	 */
	public static NPKPackage openNPKPackage(String path, int decryptKey1, int decryptKey2, int packageOffset, int packageSize) {
		File file = new File(path);
		synchronized (gPath2NPKPackage) {
			NPKPackage result = null;
			if (file.isFile() && file.exists()) {
				String filePath = file.getAbsolutePath();				
				result = gPath2NPKPackage.get(filePath);
				if (result == null || result.pkgHandle == 0) {
					result = null;
					long pkg = NPK.openNPKPackage(filePath, decryptKey1, decryptKey2, packageOffset, packageSize);
					if (pkg != 0) {
						result = new NPKPackage(pkg);
						gPath2NPKPackage.put(filePath, result);
					}
				}
			}
			return result;
		}		
	}
	
	/**
	 * 
	 * @param entityPackagePath
	 * @param key
	 * @return entity or null on error
	 */
	public static NPKEntity getEntity(String entityPackagePath, String key, int decryptKey1, int decryptKey2, int packageOffset, int packageSize) {
		NPKPackage pkg = openNPKPackage(entityPackagePath, decryptKey1, decryptKey2, packageOffset, packageSize);
		if (pkg != null) {
			return pkg.getEntity(key);
		}
		return null;
	}
	
}
