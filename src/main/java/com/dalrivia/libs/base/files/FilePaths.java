/*
 * Static helpers for the app's cache directory, taken from the shared AndroidContext, and for
 * random UUID strings.
 */
package com.dalrivia.libs.base.files;

import android.content.Context;

import com.dalrivia.libs.base.utils.AndroidContext;

import java.io.File;
import java.util.UUID;

public class FilePaths {
	public static File cacheDir(){
		Context context = AndroidContext.getContext();
		return context.getCacheDir();
	}
	
	/**
	 * Creates the subdirectory, with any missing parents, on first use; a nested path such as a/b
	 * works too.
	 */
	public static File cacheDir(String subDir){
		File file = new File(cacheDir(), subDir);
		if(!file.exists()){
			file.mkdirs();
		}
		return file;
	}
	
	public static String uuid(){
		UUID uuid = UUID.randomUUID();
		return uuid.toString();
	}

}
