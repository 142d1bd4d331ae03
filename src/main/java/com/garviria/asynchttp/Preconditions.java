package com.garviria.asynchttp;

/**
 * Simple static methods to be called at the start of your own methods to verify correct arguments and state.
 */

class Preconditions {
    /**
     * Ensures the truth of an expression.
     *
     * @param expression a boolean expression which must be true
     * @throws java.lang.AssertionError if {@code expression} is false
     */
    public static void check(boolean expression, String err) {
        if (!expression) {
            // Throws an Error, not an Exception, so a catch (Exception e) block does not stop a
            // failed check.
            throw new AssertionError(err);
        }
    }

    /**
     * Ensures that an object reference passed as a parameter to the calling method is not null.
     * Returns non-null value if it is not null.
     */
    public static <T> T requireNonNull(T reference, String paramName) {
        if (reference == null) {
            // Null gives IllegalArgumentException, not NullPointerException; the message is
            // paramName plus a fixed suffix.
            throw new IllegalArgumentException(paramName + " should not be null!");
        }
        return reference;
    }
}
