/*
 * Stand-in for the APK expansion zip library that came with Android's SDK manager, which no
 * registry serves: it finds the main expansion file where Google Play puts it. A Unity project
 * brings the real library.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport
{
	/**
	 * Opens main.<mainVersion>.<package>.obb in <external storage>/Android/obb/<package>/, or gives
	 * null where there is none. No caller passes a patch version, so no patch file is read.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException
	{
		String packageName = ctx.getPackageName();
		File obbFolder = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		File mainFile = new File(obbFolder, "main." + mainVersion + "." + packageName + ".obb");
		return mainFile.isFile() ? new ZipResourceFile(mainFile) : null;
	}
}
