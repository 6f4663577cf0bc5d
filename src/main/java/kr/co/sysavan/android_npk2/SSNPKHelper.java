/*
 * Opens NPK packages and entries through SSNPK with only an offset and size, sharing the parent's
 * path-keyed cache so one NPKPackage per absolute path is reused while its handle stays open.
 */
package kr.co.sysavan.android_npk2;

import java.io.File;

public class SSNPKHelper extends NPKHelper {
    public static NPKEntity getEntity(String path, String key) {
        // Offset and size 0 are passed unchanged to SSNPK.openNPKPackage.
        return getEntity(path, key, 0, 0);
    }

    public static NPKEntity getEntity(String path, String key, int packageOffset, int packageSize) {
        NPKPackage pkg = openNPKPackage(path, packageOffset, packageSize);
        if (pkg != null) {
            return pkg.getEntity(key);
        }
        return null;
    }

    public static NPKPackage openNPKPackage(String path) {
        return openNPKPackage(path, 0, 0);
    }

    public static NPKPackage openNPKPackage(String path, int packageOffset, int packageSize) {
        File file = new File(path);
        synchronized (gPath2NPKPackage) {
            NPKPackage result = null;
            if (file.isFile() && file.exists()) {
                String filePath = file.getAbsolutePath();
                result = gPath2NPKPackage.get(filePath);
                // A cached package whose handle was zeroed by close is reopened and replaces the
                // cache entry; a missing file or a failed open returns null.
                if (result == null || result.pkgHandle == 0) {
                    result = null;
                    long pkg = SSNPK.openNPKPackage(filePath, packageOffset, packageSize);
                    if (pkg != 0) {
                        result = new NPKPackage(pkg);
                        gPath2NPKPackage.put(filePath, result);
                    }
                }
            }
            return result;
        }
    }
}
