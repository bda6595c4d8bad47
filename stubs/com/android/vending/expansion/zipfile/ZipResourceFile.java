/*
 * Stand-in for the APK expansion zip library's ZipResourceFile, which no registry serves: it reads
 * an expansion file's entries with commons-compress and serves a stored entry in place. A Unity
 * project brings the real library.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ZipResourceFile
{
	File file;
	Map<String, ZipArchiveEntry> entries = new LinkedHashMap<String, ZipArchiveEntry>();

	public ZipResourceFile(File _file) throws IOException
	{
		file = _file;
		try (ZipFile zip = ZipFile.builder().setFile(file).get())
		{
			for (ZipArchiveEntry entry : Collections.list(zip.getEntries()))
			{
				entries.put(entry.getName(), entry);
			}
		}
	}

	public ZipArchiveEntry[] getAllEntries()
	{
		return entries.values().toArray(new ZipArchiveEntry[0]);
	}

	/**
	 * A descriptor over the zip file at the entry's bytes, which only a stored entry has; null for
	 * an entry that is missing or compressed.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String name) throws IOException
	{
		ZipArchiveEntry entry = entries.get(name);
		if (entry == null || entry.getMethod() != ZipArchiveEntry.STORED)
		{
			return null;
		}
		ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		return new AssetFileDescriptor(descriptor, entry.getDataOffset(), entry.getSize());
	}
}
