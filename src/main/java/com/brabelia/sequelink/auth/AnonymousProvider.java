/*
 * Offers the single mechanism "Anonymous", matched case-insensitively, and hands out an empty
 * credential and an AnonymousContext.
 */
package com.brabelia.sequelink.auth;

public class AnonymousProvider implements MGSSProvider {

    private static final String ANONYMOUS = "Anonymous";

    public MGSSCredential acquireCredential(StringBuffer service_desc,
                                            String desired_name,
                                            int credential_usage)
 throws MGSSException {
        return new EmptyCredential();
    }

    public MGSSContext getSecContext(String mech_type,
                                     int context_usage)
        throws MGSSException {
        // mech_type is not checked, so even an unsupported name yields an anonymous context.
        return new AnonymousContext();
    }

    public String[] getMechs() throws MGSSException {
        String[] mechs = { ANONYMOUS };
        return mechs;
    }

    public boolean isMechSupported(String mech_type) throws MGSSException {
        if (ANONYMOUS.equalsIgnoreCase(mech_type)) {
            return true;
        }
        return false;
    }

    public boolean isMechSupported(String[] mech_types) throws MGSSException {
        // True as soon as any entry matches; a null array throws NullPointerException, while null
        // entries simply fail the comparison.
        for (String s : mech_types) {
            if (ANONYMOUS.equalsIgnoreCase(s)) {
                return true;
            }
        }
        return false;
    }

}
