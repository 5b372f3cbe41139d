package com.pgroup.util;

import java.io.File;

/**
 * Finds the program's native library: next to jpgdbg.jar, else on java.library.path.
 */
public class PGJniUtil
{
	private final String libBaseName;

	public PGJniUtil(String libBaseName)
	{
		this.libBaseName = libBaseName;
	}

	/** the absolute path of the library, or "" after err.init when it is nowhere */
	public String findJniLib(PGError err)
	{
		// Adds the platform's prefix and suffix, e.g. base name x gives libx.so on Linux.
		String name = System.mapLibraryName(libBaseName);
		// The class path is searched first, so a library beside jpgdbg.jar wins over one on
		// java.library.path.
		String path = find(System.getProperty("java.class.path", ""), name, true);
		if (path == null) {
			path = find(System.getProperty("java.library.path", ""), name, false);
		}
		if (path == null) {
			// Only stores a fatal error; the caller must report it. An empty path means not found.
			err.init(1, 1, "cannot find the native library " + name, null);
			return "";
		}
		return path;
	}

	private static String find(String pathList, String name, boolean besideJar)
	{
		for (String entry : pathList.split(File.pathSeparator)) {
			// Doubled, leading or trailing separators give empty entries, which are skipped.
			if (entry.isEmpty()) {
				continue;
			}
			File dir = new File(entry);
			if (besideJar) {
				if (!dir.getName().equals("jpgdbg.jar")) {
					continue;
				}
				// Made absolute first so that a bare relative "jpgdbg.jar" still has a parent
				// directory.
				dir = dir.getAbsoluteFile().getParentFile();
			}
			File lib = new File(dir, name);
			if (lib.isFile()) {
				return lib.getAbsolutePath();
			}
		}
		return null;
	}
}
