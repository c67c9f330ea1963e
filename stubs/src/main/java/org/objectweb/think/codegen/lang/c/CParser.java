// Stand-in for the outside C code model library: recursive-descent parser building the C code model from preprocessed C.
package org.objectweb.think.codegen.lang.c;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.UnaryOperator;

import org.objectweb.think.codegen.common.AbstractBlock;
import org.objectweb.think.codegen.common.expr.Assignment;
import org.objectweb.think.codegen.common.type.BasicType;
import org.objectweb.think.codegen.common.var.VariableContainer;
import org.objectweb.think.codegen.lang.c.CLexer.Tok;
import org.objectweb.think.codegen.lang.c.control.Break;
import org.objectweb.think.codegen.lang.c.control.Continue;
import org.objectweb.think.codegen.lang.c.control.DoWhile;
import org.objectweb.think.codegen.lang.c.control.For;
import org.objectweb.think.codegen.lang.c.control.Goto;
import org.objectweb.think.codegen.lang.c.control.IfElse;
import org.objectweb.think.codegen.lang.c.control.Label;
import org.objectweb.think.codegen.lang.c.control.Return;
import org.objectweb.think.codegen.lang.c.control.SwitchCase;
import org.objectweb.think.codegen.lang.c.control.WhileDo;
import org.objectweb.think.codegen.lang.c.expr.AddressOf;
import org.objectweb.think.codegen.lang.c.expr.ArgumentBlock;
import org.objectweb.think.codegen.lang.c.expr.ArrayInitValue;
import org.objectweb.think.codegen.lang.c.expr.ArrayValue;
import org.objectweb.think.codegen.lang.c.expr.CBinaryExpression;
import org.objectweb.think.codegen.lang.c.expr.CConditionalExpression;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.expr.CStatementExpression;
import org.objectweb.think.codegen.lang.c.expr.CString;
import org.objectweb.think.codegen.lang.c.expr.CUnaryExpression;
import org.objectweb.think.codegen.lang.c.expr.CVariableExpression;
import org.objectweb.think.codegen.lang.c.expr.Cast;
import org.objectweb.think.codegen.lang.c.expr.CharC;
import org.objectweb.think.codegen.lang.c.expr.Decrement;
import org.objectweb.think.codegen.lang.c.expr.EnumC;
import org.objectweb.think.codegen.lang.c.expr.FieldAssignment;
import org.objectweb.think.codegen.lang.c.expr.FloatC;
import org.objectweb.think.codegen.lang.c.expr.FunctionCall;
import org.objectweb.think.codegen.lang.c.expr.Increment;
import org.objectweb.think.codegen.lang.c.expr.IntC;
import org.objectweb.think.codegen.lang.c.expr.PointerValue;
import org.objectweb.think.codegen.lang.c.expr.SizeOfType;
import org.objectweb.think.codegen.lang.c.expr.SizeOfVar;
import org.objectweb.think.codegen.lang.c.expr.StructInitValue;
import org.objectweb.think.codegen.lang.c.type.ArrayT;
import org.objectweb.think.codegen.lang.c.type.CType;
import org.objectweb.think.codegen.lang.c.type.CharT;
import org.objectweb.think.codegen.lang.c.type.DoubleT;
import org.objectweb.think.codegen.lang.c.type.EnumT;
import org.objectweb.think.codegen.lang.c.type.EnumTDeclaration;
import org.objectweb.think.codegen.lang.c.type.FloatT;
import org.objectweb.think.codegen.lang.c.type.FunctionT;
import org.objectweb.think.codegen.lang.c.type.IntT;
import org.objectweb.think.codegen.lang.c.type.LongT;
import org.objectweb.think.codegen.lang.c.type.PointerT;
import org.objectweb.think.codegen.lang.c.type.ShortT;
import org.objectweb.think.codegen.lang.c.type.StructT;
import org.objectweb.think.codegen.lang.c.type.StructTDeclaration;
import org.objectweb.think.codegen.lang.c.type.StructTPredeclaration;
import org.objectweb.think.codegen.lang.c.type.TypeDef;
import org.objectweb.think.codegen.lang.c.type.VoidT;
import org.objectweb.think.codegen.lang.c.var.Array;
import org.objectweb.think.codegen.lang.c.var.CBasicVariableDeclaration;
import org.objectweb.think.codegen.lang.c.var.CVariable;
import org.objectweb.think.codegen.lang.c.var.CVariableDeclaration;
import org.objectweb.think.codegen.lang.c.var.FunctionBlock;
import org.objectweb.think.codegen.lang.c.var.FunctionDefinition;
import org.objectweb.think.codegen.lang.c.var.Pointer;
import org.objectweb.think.codegen.lang.c.var.Struct;
import org.objectweb.think.codegen.lang.c.var.StructOrUnion;

/**
 * Builds a flat block of top-level statements. Every node carries the file of its first token. A top-level construct
 * of a header that cannot be parsed is skipped (a typedef name in it is still recorded); elsewhere a syntax error
 * is thrown. Not supported: K&R parameter lists, compound literals, array designators,
 * case labels nested in inner blocks, __builtin_va_arg and __builtin_offsetof.
 */
final class CParser {
	private static final Set<String> STORAGE = Set.of("extern", "static", "auto", "register", "inline", "__thread",
			"_Thread_local");
	private static final Set<String> TYPE_WORDS = Set.of("void", "char", "short", "int", "long", "float", "double",
			"signed", "unsigned", "_Bool", "_Complex", "__int128", "__float128");
	private static final Set<String> ASSIGNMENTS = Set.of("=", "*=", "/=", "%=", "+=", "-=", "<<=", ">>=", "&=",
			"^=", "|=");

	private static final class ParseError extends RuntimeException {
		private static final long serialVersionUID = 1L;

		ParseError(String message) {
			super(message);
		}
	}

	/** Declaration specifiers: storage words, base type, and the struct/union/enum they declare. */
	private static final class Specifiers {
		final List<String> storage = new ArrayList<>();
		boolean typedef;
		BasicType<?> type;
		/** The struct/union/enum whose body is written in the specifiers. */
		CStatement tagDeclaration;
		/** The struct of a bodiless "struct tag". */
		StructTDeclaration predeclared;
	}

	/** A declarator: the declared name (null if abstract) and the type constructors to apply to the base type. */
	private static final class Declarator {
		String name;
		final List<UnaryOperator<CType>> operators = new ArrayList<>();

		CType apply(CType base) {
			for (UnaryOperator<CType> operator : operators)
				base = operator.apply(base);
			return base;
		}
	}

	private static final class Parameters {
		final List<CBasicVariableDeclaration<?>> list = new ArrayList<>();
		boolean variadic;
		boolean isVoid;
	}

	private List<Tok> tokens;
	private int p;
	/** Ordinary identifiers per scope, innermost first: TypeDef or CVariable. */
	private final Deque<Map<String, Object>> scopes = new ArrayDeque<>();
	/** Tags per scope: StructTDeclaration or EnumTDeclaration. */
	private final Deque<Map<String, Object>> tags = new ArrayDeque<>();
	/** Every declaration of each function, to link prototypes to the definition. */
	private final Map<String, List<FunctionDefinition<?>>> functions = new HashMap<>();

	CParser(StatementBlock context) {
		push();
		// __builtin_va_list is given here as a typedef for a plain void pointer, while GCC's
		// builtin type depends on the target (an array of a struct on x86-64, for example).
		TypeDef<CType> vaList = new TypeDef<>(variable("__builtin_va_list", new PointerT<CType>(new VoidT())));
		scopes.peek().put(vaList.getName(), vaList);
		// __func__ and the GNU names are put in the outermost scope as char pointers, visible
		// outside functions too, whereas C defines __func__ only inside a function body, as a
		// static const char array holding that function's name.
		for (String name : List.of("__func__", "__FUNCTION__", "__PRETTY_FUNCTION__"))
			scopes.peek().put(name, variable(name, new PointerT<CType>(new CharT())).getVar());
		if (context != null)
			for (CStatement s : context)
				known(s);
	}

	/** Makes a declaration of the context block visible. */
	private void known(CStatement s) {
		if (s instanceof TypeDef)
			scopes.peek().put(((TypeDef<?>) s).getName(), s);
		else if (s instanceof FunctionDefinition)
			register((FunctionDefinition<?>) s);
		else if (s instanceof CVariableDeclaration)
			scopes.peek().put(((CVariableDeclaration<?>) s).getName(), ((CVariableDeclaration<?>) s).getVar());
		else if (s instanceof StructTDeclaration && ((StructTDeclaration) s).getUserName() != null)
			tags.peek().put(((StructTDeclaration) s).getUserName(), s);
		else if (s instanceof EnumTDeclaration && ((EnumTDeclaration) s).getUserName() != null)
			tags.peek().put(((EnumTDeclaration) s).getUserName(), s);
	}

	StatementBlock parse(String text, String fileName) {
		tokens = CLexer.tokenize(text, fileName);
		p = 0;
		StatementBlock unit = new StatementBlock();
		unit.setSourceInfo(new SourceInfo(fileName));
		while (peek().kind != CLexer.EOF) {
			int start = p;
			try {
				for (CStatement s : declaration(true))
					unit.add(s);
			} catch (ParseError e) {
				if (!tokens.get(start).header)
					throw e;
				while (scopes.size() > 1)
					pop();
				p = start;
				skipDeclaration();
			}
		}
		return unit;
	}

	// ---- tokens and scopes ----

	private Tok peek() {
		return tokens.get(p);
	}

	private Tok peek(int k) {
		return tokens.get(Math.min(p + k, tokens.size() - 1));
	}

	private Tok next() {
		Tok t = tokens.get(p);
		if (t.kind != CLexer.EOF)
			p++;
		return t;
	}

	private boolean is(String s) {
		return peek().is(s);
	}

	private boolean accept(String s) {
		if (!is(s))
			return false;
		p++;
		return true;
	}

	private Tok expect(String s) {
		if (!is(s))
			throw error(peek(), "'" + s + "' expected");
		return next();
	}

	private static ParseError error(Tok t, String message) {
		return new ParseError(t.source.fileName + ":" + t.line + ": " + message + " near '" + t.text + "'");
	}

	private static <N extends CStatement> N at(N node, Tok t) {
		node.setSourceInfo(t.source);
		return node;
	}

	private void push() {
		scopes.push(new HashMap<>());
		tags.push(new HashMap<>());
	}

	private void pop() {
		scopes.pop();
		tags.pop();
	}

	private Object lookup(String name) {
		for (Map<String, Object> scope : scopes)
			if (scope.containsKey(name))
				return scope.get(name);
		return null;
	}

	private Object findTag(String tag, boolean currentScopeOnly) {
		if (currentScopeOnly)
			return tags.peek().get(tag);
		for (Map<String, Object> scope : tags)
			if (scope.containsKey(tag))
				return scope.get(tag);
		return null;
	}

	private boolean startsDeclaration(Tok t) {
		if (t.kind != CLexer.ID)
			return false;
		String w = t.text;
		return w.equals("typedef") || STORAGE.contains(w) || w.equals("const") || w.equals("volatile") || isTypeWord(w)
				|| w.equals("struct") || w.equals("union") || w.equals("enum") || lookup(w) instanceof TypeDef;
	}

	private static boolean isTypeWord(String w) {
		return TYPE_WORDS.contains(w) || w.matches("_Float\\d+x?");
	}

	/** Skips a top-level construct: up to a ';' outside brackets, or the '}' closing a function body (or a bare block). */
	private void skipDeclaration() {
		boolean typedef = is("typedef"), functionBody = false;
		String name = null;
		int depth = 0;
		for (Tok previous = null;; ) {
			Tok t = next();
			if (t.kind == CLexer.EOF)
				return;
			if (t.is("{") && depth == 0 && (previous == null || previous.is(")")))
				functionBody = true;
			if (t.is("(") || t.is("[") || t.is("{"))
				depth++;
			else if (t.is(")") || t.is("]") || t.is("}")) {
				if (--depth == 0 && t.is("}") && functionBody)
					return;
			} else if (t.is(";") && depth == 0) {
				if (typedef && name != null)
					scopes.peek().put(name, new TypeDef<>(variable(name, new IntT())));
				return;
			} else if (t.kind == CLexer.ID && depth == 0)
				name = t.text;
			previous = t;
		}
	}

	private void skipTo(String end) {
		while (!accept(end))
			if (next().kind == CLexer.EOF)
				return;
	}

	// ---- declarations ----

	private static CVariable newVar(String name, CType type) {
		if (type instanceof PointerT)
			return new Pointer<CType>(name, type);
		if (type instanceof ArrayT)
			return new Array<CType>(name, type);
		if (type instanceof StructT)
			return ((StructT) type).getDeclaration().isUnion() ? new StructOrUnion(name, type) : new Struct(name, type);
		return new CVariable(name, type);
	}

	private static CBasicVariableDeclaration<CType> variable(String name, CType type) {
		return new CBasicVariableDeclaration<>(name, type, newVar(name, type));
	}

	/** A declaration or function definition; returns the statements it gives (none for an empty declaration). */
	@SuppressWarnings("unchecked")
	private List<CStatement> declaration(boolean top) {
		List<CStatement> out = new ArrayList<>();
		Tok first = peek();
		if (accept(";"))
			return out;
		if (is("_Static_assert")) {
			skipTo(";");
			return out;
		}
		Specifiers s = specifiers();
		if (accept(";")) {
			if (!s.typedef && s.tagDeclaration != null)
				out.add(s.tagDeclaration);
			else if (!s.typedef && s.predeclared != null)
				out.add(at(new StructTPredeclaration(s.predeclared), first));
			return out;
		}
		BasicType<?> base = s.type;
		if (!s.typedef && s.tagDeclaration != null && tagOf(s.tagDeclaration) != null) {
			out.add(s.tagDeclaration); // struct tag {...} x;  gives the struct declaration, then x
			base = base.copy();
		}
		boolean firstDeclarator = true;
		do {
			Declarator d = declarator(false);
			CType type = d.apply(base);
			if (s.typedef) {
				TypeDef<CType> def = at(new TypeDef<>(at(variable(d.name, type), first)), first);
				if (type == base)
					nameAnonymous(base, d.name);
				scopes.peek().put(d.name, def);
				out.add(def);
			} else if (type instanceof FunctionT) {
				FunctionDefinition<CType> f = at(new FunctionDefinition<>(d.name, (FunctionT<CType>) type,
						new CVariable(d.name, type)), first);
				f.getStorageSpecifiers().addAll(s.storage);
				register(f);
				out.add(f);
				if (top && firstDeclarator && is("{")) {
					body(f);
					return out;
				}
			} else {
				CBasicVariableDeclaration<CType> v = at(variable(d.name, type), first);
				v.getStorageSpecifiers().addAll(s.storage);
				scopes.peek().put(d.name, v.getVar());
				if (accept("="))
					v.getVar().setInitValue(initializer(type));
				out.add(v);
			}
			base = base.copy(); // later declarators do not repeat a struct or enum body
			firstDeclarator = false;
		} while (accept(","));
		expect(";");
		return out;
	}

	private static String tagOf(CStatement declaration) {
		return declaration instanceof StructTDeclaration ? ((StructTDeclaration) declaration).getUserName()
				: ((EnumTDeclaration) declaration).getUserName();
	}

	/** typedef struct {...} Name; lets later references to the anonymous struct print as Name. */
	private static void nameAnonymous(BasicType<?> type, String name) {
		if (type instanceof StructT && ((StructT) type).getDeclaration().getUserName() == null
				&& ((StructT) type).getDeclaration().getTypedefName() == null)
			((StructT) type).getDeclaration().setTypedefName(name);
		if (type instanceof EnumT && ((EnumT) type).getEnumDeclaration().getUserName() == null
				&& ((EnumT) type).getEnumDeclaration().getTypedefName() == null)
			((EnumT) type).getEnumDeclaration().setTypedefName(name);
	}

	/** Records a function declaration. Calls refer to the variable of its first declaration. */
	private void register(FunctionDefinition<?> f) {
		List<FunctionDefinition<?>> all = functions.computeIfAbsent(f.getName(), k -> new ArrayList<>());
		for (FunctionDefinition<?> other : all)
			if (other.getFuncBlock(false) != null)
				f.setMainDeclaration(other);
		all.add(f);
		Object known = scopes.getLast().get(f.getName());
		CVariable symbol = known instanceof CVariable && ((CVariable) known).getDeclaration() instanceof FunctionDefinition
				? (CVariable) known
				: f.getVar();
		scopes.getLast().put(f.getName(), symbol);
		scopes.peek().put(f.getName(), symbol);
	}

	private void body(FunctionDefinition<CType> f) {
		for (FunctionDefinition<?> other : functions.get(f.getName()))
			if (other != f)
				other.setMainDeclaration(f);
		Tok open = expect("{");
		push();
		for (CBasicVariableDeclaration<?> parameter : f.getType().getParameters())
			if (parameter.getName() != null)
				scopes.peek().put(parameter.getName(), parameter.getVar());
		FunctionBlock block = at(new FunctionBlock(), open);
		while (!accept("}"))
			item(block);
		pop();
		f.setFuncBlock(block);
	}

	private Specifiers specifiers() {
		Specifiers s = new Specifiers();
		List<String> words = new ArrayList<>(), qualifiers = new ArrayList<>();
		BasicType<?> named = null;
		for (Tok t = peek(); t.kind == CLexer.ID; t = peek()) {
			String w = t.text;
			if (w.equals("typedef"))
				s.typedef = true;
			else if (STORAGE.contains(w))
				s.storage.add(w);
			else if (w.equals("const") || w.equals("volatile"))
				qualifiers.add(w);
			else if (isTypeWord(w))
				words.add(w);
			else if (named == null && words.isEmpty() && (w.equals("struct") || w.equals("union") || w.equals("enum"))) {
				next();
				named = w.equals("enum") ? enumSpecifier(s, t) : structSpecifier(s, w.equals("union"), t);
				continue;
			} else if (named == null && words.isEmpty() && lookup(w) instanceof TypeDef) {
				TypeDef<?> def = (TypeDef<?>) lookup(w);
				named = ((BasicType<?>) def.getVariableDeclaration().getType()).alias(def);
			} else
				break;
			next();
		}
		s.type = named != null ? named : scalar(words);
		if (s.type == null)
			throw error(peek(), "type expected");
		s.type.getQualifiers().addAll(qualifiers);
		return s;
	}

	private static BasicType<?> scalar(List<String> words) {
		if (words.isEmpty())
			return null;
		List<String> reversed = new ArrayList<>(words);
		Collections.reverse(reversed);
		boolean isLong = words.contains("long") && !words.contains("double") || words.contains("__int128");
		if (isLong)
			reversed.remove("int");
		String[] specifiers = reversed.toArray(new String[0]);
		if (words.contains("void"))
			return new VoidT(specifiers);
		if (words.contains("char"))
			return new CharT(specifiers);
		if (words.contains("short"))
			return new ShortT(specifiers);
		// Any _FloatN name, _Float32 included, and __float128 become DoubleT here, although in C
		// _Float32 is a 32-bit type and __float128 is wider than double.
		if (words.contains("double") || words.contains("__float128") || words.stream().anyMatch(w -> w.startsWith("_Float")))
			return new DoubleT(specifiers);
		if (words.contains("float"))
			return new FloatT(specifiers);
		return isLong ? new LongT(specifiers) : new IntT(specifiers);
	}

	private StructT structSpecifier(Specifiers s, boolean union, Tok keyword) {
		String tag = peek().kind == CLexer.ID ? next().text : null;
		if (!is("{")) {
			if (tag == null)
				throw error(peek(), "struct tag expected");
			Object known = findTag(tag, is(";"));
			StructTDeclaration d = known instanceof StructTDeclaration ? (StructTDeclaration) known : null;
			if (d == null) {
				d = at(new StructTDeclaration(tag, union), keyword);
				tags.peek().put(tag, d);
			}
			if (is(";"))
				s.predeclared = d;
			return new StructT(d, false);
		}
		next();
		Object known = tag == null ? null : findTag(tag, true);
		StructTDeclaration d = known instanceof StructTDeclaration ? (StructTDeclaration) known : null;
		if (d == null || d.getFields() != null) {
			d = new StructTDeclaration(tag, union);
			if (tag != null)
				tags.peek().put(tag, d);
		}
		at(d, keyword);
		List<CBasicVariableDeclaration<?>> fields = new ArrayList<>();
		while (!accept("}")) {
			if (accept(";"))
				continue;
			if (is("_Static_assert")) {
				skipTo(";");
				continue;
			}
			Tok first = peek();
			BasicType<?> base = specifiers().type;
			if (is(";"))
				fields.add(at(variable(null, base), first)); // anonymous struct or union member
			else
				do {
					Declarator declarator = is(":") ? new Declarator() : declarator(false);
					CBasicVariableDeclaration<CType> field = at(variable(declarator.name, declarator.apply(base)), first);
					if (accept(":"))
						field.setBitWidth(conditional());
					fields.add(field);
					base = base.copy();
				} while (accept(","));
			expect(";");
		}
		d.setFields(fields);
		s.tagDeclaration = d;
		return new StructT(d, true);
	}

	private EnumT enumSpecifier(Specifiers s, Tok keyword) {
		String tag = peek().kind == CLexer.ID ? next().text : null;
		if (!is("{")) {
			if (tag == null)
				throw error(peek(), "enum tag expected");
			Object known = findTag(tag, false);
			EnumTDeclaration d = known instanceof EnumTDeclaration ? (EnumTDeclaration) known : null;
			if (d == null) {
				d = at(new EnumTDeclaration(tag), keyword);
				tags.peek().put(tag, d);
			}
			return new EnumT(d, false);
		}
		next();
		EnumTDeclaration d = at(new EnumTDeclaration(tag), keyword);
		if (tag != null)
			tags.peek().put(tag, d);
		while (!accept("}")) {
			Tok name = next();
			if (name.kind != CLexer.ID)
				throw error(name, "enumeration constant expected");
			CExpression<?> value = accept("=") ? enumValue(conditional(), name) : null;
			d.getConstants().put(name.text, new EnumC(name.text, value));
			CBasicVariableDeclaration<CType> constant = at(variable(name.text, new EnumT(d, false)), name);
			constant.getVar().setInitValue(value);
			scopes.peek().put(name.text, constant.getVar());
			if (!is("}"))
				expect(",");
		}
		s.tagDeclaration = d;
		return new EnumT(d, true);
	}

	/** A character value of an enumeration constant is wrapped in its implicit conversion to int. */
	private static CExpression<?> enumValue(CExpression<?> value, Tok t) {
		if (!(value instanceof CharC))
			return value;
		CVariable converted = new CVariable(null, new IntT());
		converted.setContainer(at(new Cast<CType>(new IntT(), value, true), t), null);
		return value(converted, t);
	}

	private List<String> qualifiers() {
		List<String> qualifiers = new ArrayList<>();
		while (is("const") || is("volatile"))
			qualifiers.add(next().text);
		return qualifiers;
	}

	private Declarator declarator(boolean abstractAllowed) {
		List<UnaryOperator<CType>> pointers = new ArrayList<>(), suffixes = new ArrayList<>();
		while (accept("*")) {
			List<String> qualifiers = qualifiers();
			pointers.add(t -> {
				PointerT<CType> pointer = new PointerT<>(t);
				pointer.getQualifiers().addAll(qualifiers);
				return pointer;
			});
		}
		Declarator d = new Declarator(), inner = null;
		Tok t = peek();
		if (t.kind == CLexer.ID && !(abstractAllowed && startsDeclaration(t)))
			d.name = next().text;
		else if (t.is("(") && (peek(1).is("*") || peek(1).is("(") || peek(1).kind == CLexer.ID && !startsDeclaration(peek(1)))) {
			next();
			inner = declarator(abstractAllowed);
			expect(")");
		} else if (!abstractAllowed)
			throw error(t, "declarator expected");
		for (;;) {
			if (accept("[")) {
				while (is("static") || is("const") || is("volatile"))
					next();
				CExpression<?> size = is("]") ? null : assignment();
				expect("]");
				suffixes.add(e -> new ArrayT<>(e, size));
			} else if (is("(")) {
				Parameters parameters = parameters();
				suffixes.add(r -> new FunctionT<>(r, parameters.list, parameters.variadic, parameters.isVoid));
			} else
				break;
		}
		Collections.reverse(suffixes); // int a[2][3]: array of 2 arrays of 3
		d.operators.addAll(pointers);
		d.operators.addAll(suffixes);
		if (inner != null) {
			d.operators.addAll(inner.operators);
			d.name = inner.name;
		}
		return d;
	}

	private Parameters parameters() {
		expect("(");
		Parameters parameters = new Parameters();
		if (is("void") && peek(1).is(")")) {
			next();
			parameters.isVoid = true;
		}
		while (!accept(")")) {
			if (accept("...")) {
				parameters.variadic = true;
				continue;
			}
			Tok first = peek();
			Specifiers s = specifiers();
			Declarator d = declarator(true);
			CBasicVariableDeclaration<CType> parameter = at(variable(d.name, d.apply(s.type)), first);
			parameter.getStorageSpecifiers().addAll(s.storage);
			parameters.list.add(parameter);
			if (!is(")"))
				expect(",");
		}
		return parameters;
	}

	private CType typeName() {
		Specifiers s = specifiers();
		Declarator d = declarator(true);
		if (d.name != null)
			throw error(peek(), "type name expected");
		return d.apply(s.type);
	}

	private CExpression<?> initializer(CType type) {
		Tok first = peek();
		if (type instanceof ArrayT && ((ArrayT<?>) type).getElementType() instanceof CharT && first.kind == CLexer.STR)
			return stringInitializer((ArrayT<?>) type);
		if (!accept("{"))
			return assignment();
		if (type instanceof ArrayT) {
			ArrayT<?> array = (ArrayT<?>) type;
			ArrayInitValue init = at(new ArrayInitValue(), first);
			while (!accept("}")) {
				if (is("[") || is("."))
					throw error(peek(), "designators in array initializers are not supported");
				init.add(initializer(array.getElementType()));
				if (!is("}"))
					expect(",");
			}
			if (array.getSizeExpr() == null)
				array.setSizeExpr(at(new IntC(String.valueOf(init.size())), first));
			return init;
		}
		if (type instanceof StructT && ((StructT) type).getDeclaration().getFields() != null) {
			List<CBasicVariableDeclaration<?>> fields = new ArrayList<>();
			for (CBasicVariableDeclaration<?> f : ((StructT) type).getDeclaration().getFields())
				if (f.getName() != null)
					fields.add(f);
			StructInitValue init = at(new StructInitValue(), first);
			for (int i = 0; !accept("}"); i++) {
				if (accept(".")) {
					String name = next().text;
					expect("=");
					i = 0;
					while (i < fields.size() && !fields.get(i).getName().equals(name))
						i++;
				}
				if (i >= fields.size())
					throw error(peek(), "no such member");
				init.add(new FieldAssignment(fields.get(i).getName(), initializer(fields.get(i).getType())));
				if (!is("}"))
					expect(",");
			}
			return init;
		}
		CExpression<?> value = initializer(type); // a braced scalar
		accept(",");
		expect("}");
		return value;
	}

	/** char s[] = "abc" gives the characters as an ArrayInitValue of CharC, with the array size filled in. */
	private CExpression<?> stringInitializer(ArrayT<?> type) {
		Tok first = peek();
		StringBuilder text = new StringBuilder();
		while (peek().kind == CLexer.STR)
			text.append(next().text);
		List<String> characters = characters(text.toString());
		CExpression<?> size = type.getSizeExpr();
		if (size == null)
			type.setSizeExpr(at(new IntC(String.valueOf(characters.size() + 1)), first));
		if (!(size instanceof IntC && ((IntC) size).getVal().equals(String.valueOf(characters.size()))))
			characters.add("'\\0'");
		ArrayInitValue init = at(new ArrayInitValue(), first);
		for (String c : characters)
			init.add(at(new CharC(c), first));
		return init;
	}

	/** The character literals of a string literal's content, escapes kept. */
	private static List<String> characters(String s) {
		List<String> out = new ArrayList<>();
		for (int i = 0, j; i < s.length(); i = j) {
			j = i + 1;
			if (s.charAt(i) == '\\' && j < s.length()) {
				char c = s.charAt(j++);
				if (c == 'x')
					while (j < s.length() && Character.digit(s.charAt(j), 16) >= 0)
						j++;
				else if (c >= '0' && c <= '7')
					while (j < s.length() && j < i + 4 && s.charAt(j) >= '0' && s.charAt(j) <= '7')
						j++;
			}
			String unit = s.substring(i, j);
			out.add(unit.equals("'") ? "'\\''" : "'" + unit + "'");
		}
		return out;
	}

	// ---- statements ----

	/** One item of a statement list: a declaration, a label, or a statement (an empty statement adds nothing). */
	private void item(AbstractBlock<CStatement> block) {
		Tok t = peek();
		if (t.kind == CLexer.ID && peek(1).is(":") && !t.is("default") && !startsDeclaration(t)) {
			next();
			next();
			block.add(at(new Label(t.text), t));
		} else if (startsDeclaration(t) || t.is("_Static_assert")) {
			for (CStatement s : declaration(false))
				block.add(s);
		} else {
			CStatement s = statement();
			if (s != null)
				block.add(s);
		}
	}

	/** Fills a block with a braced statement list, or with a single statement, in a new scope. */
	private void fill(AbstractBlock<CStatement> block) {
		push();
		if (accept("{")) {
			while (!accept("}"))
				item(block);
		} else
			item(block);
		pop();
	}

	private CBlock branch(Tok at) {
		CBlock block = at(new CBlock(), at);
		fill(block);
		return block;
	}

	private CStatement statement() {
		Tok t = next();
		switch (t.kind == CLexer.ID || t.kind == CLexer.OP ? t.text : "") {
		case "{": {
			p--;
			return branch(t);
		}
		case ";":
			return null;
		case "if": {
			expect("(");
			CExpression<?> condition = expression();
			expect(")");
			CBlock then = branch(peek());
			CBlock otherwise = accept("else") ? branch(peek()) : at(new CBlock(), t);
			return at(new IfElse<CType>(condition, then, otherwise), t);
		}
		case "while": {
			expect("(");
			WhileDo<CType> loop = at(new WhileDo<>(expression()), t);
			expect(")");
			fill(loop);
			return loop;
		}
		case "do": {
			DoWhile loop = at(new DoWhile(), t);
			fill(loop);
			expect("while");
			expect("(");
			loop.setCondition(expression());
			expect(")");
			expect(";");
			return loop;
		}
		case "for": {
			push();
			expect("(");
			For<CType> loop = at(new For<>(), t);
			at(loop.getInit(), t);
			at(loop.getIter(), t);
			if (startsDeclaration(peek()))
				for (CStatement s : declaration(false))
					loop.getInit().add(s);
			else {
				if (!is(";"))
					split(expression(), loop.getInit());
				expect(";");
			}
			if (!is(";"))
				loop.setCondition(expression());
			expect(";");
			if (!is(")"))
				split(expression(), loop.getIter());
			expect(")");
			fill(loop);
			pop();
			return loop;
		}
		case "switch":
			return switchStatement(t);
		case "return": {
			CExpression<?> value = is(";") ? null : expression();
			expect(";");
			return at(new Return<CType>(value), t);
		}
		case "break":
			expect(";");
			return at(new Break(), t);
		case "continue":
			expect(";");
			return at(new Continue(), t);
		case "goto": {
			Tok label = next();
			expect(";");
			return at(new Goto(label.text), t);
		}
		default: {
			p--;
			CExpression<?> e = expression();
			expect(";");
			return e;
		}
		}
	}

	/** A comma expression of a for clause gives one element per operand. */
	private static void split(CExpression<?> e, AbstractBlock<CStatement> block) {
		if (e instanceof CBinaryExpression && ((CBinaryExpression<?>) e).getOperatorType().equals(",")) {
			split(((CBinaryExpression<?>) e).getLeftOperand(), block);
			split(((CBinaryExpression<?>) e).getRightOperand(), block);
		} else
			block.add(e);
	}

	private SwitchCase switchStatement(Tok t) {
		expect("(");
		SwitchCase statement = at(new SwitchCase(expression()), t);
		expect(")");
		expect("{");
		push();
		SwitchCase.CaseBlock current = null;
		while (!accept("}")) {
			Tok label = peek();
			if (accept("case")) {
				current = at(new SwitchCase.CaseBlock(conditional()), label);
				expect(":");
				statement.getBlocks().add(current);
			} else if (label.is("default") && peek(1).is(":")) {
				next();
				next();
				current = at(new SwitchCase.CaseBlock(null), label);
				statement.getBlocks().add(current);
			} else if (current == null)
				throw error(label, "statement before the first case label");
			else
				item(current);
		}
		pop();
		return statement;
	}

	// ---- expressions ----

	private CExpression<?> expression() {
		CExpression<?> e = assignment();
		while (is(",")) {
			Tok t = next();
			e = at(new CBinaryExpression<CType>(",", e, assignment()), t);
		}
		return e;
	}

	private CExpression<?> assignment() {
		Tok first = peek();
		CExpression<?> target = conditional();
		Tok t = peek();
		if (t.kind != CLexer.OP || !ASSIGNMENTS.contains(t.text))
			return target;
		next();
		if (!(target instanceof CVariableExpression))
			throw error(t, "unsupported assignment target");
		return at(new Assignment<CType>((CVariableExpression<?>) target, t.text, assignment()), first);
	}

	private CExpression<?> conditional() {
		CExpression<?> condition = binary(4);
		if (!is("?"))
			return condition;
		Tok t = next();
		CExpression<?> whenTrue = expression();
		expect(":");
		return at(new CConditionalExpression(condition, whenTrue, conditional()), t);
	}

	private CExpression<?> binary(int min) {
		CExpression<?> left = cast();
		for (;;) {
			Tok t = peek();
			Integer precedence = t.kind == CLexer.OP ? CGenerator.BINARY.get(t.text) : null;
			if (precedence == null || precedence < min || t.is(","))
				return left;
			next();
			left = at(new CBinaryExpression<CType>(t.text, left, binary(precedence + 1)), t);
		}
	}

	private CExpression<?> cast() {
		if (is("(") && startsDeclaration(peek(1))) {
			Tok t = next();
			CType type = typeName();
			expect(")");
			if (is("{"))
				throw error(peek(), "compound literals are not supported");
			CExpression<?> operand = cast();
			CVariable converted = newVar(null, type);
			converted.setContainer(at(new Cast<>(type, operand, false), t), null);
			return value(converted, t);
		}
		return unary();
	}

	private CExpression<?> unary() {
		Tok t = next();
		if (t.kind == CLexer.OP)
			switch (t.text) {
			case "++":
				return at(new Increment<CType>(unary(), false), t);
			case "--":
				return at(new Decrement<CType>(unary(), false), t);
			case "&":
				return at(new AddressOf(variableOf(cast(), t)), t);
			case "*": {
				Pointer<?> pointer = pointerOf(cast());
				CVariable target = newVar(null, referenced(pointer.getType()));
				target.setContainer(pointer, null);
				return value(target, t);
			}
			case "+":
			case "-":
			case "!":
			case "~":
				return at(new CUnaryExpression<CType>(t.text, cast()), t);
			default:
			}
		if (t.is("sizeof")) {
			if (is("(") && startsDeclaration(peek(1))) {
				next();
				CType type = typeName();
				expect(")");
				return at(new SizeOfType(type), t);
			}
			CExpression<?> operand = unary();
			if (operand instanceof CVariableExpression)
				return at(new SizeOfVar(((CVariableExpression<?>) operand).getVar()), t);
			return at(new SizeOfType(typeOf(operand)), t);
		}
		p--;
		return postfix(primary());
	}

	private CExpression<?> postfix(CExpression<?> e) {
		for (;;) {
			Tok t = peek();
			if (accept("[")) {
				CExpression<?> index = expression();
				expect("]");
				e = element(e, index, t);
			} else if (accept("(")) {
				ArgumentBlock arguments = new ArgumentBlock();
				while (!accept(")")) {
					arguments.add(assignment());
					if (!is(")"))
						expect(",");
				}
				e = at(new FunctionCall<CType>(e, arguments, calledFunction(e)), t);
			} else if (accept(".") || accept("->"))
				e = member(e, t.is("->"), next());
			else if (accept("++"))
				e = at(new Increment<CType>(e, true), t);
			else if (accept("--"))
				e = at(new Decrement<CType>(e, true), t);
			else
				return e;
		}
	}

	private CExpression<?> primary() {
		Tok t = next();
		switch (t.kind) {
		case CLexer.NUM:
			return at(isFloat(t.text) ? new FloatC(t.text) : new IntC(t.text), t);
		case CLexer.CHR:
			return at(new CharC(t.text), t);
		case CLexer.STR: {
			StringBuilder text = new StringBuilder(t.text);
			while (peek().kind == CLexer.STR)
				text.append(next().text);
			return at(new CString(text.toString()), t);
		}
		case CLexer.ID: {
			Object known = lookup(t.text);
			if (known instanceof CVariable)
				return value((CVariable) known, t);
			// An unknown name that is called is declared implicitly as int name(), as C89 allowed;
			// C99 and later reject a call to an undeclared function.
			if (known == null && is("(")) { // implicit declaration: int name()
				FunctionT<CType> type = new FunctionT<>(new IntT(), new ArrayList<>(), false, false);
				FunctionDefinition<CType> f = at(new FunctionDefinition<>(t.text, type, new CVariable(t.text, type)), t);
				register(f);
				return value(f.getVar(), t);
			}
			throw error(t, known == null ? "undeclared identifier" : "expression expected");
		}
		default:
			if (t.is("(")) {
				CExpression<?> e = is("{") ? at(new CStatementExpression(branch(peek())), t) : expression();
				expect(")");
				return e;
			}
			throw error(t, "expression expected");
		}
	}

	private static boolean isFloat(String number) {
		String n = number.toLowerCase();
		return n.startsWith("0x") ? n.contains("p") : n.contains(".") || n.contains("e");
	}

	/** The expression for a variable or access path: PointerValue, ArrayValue or CVariableExpression by its type. */
	private static CVariableExpression<CType> value(CVariable v, Tok t) {
		CType type = v.getType();
		return at(type instanceof PointerT ? new PointerValue<>(v)
				: type instanceof ArrayT ? new ArrayValue<>(v) : new CVariableExpression<>(v), t);
	}

	private static CVariable variableOf(CExpression<?> e, Tok t) {
		if (!(e instanceof CVariableExpression))
			throw error(t, "address of a value that is not a variable");
		return ((CVariableExpression<?>) e).getVar();
	}

	/** The called function's variable for a direct call to a declared function, else null. */
	private static CVariable calledFunction(CExpression<?> function) {
		if (!(function instanceof CVariableExpression))
			return null;
		CVariable v = ((CVariableExpression<?>) function).getVar();
		return v.getVariableContainer() == null && v.getDeclaration() instanceof FunctionDefinition ? v : null;
	}

	/** The pointer variable an expression stands for; an unnamed one computed by the expression if needed. */
	private Pointer<?> pointerOf(CExpression<?> e) {
		if (e instanceof CVariableExpression && ((CVariableExpression<?>) e).getVar() instanceof Pointer)
			return (Pointer<?>) ((CVariableExpression<?>) e).getVar();
		CType type = decay(typeOf(e));
		Pointer<CType> pointer = new Pointer<>(null, type instanceof PointerT ? type : new PointerT<>(type));
		pointer.setExpression(e);
		return pointer;
	}

	private static CType referenced(CType type) {
		if (type instanceof PointerT)
			return ((PointerT<?>) type).getReferencedType();
		if (type instanceof ArrayT)
			return ((ArrayT<?>) type).getElementType();
		return type;
	}

	private static CType decay(CType type) {
		if (type instanceof ArrayT)
			return new PointerT<>(((ArrayT<?>) type).getElementType());
		if (type instanceof FunctionT)
			return new PointerT<>(type);
		return type;
	}

	/** a[i] is an element of the Array a; p[i] and other subscripts are contained in the pointer. */
	private CExpression<?> element(CExpression<?> base, CExpression<?> index, Tok t) {
		if (base instanceof CVariableExpression && ((CVariableExpression<?>) base).getVar() instanceof Array) {
			Array<?> array = (Array<?>) ((CVariableExpression<?>) base).getVar();
			CVariable element = newVar(null, referenced(array.getType()));
			element.setContainer(array, index);
			array.elementIndex.put(element, index);
			return value(element, t);
		}
		Pointer<?> pointer = pointerOf(base);
		CVariable element = newVar(null, referenced(pointer.getType()));
		element.setContainer(pointer, index);
		return value(element, t);
	}

	/** s.f is a field variable contained in the struct s; p->f is one contained in the struct *p. */
	private CExpression<?> member(CExpression<?> base, boolean arrow, Tok name) {
		CVariable s;
		if (arrow) {
			Pointer<?> pointer = pointerOf(base);
			s = newVar(null, referenced(pointer.getType()));
			s.setContainer(pointer, null);
		} else if (base instanceof CVariableExpression)
			s = ((CVariableExpression<?>) base).getVar();
		else {
			s = newVar(null, typeOf(base));
			s.setExpression(base);
		}
		List<CBasicVariableDeclaration<?>> path = fieldPath(s.getType(), name.text);
		if (path == null || !(s instanceof StructOrUnion))
			throw error(name, "no such member");
		for (CBasicVariableDeclaration<?> field : path) {
			CVariable f = newVar(field.getName(), field.getType());
			f.setDeclaration(field);
			f.setContainer((VariableContainer<?>) s, null);
			s = f;
		}
		return value(s, name);
	}

	/** The members leading to a named field, through anonymous members; null if there is none. */
	private static List<CBasicVariableDeclaration<?>> fieldPath(CType type, String name) {
		if (!(type instanceof StructT) || ((StructT) type).getDeclaration().getFields() == null)
			return null;
		for (CBasicVariableDeclaration<?> field : ((StructT) type).getDeclaration().getFields()) {
			if (name.equals(field.getName()))
				return new ArrayList<>(List.of(field));
			List<CBasicVariableDeclaration<?>> inner = field.getName() == null ? fieldPath(field.getType(), name) : null;
			if (inner != null) {
				inner.add(0, field);
				return inner;
			}
		}
		return null;
	}

	private static int rank(CType arithmetic) {
		// Ranks stand in for the usual arithmetic conversions: only double, float and long are
		// told apart, so char, short, int and their unsigned forms all share rank 0, and
		// signedness never affects the result.
		return arithmetic instanceof DoubleT ? 3 : arithmetic instanceof FloatT ? 2 : arithmetic instanceof LongT ? 1 : 0;
	}

	/** An approximate static type, used for access paths through computed values and sizeof of expressions. */
	private static CType typeOf(CExpression<?> e) {
		if (e instanceof CVariableExpression)
			return ((CVariableExpression<?>) e).getVar().getType();
		// A floating constant ending in l, such as 1.0L, gets DoubleT here, while in C it has type
		// long double.
		if (e instanceof FloatC)
			return ((FloatC) e).getVal().toLowerCase().endsWith("f") ? new FloatT() : new DoubleT();
		// Only an l suffix is looked at: 10u and 0xFFFFFFFF both come out as int, whereas in C the
		// first is unsigned int and the second, on a target with 32-bit int, is unsigned int as
		// well.
		if (e instanceof IntC)
			return ((IntC) e).getVal().toLowerCase().contains("l") ? new LongT() : new IntT();
		if (e instanceof CString)
			return new ArrayT<>(new CharT(), new IntC(String.valueOf(characters(((CString) e).getString()).size() + 1)));
		if (e instanceof AddressOf)
			return new PointerT<>(((AddressOf) e).getVar().getType());
		if (e instanceof SizeOfVar || e instanceof SizeOfType)
			return new LongT("long", "unsigned");
		if (e instanceof FunctionCall) {
			CType f = referenced(typeOf(((FunctionCall<?>) e).getFunction()));
			// Calling something whose type is not a function or pointer to function gives int
			// rather than an error.
			return f instanceof FunctionT ? ((FunctionT<?>) f).getReturnType() : new IntT();
		}
		if (e instanceof Cast)
			return ((Cast<?>) e).getType();
		if (e instanceof Assignment)
			return typeOf(((Assignment<?>) e).getLvalue());
		if (e instanceof Increment)
			return typeOf(((Increment<?>) e).getVarExpr());
		if (e instanceof Decrement)
			return typeOf(((Decrement<?>) e).getVarExpr());
		// Only the second operand is looked at, so c ? 1 : 2.0 gets int here, while C converts
		// both branches to a common type and gives double.
		if (e instanceof CConditionalExpression)
			return typeOf(((CConditionalExpression) e).getTrueExpression());
		// Unary minus, plus and ~ keep the operand's type without integer promotion: for a char c,
		// -c gets char here, while C promotes it to int.
		if (e instanceof CUnaryExpression)
			return ((CUnaryExpression<?>) e).getOperator().equals("!") ? new IntT()
					: typeOf(((CUnaryExpression<?>) e).getOperand());
		if (e instanceof CBinaryExpression) {
			CBinaryExpression<?> b = (CBinaryExpression<?>) e;
			CType left = typeOf(b.getLeftOperand()), right = typeOf(b.getRightOperand());
			int precedence = CGenerator.BINARY.get(b.getOperatorType());
			if (precedence == 1)
				return right;
			if (precedence == 4 || precedence == 5 || precedence == 9 || precedence == 10)
				return new IntT();
			boolean leftPointer = left instanceof PointerT || left instanceof ArrayT;
			boolean rightPointer = right instanceof PointerT || right instanceof ArrayT;
			if (leftPointer && rightPointer)
				return new LongT();
			if (leftPointer || rightPointer)
				return decay(leftPointer ? left : right);
			// Equal ranks keep the left type, so for two char operands c + d gives char, and for
			// an int and an unsigned int the left one wins; C would give int for the first and
			// unsigned int for the second.
			return rank(right) > rank(left) ? right : left;
		}
		return new IntT();
	}
}
