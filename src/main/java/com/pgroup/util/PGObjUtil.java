package com.pgroup.util;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Object-file helpers for choosing the engine's platform directory.
 */
public class PGObjUtil
{
	/**
	 * 32 or 64 from the ELF class byte of the object; anything that cannot be read as an object
	 * file counts as 64.
	 */
	public static int getObjectBitness(String objectPath, String pgRoot)
	{
		// ELF identification: the bytes 0x7f 'E' 'L' 'F', then the class byte, where 1 means
		// 32-bit.
		byte[] ident = new byte[5];
		try (FileInputStream in = new FileInputStream(objectPath)) {
			// A file shorter than five bytes, or one that is not ELF, falls through to 64.
			if (in.readNBytes(ident, 0, 5) == 5 && ident[0] == 0x7f && ident[1] == 'E'
					&& ident[2] == 'L' && ident[3] == 'F' && ident[4] == 1) {
				return 32;
			}
		} catch (IOException e) {
			// not readable: treated as 64-bit
		}
		return 64;
	}

	/** the directory that holds bin/pgdebug; a single-platform install has just one */
	public static String setPGIPlatformDir(String pgRoot, int bitness)
	{
		return pgRoot;
	}
}
