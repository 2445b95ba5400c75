package pl.torvavik.base.common.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Names of the methods on the calling stack, for log messages. "Current" is the method that asks,
 * "invoking" the one that called it, the "N-th" one N frames further up.
 */
public final class StackTraceInfo {

    private static volatile boolean strictDeath;

    private StackTraceInfo() {
    }

    /**
     * With strict death on, asking for a frame above the top of the stack throws instead of
     * giving an empty name.
     */
    public static void enableStrictDeath(boolean enable) {
        strictDeath = enable;
    }

    private static StackTraceElement frame(int depth) {
        // [0] is this method, [1] the public getter, [2] the method that asks
        StackTraceElement[] trace = new Throwable().getStackTrace();
        int index = depth + 2;
        if (index < trace.length) return trace[index];
        if (strictDeath) throw new IllegalStateException("No stack frame " + depth + " above the caller");
        return new StackTraceElement("", "", null, -1);
    }

    public static String getCurrentClassName() { return frame(0).getClassName(); }

    public static String getCurrentMethodName() { return frame(0).getMethodName(); }

    public static String getInvokingClassName() { return frame(1).getClassName(); }

    public static String getInvokingMethodName() { return frame(1).getMethodName(); }

    public static String getInvokingMethodNameFqn() {
        StackTraceElement invoking = frame(1);
        return invoking.getClassName() + "." + invoking.getMethodName();
    }

    public static String getInvoking2NdMethodName() { return frame(2).getMethodName(); }

    public static String getInvoking3NdMethodName() { return frame(3).getMethodName(); }

    public static String getInvoking4NdMethodName() { return frame(4).getMethodName(); }

    public static String getInvoking5NdMethodName() { return frame(5).getMethodName(); }

    public static String getInvoking6NdMethodName() { return frame(6).getMethodName(); }

    public static String getInvoking7NdMethodName() { return frame(7).getMethodName(); }

    public static String getInvoking8NdMethodName() { return frame(8).getMethodName(); }

    public static String stackTraceToString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
