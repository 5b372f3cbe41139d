/*
 * Checks util helpers: ELF bitness detection, a bounded circular buffer, locating a built JNI
 * library, and reporting errors by severity.
 */
package com.pgroup.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UtilTest {

	@TempDir
	Path dir;

	@Test
	void bitnessComesFromTheElfClassByteAndDefaultsTo64() throws Exception {
		// The built JNI library serves as a real object file expected to be 64-bit.
		String lib = new PGJniUtil("jpgdbg").findJniLib(new PGError(false, "t", null));
		assertEquals(64, PGObjUtil.getObjectBitness(lib, ""));
		Path elf32 = dir.resolve("a32");
		// Byte 4 of an ELF header is its class, and 1 marks a 32-bit object.
		Files.write(elf32, new byte[] { 0x7f, 'E', 'L', 'F', 1, 1, 1, 0 });
		assertEquals(32, PGObjUtil.getObjectBitness(elf32.toString(), ""));
		Path script = dir.resolve("script");
		Files.writeString(script, "#!/bin/sh\necho hi\n");
		// Files that are not ELF, or do not exist, fall back to 64.
		assertEquals(64, PGObjUtil.getObjectBitness(script.toString(), ""));
		assertEquals(64, PGObjUtil.getObjectBitness(dir.resolve("missing").toString(), ""));
	}

	@Test
	void circularBufferDropsTheOldest() {
		PGCircBuf buf = new PGCircBuf(2);
		buf.add("a");
		buf.add("b");
		// With capacity 2 the third add drops a, and get hands back the oldest item still held
		// first.
		buf.add("c");
		assertEquals("b", buf.get());
		assertEquals("c", buf.get());
		assertFalse(buf.hasItem());
	}

	@Test
	void findJniLibFindsTheBuiltLibraryAndFailsCleanlyOnAMissingOne() {
		PGError err = new PGError(false, "t", null);
		String path = new PGJniUtil("jpgdbg").findJniLib(err);
		assertTrue(new File(path).isAbsolute() && new File(path).isFile(), path);
		assertEquals(0, err.getSeverity());

		// The same error object is reused: the miss returns an empty path, raises severity to 1
		// and names the platform's file name for the library.
		assertEquals("", new PGJniUtil("nosuchlib").findJniLib(err));
		assertEquals(1, err.getSeverity());
		assertTrue(err.getMessage().contains(System.mapLibraryName("nosuchlib")));
	}

	@Test
	void severityTwoAndThreeReportAndGoOn() {
		PGError err = new PGError(false, "t", null);
		err.report(3, 2, "launch failed", new RuntimeException("x"));
		err.report(1, 3, "odd token", null);
		// Neither report throws; afterwards the error reads severity 3 and the later message.
		assertEquals(3, err.getSeverity());
		assertEquals("odd token", err.getMessage());
	}
}
