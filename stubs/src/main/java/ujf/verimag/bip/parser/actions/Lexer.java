// Stand-in for the outside model library: splits a module text into tokens for the parser.
package ujf.verimag.bip.parser.actions;

import java.util.ArrayList;
import java.util.List;

final class Lexer {
	enum Kind {
		IDENT, NUMBER, STRING, OPAQUE, SYMBOL, EOF
	}

	static final class Token {
		final Kind kind;
		final String text;
		final int line;

		Token(Kind kind, String text, int line) {
			this.kind = kind;
			this.text = text;
			this.line = line;
		}

		boolean is(String s) {
			return (kind == Kind.SYMBOL || kind == Kind.IDENT) && text.equals(s);
		}

		@Override
		public String toString() {
			return kind == Kind.EOF ? "end of file" : kind == Kind.OPAQUE ? "{#...#}" : "'" + text + "'";
		}
	}

	private static final String[] SYMBOLS = { "<<=", ">>=", "->", "++", "--", "<<", ">>", "<=", ">=", "==", "!=",
			"&&", "||", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=" };

	private final String src;
	private int pos, line = 1;

	private Lexer(String src) {
		this.src = src;
	}

	/** The tokens of {@code src}, ended by an EOF token. */
	static List<Token> tokens(String src) throws Parser.ParseError {
		Lexer lx = new Lexer(src);
		List<Token> out = new ArrayList<>();
		Token t;
		do
			out.add(t = lx.next());
		while (t.kind != Kind.EOF);
		return out;
	}

	private char at(int i) {
		return i < src.length() ? src.charAt(i) : '\0';
	}

	private Token next() throws Parser.ParseError {
		skipBlanks();
		int start = pos, startLine = line;
		if (pos >= src.length())
			return new Token(Kind.EOF, "", line);
		char c = src.charAt(pos);
		if (c == '{' && at(pos + 1) == '#') {
			int close = src.indexOf("#}", pos + 2);
			if (close < 0)
				throw new Parser.ParseError(line, "'{#' without '#}'");
			String body = src.substring(pos + 2, close);
			advanceTo(close + 2);
			return new Token(Kind.OPAQUE, body, startLine);
		}
		if (Character.isLetter(c) || c == '_') {
			while (Character.isLetterOrDigit(at(pos)) || at(pos) == '_')
				pos++;
			return new Token(Kind.IDENT, src.substring(start, pos), line);
		}
		if (Character.isDigit(c) || c == '.' && Character.isDigit(at(pos + 1))) {
			boolean hex = c == '0' && (at(pos + 1) == 'x' || at(pos + 1) == 'X');
			pos++;
			while (Character.isLetterOrDigit(at(pos)) || at(pos) == '_' || at(pos) == '.'
					|| !hex && (at(pos) == '+' || at(pos) == '-') && (at(pos - 1) == 'e' || at(pos - 1) == 'E'))
				pos++;
			return new Token(Kind.NUMBER, src.substring(start, pos), line);
		}
		if (c == '"' || c == '\'') {
			pos++;
			while (pos < src.length() && src.charAt(pos) != c && src.charAt(pos) != '\n')
				pos += src.charAt(pos) == '\\' ? 2 : 1;
			if (at(pos) != c)
				throw new Parser.ParseError(line, "unterminated literal");
			pos++;
			return new Token(Kind.STRING, src.substring(start, pos), line);
		}
		for (String s : SYMBOLS)
			if (src.startsWith(s, pos)) {
				pos += s.length();
				return new Token(Kind.SYMBOL, s, line);
			}
		if ("()[]{},;.<>=+-*/%!~&|^?:".indexOf(c) >= 0) {
			pos++;
			return new Token(Kind.SYMBOL, String.valueOf(c), line);
		}
		throw new Parser.ParseError(line, "unexpected character '" + c + "'");
	}

	private void advanceTo(int end) {
		for (; pos < end; pos++)
			if (src.charAt(pos) == '\n')
				line++;
	}

	private void skipBlanks() throws Parser.ParseError {
		while (pos < src.length()) {
			char c = src.charAt(pos);
			if (c == '\n') {
				line++;
				pos++;
			} else if (Character.isWhitespace(c))
				pos++;
			else if (src.startsWith("//", pos)) {
				while (pos < src.length() && src.charAt(pos) != '\n')
					pos++;
			} else if (src.startsWith("/*", pos)) {
				int close = src.indexOf("*/", pos + 2);
				if (close < 0)
					throw new Parser.ParseError(line, "unterminated comment");
				advanceTo(close + 2);
			} else
				return;
		}
	}
}
