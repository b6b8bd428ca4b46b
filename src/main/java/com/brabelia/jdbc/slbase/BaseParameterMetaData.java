/*
 * Holds one row of eight values per parameter, filled by add in parameter order, and answers each
 * getter from the row of a 1-based parameter index. Values are boxed on the way in and cast back
 * on the way out, so each getter relies on add having stored the matching type in its slot.
 */
package com.brabelia.jdbc.slbase;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * The driver's java.sql.ParameterMetaData. The driver adds the description of each parameter in
 * order; modes are the ParameterMetaData parameterMode constants.
 */
public class BaseParameterMetaData implements ParameterMetaData {
    /**
     * Each row holds type, type name, class name, precision, scale, nullable, signed and mode at
     * indexes 0 to 7; the getters read those indexes.
     */
    private ArrayList<Object[]> params = new ArrayList<Object[]>();
    private BaseExceptions exceptions;

    public BaseParameterMetaData(BaseExceptions exceptions) {
        this.exceptions = exceptions;
    }

    public void add(int type, String typeName, String className, int precision, int scale, int nullable, boolean signed,
            int mode) {
        params.add(new Object[] { type, typeName, className, precision, scale, nullable, signed, mode });
    }

    /**
     * Parameter 1 is row 0. An index below 1 or past the last added row fails with 6069, and so
     * does any index when no rows were added.
     */
    private Object get(int param, int item) throws SQLException {
        if (param < 1 || param > params.size()) {
            throw exceptions.getException(6069, new String[] { "ParameterMetaData" }); //$NON-NLS-1$
        }
        return params.get(param - 1)[item];
    }

    public int getParameterCount() throws SQLException {
        return params.size();
    }

    public int getParameterType(int param) throws SQLException {
        return (Integer) get(param, 0);
    }

    public String getParameterTypeName(int param) throws SQLException {
        return (String) get(param, 1);
    }

    public String getParameterClassName(int param) throws SQLException {
        return (String) get(param, 2);
    }

    public int getPrecision(int param) throws SQLException {
        return (Integer) get(param, 3);
    }

    public int getScale(int param) throws SQLException {
        return (Integer) get(param, 4);
    }

    public int isNullable(int param) throws SQLException {
        return (Integer) get(param, 5);
    }

    public boolean isSigned(int param) throws SQLException {
        return (Boolean) get(param, 6);
    }

    public int getParameterMode(int param) throws SQLException {
        return (Integer) get(param, 7);
    }

    /**
     * Only this object itself can be unwrapped; asking for any interface it does not implement
     * gets the not-supported exception.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException {
        if (iface.isInstance(this)) {
            return iface.cast(this);
        }
        throw exceptions.getNotSupported("unwrap"); //$NON-NLS-1$
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return iface.isInstance(this);
    }
}
