/*
 * Copies files packaged in the APK's assets into the file system: a single file, the files
 * directly inside one asset directory, or a whole asset tree. Every copy goes through the
 * AssetManager overload of copyAssetToFileStorage, which streams the asset with
 * StreamHelper.copyStream. Both directory methods create the target directory before copying.
 */
package pl.com.norveno.android.libs.commons.content;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import pl.com.norveno.android.libs.commons.io.StreamHelper;

public final class AssetManagerHelper {

	public static void copyAssetToFileStorage(Context ctx, String assetFileName, String targetFilePath) throws IOException {
		copyAssetToFileStorage(ctx.getAssets(), assetFileName, targetFilePath);
	}
	
	public static void copyAssetToFileStorage(AssetManager assetManager, String assetFileName, String targetFilePath) throws IOException {
		// The try blocks are nested so that each stream is closed even when the copy fails or the
		// output cannot be opened; false makes the output overwrite any existing file.
		InputStream inStream = assetManager.open(assetFileName);
		try {
			OutputStream outStream = new FileOutputStream(targetFilePath, false);
			try {
				StreamHelper.copyStream(inStream, outStream);
			} finally {
				outStream.close();
			}
		} finally {
			inStream.close();
		}
	}
	public static void copyDirFromAsset(AssetManager assetManager, String assetDirName, String targetDirName) throws IOException {
	    // Every listed name is copied as a file without checking for subdirectories;
	    // copyDirWholePathFromAsset handles nested trees.
	    final String assets[] = assetManager.list(assetDirName);
	    final File targetDir = new File(targetDirName);
	    // The result of mkdirs is not checked; if the directory is still missing, the
	    // FileOutputStream for the first file throws.
	    if (!targetDir.exists())
	    	targetDir.mkdirs();
	    for (final String file : assets){
	    	copyAssetToFileStorage(assetManager, assetDirName + "/" + file, new File(targetDir, file).getAbsolutePath());
	    }
	}
	
	public static void copyDirWholePathFromAsset(AssetManager assetManager, String assetDirPath, String targetDirPath) throws IOException {
	    final String assets[] = assetManager.list(assetDirPath);
	    final File targetDir = new File(targetDirPath);
	    if (!targetDir.exists())
	    	targetDir.mkdirs();
	    for (final String file : assets){
	      	 // A name that lists children is treated as a directory and copied recursively into
	      	 // the matching subpath; a name with no children is copied as a file.
	      	 String filesInSubFolder[] = assetManager.list(assetDirPath + "/" + file);	           	 
	     	 if(filesInSubFolder.length > 0) {
	     		 copyDirWholePathFromAsset(assetManager, assetDirPath + "/" + file,targetDirPath + "/" + file);
	     	 } else {
	     		 copyAssetToFileStorage(assetManager, assetDirPath + "/" + file, new File(targetDir, file).getAbsolutePath());
	     	 }	 
	    }
	}

}
