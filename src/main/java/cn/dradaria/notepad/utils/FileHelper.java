/*
 * Packs note files into a zip inside a cache folder on external storage, unpacks such an archive
 * into a folder that has image and record subfolders, and copies single files into the same cache
 * folder. It also builds the app's default folder tree and deletes files either recursively or by
 * age. Zipping adds an "image/" or "record/" prefix to entries whose absolute path contains that
 * word, matching the subfolders that unzip creates before it writes. Most errors are printed and
 * swallowed: zipFiles returns "" on failure, unzip returns false, and copyFile returns the target
 * path whatever happens. unzip also collects the names of extracted ".xml" files into the caller's
 * StringBuffer.
 */
package cn.dradaria.notepad.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileHelper {

    /**
     * 1 MiB, used both as the stream buffer size and as the read chunk when zipping.
     */
    private static final int BUFF_SIZE = 1024 * 1024;
    

    private static final String TAG = "FileHelper";
    /**
     * Computed once when the class loads, from the external storage directory at that moment.
     */
    public static final String CLOULD_PATH = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + File.separator + "notePad" + File.separator + "cloudcache";

    /**
     * Writes the archive to CLOULD_PATH/zipFile and returns that full path, for example
     * "notes.zip" gives CLOULD_PATH + "/notes.zip"; it returns "" when the output cannot be opened
     * or closing fails.
     */
    public static String zipFiles(Collection<File> files, String zipFile) {
        String zipFileName = "";
        File dirFile = new File(CLOULD_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String filePath = CLOULD_PATH + File.separator + zipFile;
        zipFile = filePath;

        File zFile = new File(zipFile);
        // An older archive with the same name is removed so the new one does not mix with stale
        // content.
        if (zFile.exists()) {
            zFile.delete();
        }

        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(
                    new BufferedOutputStream(new FileOutputStream(zFile), BUFF_SIZE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            zipFile = "";
        }

        for (File file : files) {
            zipFile(file, zos, "");
        }
        try {
            zos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // zipFileName is still "", so a failure while closing makes the method return "".
            zipFile = zipFileName;
        } finally {
            IoUtils.closeSilently(zos);
        }
        return zipFile;
    }

    /**
     * Walks resFile recursively; folders add no entry of their own, so an empty folder does not
     * appear in the archive. A top-level file keeps only its name, and a file "a.txt" in folder
     * "notes" becomes "notes/a.txt", or "image/notes/a.txt" when its absolute path contains
     * "image" anywhere.
     */
    private static void zipFile(File resFile, ZipOutputStream zipout, String rootpath) {
        String entryPath = rootpath + ("".equals(rootpath.trim()) ? "" : File.separator)
                + resFile.getName();
        if (resFile.isDirectory()) {
            File[] fileList = resFile.listFiles();
            int size = fileList.length;
            for (int i = 0; i < size; i++) {
                zipFile(fileList[i], zipout, entryPath);
            }
        } else {
            byte[] buffer = new byte[BUFF_SIZE];
            int length = 0;
            try {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(resFile),
                        BUFF_SIZE);
                // "image" is tested first, so a path containing both words gets the image prefix.
                if (resFile.getAbsolutePath().contains("image")) {
                    entryPath = "image/" + entryPath;
                } else if (resFile.getAbsolutePath().contains("record")) {
                    entryPath = "record/" + entryPath;
                }
                ZipEntry entry = new ZipEntry(entryPath);
                zipout.putNextEntry(entry);
                while ((length = bis.read(buffer)) != -1) {
                    zipout.write(buffer, 0, length);
                }
                bis.close();
                zipout.flush();
                zipout.closeEntry();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens the archive file and hands the stream to the other unzip; false if opening throws or
     * extraction fails.
     */
    public static boolean unzip(String zipFilePath, String unzipFilePath, StringBuffer passwordId) {
        InputStream input = null;
        boolean flag = false;
        try {
            input = new FileInputStream(zipFilePath);
            File destinyFile = new File(unzipFilePath);
            flag = FileHelper.unzip(input, destinyFile, passwordId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return flag;
    }

    /**
     * Clears passwordId first, then creates the target folder and its image and record subfolders
     * before reading any entry. Returns false on any IOException, which stops extraction with the
     * entries already written left in place. The stream passed in is closed here in every case.
     */
    public static boolean unzip(InputStream input, File destinyFile, StringBuffer passwordId) {
        ZipInputStream zipInput = null;
        ZipEntry zipEntry;
        boolean unzipFlag = true;
        try {
            if (passwordId.length() > 0) {
                passwordId.delete(0, passwordId.length());
            }
            if (!destinyFile.exists()) {
                destinyFile.mkdir();
            }
            File imgFile = new File(destinyFile, "image");
            if (!imgFile.exists()) {
                imgFile.mkdir();
            }
            File recordFile = new File(destinyFile, "record");
            if (!recordFile.exists()) {
                recordFile.mkdir();
            }

            zipInput = new ZipInputStream(input);
            zipEntry = zipInput.getNextEntry();
            while (null != zipEntry) {
                // skip entries that would end up outside the target folder
                if (!isInsideFolder(destinyFile, new File(destinyFile, zipEntry.getName()))) {
                    zipEntry = zipInput.getNextEntry();
                    continue;
                }
                if (!zipEntry.isDirectory()) {
                    File f = new File(destinyFile, zipEntry.getName());
                    // createNewFile throws IOException when the parent folder is absent, which
                    // ends extraction with false; image and record exist from the steps above, and
                    // any other folder needs its directory entry earlier in the archive.
                    f.createNewFile();
                    FileOutputStream fileOut = new FileOutputStream(f);
                    int length = 0;
                    byte buffer[] = new byte[5120];
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive.
                    while ((length = zipInput.read(buffer)) != -1) {
                        fileOut.write(buffer, 0, length);
                    }
                    fileOut.close();
                    if (!TextUtils.isEmpty(f.getName())) {
                        String fileName = f.getName();
                        if (f.getName().endsWith(".xml")) {
                            // Names are appended with no separator, so "a.xml" then "b.xml" give
                            // "a.xmlb.xml".
                            passwordId.append(fileName);
                        }
                    }
                } else {
                    String str = zipEntry.getName();
                    // Directory entry names end in "/", for example "image/" becomes "image";
                    // mkdir creates only that last level.
                    str = str.substring(0, str.length() - 1);
                    File dirstr = new File(destinyFile, str);
                    dirstr.mkdir();
                }
                zipEntry = zipInput.getNextEntry();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            unzipFlag = false;
        } catch (IOException e) {
            e.printStackTrace();
            unzipFlag = false;
        } finally {
            if (null != input) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if(zipInput != null) {
                    zipInput.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return unzipFlag;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // The trailing separator stops a sibling such as "/out2/x" from matching folder "/out".
        // Canonical paths resolve "..", so an entry named "../x" falls outside and is skipped, as
        // does an entry that resolves to the folder itself.
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Copies sourcePath to CLOULD_PATH/targetFileName, replacing any file of that name, and
     * returns the target path even when the copy failed.
     */
    public static String copyFile(String sourcePath, String targetFileName) {
        File dirFile = new File(CLOULD_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        String filePath = CLOULD_PATH + File.separator + targetFileName;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            inputStream = new FileInputStream(sourcePath);
            bis = new BufferedInputStream(inputStream);
            outputStream = new FileOutputStream(filePath);
            bos = new BufferedOutputStream(outputStream);

            byte[] b = new byte[5120];
            int len;
            while ((len = bis.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            bos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * Folders are created parent first because mkdir makes only one level; the path under
     * Environment.getDataDirectory is "data/" followed by the package name.
     */
    public static void createDefaultFolders(Context context) {
        String packagePath  = context.getPackageName();
        File fileDir = Environment.getDataDirectory();
        File packageFile = new File(fileDir, "data/" + packagePath);
        File fileFiles = new File(context.getFilesDir().getAbsolutePath());
        // Always yields "user-0".
        File filesFolder = new File(fileFiles, "user-" + 0);
        File imageFolder = new File(filesFolder, "image");
        File recordFolder = new File(filesFolder, "record");
        if (!packageFile.exists()) {
            packageFile.mkdir();
        }
        if (!fileFiles.exists()) {
            fileFiles.mkdir();
        }
        if (!filesFolder.exists()) {
            filesFolder.mkdir();
        }
        if (!imageFolder.exists()) {
            imageFolder.mkdir();
        }
        if (!recordFolder.exists()) {
            recordFolder.mkdir();
        }
    }

    /**
     * delete a folder or a file, including the files inside the folder
     * @param file file need to delete
     */
    public static void deleteAll(File file) {
        // list() returns null for a non-directory or on an I/O error, so those paths and empty
        // folders take the single-delete branch.
        if (file.isFile() || file.list() == null || file.list().length == 0) {
            // delete if its a file or it is an empty folder
            file.delete();
            return;
        }

        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteAll(files[i]);
            // The recursive call has usually removed files[i] already, and this second delete then
            // just returns false.
            files[i].delete();
        }
        // delete the parent folder
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Only files and empty folders are removed; a non-empty folder is walked but kept, even if it
     * ends up empty. Age counts whole days by integer division: with days = 7, a file modified 7.9
     * days ago gives 7, which is not greater than 7, so it is kept until it is 8 days old.
     */
    public static void deleteFilesOlderThanDays(String path, int days) {
        File file = new File(path);
        long currentTime = System.currentTimeMillis();
        if (file.isFile() || file.list() == null || file.list().length == 0) {
            // delete a file or an empty folder that is older than the given days
            if ((currentTime - file.lastModified()) / (1000 * 60 * 60 * 24) > days) {
                file.delete();
            }
            return;
        }

        File[] files = file.listFiles();
        for (int i = 0; i < files.length; i++) {
            deleteFilesOlderThanDays(files[i].getAbsolutePath(), days);
        }
    }

}
