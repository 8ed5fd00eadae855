/*
 * Executes a restricted Python-like script held in one string and returns its visible output as
 * text. run cuts the source into statements with splitStatements, then execStatement tokenizes
 * each one with Lexer and evaluates it with Parser, a recursive-descent parser that computes
 * values while it parses instead of building a tree. Script values are Java Long, Double, String,
 * Boolean and null, and one vars map per run carries assignments from statement to statement.
 * print output and echoed expression results reach the same StringBuilder through the thread-local
 * PRINT_BUFFER, which run installs before the first statement and removes afterwards. Script
 * errors travel as the unchecked PyError up to run, which appends the message and stops.
 */
package com.quaretix.computers.shell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A small Python-subset interpreter that runs Python scripts without
 * any Python installation. It is NOT full Python — it supports a
 * practical, beginner-friendly subset: variables, arithmetic, strings,
 * booleans, comparisons, and/or/not, print(), and common built-ins
 * (len, str, int, float, bool, abs, round, type, max, min, sum).
 *
 * Supported statements:
 *   name = expression
 *   expression            (result is printed like the REPL)
 *   semicolon-separated statements on one line
 *   # comments
 *
 * Not supported: if/for/while/def, imports, lists/dicts. The source
 * length, statement count and output length are bounded.
 *
 * Errors raised by the script are returned as a readable Python-style
 * {@code XError: message} rather than thrown.
 */
public final class PythonInterpreter {

    /**
     * Measured in characters; run rejects longer source before any splitting or lexing happens.
     */
    private static final int MAX_SOURCE = 2000;
    /**
     * Only non-blank statements are counted, so the 201st real statement appends a RuntimeError
     * and stops the script.
     */
    private static final int MAX_STATEMENTS = 200;
    /**
     * Caps the collected output and is also reused by add and repeat as the longest string a
     * script may build.
     */
    private static final int MAX_OUTPUT = 4000;

    private PythonInterpreter() {}

    /**
     * Runs a Python source string and returns what {@code print()}
     * calls and bare expressions would show in a real terminal,
     * followed by the error message if the script failed.
     */
    public static String run(String source) {
        // A null script yields an empty string rather than the "(no output)" placeholder.
        if (source == null) return "";
        if (source.length() > MAX_SOURCE) {
            return "MemoryError: script too large";
        }
        StringBuilder out = new StringBuilder();
        // print writes through PRINT_BUFFER into this same builder, so printed lines and echoed
        // values appear in the order the statements ran.
        PRINT_BUFFER.set(out);
        // Variables live for this call only; each statement sees assignments made by earlier
        // statements.
        Map<String, Object> vars = new HashMap<>();
        try {
            int count = 0;
            for (String stmt : splitStatements(source)) {
                // Blank pieces come from consecutive separators, trailing newlines or comment-only
                // lines and do not use up the statement budget.
                if (stmt.isBlank()) continue;
                if (++count > MAX_STATEMENTS) {
                    out.append("RuntimeError: too many statements");
                    break;
                }
                execStatement(stmt, vars, out);
                // The cap is checked after a whole statement, so one statement may overshoot; the
                // text is then cut to exactly MAX_OUTPUT characters before the marker is added.
                if (out.length() > MAX_OUTPUT) {
                    out.setLength(MAX_OUTPUT);
                    out.append("\n[output truncated]");
                    break;
                }
            }
        } catch (PyError e) {
            // A PyError ends the script but keeps earlier output: "print(1); 1/0" returns "1"
            // followed by a line "ZeroDivisionError: division by zero".
            out.append(e.getMessage());
        } finally {
            // Removing the entry stops the thread from holding on to this run's builder once the
            // call returns.
            PRINT_BUFFER.remove();
        }
        // Stripping drops the newline left by the last print or echo; if nothing at all was
        // produced the placeholder is returned instead.
        String result = out.toString().stripTrailing();
        return result.isEmpty() ? "(no output)" : result;
    }

    // ---- statement execution ----

    private static void execStatement(String stmt, Map<String, Object> vars,
            StringBuilder out) {
        // Lexing errors such as an unterminated string surface here as PyError before any
        // evaluation.
        List<Token> tokens = new Lexer(stmt).tokenize();
        // assignment: NAME = expr
        if (tokens.size() >= 2 && tokens.get(0).type == TokenType.NAME
                && tokens.get(1).type == TokenType.OP && tokens.get(1).text.equals("=")) {
            // The lexer emits "==" as one token, so "x == 1" fails the assignment test and is
            // evaluated as an expression; "x = y = 1" fails later because expectEnd meets the
            // second "=".
            String name = tokens.get(0).text;
            Parser p = new Parser(tokens, 2, vars);
            Object value = p.parseExpression();
            // The check runs before the store, so "x = 1 2" raises "SyntaxError: unexpected token
            // '2'" and leaves x unchanged.
            p.expectEnd();
            vars.put(name, value);
            return;
        }
        Parser p = new Parser(tokens, 0, vars);
        Object value = p.parseExpression();
        p.expectEnd();
        // None results, such as the return of print, are not echoed, as in the Python REPL; any
        // other value is shown through repr, which quotes strings.
        if (value != null) {
            out.append(repr(value)).append('\n');
        }
    }

    /**
     * Splits on statement-separating semicolons and newlines, while
     * leaving semicolons and newlines inside string literals alone.
     */
    private static List<String> splitStatements(String src) {
        List<String> parts = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        // inString and quote track the open literal so that a ';', '\n' or '#' inside it is kept
        // as text.
        boolean inString = false;
        char quote = 0;
        boolean inComment = false;
        for (int i = 0; i < src.length(); i++) {
            char c = src.charAt(i);
            // The newline that ends a comment still ends the statement, so it falls through.
            if (inComment) {
                // Comment characters are dropped one by one until the newline, which must still
                // reach the separator check below.
                if (c != '\n') continue;
                inComment = false;
            }
            if (inString) {
                cur.append(c);
                if (c == '\\' && i + 1 < src.length()) {
                    // The escaped character is copied without interpretation so that an escaped
                    // quote does not close the literal; the Lexer decodes escapes later.
                    cur.append(src.charAt(++i));
                } else if (c == quote) {
                    inString = false;
                }
                continue;
            }
            // Only the matching quote closes the literal, so "it's" inside double quotes stays one
            // string.
            if (c == '\'' || c == '"') {
                inString = true;
                quote = c;
                cur.append(c);
            } else if (c == '#') {
                // The '#' itself is not copied; everything up to the newline is skipped.
                inComment = true;
            } else if (c == ';' || c == '\n') {
                // A piece is emitted even when empty; run filters out the blank ones.
                parts.add(cur.toString());
                cur.setLength(0);
            } else {
                cur.append(c);
            }
        }
        // The final piece is kept even if a string is still open, letting the Lexer report the
        // unterminated literal.
        parts.add(cur.toString());
        return parts;
    }

    // ---- lexer ----

    private enum TokenType { NUMBER, STRING, NAME, OP, END }

    /**
     * value holds the parsed Long or Double for NUMBER and the decoded text for STRING; it is null
     * for NAME, OP and END.
     */
    private record Token(TokenType type, String text, Object value) {}

    private static final class Lexer {
        private final String s;
        private int i = 0;

        Lexer(String s) { this.s = s; }

        /**
         * Each token list ends with an END token, which lets the Parser peek one token ahead
         * without bounds checks and gives expectEnd something to test.
         */
        List<Token> tokenize() {
            List<Token> out = new ArrayList<>();
            while (i < s.length()) {
                char c = s.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (Character.isDigit(c)
                        || (c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))) {
                    out.add(number());
                } else if (c == '\'' || c == '"') {
                    out.add(string(c));
                } else if (Character.isLetter(c) || c == '_') {
                    out.add(name());
                } else {
                    out.add(operator());
                }
            }
            out.add(new Token(TokenType.END, "", null));
            return out;
        }

        /**
         * Scans greedily over digits, dots and exponents; a dot or exponent marks the literal as
         * float, and any other character ends it, so "2x" gives the number 2 then the name x.
         */
        private Token number() {
            int start = i;
            boolean isFloat = false;
            while (i < s.length()) {
                char c = s.charAt(i);
                if (Character.isDigit(c)) {
                    i++;
                } else if (c == '.' ) {
                    isFloat = true;
                    i++;
                } else if (c == 'e' || c == 'E') {
                    isFloat = true;
                    i++;
                    if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-')) i++;
                } else {
                    break;
                }
            }
            String text = s.substring(start, i);
            try {
                return isFloat
                        ? new Token(TokenType.NUMBER, text, Double.parseDouble(text))
                        : new Token(TokenType.NUMBER, text, Long.parseLong(text));
            } catch (NumberFormatException e) {
                throw new PyError("SyntaxError: invalid number '" + text + "'");
            }
        }

        /**
         * Starts at the opening quote and stops at the first unescaped matching quote; the token's
         * text and value are both the decoded contents.
         */
        private Token string(char q) {
            StringBuilder sb = new StringBuilder();
            i++; // opening quote
            while (i < s.length() && s.charAt(i) != q) {
                char c = s.charAt(i++);
                if (c == '\\' && i < s.length()) {
                    char n = s.charAt(i++);
                    switch (n) {
                        case 'n' -> sb.append('\n');
                        case 't' -> sb.append('\t');
                        case '\\' -> sb.append('\\');
                        case '\'' -> sb.append('\'');
                        case '"' -> sb.append('"');
                        // An unrecognised escape keeps only the character after the backslash, so
                        // "\d" becomes "d".
                        default -> sb.append(n);
                    }
                } else {
                    sb.append(c);
                }
            }
            // Leaving the loop at the end of input instead of at a quote means no closing quote
            // was found, including when a trailing backslash swallowed it.
            if (i >= s.length()) {
                throw new PyError("SyntaxError: unterminated string literal");
            }
            i++; // closing quote
            return new Token(TokenType.STRING, sb.toString(), sb.toString());
        }

        /**
         * Keywords such as and, or, not, True and None are also NAME tokens; the Parser tells them
         * apart by text.
         */
        private Token name() {
            int start = i;
            while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) {
                i++;
            }
            return new Token(TokenType.NAME, s.substring(start, i), null);
        }

        private Token operator() {
            // Two-character operators are tried first so that "**" is not read as two "*" tokens
            // and "<=" not as "<" then "=".
            String[] doubles = {"**", "//", "==", "!=", "<=", ">="};
            for (String op : doubles) {
                if (s.startsWith(op, i)) {
                    i += 2;
                    return new Token(TokenType.OP, op, null);
                }
            }
            char c = s.charAt(i++);
            // Anything outside this set, for example '[', '!' alone or '{', is rejected, which is
            // how list and dict syntax is refused.
            if ("+-*/%()<>,=".indexOf(c) < 0) {
                throw new PyError("SyntaxError: unexpected character '" + c + "'");
            }
            return new Token(TokenType.OP, String.valueOf(c), null);
        }
    }

    // ---- parser (recursive descent, builds values directly) ----

    private static final class Parser {
        private final List<Token> tokens;
        /**
         * Index of the next unread token; every parse method advances it past what it consumed.
         */
        private int pos;
        /**
         * The parser only reads variables; storing an assignment is left to execStatement.
         */
        private final Map<String, Object> vars;

        Parser(List<Token> tokens, int start, Map<String, Object> vars) {
            this.tokens = tokens;
            // execStatement passes 2 for an assignment so parsing starts after the name and the
            // '='.
            this.pos = start;
            this.vars = vars;
        }

        private Token peek() { return tokens.get(pos); }
        private Token next() { return tokens.get(pos++); }

        private boolean acceptOp(String op) {
            if (peek().type == TokenType.OP && peek().text.equals(op)) {
                pos++;
                return true;
            }
            return false;
        }

        private boolean acceptName(String kw) {
            if (peek().type == TokenType.NAME && peek().text.equals(kw)) {
                pos++;
                return true;
            }
            return false;
        }

        /**
         * Does not consume anything; it only fails when tokens remain after a complete expression.
         */
        void expectEnd() {
            if (peek().type != TokenType.END) {
                throw new PyError("SyntaxError: unexpected token '" + peek().text + "'");
            }
        }

        // expression := or
        Object parseExpression() {
            return parseOr();
        }

        /**
         * Yields an operand value rather than a Boolean, as Python does: "0 or 'a'" gives 'a' and
         * "3 or x" gives 3 without looking x up.
         */
        private Object parseOr() {
            Object left = parseAnd();
            while (peek().type == TokenType.NAME && peek().text.equals("or")) {
                pos++;
                // A true left side decides, so the right side is stepped over unevaluated.
                Object right = truthy(left) ? skipOperand(false) : parseAnd();
                left = truthy(left) ? left : right;
            }
            return left;
        }

        private Object parseAnd() {
            Object left = parseNot();
            while (peek().type == TokenType.NAME && peek().text.equals("and")) {
                pos++;
                // A false left side ends the chain's value, so the right operand is skipped and
                // the left value kept: in "0 and x or 5" x is skipped, the result of the 'and' is
                // 0, and parseOr then yields 5.
                Object right = truthy(left) ? parseNot() : skipOperand(true);
                left = truthy(left) ? right : left;
            }
            return left;
        }

        /**
         * Steps over an operand that 'and' or 'or' leaves unevaluated: up to the next ',' or
         * unmatched ')', or outside brackets the next 'or' (and 'and' for an operand of 'and').
         */
        private Object skipOperand(boolean andOperand) {
            // depth counts parentheses opened inside the skipped operand so that commas and ')'
            // belonging to nested calls do not end the skip; at depth 0 a ',' or ')' belongs to an
            // enclosing call or group and is left unread. Tokens passed over here are never
            // evaluated, so names in them are not looked up and calls in them do not run.
            for (int depth = 0; peek().type != TokenType.END; pos++) {
                Token t = peek();
                if (t.type == TokenType.OP && t.text.equals("(")) {
                    depth++;
                } else if (t.type == TokenType.OP && (t.text.equals(")") || t.text.equals(","))) {
                    if (depth == 0) break;
                    if (t.text.equals(")")) depth--;
                } else if (depth == 0 && t.type == TokenType.NAME
                        && (t.text.equals("or") || (andOperand && t.text.equals("and")))) {
                    break;
                }
            }
            // The returned value is discarded by the caller, which keeps the deciding left
            // operand.
            return null;
        }

        private Object parseNot() {
            if (acceptName("not")) {
                // Recursion lets "not not 3" work; the result is always a Boolean, here True.
                return !truthy(parseNot());
            }
            return parseComparison();
        }

        private Object parseComparison() {
            Object left = parseAdd();
            // chained comparisons: a < b < c
            if (peek().type == TokenType.OP && isCmp(peek().text)) {
                boolean result = true;
                while (peek().type == TokenType.OP && isCmp(peek().text)) {
                    String op = next().text;
                    Object right = parseAdd();
                    // Once result is false, Java's && skips compare, but parseAdd still parses the
                    // remaining operands so the parser reaches the end of the chain.
                    result = result && (boolean) compare(op, left, right);
                    left = right;
                }
                return result;
            }
            return left;
        }

        private static boolean isCmp(String op) {
            return op.equals("==") || op.equals("!=") || op.equals("<")
                    || op.equals(">") || op.equals("<=") || op.equals(">=");
        }

        private Object parseAdd() {
            Object left = parseMul();
            while (peek().type == TokenType.OP && (peek().text.equals("+") || peek().text.equals("-"))) {
                String op = next().text;
                Object right = parseMul();
                // Left-associative: "10 - 3 - 2" computes (10 - 3) - 2 = 5; '+' goes through add
                // so that strings can concatenate.
                left = op.equals("+") ? add(left, right) : arith('-', left, right);
            }
            return left;
        }

        private Object parseMul() {
            Object left = parseUnary();
            while (peek().type == TokenType.OP && (peek().text.equals("*") || peek().text.equals("/")
                    || peek().text.equals("//") || peek().text.equals("%"))) {
                String op = next().text;
                Object right = parseUnary();
                // mul dispatches on the operator text, including string repetition for '*'.
                left = mul(op, left, right);
            }
            return left;
        }

        private Object parseUnary() {
            // Unary minus sits above parsePower, so "-2**2" is -(2**2) = -4, as in Python.
            if (acceptOp("-")) return negate(parseUnary());
            if (acceptOp("+")) return parseUnary();
            return parsePower();
        }

        private Object parsePower() {
            Object base = parseAtom();
            if (acceptOp("**")) {
                // The exponent is parsed with parseUnary, which makes '**' right-associative and
                // allows a signed exponent: "2**3**2" is 2**9 = 512 and "2**-1" is 0.5.
                Object exp = parseUnary();
                return power(base, exp);
            }
            return base;
        }

        private Object parseAtom() {
            Token t = peek();
            if (t.type == TokenType.NUMBER || t.type == TokenType.STRING) {
                pos++;
                return t.value;
            }
            if (acceptOp("(")) {
                Object v = parseExpression();
                if (!acceptOp(")")) throw new PyError("SyntaxError: expected ')'");
                return v;
            }
            if (t.type == TokenType.NAME) {
                pos++;
                // These names are resolved before any call or variable lookup, so reading True,
                // False or None never consults vars.
                switch (t.text) {
                    case "True": return true;
                    case "False": return false;
                    case "None": return null;
                    default: break;
                }
                // A name followed by '(' is always treated as a built-in call; variables cannot
                // hold functions.
                if (peek().type == TokenType.OP && peek().text.equals("(")) {
                    return callFunction(t.text, parseArgs());
                }
                // containsKey is needed because a variable may legitimately hold None (null),
                // which get alone could not tell apart from a missing name.
                if (!vars.containsKey(t.text)) {
                    throw new PyError("NameError: name '" + t.text + "' is not defined");
                }
                return vars.get(t.text);
            }
            throw new PyError("SyntaxError: unexpected token '" + t.text + "'");
        }

        /**
         * Arguments are evaluated left to right before the call, each as a full expression; a
         * trailing comma is allowed, so "print(1,)" prints 1.
         */
        private List<Object> parseArgs() {
            List<Object> args = new ArrayList<>();
            acceptOp("(");
            if (acceptOp(")")) return args;
            args.add(parseExpression());
            while (acceptOp(",")) {
                if (peek().type == TokenType.OP && peek().text.equals(")")) break;
                args.add(parseExpression());
            }
            if (!acceptOp(")")) throw new PyError("SyntaxError: expected ')'");
            return args;
        }
    }

    // ---- operations ----

    private static Object add(Object a, Object b) {
        // Any string operand selects concatenation; mixing a string with a number raises a
        // TypeError instead of converting.
        if (a instanceof String || b instanceof String) {
            if (a instanceof String sa && b instanceof String sb) {
                // Concatenation shares repetition's cap, so a string doubled statement by statement
                // raises instead of exhausting memory.
                if ((long) sa.length() + sb.length() > MAX_OUTPUT) {
                    throw new PyError("OverflowError: string too long");
                }
                return sa + sb;
            }
            throw new PyError("TypeError: can only concatenate str to str");
        }
        // Non-string operands go to arith, which checks that both are numbers.
        return arith('+', a, b);
    }

    private static Object mul(String op, Object a, Object b) {
        if (op.equals("*")) {
            // Repetition needs a Long count on either side: "'ab' * 3" gives "ababab", while a
            // float count falls through to arith and fails its number check on the string.
            if (a instanceof String s && b instanceof Long n) return repeat(s, n);
            if (a instanceof Long n && b instanceof String s) return repeat(s, n);
        }
        return switch (op) {
            case "*" -> arith('*', a, b);
            case "/" -> divide(a, b);
            case "//" -> floorDiv(a, b);
            case "%" -> modulo(a, b);
            default -> throw new PyError("SyntaxError: bad operator " + op);
        };
    }

    private static String repeat(String s, long n) {
        // A zero or negative count gives an empty string, matching Python.
        if (n <= 0) return "";
        // The product is taken in long so that a huge count cannot overflow int before the check:
        // 'ab' * 3000 needs 6000 characters and raises.
        if ((long) s.length() * n > MAX_OUTPUT) {
            throw new PyError("OverflowError: string too long");
        }
        return s.repeat((int) n);
    }

    private static Object arith(char op, Object a, Object b) {
        requireNumber(a);
        requireNumber(b);
        if (a instanceof Long x && b instanceof Long y) {
            // A result past the long range becomes a double below, as 2**64 does, instead of
            // wrapping around.
            try {
                return switch (op) {
                    case '+' -> Math.addExact(x, y);
                    case '-' -> Math.subtractExact(x, y);
                    case '*' -> Math.multiplyExact(x, y);
                    default -> throw new PyError("SyntaxError");
                };
            } catch (ArithmeticException e) {
                // falls through to the double
            }
        }
        // Reached for any float operand and after a long overflow: 9223372036854775807 + 1 gives
        // about 9.223372036854776E18.
        double x = toDouble(a), y = toDouble(b);
        return switch (op) {
            case '+' -> x + y;
            case '-' -> x - y;
            case '*' -> x * y;
            default -> throw new PyError("SyntaxError");
        };
    }

    private static Object divide(Object a, Object b) {
        requireNumber(a);
        requireNumber(b);
        double y = toDouble(b);
        if (y == 0) throw new PyError("ZeroDivisionError: division by zero");
        // True division always produces a Double: 7/2 is 3.5 and 4/2 is 2.0.
        return toDouble(a) / y;
    }

    private static Object floorDiv(Object a, Object b) {
        requireNumber(a);
        requireNumber(b);
        if (a instanceof Long x && b instanceof Long y) {
            if (y == 0) throw new PyError("ZeroDivisionError: integer division or modulo by zero");
            // Math.floorDiv rounds toward negative infinity like Python's //: -7 // 2 is -4, not
            // -3.
            return Math.floorDiv(x, y);
        }
        double y = toDouble(b);
        if (y == 0) throw new PyError("ZeroDivisionError: float floor division by zero");
        // With a float operand the quotient is floored and stays a Double: 7.0 // 2 is 3.0.
        return Math.floor(toDouble(a) / y);
    }

    private static Object modulo(Object a, Object b) {
        requireNumber(a);
        requireNumber(b);
        if (a instanceof Long x && b instanceof Long y) {
            if (y == 0) throw new PyError("ZeroDivisionError: integer division or modulo by zero");
            // Math.floorMod takes the divisor's sign: -7 % 3 is 2.
            return Math.floorMod(x, y);
        }
        double y = toDouble(b);
        if (y == 0) throw new PyError("ZeroDivisionError: float modulo");
        double r = toDouble(a) % y;
        // Python's % follows the sign of the divisor.
        if (r != 0 && (r < 0) != (y < 0)) r += y;
        return r;
    }

    private static Object power(Object a, Object b) {
        requireNumber(a);
        requireNumber(b);
        // Only exponents 0 to 63 take the exact long loop, which also caps its iteration count.
        // Any other exponent, a float operand or a result past the long range returns a double:
        // 2**10 is 1024, but 2**64 and 10**20 are floats.
        if (a instanceof Long x && b instanceof Long y && y >= 0 && y < 64) {
            try {
                long result = 1;
                for (long k = 0; k < y; k++) result = Math.multiplyExact(result, x);
                return result;
            } catch (ArithmeticException e) {
                // falls through to the double
            }
        }
        // Also the route for negative exponents: 2**-2 is 0.25.
        return Math.pow(toDouble(a), toDouble(b));
    }

    private static Object negate(Object a) {
        if (a instanceof Long l) return -l;
        if (a instanceof Double d) return -d;
        throw new PyError("TypeError: bad operand type for unary -");
    }

    private static Object compare(String op, Object a, Object b) {
        // Equality never raises on mixed types; it just compares unequal.
        if (op.equals("==")) return equalsPy(a, b);
        if (op.equals("!=")) return !equalsPy(a, b);
        int c;
        if (a instanceof String sa && b instanceof String sb) {
            // Strings order by String.compareTo, that is by UTF-16 code units, so 'B' < 'a' is
            // True.
            c = sa.compareTo(sb);
        } else {
            // Any other pairing must be numeric; '1' < 2 raises a TypeError, while Booleans
            // compare as 0 and 1.
            requireNumber(a);
            requireNumber(b);
            c = Double.compare(toDouble(a), toDouble(b));
        }
        return switch (op) {
            case "<" -> c < 0;
            case ">" -> c > 0;
            case "<=" -> c <= 0;
            case ">=" -> c >= 0;
            default -> throw new PyError("SyntaxError");
        };
    }

    private static boolean equalsPy(Object a, Object b) {
        if (a == null || b == null) return a == b;
        // Numbers compare by value across Long and Double, so 1 == 1.0 is True; other pairs use
        // equals, so '1' == 1 is False.
        if (a instanceof Number && b instanceof Number) {
            return toDouble(a) == toDouble(b);
        }
        return a.equals(b);
    }

    private static void requireNumber(Object o) {
        if (!(o instanceof Long) && !(o instanceof Double) && !(o instanceof Boolean)) {
            throw new PyError("TypeError: unsupported operand type '" + typeName(o) + "'");
        }
    }

    /**
     * Python truthiness: None, False, zero and the empty string are false, every other value true.
     */
    private static boolean truthy(Object o) {
        if (o == null) return false;
        if (o instanceof Boolean b) return b;
        if (o instanceof Long l) return l != 0;
        if (o instanceof Double d) return d != 0;
        if (o instanceof String s) return !s.isEmpty();
        return true;
    }

    /**
     * Besides converting, this is the type check for round, sum, max and min, whose non-numeric
     * arguments raise here.
     */
    private static double toDouble(Object o) {
        if (o instanceof Boolean b) return b ? 1 : 0;
        if (o instanceof Long l) return l.doubleValue();
        if (o instanceof Double d) return d;
        throw new PyError("TypeError: expected a number, got '" + typeName(o) + "'");
    }

    private static Object toInt(Object o) {
        if (o instanceof Boolean b) return b ? 1L : 0L;
        if (o instanceof Long l) return l;
        // The cast truncates toward zero, so int(-2.7) is -2.
        if (o instanceof Double d) return (long) d.doubleValue();
        if (o instanceof String s) {
            try {
                // Only integer text is accepted after trimming whitespace; int('3.5') raises a
                // ValueError.
                return Long.parseLong(s.strip());
            } catch (NumberFormatException e) {
                throw new PyError("ValueError: invalid literal for int(): '" + s + "'");
            }
        }
        throw new PyError("TypeError: int() argument must be a number or string");
    }

    private static Object toFloat(Object o) {
        if (o instanceof Boolean b) return b ? 1.0 : 0.0;
        if (o instanceof Long l) return l.doubleValue();
        if (o instanceof Double) return o;
        if (o instanceof String s) {
            try {
                // Double.parseDouble also accepts Java forms such as "Infinity" and exponent
                // notation like "1e3".
                return Double.parseDouble(s.strip());
            } catch (NumberFormatException e) {
                throw new PyError("ValueError: could not convert string to float: '" + s + "'");
            }
        }
        throw new PyError("TypeError: float() argument must be a number or string");
    }

    /**
     * Supplies the names shown by type() and in TypeError messages.
     */
    private static String typeName(Object o) {
        if (o == null) return "NoneType";
        if (o instanceof Boolean) return "bool";
        if (o instanceof Long) return "int";
        if (o instanceof Double) return "float";
        if (o instanceof String) return "str";
        return "object";
    }

    // ---- built-in functions ----

    private static Object callFunction(String name, List<Object> args) {
        // Only names followed by '(' arrive here, so an unknown name in a call raises NameError,
        // as an undefined variable does.
        switch (name) {
            case "print" -> {
                StringBuilder sb = new StringBuilder();
                for (int k = 0; k < args.size(); k++) {
                    if (k > 0) sb.append(' ');
                    sb.append(str(args.get(k)));
                }
                // Writes to the builder installed by run and returns None, so the statement is not
                // echoed again; print() with no arguments adds an empty line.
                PRINT_BUFFER.get().append(sb).append('\n');
                return null;
            }
            case "len" -> {
                Object a = one(name, args);
                if (a instanceof String s) return (long) s.length();
                throw new PyError("TypeError: object of type has no len()");
            }
            // str() and bool() accept an empty argument list, giving "" and False; int, float, abs
            // and len need exactly one argument.
            case "str" -> { return args.isEmpty() ? "" : str(one(name, args)); }
            case "int" -> { return toInt(one(name, args)); }
            case "float" -> { return toFloat(one(name, args)); }
            case "bool" -> { return args.isEmpty() ? false : truthy(one(name, args)); }
            case "abs" -> {
                Object a = one(name, args);
                if (a instanceof Long l) return Math.abs(l);
                if (a instanceof Double d) return Math.abs(d);
                throw new PyError("TypeError: bad operand type for abs()");
            }
            case "round" -> {
                Object a = args.isEmpty() ? null : args.get(0);
                double d = toDouble(a);
                if (args.size() >= 2) {
                    // The digit count is truncated to an int and may be negative: round(1234, -2)
                    // scales by 0.01, rounds 12.34 to 12 and returns 1200.0.
                    int nd = (int) toDouble(args.get(1));
                    double f = Math.pow(10, nd);
                    return Math.rint(d * f) / f;
                }
                // With one argument the result is an int: round(2.7) is 3. Math.rint takes a half
                // to the even neighbour, as Python does: round(2.5) is 2.
                return (long) Math.rint(d);
            }
            // Returns text built from typeName, for example "<class 'float'>" for a Double.
            case "type" -> { Object a = one(name, args); return "<class '" + typeName(a) + "'>"; }
            case "max" -> { return minmax(args, true); }
            case "min" -> { return minmax(args, false); }
            case "sum" -> {
                // Takes the values as separate arguments rather than an iterable: sum(1, 2) is 3,
                // sum(1, 2.5) is 3.5, and sum() is 0.
                double total = 0;
                boolean anyFloat = false;
                for (Object a : args) {
                    if (a instanceof Double) anyFloat = true;
                    total += toDouble(a);
                }
                // The result stays an int unless some argument was a float.
                return anyFloat ? (Object) total : (long) total;
            }
            default -> throw new PyError("NameError: name '" + name + "' is not defined");
        }
    }

    /**
     * Enforces arity for built-ins that need exactly one argument and returns that argument.
     */
    private static Object one(String fn, List<Object> args) {
        if (args.size() != 1) {
            throw new PyError("TypeError: " + fn + "() takes exactly one argument");
        }
        return args.get(0);
    }

    private static Object minmax(List<Object> args, boolean max) {
        if (args.isEmpty()) {
            throw new PyError("TypeError: " + (max ? "max" : "min") + "() expected arguments");
        }
        Object best = args.get(0);
        // The strict comparison keeps the earlier argument on ties, and the original object is
        // returned: max(2, 2.0) is 2 while max(1, 2.0) is 2.0.
        for (Object a : args) {
            int cmp = Double.compare(toDouble(a), toDouble(best));
            if (max ? cmp > 0 : cmp < 0) best = a;
        }
        return best;
    }

    // ---- printing ----

    private static final ThreadLocal<StringBuilder> PRINT_BUFFER =
            ThreadLocal.withInitial(StringBuilder::new);

    private static String str(Object o) {
        // Renders values the way Python's str() does: None, True and False keep their Python
        // spelling; Long and String use toString.
        if (o == null) return "None";
        if (o instanceof Boolean b) return b ? "True" : "False";
        if (o instanceof Double d) return formatDouble(d);
        return o.toString();
    }

    private static String repr(Object o) {
        // Strings are wrapped in single quotes, so a bare 'hi' statement echoes as 'hi'; other
        // values print as str does.
        if (o instanceof String s) return "'" + s + "'";
        return str(o);
    }

    private static String formatDouble(double d) {
        // Whole values below 1e16 in magnitude print with one decimal, so 3.0 shows as "3.0";
        // Locale.ROOT keeps the decimal point a '.' whatever the default locale. Larger,
        // fractional, infinite or NaN values use Double.toString, e.g. 1e20 shows as "1.0E20".
        if (d == Math.floor(d) && !Double.isInfinite(d) && Math.abs(d) < 1e16) {
            return String.format(Locale.ROOT, "%.1f", d);
        }
        return Double.toString(d);
    }

    /** Controlled, message-carrying interpreter error. */
    private static final class PyError extends RuntimeException {
        /**
         * The message is the complete "XError: text" line that run appends; being unchecked, it
         * unwinds through every parser level without declarations.
         */
        PyError(String message) { super(message); }
    }
}
