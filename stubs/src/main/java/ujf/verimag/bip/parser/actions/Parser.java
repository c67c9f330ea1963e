// Stand-in for the outside model library: reads a module text file (and the packages it uses) into a model.
package ujf.verimag.bip.parser.actions;

/*
 * Text form read here and printed by Reverse. Names are C identifiers; comments are C comments; keywords
 * only count where the grammar expects them, so C variables may use the same words.
 *
 *   file       := ('package' | 'system') NAME item* 'end'
 *   item       := 'use' NAME                           -- reads NAME.bip beside this file, then in the include dirs,
 *                                                      -- then in the working directory; its types become visible
 *               | opaque                               -- a declaration, kept in order
 *               | 'data' 'type' type                   -- a data type (C types need not be declared)
 *               | 'port' 'type' NAME ['(' [type NAME {',' type NAME}] ')']
 *               | 'connector' 'type' NAME '(' [NAME NAME {',' NAME NAME}] ')'   -- ends: port type and name
 *                     ['define' NAME+] ['export' 'port' NAME NAME] 'end'       -- define lists end names
 *               | 'atom' 'type' NAME ['(' [type NAME {',' type NAME}] ')'] atomItem* 'end'
 *               | 'compound' 'type' NAME compoundItem* 'end'
 *               | 'component' NAME NAME               -- system only: type and name of the root instance
 *   opaque     := ['header'] '{#' verbatim C text '#}'   -- 'header' marks a header block
 *   type       := NAME | '{#' C type text '#}'
 *   atomItem   := opaque
 *               | 'data' type NAME ['=' expr]          -- variable with optional initial value
 *               | 'port' NAME NAME ['(' [NAME {',' NAME}] ')']     -- port type, definition, exposed variables
 *               | 'export' 'port' NAME NAME 'is' NAME  -- port type, exported name, exported definition
 *               | 'export' 'port' NAME NAME ['(' [NAME {',' NAME}] ')']   -- definition exported under its name
 *               | 'place' NAME {',' NAME}
 *               | 'initial' ['to' NAME {',' NAME}] ['do' action]
 *               | 'on' NAME ['from' NAME {',' NAME}] ['to' NAME {',' NAME}] ['provided' expr] ['do' action]
 *   compoundItem := 'component' NAME NAME ['(' [expr {',' expr}] ')']   -- type, name, positional arguments
 *               | 'connector' NAME NAME '(' NAME '.' NAME {',' NAME '.' NAME} ')'
 *                                                      -- ends in order: part (instance or connector) '.' port
 *               | 'priority' NAME NAME '<' NAME        -- rule name, low connector < high connector
 *   action     := opaque | '{' action* '}'             -- braces: a composite action, in order
 *               | expr [('=' | '+=' | '-=' | ...) expr] ';'
 *   expr       := C expression: names (atom variables), integer/real/string/char literals, f(args),
 *                 prefix ! - + ~ * & ++ --, postfix ++ --, binary operators with C precedence,
 *                 '.', '->', '[]', parentheses; '{#' text '#}' is a literal kept verbatim
 *
 * A type name is looked up in the module, then in the packages it uses (directly or not). Component and
 * connector types must be found; a data type or port type found nowhere is made on first use. In atom
 * types, a name in an expression is the atom variable of that name (or a free name kept as written).
 *
 * Example:
 *	package demo
 *		port type Data(int size)
 *		atom type Worker(int id)
 *			data int size = 0
 *			port Data out(size)
 *			export port Data out is out
 *			place IDLE, BUSY
 *			initial to IDLE do {# size = id; #}
 *			on out from IDLE to BUSY provided (size > 0) do { size = size - 1; }
 *		end
 *	end
 */

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ujf.verimag.bip.Core.Modules.Module;
import ujf.verimag.bip.Core.Modules.Package;

public final class Parser {
	/** A syntax or naming error at a line of a file. */
	public static final class ParseError extends Exception {
		private static final long serialVersionUID = 1L;
		final int line;
		String file;

		ParseError(int line, String message) {
			super(message);
			this.line = line;
		}
	}

	private final List<String> includeDirs;
	private final Map<String, String> libFullNames;
	private final Map<String, Package> packages = new HashMap<>();
	private final Set<String> loading = new HashSet<>();
	private final List<Module> modules = new ArrayList<>();

	private Parser(List<String> includeDirs, Map<String, String> libFullNames) {
		this.includeDirs = includeDirs == null ? List.of() : includeDirs;
		this.libFullNames = libFullNames;
	}

	/**
	 * Element 0 is the module defined by the file at {@code path}; the packages it uses (directly or not) follow.
	 * {@code libFullNames} receives the path of each used package. An error is reported through {@code err}
	 * and ends the parse with a ParseError.
	 */
	public static Module[] parse(String path, List<String> includeDirs, Map<String, String> libFullNames,
			ErrorReporter err) throws ParseError {
		Parser session = new Parser(includeDirs, libFullNames);
		try {
			session.modules.add(0, new ModuleReader(session, path).read());
		} catch (ParseError e) {
			if (err != null)
				err.report(e.file, e.line, e.getMessage());
			throw e;
		}
		return session.modules.toArray(new Module[0]);
	}

	/** The package {@code name} used by the file {@code from}, read on first use. */
	Package use(String name, String from, int line) throws ParseError {
		Package p = packages.get(name);
		if (p != null)
			return p;
		if (!loading.add(name))
			throw new ParseError(line, "package '" + name + "' uses itself");
		File f = find(name + ".bip", new File(from).getAbsoluteFile().getParentFile());
		if (f == null)
			throw new ParseError(line, "cannot find package '" + name + "' (" + name + ".bip)");
		Module m = new ModuleReader(this, f.getPath()).read();
		loading.remove(name);
		if (!(m instanceof Package) || !name.equals(m.getName()))
			throw new ParseError(line, f.getPath() + " does not define package '" + name + "'");
		p = (Package) m;
		packages.put(name, p);
		modules.add(p);
		if (libFullNames != null)
			libFullNames.put(name, f.getAbsolutePath());
		return p;
	}

	private File find(String fileName, File dir) {
		List<File> candidates = new ArrayList<>();
		candidates.add(new File(dir, fileName));
		for (String d : includeDirs)
			candidates.add(new File(d, fileName));
		candidates.add(new File(fileName));
		for (File f : candidates)
			if (f.isFile())
				return f;
		return null;
	}
}
