/*
 * Stand-in for cn.norvavio.base.assertion.Assert of the office engine (a host program that
 * MOfficeService talks to), which can't be had here. Plain stand-in: a failed check throws
 * AssertionError with the message.
 */
package cn.norvavio.base.assertion;

public class Assert {

    public static void assertNotNull(String message, Object object) {
        if (object == null) {
            throw new AssertionError(message);
        }
    }
}
