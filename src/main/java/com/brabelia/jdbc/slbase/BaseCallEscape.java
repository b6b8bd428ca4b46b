package com.brabelia.jdbc.slbase;

import java.sql.SQLException;

/**
 * Extends BaseEscapeParameterList to support a special case of the parser
 * classes. This implementation is specific to JDBC Call type command escapes
 */
public class BaseCallEscape extends BaseEscapeParameterList {
    /**
     * BaseCallEscape Constructor
     */
    public BaseCallEscape(BaseSQLTreeNode e, BaseExceptions exceptions) {
        super(e, exceptions);
    }

    /**
     * Get the name of the procedure to be called.
     */
    public final StringBuffer getProcedureName() {
        // For escape type 8209 the name is the third child of the root; for other escape types it
        // is the fifth child.
        BaseSQLTreeNode temp;
        temp = escapeRoot.leftMostChild();
        if (getEscapeType() == 8209) {
            // Call escape: the name node is two siblings in.
            temp = temp.getRightSibling().getRightSibling();
        } else {
            // Other escapes: the name node is four siblings in.
            temp = temp.getRightSibling().getRightSibling()
                    .getRightSibling().getRightSibling();
        }
        // Generated SQL for the name node, or null when generation throws.
        try {
            return new StringBuffer(generator.generateSQL(temp, false,
                    exceptions));
        } catch (SQLException se) {
            // Returns null if the SQL cannot be generated.
            return null;
        }
    }

    /**
     * For type 8210 the parameters are the children of the sixth child of the root; for other
     * types, of the fourth child.
     */
    void setLeftmostparameter() {
        // Start at the leftmost child of the escape root.
        leftmostParameter = escapeRoot.leftMostChild();

        // Two extra leading nodes precede the parameter list for this escape type.
        if (getEscapeType() == 8210) {
            // This escape type has two extra leading nodes.
            leftmostParameter = leftmostParameter.getRightSibling();
            leftmostParameter = leftmostParameter.getRightSibling();
        }
        // Skip three siblings, then descend to the first parameter.
        leftmostParameter = leftmostParameter.getRightSibling();
        leftmostParameter = leftmostParameter.getRightSibling();
        leftmostParameter = leftmostParameter.getRightSibling();
        leftmostParameter = leftmostParameter.leftMostChild();
    }
}
