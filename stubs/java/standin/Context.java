package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in debug engine (stubs/): one process/thread context running the C program model on its
 * own thread. Statements run in source order (control flow is not simulated); before each
 * executable line the context passes two checkpoints, one per instruction, where it stops for a
 * breakpoint, a step or a halt and waits for the engine to resume it. Everything runs under the
 * engine's monitor, which is released only while the context waits.
 */
class Context {
	static final int RUNNING = 0, STOPPED = 1, EXITED = 2, KILLED = 3, SIGNALED = 4;

	enum Mode { CONT, STEP, NEXT, STEPOUT, STEPI, NEXTI, STOP_AT_START }

	/** a local variable; its value lives in the variable */
	static class Var {
		final String type;
		final String name;
		final long addr;
		long value;

		Var(String type, String name, long addr) {
			this.type = type;
			this.name = name;
			this.addr = addr;
		}
	}

	/** one call frame */
	static class Frame {
		final CProgram.Function fn;
		int line;
		int instr;
		final LinkedHashMap<String, Var> locals = new LinkedHashMap<String, Var>();

		Frame(CProgram.Function fn) {
			this.fn = fn;
			this.line = fn.firstLine();
		}
	}

	/** an unknown name in an expression */
	static class NotDefined extends RuntimeException {
		private static final long serialVersionUID = 1L;

		NotDefined(String name) {
			super(name + " is not defined");
		}
	}

	/** unwinds a context that was killed */
	private static class Killed extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	private static final Pattern DECL = Pattern.compile(
			"^((?:(?:const|static|unsigned|signed|long|short|int|char|float|double|size_t|struct\\s+\\w+)\\b[\\s\\*]*)+)(\\w+)\\s*(?:\\[[^\\]]*\\])?\\s*(?:=\\s*(.+))?$");
	private static final Pattern ASSIGN = Pattern.compile("^(\\w+)\\s*([+\\-*/%]?)=(?!=)\\s*(.+)$");
	private static final Pattern INCDEC = Pattern.compile("^(\\w+)\\s*(\\+\\+|--)$|^(\\+\\+|--)\\s*(\\w+)$");
	private static final Pattern NO_OP = Pattern.compile("^(if|for|while|else|switch|do|case|default|break|continue|goto)\\b.*");

	final Engine engine;
	final int proc;
	final int thread;
	int state = STOPPED;
	boolean started;
	final List<Frame> frames = new ArrayList<Frame>();
	int selected;
	Mode mode = Mode.CONT;
	int modeDepth;
	boolean halt;
	boolean killed;
	boolean resumed;
	String pendingCall;
	final long[] regs = new long[4];
	final List<String> mpiCalls = new ArrayList<String>();
	final Map<Integer, Integer> hits = new HashMap<Integer, Integer>();
	private Thread runner;

	Context(Engine engine, int proc, int thread) {
		this.engine = engine;
		this.proc = proc;
		this.thread = thread;
	}

	/** starts main on the context's own thread */
	void start(Mode startMode, final List<Long> mainArgs) {
		started = true;
		state = RUNNING;
		mode = startMode;
		runner = new Thread(() -> {
			synchronized (engine) {
				try {
					long status = call(engine.program.functions.get("main"), mainArgs);
					frames.clear();
					state = EXITED;
					engine.contextExited(this, status);
				} catch (Killed k) {
					frames.clear();
				}
			}
		}, "context " + proc + "." + thread);
		runner.setDaemon(true);
		runner.start();
	}

	void kill() {
		killed = true;
		state = KILLED;
		engine.notifyAll();
	}

	/** resumes a stopped context (engine monitor held) */
	void resume(Mode newMode) {
		mode = newMode;
		modeDepth = frames.size();
		halt = false;
		resumed = true;
		state = RUNNING;
		engine.notifyAll();
	}

	Frame frame() {
		return frames.isEmpty() ? null : frames.get(Math.min(selected, frames.size() - 1));
	}

	long pc() {
		return frames.isEmpty() ? 0 : CProgram.address(frames.get(0).line, frames.get(0).instr);
	}

	long sp() {
		return 0x7ffff000L - 0x100L * frames.size();
	}

	long call(CProgram.Function fn, List<Long> args) {
		Frame f = new Frame(fn);
		for (int i = 0; i < fn.params.size(); i++) {
			declare(f, "int", fn.params.get(i)).value = i < args.size() ? args.get(i) : 0;
		}
		frames.add(0, f);
		try {
			for (int line : fn.execLines) {
				checkpoint(f, line, 0);
				checkpoint(f, line, 1);
				Long ret = execute(f, engine.program.code(line));
				if (ret != null) {
					return ret;
				}
			}
			return 0;
		} finally {
			frames.remove(f);
		}
	}

	private Var declare(Frame f, String type, String name) {
		Var v = new Var(type.trim(), name, engine.variableAddress(name));
		f.locals.put(name, v);
		return v;
	}

	private void checkpoint(Frame f, int line, int instr) {
		f.line = line;
		f.instr = instr;
		if (killed) {
			throw new Killed();
		}
		int depth = frames.size();
		boolean atBreakpoint = instr == 0 && engine.breakpointHit(this, line);
		boolean stop;
		switch (mode) {
		case STEP:
			stop = instr == 0;
			break;
		case NEXT:
			stop = instr == 0 && depth <= modeDepth;
			break;
		case STEPOUT:
			stop = instr == 0 && depth < modeDepth;
			break;
		case STEPI:
		case STOP_AT_START:
			stop = true;
			break;
		case NEXTI:
			stop = depth <= modeDepth;
			break;
		default:
			stop = false;
		}
		if (stop || atBreakpoint || halt) {
			waitStopped();
		}
	}

	/** reports the stop and waits to be resumed, running calls given meanwhile */
	private void waitStopped() {
		state = STOPPED;
		selected = 0;
		halt = false;
		resumed = false;
		engine.contextStopped(this);
		while (!resumed) {
			if (killed) {
				throw new Killed();
			}
			if (pendingCall != null) {
				String expr = pendingCall;
				pendingCall = null;
				runCall(expr);
				continue;
			}
			try {
				engine.wait();
			} catch (InterruptedException e) {
				// woken up to look again
			}
		}
	}

	/** the call command: runs a function in this stopped context */
	private void runCall(String expr) {
		Mode saved = mode;
		List<Frame> savedFrames = new ArrayList<Frame>(frames);
		mode = Mode.CONT;
		state = RUNNING;
		String out;
		try {
			out = expr + " = " + eval(frames.get(0), expr, false) + "\n";
		} catch (NotDefined e) {
			out = e.getMessage() + "\n";
		}
		mode = saved;
		frames.clear();
		frames.addAll(savedFrames);
		state = resumed ? RUNNING : STOPPED;
		engine.callDone(this, out);
	}

	/** runs one statement line; a return gives its value */
	private Long execute(Frame f, String code) {
		for (String stmt : Engine.split(code, ';')) {
			String s = stmt.trim();
			if (s.isEmpty() || s.equals("{") || s.equals("}") || NO_OP.matcher(s).matches()) {
				continue;
			}
			s = s.replaceAll("^[{}\\s]+|[{}\\s]+$", "");
			try {
				if (s.equals("return") || s.startsWith("return ") || s.startsWith("return(")) {
					String e = s.substring(6).trim();
					return e.isEmpty() ? 0 : eval(f, e, false);
				}
				Matcher m = DECL.matcher(s);
				if (m.matches()) {
					Var v = declare(f, m.group(1).replace("*", "").trim() + (m.group(1).contains("*") ? " *" : ""), m.group(2));
					if (m.group(3) != null) {
						v.value = eval(f, m.group(3), false);
					}
					continue;
				}
				m = ASSIGN.matcher(s);
				if (m.matches()) {
					Var v = lookup(f, m.group(1));
					long value = eval(f, m.group(3), false);
					v.value = m.group(2).isEmpty() ? value : arith(v.value, m.group(2), value);
					continue;
				}
				m = INCDEC.matcher(s);
				if (m.matches()) {
					Var v = lookup(f, m.group(1) != null ? m.group(1) : m.group(4));
					v.value += ("++".equals(m.group(2)) || "++".equals(m.group(3))) ? 1 : -1;
					continue;
				}
				eval(f, s, false);
			} catch (NotDefined e) {
				// the program model ignores what it cannot run
			}
		}
		return null;
	}

	private Var lookup(Frame f, String name) {
		Var v = f.locals.get(name);
		if (v == null) {
			throw new NotDefined(name);
		}
		return v;
	}

	static long arith(long a, String op, long b) {
		switch (op) {
		case "+": return a + b;
		case "-": return a - b;
		case "*": return a * b;
		case "/": return b == 0 ? 0 : a / b;
		case "%": return b == 0 ? 0 : a % b;
		case "<": return a < b ? 1 : 0;
		case ">": return a > b ? 1 : 0;
		case "<=": return a <= b ? 1 : 0;
		case ">=": return a >= b ? 1 : 0;
		case "==": return a == b ? 1 : 0;
		case "!=": return a != b ? 1 : 0;
		default: return 0;
		}
	}

	/** the variable at an address in the selected frames, or null */
	Var varAt(long addr) {
		for (Frame f : frames) {
			for (Var v : f.locals.values()) {
				if (v.addr == addr) {
					return v;
				}
			}
		}
		return null;
	}

	/** evaluates an expression; strict (what the user prints) runs no function */
	long eval(Frame f, String text, boolean strict) {
		Expr e = new Expr(f, text, strict);
		long v = e.expression();
		return v;
	}

	/** recursive-descent expression evaluation over one frame */
	private class Expr {
		private final Frame f;
		private final String s;
		private final boolean strict;
		private int i;

		Expr(Frame f, String s, boolean strict) {
			this.f = f;
			this.s = s;
			this.strict = strict;
		}

		private void blanks() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private boolean take(String op) {
			blanks();
			if (s.startsWith(op, i)) {
				i += op.length();
				return true;
			}
			return false;
		}

		long expression() {
			long v = additive();
			for (;;) {
				String op = null;
				for (String o : new String[] { "<=", ">=", "==", "!=", "<", ">" }) {
					if (take(o)) {
						op = o;
						break;
					}
				}
				if (op == null) {
					return v;
				}
				v = arith(v, op, additive());
			}
		}

		private long additive() {
			long v = term();
			for (;;) {
				if (take("+")) {
					v += term();
				} else if (take("-")) {
					v -= term();
				} else {
					return v;
				}
			}
		}

		private long term() {
			long v = unary();
			for (;;) {
				if (take("*")) {
					v *= unary();
				} else if (take("/")) {
					v = arith(v, "/", unary());
				} else if (take("%")) {
					v = arith(v, "%", unary());
				} else {
					return v;
				}
			}
		}

		private long unary() {
			if (take("-")) {
				return -unary();
			}
			if (take("+")) {
				return unary();
			}
			if (take("!")) {
				return unary() == 0 ? 1 : 0;
			}
			if (take("&")) {
				blanks();
				return lookup(f, name()).addr;
			}
			if (take("*")) {
				long addr = unary();
				Var v = varAt(addr);
				if (v == null) {
					throw new NotDefined(String.format("*0x%x", addr));
				}
				return v.value;
			}
			return primary();
		}

		private String name() {
			int start = i;
			while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) {
				i++;
			}
			if (start == i) {
				throw new NotDefined(s.substring(start).trim());
			}
			return s.substring(start, i);
		}

		private long primary() {
			blanks();
			if (take("(")) {
				long v = expression();
				take(")");
				return v;
			}
			if (i < s.length() && s.charAt(i) == '\'') {
				char c = s.charAt(i + 1);
				i = s.indexOf('\'', i + 1) + 1;
				return c;
			}
			if (i < s.length() && s.charAt(i) == '"') {
				i = s.indexOf('"', i + 1) + 1;
				return 0;
			}
			if (i < s.length() && Character.isDigit(s.charAt(i))) {
				int start = i;
				while (i < s.length() && Character.isLetterOrDigit(s.charAt(i))) {
					i++;
				}
				return Long.decode(s.substring(start, i).replaceAll("[lLuU]+$", ""));
			}
			String name = name();
			blanks();
			if (i < s.length() && s.charAt(i) == '(') {
				int close = Engine.matching(s, i);
				List<String> argText = Engine.split(s.substring(i + 1, close), ',');
				i = close + 1;
				return callNamed(name, argText);
			}
			return lookup(f, name).value;
		}

		private long callNamed(String name, List<String> argText) {
			CProgram.Function fn = engine.program.functions.get(name);
			if (strict) {
				throw new NotDefined(name);
			}
			if (fn != null) {
				List<Long> args = new ArrayList<Long>();
				for (String a : argText) {
					if (!a.trim().isEmpty()) {
						args.add(new Expr(f, a, strict).expression());
					}
				}
				return call(fn, args);
			}
			return builtin(f, name, argText);
		}
	}

	/** printf, scanf, sleep and MPI calls of the program */
	private long builtin(Frame f, String name, List<String> args) {
		if (name.equals("printf") && !args.isEmpty()) {
			String text = format(f, Engine.unquote(args.get(0).trim()), args.subList(1, args.size()));
			engine.programOutput(text);
			return text.length();
		}
		if (name.equals("scanf") && args.size() >= 2) {
			String line = engine.programInputLine(this);
			String target = args.get(1).trim().replaceFirst("^&", "");
			try {
				lookup(f, target).value = Long.parseLong(line.trim());
				return 1;
			} catch (NumberFormatException e) {
				return 0;
			}
		}
		if (name.equals("sleep") && args.size() == 1) {
			engine.sleep(this, eval(f, args.get(0), false) * 1000);
			return 0;
		}
		if (!name.startsWith("MPI_")) {
			throw new NotDefined(name);
		}
		mpiCalls.add(name + " at line " + f.line);
		return 0;
	}

	/** printf's %d %i %ld %s %c %x %% and the escapes of its format */
	private String format(Frame f, String fmt, List<String> args) {
		StringBuilder out = new StringBuilder();
		int arg = 0;
		for (int k = 0; k < fmt.length(); k++) {
			char c = fmt.charAt(k);
			if (c != '%' || k + 1 >= fmt.length()) {
				out.append(c);
				continue;
			}
			k++;
			while (k < fmt.length() && "0123456789-l".indexOf(fmt.charAt(k)) >= 0) {
				k++;
			}
			char conv = k < fmt.length() ? fmt.charAt(k) : '%';
			if (conv == '%') {
				out.append('%');
				continue;
			}
			String a = arg < args.size() ? args.get(arg++).trim() : "0";
			if (conv == 's') {
				out.append(a.startsWith("\"") ? Engine.unquote(a) : a);
				continue;
			}
			long v;
			try {
				v = eval(f, a, false);
			} catch (NotDefined e) {
				v = 0;
			}
			out.append(conv == 'c' ? String.valueOf((char) v) : conv == 'x' ? Long.toHexString(v) : Long.toString(v));
		}
		return out.toString();
	}
}
