package branobex.service.scim;

import branobex.tools.Parser;
import branobex.tools.Util;

/**
 * SCIM permits ':' and '.' in attribute names, so identifiers are parsed with
 * those characters allowed.  When an ambiguous character (such as whitespace)
 * is seen, the look ahead decides whether the identifier continues.
 *
 **/
public class SCIMParser extends Parser {

    public SCIMParser(String input) {
        super(input);
    }

    /**
     * Returns null when the first non-space character cannot start a Java identifier. ':' and '.'
     * are accepted anywhere after it, and spaces only when allowSpaces is set.
     */
    public String parseIdentifier(boolean allowSpaces, LookAhead lookAhead) {
        skipWS();

        char c = ci.current();
        if (!Character.isJavaIdentifierStart(c)) {
            return null;
        }

        StringBuffer id = new StringBuffer().append(c);

        while ( (Character.isJavaIdentifierPart(c = ci.next())) ||
                (allowSpaces && (c == ' ')) || (c == ':') || (c == '.')) {
            id.append(c);
            
            if (null != lookAhead) {
                if (lookAhead.isAmbiguous(c)) {
                    // On break the ambiguous space is already appended, so the trim at the end
                    // removes it.
                    if (!lookAhead.continueParsing(this)) {
                        break;
                    }
                    // else ignore and continue, parser has been positioned after the ambiguous part
                }
            }
        }

        return Util.trimWhitespace(id.toString());
    }
}
