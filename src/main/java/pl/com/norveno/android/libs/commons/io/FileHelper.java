package pl.com.norveno.android.libs.commons.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipFile;

import pl.com.norveno.android.libs.commons.lang.StringUtils;

/**
 * {@link File} helper methods. 
 *
 * <p>Utility class</p>
 */
public final class FileHelper {

	/**
	 * Copies the file.
	 * @param srcFile source file
	 * @param destFile destination file
	 * @throws IOException - on read/write error
	 */
	public static void copy(File srcFile, File destFile) throws IOException {
		
		if (!srcFile.exists()) {
			throw new IllegalArgumentException("Source file does not exist. (" + srcFile.getAbsolutePath() + ")");
		}
		
		if (destFile.exists() && !destFile.canWrite()) {
			throw new IllegalArgumentException("Destination file cannot be written. (" + destFile.getAbsolutePath() + ")");
		}
		
		
		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(srcFile);
		} catch (FileNotFoundException ex) {
			throw new IllegalStateException("copy() - FileNotFoundException: " + ex.getMessage(), ex);
		}
		
		try {
			FileOutputStream outStream = null;
			try {
				if (!destFile.getParentFile().exists()) {
					destFile.getParentFile().mkdirs();
				}
				outStream = new FileOutputStream(destFile, false);
				StreamHelper.copyStream(inStream, outStream);
				
			} finally {
				if (outStream != null) {
					outStream.close();
				}
			}
		} finally {
			if (inStream != null) {
				inStream.close();
			}
		}
	}
	
	/**
	 * Moves the file (copy and delete source).
	 * 
	 * @param srcFile source file
	 * @param destFile destination file
	 * @throws IOException - on read/write error
	 */
	public static void move(File srcFile, File destFile) throws IOException {
		if (!srcFile.getAbsolutePath().equals(destFile.getAbsolutePath())) {
			copy(srcFile, destFile);
			srcFile.delete();
		}
	}

	/**
	 * Checks if the file has correct ZIP archive format.
	 * @param zipFile - file to check
	 * @return true if correct, false otherwise
	 */
	public static boolean isValidZipFile(File zipFile) {
		ZipFile zip = null;
		try {
			zip = new ZipFile(zipFile);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		if (zip == null)
			return true;
		try {
			zip.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * Deletes directory with content. 
	 * @param dir - directory to be deleted
	 * @return true if operation was successful, false otherwise
	 */
	public static boolean deleteDirectoryWithContent(File dir) {
		if (dir.exists()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						deleteDirectoryWithContent(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
		}
		return (dir.delete());
	}
	
	/**
	 * Copies directory with content.
	 * 
	 * @param sourceLocation
	 *            source location
	 * @param targetLocation
	 *            target location
	 * @throws IOException
	 *             on error
	 */
	public static void copyDirectoryWithContent(File sourceLocation, File targetLocation)
			throws IOException {

		if (sourceLocation.isDirectory()) {
			if (!targetLocation.exists()) {
				targetLocation.mkdir();
			}

			String[] children = sourceLocation.list();
			for (String child : children) {
				File child2 = new File(sourceLocation, child);
				File target2 = new File(targetLocation, child);

				copyDirectoryWithContent(child2, target2);
			}
		}
		else {
			copy(sourceLocation, targetLocation);
		}

	}
	/**
	 * Return file without extension
	 * 
	 * @param file
	 *            input file
	 * @return new file without extension
	 */
	public static File getFileWithoutExtension(File file) {
		
		if (file == null) {
			throw new IllegalArgumentException("Can not process null pointer");
		}
		
		int lastDotIndex = file.getPath().lastIndexOf(".");
	
		// Only a dot in the file's own name counts, not one in a folder name.
		if (lastDotIndex > 0 && lastDotIndex > file.getPath().lastIndexOf(File.separatorChar)) {
			return new File(file.getPath().substring(0, lastDotIndex));
		}
		else {
			return file;
		}
		
	}
	
	/**
	 * Gets extension of file
	 * @param file 
	 * 				file for extract of extension
	 * @return extension of file or empty 
	 */
	public static String getExtensionOfFile(File file){
		if (file == null) {
			throw new IllegalArgumentException("Can not process null pointer");
		}
		
		int lastDotIndex = file.getPath().lastIndexOf(".");
		if (lastDotIndex <= file.getPath().lastIndexOf(File.separatorChar) || lastDotIndex == file.getPath().length() -1){
			return StringUtils.EMPTY;
		}else {
			return file.getPath().substring(lastDotIndex + 1);
		}
	}
}
