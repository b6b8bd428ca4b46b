package com.brabelia.sequelink;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up text by key in a resource bundle; when the bundle or a key is missing it falls back to
 * a readable default built from the key, so lookups never throw for missing text.
 */
public class Message {

    // Default message if a custom message can not be retrieved
    protected String defaultMessage = NO_MESSAGE;

    // The name of the resource bundle to use
    protected String resourceName;

    // The resource bundle for the exceptions
    protected ResourceBundle rb;

    // Messages for when a resource bundle can't be found
    private static final String NO_BUNDLE_PREFIX = "Can not locate resource file ("; //$NON-NLS-1$
    private static final String NO_BUNDLE_SUFFIX = ") - "; //$NON-NLS-1$
    private static final String NO_MESSAGE = "Can not retrieve message for code "; //$NON-NLS-1$

    private static final String MESSAGE_PREFIX = "[BrabeLia]"; //$NON-NLS-1$
    private static final String EXCEPTION_PREFIX = "err.msg."; //$NON-NLS-1$

    public Message(String rbName) {
        super();
        resourceName = rbName;
        setResourceBundle();
    }

    /**
     * Returns the message defined for the code
     *
     * @param code
     *            The code
     * @return The message
     */
    public String getMessage(String code) {
        // rb stays null when the bundle could not be loaded, and the default message is used for
        // every code.
        if (rb != null) {
            try {
                return rb.getString(code);
            } catch (MissingResourceException rbex) {
            } catch (ClassFormatError cfe) {
            }
        }
        // The fallback is the default text followed by the key. If the bundle is missing, the
        // default names the resource file instead.
        StringBuffer sb = new StringBuffer(defaultMessage);
        sb.append(code);
        return sb.toString();
    }

    /**
     * Returns the message defined for the code, with the object replacing the {0} element
     *
     * @param code
     *            The code
     * @param insert
     *            A String to use for replacement
     * @return The message
     */
    public String getMessage(String code, String insert) {
        return getMessage(code, new Object[] { insert });
    }

    /**
     * Returns the message defined for the code, with the objects replacing the {0}...{n} elements
     *
     * @param code
     *            The code
     * @param array
     *            An array of objects to use for replacement
     * @return The message
     */
    public String getMessage(String code, Object[] array) {
        String msg = getMessage(code);
        // The looked-up text is used as a MessageFormat pattern, so a literal apostrophe or brace
        // in the bundle text has to be escaped there.
        MessageFormat formatter = new MessageFormat(msg);
        return formatter.format(array);
    }

    /**
     * Returns the message defined for the code prefixed with MESSAGE_PREFIX
     *
     * @param code
     *            The code
     * @return The message
     */
    public String getPrefixedMessage(String code) {
        StringBuffer sb = new StringBuffer(MESSAGE_PREFIX);
        sb.append(getMessage(code));
        return sb.toString();
    }

    /**
     * Returns the message defined for the code, with the object replacing the {0} element, prefixed with MESSAGE_PREFIX
     *
     * @param code
     *            The code
     * @param insert
     *            A String to use for replacement
     * @return The message
     */
    public String getPrefixedMessage(String code, String insert) {
        return getPrefixedMessage(code, new Object[] { insert });
    }

    /**
     * Returns the message defined for the code, with the objects replacing the {0}...{n} elements, prefixed with MESSAGE_PREFIX
     *
     * @param code
     *            The code
     * @param array
     *            An array of objects to use for replacement
     * @return The message
     */
    public String getPrefixedMessage(String code, Object[] array) {
        // The prefix becomes part of the pattern, so any braces or quotes in it would be treated
        // as pattern syntax.
        String msg = getPrefixedMessage(code);
        MessageFormat formatter = new MessageFormat(msg);
        return formatter.format(array);
    }

    /**
     * Returns the exception message defined for the code
     *
     * @param code
     *            The code
     * @return The exception message
     */
    public String getException(int code) {
        // Exception keys are built as "err.msg." plus the number, so code 12 looks up
        // "err.msg.12".
        return getMessage(EXCEPTION_PREFIX + code);
    }

    /**
     * Returns the exception message defined for the code, with the object replacing the {0} element
     *
     * @param code
     *            The code
     * @param insert
     *            A String to use for replacement
     * @return The exception message
     */
    public String getException(int code, String insert) {
        return getException(code, new Object[] { insert });
    }

    /**
     * Returns the exception message defined for the code, with the objects replacing the {0}...{n} elements
     *
     * @param code
     *            The code
     * @param array
     *            An array of objects to use for replacement
     * @return The exception message
     */
    public String getException(int code, Object[] array) {
        String msg = getException(code);
        MessageFormat formatter = new MessageFormat(msg);
        return formatter.format(array);
    }

    /**
     * Retrieves the resource bundle
     */
    protected void setResourceBundle() {
        try {
            // On failure rb stays null and defaultMessage names the missing resource, and every
            // later lookup falls back to it.
            rb = ResourceBundle.getBundle(resourceName);
        } catch (MissingResourceException rbex) {
            StringBuffer sb = new StringBuffer(NO_BUNDLE_PREFIX);
            sb.append(resourceName);
            sb.append(NO_BUNDLE_SUFFIX);
            defaultMessage = sb.toString();
        } catch (ClassFormatError cfe) {
            StringBuffer sb = new StringBuffer(NO_BUNDLE_PREFIX);
            sb.append(resourceName);
            sb.append(NO_BUNDLE_SUFFIX);
            defaultMessage = sb.toString();
        }
    }
}
