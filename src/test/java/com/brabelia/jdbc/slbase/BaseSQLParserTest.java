/*
 * Checks that nativeSQL strips call-escape braces and lowercases CALL. It drops spaces between
 * top-level arguments but keeps them inside g(1, 2), keeps quoted text such as 'a,)' and '{call
 * p}' as written, and leaves {fn} escapes untouched.
 */
package com.brabelia.jdbc.slbase;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class BaseSQLParserTest {

    @Test
    void callEscapesBecomeNativeCalls() throws Exception {
        assertEquals("? = call f(?,g(1, 2),'a,)')",
                BaseSQLParser.nativeSQL("{ ? = CALL f( ?, g(1, 2), 'a,)' ) }", null));
        assertEquals("select '{call p}' from t where x = {fn ucase('a')}; call p()",
                BaseSQLParser.nativeSQL("select '{call p}' from t where x = {fn ucase('a')}; {call p}", null));
    }
}
