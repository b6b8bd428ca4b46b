package com.brabelia.jdbc.slbase;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the escapes of an SQL text into a tree of BaseSQLTreeNodes. Call escapes get their own
 * subtree; any other text, other escapes and quoted strings included, stays a text token.
 */
public class BaseSQLParser {
    /**
     * Group 1 is the optional "? =", group 2 the name up to whitespace or "(", and group 3 the
     * text from the first "(" to the last ")". For example, "call p(a, b)" gives "p" and "a, b".
     */
    private static final Pattern CALL = Pattern.compile("\\s*(\\?\\s*=\\s*)?call\\s+([^\\s(]+)\\s*(?:\\((.*)\\))?\\s*", //$NON-NLS-1$
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Returns the SQL with its call escapes in native form.
     */
    public static String nativeSQL(String sql, BaseExceptions exceptions) throws SQLException {
        if (sql.indexOf('{') < 0) {
            return sql;
        }
        return new BaseSQLGenerator().generateSQL(parse(sql), false, exceptions);
    }

    static BaseSQLTreeNode parse(String sql) {
        BaseSQLTreeNode root = new BaseSQLTreeNode(0, null);
        int start = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            // Braces inside quotes never start an escape. An unclosed quote ends the scan.
            if (c == '\'' || c == '"') {
                i = skipQuoted(sql, i);
            } else if (c == '{') {
                int end = find(sql, i + 1, '}');
                // Math.max keeps substring legal when no "}" exists. A "{" that opens no call
                // stays as text, and the scan goes on after it.
                Matcher m = CALL.matcher(sql.substring(i + 1, Math.max(end, i + 1)));
                if (end >= 0 && m.matches()) {
                    root.add(new BaseSQLTreeNode(0, sql.substring(start, i)));
                    root.add(callEscape(m));
                    start = end + 1;
                    i = end;
                }
            }
        }
        // The tail is added even when it is empty, so the root always has a child.
        root.add(new BaseSQLTreeNode(0, sql.substring(start)));
        return root;
    }

    /**
     * The children of a call escape: "{", ["?", "="], "call", the name, the parameter list and
     * "}". The parameter list's children are the parameters with "," tokens between them.
     */
    private static BaseSQLTreeNode callEscape(Matcher m) {
        BaseSQLTreeNode escape = new BaseSQLTreeNode(m.group(1) == null ? 8209 : 8210, null);
        escape.add(new BaseSQLTreeNode(0, "{")); //$NON-NLS-1$
        if (m.group(1) != null) {
            escape.add(new BaseSQLTreeNode(0, "?")); //$NON-NLS-1$
            escape.add(new BaseSQLTreeNode(0, "=")); //$NON-NLS-1$
        }
        escape.add(new BaseSQLTreeNode(0, "call")); //$NON-NLS-1$
        escape.add(new BaseSQLTreeNode(0, m.group(2)));
        BaseSQLTreeNode list = escape.add(new BaseSQLTreeNode(0, "")); //$NON-NLS-1$
        String params = m.group(3) == null ? "" : m.group(3); //$NON-NLS-1$
        int start = 0;
        // Commas inside quotes or parentheses do not split. For example, "a, f(b, c)" gives "a",
        // ",", "f(b, c)".
        for (int comma; (comma = find(params, start, ',')) >= 0; start = comma + 1) {
            list.add(new BaseSQLTreeNode(0, params.substring(start, comma).trim()));
            list.add(new BaseSQLTreeNode(0, ",")); //$NON-NLS-1$
        }
        if (params.trim().length() > 0) {
            list.add(new BaseSQLTreeNode(0, params.substring(start).trim()));
        }
        escape.add(new BaseSQLTreeNode(0, "}")); //$NON-NLS-1$
        return escape;
    }

    /**
     * The index of c outside quotes and parentheses from the index on, or -1.
     */
    private static int find(String s, int from, char c) {
        int depth = 0;
        for (int i = from; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == c && depth == 0) {
                return i;
            } else if (ch == '\'' || ch == '"') {
                i = skipQuoted(s, i);
            } else if (ch == '(') {
                depth++;
            } else if (ch == ')') {
                depth--;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the closing quote, or the length when the quote is unclosed.
     */
    private static int skipQuoted(String s, int i) {
        int end = s.indexOf(s.charAt(i), i + 1);
        return end < 0 ? s.length() : end;
    }
}
