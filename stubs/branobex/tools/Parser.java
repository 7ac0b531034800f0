// Stand-in of the BranoBex platform: a small recursive-descent parsing helper.
package branobex.tools;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * Reads tokens from a string. Each parse method skips leading whitespace and, when it finds
 * nothing it can read, leaves the position where it was and returns false or null.
 */
public class Parser {

    /**
     * Decides whether an identifier goes on past an ambiguous character.
     */
    public interface LookAhead {

        /**
         * True when the character may or may not belong to the identifier.
         */
        boolean isAmbiguous(char c);

        /**
         * True when the identifier goes on. The parser is positioned on the ambiguous character
         * when this is called and when it returns.
         */
        boolean continueParsing(Parser p);
    }

    /**
     * A LookAhead that may read ahead freely in continueParsingInternal: continueParsing puts
     * the parser back where it was afterwards.
     */
    public abstract static class BaseLookAhead implements LookAhead {

        public boolean continueParsing(Parser p) {
            int position = p.ci.getIndex();
            try {
                return continueParsingInternal(p);
            } finally {
                p.ci.setIndex(position);
            }
        }

        /**
         * True when the identifier goes on; may move the parser.
         */
        public abstract boolean continueParsingInternal(Parser p);
    }

    /**
     * The input does not follow the grammar.
     */
    public static class ParseException extends RuntimeException {

        public ParseException(String message, Parser p) {
            super((p == null) ? message : message + " at position " + p.ci.getIndex());
        }
    }

    protected CharacterIterator ci;

    public Parser(String input) {
        ci = new StringCharacterIterator((input == null) ? "" : input);
    }

    /**
     * Moves past whitespace.
     */
    public void skipWS() {
        while (Character.isWhitespace(ci.current())) {
            ci.next();
        }
    }

    /**
     * True when only whitespace is left.
     */
    public boolean parseEOS() {
        int start = ci.getIndex();
        skipWS();
        if (ci.current() == CharacterIterator.DONE) {
            return true;
        }
        ci.setIndex(start);
        return false;
    }

    /**
     * Reads the character, after whitespace.
     */
    public boolean parseChar(char c) {
        int start = ci.getIndex();
        skipWS();
        if (ci.current() == c) {
            ci.next();
            return true;
        }
        ci.setIndex(start);
        return false;
    }

    /**
     * Reads the keyword, after whitespace. A keyword ending in a letter only matches when no
     * identifier character follows it, so "or" does not match the start of "order".
     */
    public boolean parseString(String s) {
        int start = ci.getIndex();
        skipWS();
        for (int i = 0; i < s.length(); i++) {
            if (ci.current() != s.charAt(i)) {
                ci.setIndex(start);
                return false;
            }
            ci.next();
        }
        if (s.length() > 0 && Character.isLetter(s.charAt(s.length() - 1))
                && Character.isJavaIdentifierPart(ci.current())) {
            ci.setIndex(start);
            return false;
        }
        return true;
    }

    /**
     * Reads a Java identifier, after whitespace; null when none starts here. With allowSpaces,
     * spaces may occur inside it, and the look ahead decides at each ambiguous character whether
     * it goes on. Trailing whitespace is trimmed.
     */
    public String parseIdentifier(boolean allowSpaces, LookAhead lookAhead) {
        skipWS();
        char c = ci.current();
        if (!Character.isJavaIdentifierStart(c)) {
            return null;
        }
        StringBuilder id = new StringBuilder().append(c);
        while (Character.isJavaIdentifierPart(c = ci.next()) || (allowSpaces && c == ' ')) {
            id.append(c);
            if (lookAhead != null && lookAhead.isAmbiguous(c) && !lookAhead.continueParsing(this)) {
                break;
            }
        }
        return Util.trimWhitespace(id.toString());
    }

    /**
     * Reads the literal "null".
     */
    public boolean parseNullLiteral() {
        return parseString("null");
    }

    /**
     * Reads a literal, after whitespace: a double-quoted string with JSON escapes (String), a
     * number (Integer, else Long; Double when it has a fraction or exponent), or true/false
     * (Boolean). Returns null, leaving the position, when no literal starts here.
     *
     * @throws ParseException for a string that is not terminated or has a bad escape, or an
     *         integer beyond the range of a long
     */
    public Object parseLiteral() {
        int start = ci.getIndex();
        skipWS();
        char c = ci.current();
        if (c == '"') {
            return parseQuotedString();
        }
        if (c == '-' || Character.isDigit(c)) {
            Object number = parseNumber();
            if (number == null) {
                ci.setIndex(start);
            }
            return number;
        }
        if (parseString("true")) {
            return Boolean.TRUE;
        }
        if (parseString("false")) {
            return Boolean.FALSE;
        }
        ci.setIndex(start);
        return null;
    }

    private String parseQuotedString() {
        StringBuilder sb = new StringBuilder();
        char c = ci.next();
        while (c != '"') {
            if (c == CharacterIterator.DONE) {
                throw new ParseException("Unterminated string", this);
            }
            if (c == '\\') {
                c = ci.next();
                switch (c) {
                    case '"': case '\\': case '/':
                        sb.append(c);
                        break;
                    case 'b':
                        sb.append('\b');
                        break;
                    case 'f':
                        sb.append('\f');
                        break;
                    case 'n':
                        sb.append('\n');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    case 't':
                        sb.append('\t');
                        break;
                    case 'u':
                        StringBuilder hex = new StringBuilder();
                        for (int i = 0; i < 4; i++) {
                            hex.append(ci.next());
                        }
                        try {
                            sb.append((char)Integer.parseInt(hex.toString(), 16));
                        } catch (NumberFormatException e) {
                            throw new ParseException("Invalid unicode escape", this);
                        }
                        break;
                    default:
                        throw new ParseException("Invalid escape", this);
                }
            } else {
                sb.append(c);
            }
            c = ci.next();
        }
        ci.next();
        return sb.toString();
    }

    /**
     * Reads [-]digits[.digits][(e|E)[+|-]digits]; null when there are no digits.
     */
    private Object parseNumber() {
        StringBuilder sb = new StringBuilder();
        boolean decimal = false;
        if (ci.current() == '-') {
            sb.append('-');
            ci.next();
        }
        if (!appendDigits(sb)) {
            return null;
        }
        if (ci.current() == '.') {
            int dot = ci.getIndex();
            sb.append('.');
            ci.next();
            if (appendDigits(sb)) {
                decimal = true;
            } else {
                sb.setLength(sb.length() - 1);
                ci.setIndex(dot);
            }
        }
        if (ci.current() == 'e' || ci.current() == 'E') {
            int e = ci.getIndex();
            int length = sb.length();
            sb.append('e');
            ci.next();
            if (ci.current() == '+' || ci.current() == '-') {
                sb.append(ci.current());
                ci.next();
            }
            if (appendDigits(sb)) {
                decimal = true;
            } else {
                sb.setLength(length);
                ci.setIndex(e);
            }
        }
        String s = sb.toString();
        if (decimal) {
            return Double.valueOf(s);
        }
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException e) {
            try {
                return Long.valueOf(s);
            } catch (NumberFormatException e2) {
                throw new ParseException("Number out of range", this);
            }
        }
    }

    private boolean appendDigits(StringBuilder sb) {
        boolean any = false;
        while (Character.isDigit(ci.current())) {
            sb.append(ci.current());
            ci.next();
            any = true;
        }
        return any;
    }
}
