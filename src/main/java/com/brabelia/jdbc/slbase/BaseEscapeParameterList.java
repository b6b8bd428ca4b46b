package com.brabelia.jdbc.slbase;

import java.sql.SQLException;

/**
 * An escape of the SQL parse tree whose arguments form a parameter list. Subclasses find the
 * leftmost parameter node for their escape type; the parameters are it and its right siblings.
 */
public abstract class BaseEscapeParameterList {
    BaseSQLTreeNode escapeRoot;
    BaseSQLTreeNode leftmostParameter;
    BaseSQLGenerator generator;
    BaseExceptions exceptions;

    public BaseEscapeParameterList(BaseSQLTreeNode e, BaseExceptions exceptions) {
        escapeRoot = e;
        this.exceptions = exceptions;
        generator = new BaseSQLGenerator();
        // This runs inside the constructor, before subclass field initializers. An override may
        // rely only on escapeRoot and the fields set above.
        setLeftmostparameter();
    }

    public int getEscapeType() {
        return escapeRoot.type;
    }

    /**
     * The generated SQL of the parameter list, without the parentheses.
     */
    public StringBuffer getParameters() throws SQLException {
        // Generation starts at leftmostParameter and covers its right siblings.
        return new StringBuffer(generator.generateSQL(leftmostParameter, true, exceptions));
    }

    abstract void setLeftmostparameter();
}
