package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in debug engine (stubs/): a C source file read as the stand-in's program model. A line at
 * brace depth 0 that looks like "type name(params)" starts a function, whose body ends at the
 * matching brace; its executable lines are the body lines that hold a ';'. Executable line L has
 * two instructions, at 0x400000 + 0x10*L and + 0x8.
 */
class CProgram {
	static final long TEXT_BASE = 0x400000L;

	private static final Pattern HEADER = Pattern.compile(
			"^\\s*[A-Za-z_][\\w\\s\\*]*?[\\s\\*](\\w+)\\s*\\(([^;]*)\\)\\s*\\{?\\s*$");

	/** one function of the program */
	static class Function {
		final String name;
		final int headerLine;
		final List<String> params = new ArrayList<String>();
		final List<Integer> execLines = new ArrayList<Integer>();
		int endLine;

		Function(String name, int headerLine) {
			this.name = name;
			this.headerLine = headerLine;
		}

		int firstLine() {
			return execLines.isEmpty() ? headerLine : execLines.get(0);
		}

		long address() {
			return CProgram.address(firstLine(), 0);
		}
	}

	final String path;
	final List<String> lines;
	final LinkedHashMap<String, Function> functions = new LinkedHashMap<String, Function>();
	final long mtime;

	CProgram(Path file) throws IOException {
		path = file.toAbsolutePath().normalize().toString();
		lines = Files.readAllLines(file, StandardCharsets.ISO_8859_1);
		mtime = Files.getLastModifiedTime(file).toMillis() / 1000;
		int depth = 0;
		Function current = null;
		boolean inComment = false;
		for (int n = 1; n <= lines.size(); n++) {
			String code = stripComments(lines.get(n - 1), inComment, false);
			inComment = code.endsWith("\u0000");
			code = code.replace("\u0000", "");
			if (depth == 0 && current == null && !code.contains(";")) {
				Matcher m = HEADER.matcher(code);
				if (m.matches() && !m.group(1).matches("if|for|while|switch|return")) {
					current = new Function(m.group(1), n);
					for (String p : m.group(2).split(",")) {
						Matcher pm = Pattern.compile("(\\w+)\\s*(\\[\\s*\\])?\\s*$").matcher(p.trim());
						if (pm.find() && !p.trim().equals("void")) {
							current.params.add(pm.group(1));
						}
					}
					functions.put(current.name, current);
				}
			} else if (current != null && depth > 0 && code.contains(";")) {
				current.execLines.add(n);
			}
			for (char c : code.toCharArray()) {
				if (c == '{') {
					depth++;
				} else if (c == '}') {
					depth--;
					if (depth == 0 && current != null) {
						current.endLine = n;
						current = null;
					}
				}
			}
		}
	}

	/**
	 * The code of a line without comments (and, unless kept, without the braces and semicolons of
	 * string and char literals); "\0" at the end marks a comment left open.
	 */
	private static String stripComments(String line, boolean inComment, boolean keepStrings) {
		StringBuilder out = new StringBuilder();
		boolean inString = false;
		char quote = 0;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (inComment) {
				if (c == '*' && i + 1 < line.length() && line.charAt(i + 1) == '/') {
					inComment = false;
					i++;
				}
			} else if (inString) {
				if (c == '\\' && i + 1 < line.length()) {
					out.append(c);
					c = line.charAt(++i);
				} else if (c == quote) {
					inString = false;
				}
				out.append(!keepStrings && (c == '{' || c == '}' || c == ';') ? ' ' : c);
			} else if (c == '/' && i + 1 < line.length() && line.charAt(i + 1) == '/') {
				break;
			} else if (c == '/' && i + 1 < line.length() && line.charAt(i + 1) == '*') {
				inComment = true;
				i++;
			} else {
				if (c == '"' || c == '\'') {
					inString = true;
					quote = c;
				}
				out.append(c);
			}
		}
		return inComment ? out + "\u0000" : out.toString();
	}

	static long address(int line, int instr) {
		return TEXT_BASE + 0x10L * line + 8L * instr;
	}

	/** the source text of a statement line, without comments */
	String code(int line) {
		return stripComments(lines.get(line - 1), false, true).replace("\u0000", "").trim();
	}

	Function functionAt(int line) {
		for (Function f : functions.values()) {
			if (line >= f.headerLine && line <= f.endLine) {
				return f;
			}
		}
		return null;
	}

	/** the executable line at or after the given one, or -1 */
	int nearestExecutableLine(int line) {
		int best = -1;
		for (Function f : functions.values()) {
			for (int l : f.execLines) {
				if (l >= line && (best < 0 || l < best)) {
					best = l;
				}
			}
		}
		return best;
	}

	/** executable line of an instruction address at or after it, or -1 */
	int lineAtOrAfter(long addr) {
		return nearestExecutableLine((int) Math.max(0, (addr - TEXT_BASE + 0xF) / 0x10));
	}

	List<Integer> allExecLines() {
		List<Integer> all = new ArrayList<Integer>();
		for (Function f : functions.values()) {
			all.addAll(f.execLines);
		}
		all.sort(null);
		return all;
	}
}
