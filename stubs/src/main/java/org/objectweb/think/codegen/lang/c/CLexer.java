// Stand-in for the outside C code model library: splits preprocessed C into tokens, following the line markers and dropping GNU decorations.
package org.objectweb.think.codegen.lang.c;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class CLexer {
	static final int ID = 0, NUM = 1, CHR = 2, STR = 3, OP = 4, EOF = 5;

	static final class Tok {
		final int kind;
		final String text;
		final SourceInfo source;
		final int line;
		/** From a header file, where unparsable constructs are skipped. */
		final boolean header;

		Tok(int kind, String text, SourceInfo source, int line, boolean header) {
			this.kind = kind;
			this.text = text;
			this.source = source;
			this.line = line;
			this.header = header;
		}

		boolean is(String s) {
			return (kind == ID || kind == OP) && text.equals(s);
		}
	}

	private static final String[] OPERATORS = { "...", ">>=", "<<=", "->", "++", "--", "<<", ">>", "<=", ">=", "==",
			"!=", "&&", "||", "*=", "/=", "%=", "+=", "-=", "&=", "^=", "|=", "##" };
	/** Words without meaning for the model. */
	private static final Set<String> DROPPED = Set.of("__extension__", "__restrict", "__restrict__", "restrict",
			"_Noreturn");
	/** Words followed by a parenthesized group, both dropped. */
	private static final Set<String> WITH_GROUP = Set.of("__attribute__", "__attribute", "__asm__", "__asm", "asm",
			"_Alignas", "__declspec");
	private static final Map<String, String> SPELLINGS = Map.of("__inline", "inline", "__inline__", "inline",
			"__const", "const", "__volatile", "volatile", "__volatile__", "volatile", "__signed", "signed",
			"__signed__", "signed", "__complex__", "_Complex", "__alignof__", "_Alignof");

	private final String text;
	private int pos;
	private int line = 1;
	private SourceInfo source;
	private boolean header;
	private final Map<String, SourceInfo> sources = new HashMap<>();
	private final List<Tok> tokens = new ArrayList<>();

	private CLexer(String text, String fileName) {
		this.text = text;
		setFile(fileName, false);
	}

	static List<Tok> tokenize(String text, String fileName) {
		CLexer lexer = new CLexer(text, fileName);
		lexer.run();
		return lexer.tokens;
	}

	private void setFile(String name, boolean system) {
		source = sources.computeIfAbsent(name, SourceInfo::new);
		header = system || name.endsWith(".h");
	}

	private char at(int i) {
		return i < text.length() ? text.charAt(i) : '\0';
	}

	private void run() {
		boolean lineStart = true;
		while (pos < text.length()) {
			char c = text.charAt(pos);
			if (c == '\n') {
				line++;
				pos++;
				lineStart = true;
			} else if (Character.isWhitespace(c))
				pos++;
			else if (c == '#' && lineStart)
				directive();
			else if (c == '/' && at(pos + 1) == '*') {
				int end = text.indexOf("*/", pos + 2);
				end = end < 0 ? text.length() : end + 2;
				line += text.substring(pos, end).chars().filter(ch -> ch == '\n').count();
				pos = end;
			} else if (c == '/' && at(pos + 1) == '/') {
				while (pos < text.length() && text.charAt(pos) != '\n')
					pos++;
			} else {
				lineStart = false;
				token();
			}
		}
		add(EOF, "<end of file>");
	}

	/** A line marker "# 12 "file" flags" or "#line 12 "file"" sets the position; other directives are skipped. */
	private void directive() {
		int end = text.indexOf('\n', pos);
		end = end < 0 ? text.length() : end;
		String[] words = text.substring(pos + 1, end).trim().split("\\s+");
		int i = words.length > 0 && words[0].equals("line") ? 1 : 0;
		if (words.length > i + 1 && words[i].matches("\\d+") && words[i + 1].startsWith("\"")) {
			String rest = text.substring(pos, end);
			int q = rest.indexOf('"');
			String name = rest.substring(q + 1, rest.lastIndexOf('"'));
			boolean system = false;
			for (int k = i + 2; k < words.length; k++)
				system |= words[k].equals("3");
			setFile(name, system);
			line = Integer.parseInt(words[i]) - 1;
		}
		pos = end;
	}

	private void token() {
		char c = text.charAt(pos);
		int start = pos;
		if (Character.isJavaIdentifierStart(c)) {
			while (Character.isJavaIdentifierPart(at(pos)))
				pos++;
			String word = text.substring(start, pos);
			// An L, u, U or u8 prefix stays in the text of a character token but is lost from a
			// string token, which keeps only the characters between the quotes, although in C the
			// prefix changes the literal's type.
			if ((at(pos) == '\'' || at(pos) == '"') && word.matches("L|u|U|u8"))
				quoted(start);
			else
				word(word);
		} else if (Character.isDigit(c) || c == '.' && Character.isDigit(at(pos + 1))) {
			while (Character.isLetterOrDigit(at(pos)) || at(pos) == '.' || at(pos) == '_'
					|| (at(pos) == '+' || at(pos) == '-') && "eEpP".indexOf(at(pos - 1)) >= 0)
				pos++;
			add(NUM, text.substring(start, pos));
		} else if (c == '\'' || c == '"')
			quoted(start);
		else {
			for (String op : OPERATORS)
				if (text.startsWith(op, pos)) {
					pos += op.length();
					add(OP, op);
					return;
				}
			pos++;
			add(OP, String.valueOf(c));
		}
	}

	/** A character literal (text with its quotes) or a string literal (text between the quotes). */
	private void quoted(int start) {
		while (at(pos) != '\'' && at(pos) != '"')
			pos++;
		char quote = text.charAt(pos++);
		// A string or character literal ends without error at a newline or at the end of the text,
		// where C rejects an unterminated literal.
		while (pos < text.length() && text.charAt(pos) != quote && text.charAt(pos) != '\n')
			pos += text.charAt(pos) == '\\' ? 2 : 1;
		pos++;
		if (quote == '\'')
			add(CHR, text.substring(start, pos));
		else
			add(STR, text.substring(text.indexOf('"', start) + 1, pos - 1));
	}

	private void word(String word) {
		if (DROPPED.contains(word))
			return;
		if (WITH_GROUP.contains(word)) {
			skipSpace();
			while (word.startsWith("__asm") || word.equals("asm")) { // asm volatile goto ( ... )
				int save = pos;
				while (Character.isJavaIdentifierPart(at(pos)))
					pos++;
				String q = text.substring(save, pos);
				if (q.isEmpty())
					break;
				if (!Set.of("volatile", "__volatile__", "goto", "inline").contains(q)) {
					pos = save;
					break;
				}
				skipSpace();
			}
			if (at(pos) == '(')
				skipGroup();
			return;
		}
		add(ID, SPELLINGS.getOrDefault(word, word));
	}

	private void skipSpace() {
		while (Character.isWhitespace(at(pos))) {
			if (at(pos) == '\n')
				line++;
			pos++;
		}
	}

	private void skipGroup() {
		int depth = 0;
		do {
			char c = at(pos);
			if (c == '"' || c == '\'') {
				quoted(pos);
				tokens.remove(tokens.size() - 1);
				continue;
			}
			if (c == '(')
				depth++;
			else if (c == ')')
				depth--;
			else if (c == '\n')
				line++;
			pos++;
		} while (depth > 0 && pos < text.length());
	}

	private void add(int kind, String tokenText) {
		tokens.add(new Tok(kind, tokenText, source, line, header));
	}
}
