package branobex.service.scim;

import java.util.ArrayList;
import java.util.List;

import branobex.object.Filter;
import branobex.tools.Parser;
import branobex.tools.Util;

/**
 * A utility class to turn SCIM string filters into object Filter.
 *
 * SCIM Filter Grammar:
 *
 *  FILTER    = attrExp / logExp / valuePath / *1"not" "(" FILTER ")"
 *
 *  valuePath = attrPath "[" valFilter "]"
 *              ; FILTER uses sub-attributes of a parent attrPath
 *
 *  valFilter = attrExp / logExp / *1"not" "(" valFilter ")"
 *
 *  attrExp   = (attrPath SP "pr") /
 *              (attrPath SP compareOp SP compValue)
 *
 *  logExp    = FILTER SP ("and" / "or") SP FILTER
 *
 *  compValue = false / null / true / number / string
 *
 *  compareOp = "eq" / "ne" / "co" /
 *              "sw" / "ew" /
 *              "gt" / "lt" /
 *              "ge" / "le"
 *
 *  attrPath  = [URI ":"] ATTRNAME *1subAttr
 *              ; SCIM attribute name
 *              ; URI is SCIM "schema" URI
 *
 *  ATTRNAME  = ALPHA *(nameChar)
 *
 *  nameChar  = "-" / "_" / DIGIT / ALPHA
 *
 *  subAttr   = "." ATTRNAME
 *              ; a sub-attribute of a complex attribute
 *
 */
public class SCIMFilter {

    public static final String OR_EXPRESSION = "or";
    public static final String AND_EXPRESSION = "and";
    public static final String NOT_EXPRESSION = "not";

    public static final String EQ_OPERATOR = "eq";
    public static final String GT_OPERATOR = "gt";
    public static final String LT_OPERATOR = "lt";
    public static final String NE_OPERATOR = "ne";
    public static final String GE_OPERATOR = "ge";
    public static final String LE_OPERATOR = "le";
    public static final String CO_OPERATOR = "co";
    public static final String SW_OPERATOR = "sw";
    public static final String PR_OPERATOR = "pr";

    public SCIMFilter() {
        super();
    }

    /**
     * Each call builds a new compiler, because SCIMFilterCompiler keeps the parser in a field and
     * cannot be shared between concurrent compiles.
     */
    public static Filter compile(String filter) throws Parser.ParseException {
        return new SCIMFilterCompiler().compileFilter(filter);
    }

    public static class SCIMFilterCompiler {
        private SCIMParser p;

        /**
         * The whole input must be consumed; the returned Filter covers the entire string or a
         * ParseException is thrown.
         */
        public Filter compileFilter(String filter) throws Parser.ParseException {
            p = new SCIMParser(filter);
            Filter filterObj = compileFilter();
            // Without this check trailing text would be silently dropped, e.g. "a eq 1 b" would
            // compile to just "a eq 1".
            if (!p.parseEOS()) {
                throw new Parser.ParseException("Expected end-of-string", p);
            }
            return filterObj;
        }

        /**
         * Entry point for each nesting level; "or" binds loosest, so parenthesized groups restart
         * here.
         */
        private Filter compileFilter() {
            return compileConditionalOrFilter();
        }

        /**
         * conditionalOrExpression ::=
         *     conditionalAndExpression { S 'or' S conditionalAndExpression }
         */
        private Filter compileConditionalOrFilter() {
            // Precedence comes from the call chain: "a eq 1 or b eq 2 and c eq 3" becomes or(a eq
            // 1, and(b eq 2, c eq 3)).
            Filter filter = compileConditionalAndFilter();
            List<Filter> filters = new ArrayList<Filter>();
            filters.add(filter);
            while (p.parseString("or")) {
                filters.add(compileConditionalAndFilter());
            }
            // A single operand is returned as is, never wrapped in a one-element or.
            if (filters.size() > 1) {
                filter = Filter.or(filters);
            }
            return filter;
        }

        /**
         * conditionalAndExpression ::= notFilter { S 'and' S notFilter }
         */
        private Filter compileConditionalAndFilter() {
            Filter filter = compileNotFilter();
            List<Filter> filters = new ArrayList<Filter>();
            filters.add(filter);
            while (p.parseString("and")) {
                filters.add(compileNotFilter());
            }
            // Same rule as for "or": one operand is returned unwrapped.
            if (filters.size() > 1) {
                filter = Filter.and(filters);
            }
            return filter;
        }

        /**
         * notFilter ::= ["not"] (primary)
         *               primary
         */
        private Filter compileNotFilter() {
            Filter filter;
            // "not" applies only to the next primary, so "not a eq 1 and b eq 2" gives and(not(a
            // eq 1), b eq 2); parentheses are needed to negate more.
            if (p.parseString("not")) {
                filter = Filter.not(compilePrimary());
            } else {
                filter = compilePrimary();
            }
            return filter;
        }

        /**
         * primary ::= attrExp | "(" filter ")"
         */
        private Filter compilePrimary() {
            Filter filter = null;
            // A parenthesized group recurses to the full or-level, and its closing ')' is
            // required.
            if (p.parseChar('(')) {
                filter = compileFilter();
                if (!p.parseChar(')')) {
                    throw new Parser.ParseException("Expected ')'", p);
                }
                return filter;
            }

            // Ambiguous between property and false literal
            IdentitiferLookAhead lookAhead = new IdentitiferLookAhead();
            // Spaces are allowed inside the identifier; the look ahead ends it at a following
            // operator, '.' or '(' and the result is trimmed. For example "given name eq x" gives
            // property "given name".
            String property = p.parseIdentifier(true, lookAhead);
            if (null == property) {
                throw new Parser.ParseException("Expected either a parenthetical grouping or comparison.", p);
            }
            property = Util.decodeJavaIdentifier(property);

            Filter.LogicalOperation op = null;
            boolean ignoreCase = false;

            // Try to parse operators
            if (p.parseString(EQ_OPERATOR)) {
                op = Filter.LogicalOperation.EQ;
            } else if (p.parseString(NE_OPERATOR)) {
                op = Filter.LogicalOperation.NE;
            } else if (p.parseString(GE_OPERATOR)) {
                op = Filter.LogicalOperation.GE;
            } else if (p.parseString(LE_OPERATOR)) {
                op = Filter.LogicalOperation.LE;
            } else if (p.parseString(GT_OPERATOR)) {
                op = Filter.LogicalOperation.GT;
            } else if (p.parseString(LT_OPERATOR)) {
                op = Filter.LogicalOperation.LT;

            } else if (p.parseString(CO_OPERATOR)) {
                // "co" and "sw" build the whole LIKE filter here, including the literal, so the
                // block at the end is skipped.
                filter = compileMatchingFilter(property, Filter.MatchMode.ANYWHERE);

            } else if (p.parseString(SW_OPERATOR)) {
                filter = compileMatchingFilter(property, Filter.MatchMode.START);

            } else if (null == (filter = compileLegacyUnaryOperation(property))){
                throw new Parser.ParseException("Expected operator", p);
            }

            // Only the comparison operators above leave filter null, and each of them needs a
            // literal value after it.
            if (null == filter) {
                filter = new Filter.LeafFilter(op, property, compileLiteral());
                if (ignoreCase) {
                    filter = Filter.ignoreCase(filter);
                }
            }

            return filter;
        }

        /**
         * Ends an identifier at whitespace that comes before an operator keyword, a '.' or a '('.
         */
        public static class IdentitiferLookAhead extends Parser.BaseLookAhead {

            private static final String[] OPERATORS = {
                EQ_OPERATOR,
                GT_OPERATOR,
                LT_OPERATOR,
                NE_OPERATOR,
                GE_OPERATOR,
                CO_OPERATOR,
                LE_OPERATOR,
                SW_OPERATOR,
                PR_OPERATOR
            };

            /**
             * Only a plain space is ambiguous; other whitespace is never passed to this look
             * ahead.
             */
            @Override
            public boolean isAmbiguous(char c) {
                // whitespace starts the iffy ambiguous terrain
                return ' ' == c;
            }

            /**
             * Returning false ends the identifier, and returning true keeps the space as part of
             * the name.
             */
            public boolean continueParsingInternal(Parser p) {

                if (p.parseChar('.') || p.parseChar('(')) {
                    // A dot or an open parenthesis after the whitespace ends the
                    // identifier, so stop parsing.
                    return false;
                }

                // Are we about to find an operator?
                for (int i=0; i<OPERATORS.length; i++) {
                    // A space followed by any SCIM operator, "pr" included, marks where the
                    // identifier ends.
                    if (p.parseString(OPERATORS[i])) {
                        // Whitespace begins the invalid land between the identifier
                        // which comes before it and the operator which comes after
                        // it, so stop parsing.
                        return false;
                    }
                }

                return true;
            }
        }

        /**
         * Parses the "pr" (present) operator into a NOTNULL filter.
         * Returns null if no operator is parsed.
         */
        private Filter compileLegacyUnaryOperation(String property) {
            Filter.LogicalOperation op = null;
            // "pr" takes no operand; it becomes NOTNULL with a null value.
            if (p.parseString(PR_OPERATOR)) {
                op = Filter.LogicalOperation.NOTNULL;
            }

            return (null != op) ? new Filter.LeafFilter(op, property, null) : null;
        }

        private Object compileLiteral() {
            Object literal;
            // An ordinary literal is tried first. The null literal returns Java null as the value,
            // and anything else is an error.
            if ( (literal = p.parseLiteral()) != null) {
                return literal;
            }
            if (p.parseNullLiteral()) {
                return null;
            }
            throw new Parser.ParseException("Expected literal value.", p);
        }

        private Filter compileMatchingFilter(String property, Filter.MatchMode mode) {
            // The match mode picks between contains (ANYWHERE) and starts-with (START) for the
            // same LIKE operation.
            return new Filter.LeafFilter(Filter.LogicalOperation.LIKE, property, compileLiteral(), mode);
        }
    }



}
