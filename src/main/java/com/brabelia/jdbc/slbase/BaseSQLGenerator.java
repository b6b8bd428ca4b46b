package com.brabelia.jdbc.slbase;

import java.sql.SQLException;

/**
 * Generates SQL text from the nodes of a parse tree. Text tokens come out as they were read; a
 * call escape comes out as the native call "call p(...)" or "? = call p(...)".
 */
public class BaseSQLGenerator {
    /**
     * Returns the SQL of the node, followed by the SQL of its right siblings when siblings is set.
     */
    public String generateSQL(BaseSQLTreeNode node, boolean siblings, BaseExceptions exceptions) throws SQLException {
        StringBuffer sql = new StringBuffer();
        // With siblings false the loop runs once. Children are always walked together with their
        // siblings.
        for (; node != null; node = siblings ? node.getRightSibling() : null) {
            // 8210 is the parser's call escape with "? =" and 8209 is the one without. Their
            // braces are dropped from the output.
            if (node.type == 8209 || node.type == 8210) {
                BaseCallEscape call = new BaseCallEscape(node, exceptions);
                sql.append(node.type == 8210 ? "? = call " : "call ").append(call.getProcedureName()) //$NON-NLS-1$ //$NON-NLS-2$
                        .append('(').append(call.getParameters()).append(')');
            } else if (node.leftMostChild() != null) {
                // A node with children contributes only its children's text, never its own.
                sql.append(generateSQL(node.leftMostChild(), true, exceptions));
            } else {
                sql.append(node.text);
            }
        }
        return sql.toString();
    }
}
