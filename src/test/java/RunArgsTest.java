/*
 * Checks that RunArgs joins backslash-continued lines into one entry, ignores blank input, and
 * prints itself as run or rerun.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RunArgsTest {

	@Test
	void continuationLinesJoinIntoOneEntryAndBlankInputAddsNothing() {
		RunArgs args = new RunArgs();
		args.setRun(true);
		// Only the backslash and newline are removed, so "a \\\n  b" becomes "a  b" with two
		// spaces.
		args.addArgs("a \\\n  b\n");
		args.addArgs(" \n\n");
		assertEquals(1, args.getArgs().size());
		assertEquals("a  b", args.getArgs().get(0));
		assertEquals("run a  b", args.toString());
		assertFalse(args.isEmpty());
		args.clear();
		assertTrue(args.isEmpty());
		assertEquals("rerun ", args.toString());
	}
}
