/*
 * Packs a file or directory tree into a zip archive, and extracts a zip archive into a directory.
 * The public zip(String, String) opens the output stream and hands the work to the recursive zip
 * overload. That overload walks the tree and writes one entry per file, plus an entry ending in
 * "/" for each empty directory. unzip reads entries in order: it makes folders for directory
 * entries, uses createFile to build each file's parent folders, and runs checkInsideRoot on each
 * resolved path before writing. Both entry points catch their exceptions, print the stack trace
 * and report failure as a false return.
 */
package cn.dradaria.notepad.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipHelper {

    private static final String TAG = "ZipHelper";

    /**
     * Read buffer size in bytes used only by unzip; the recursive zip uses its own 1024-byte
     * buffer.
     */
    private static final int BUFFER = 512;

    /**
     * Splits entryName on "/" and resolves each segment but the last as a folder under rootPath,
     * creating those folders if missing. It returns the File for the last segment without creating
     * it. For example, rootPath "/data/out" with entryName "a/b/c.txt" creates /data/out/a/b and
     * returns /data/out/a/b/c.txt, while a name with no "/" only makes sure rootPath exists.
     */
    public static File createFile(String rootPath, String entryName) {
        String[] path = entryName.split("/");
        File file = new File(rootPath);
        if (path.length > 1) {
            for (int i = 0; i < path.length - 1; i++) {
                file = new File(file, path[i]);
            }
            if (!file.exists()) {
                file.mkdirs();
                Logs.i(TAG, "mkdirs: " + file.getAbsolutePath());
            }
            file = new File(file, path[path.length - 1]);
        } else {
            if (!file.exists()) {
                file.mkdirs();
                Logs.i(TAG, "mkdirs: " + file.getAbsolutePath());
            }
            file = new File(file, path[0]);
        }
        return file;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * The target passes if it equals the root or starts with the root plus a separator; the added
     * separator keeps a sibling such as /data/outside from matching the root /data/out.
     */
    private static void checkInsideRoot(String rootPath, File target) throws IOException {
        String base = new File(rootPath + File.separator).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        String targetPath = target.getCanonicalPath();
        if (!targetPath.equals(base) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + targetPath);
        }
    }

    /**
     * Returns true only when the whole tree was written. The stream is closed in finally on both
     * paths, and closing a ZipOutputStream is what writes the archive's central directory.
     */
    public static boolean zip(String srcFilePath, String tarFilePath) {
        ZipOutputStream zos = null;
        try {
            CheckedOutputStream checkedOutputStream = new CheckedOutputStream(
                    new FileOutputStream(tarFilePath), new CRC32());
            zos = new ZipOutputStream(checkedOutputStream);
            // Passing the source path as relateDirPath marks this as the top-level call, which the
            // overload detects by string equality so the root's own name is left out of its
            // children's entry names.
            zip(srcFilePath, zos, srcFilePath);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;

    }



    /**
     * relateDirPath is the prefix placed before this file's name in the entry. Example: zipping
     * /s, which holds x.txt and sub/y.txt, gives the root's children an empty prefix, so the
     * entries are "x.txt" and "sub" + File.separator + "y.txt". Zipping a single file /s/f.txt
     * gives the entry "f.txt".
     */
    public static void zip(String srcRootDir, ZipOutputStream zos, String relateDirPath)
            throws IOException {
        File file = new File(srcRootDir);
        if (!file.isDirectory()) {
            FileInputStream fis = new FileInputStream(file);
            ZipEntry ze = new ZipEntry(
                    (relateDirPath.equals(srcRootDir) ? "" : relateDirPath) + file.getName());
            zos.putNextEntry(ze);
            byte[] bytes = new byte[1024];
            int readle = 0;
            while ((readle = fis.read(bytes)) > 0) {
                zos.write(bytes, 0, readle);
            }
            zos.closeEntry();
            fis.close();
        } else {
            File[] children = file.listFiles();
            // listFiles returns null when the directory can't be listed, and such a directory is
            // then skipped without error.
            if (children == null) {
                return;
            }
            // An empty directory gets its own entry ending in "/" so that it is recreated on
            // extraction.
            if (children.length == 0) {
                ZipEntry zipEntry = new ZipEntry(relateDirPath + file.getName() + "/");
                zos.putNextEntry(zipEntry);
                zos.closeEntry();
            } else {
                for (File child : children) {
                    String parentDir = relateDirPath.equals(srcRootDir) ? ""
                            : relateDirPath + file.getName() + File.separator;
                    zip(child.getAbsolutePath(), zos, parentDir);
                }
            }
        }
    }

    /**
     * Extracts the archive at parent into the directory path. It returns false on the first
     * failure, and any files already written are left in place.
     */
    public static boolean unzip(String parent, String path) {
        FileOutputStream fos = null;
        ZipInputStream zos = null;
        try {
            zos = new ZipInputStream(new FileInputStream(parent));
            ZipEntry ze = null;
            byte[] bytes = new byte[BUFFER];
            while ((ze = zos.getNextEntry()) != null) {
                if (ze.isDirectory()) {
                    File dir = new File(path + "/" + ze.getName());
                    // The directory's resolved path is checked before mkdirs, so no folder is
                    // created outside path.
                    checkInsideRoot(path, dir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    continue;
                }
                File file = createFile(path, ze.getName());
                // The check runs before the output stream is opened, so no bytes are written to a
                // file outside path.
                checkInsideRoot(path, file);
                fos = new FileOutputStream(file);
                int readLen = -1;
                // ZipInputStream.read returns -1 at the end of the current entry, not at the end
                // of the whole archive.
                while ((readLen = zos.read(bytes, 0, BUFFER)) != -1) {
                    fos.write(bytes, 0, readLen);
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Setting fos to null stops the finally block from closing this stream a second
                // time.
                fos = null;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
    }
}
