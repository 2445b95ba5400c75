/*
 * Unchecked wrapper that records a thread id and name alongside a causing throwable, with static
 * helpers that render any throwable's stack trace as text and walk to its deepest cause.
 */
package pl.torvavik.base.android.exceptions;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThreadException extends RuntimeException {

	final int threadId;
	final String threadName;

	public String getThreadName() {
		return threadName;
	}

	public int getTid() {
		return threadId;
	}

	public static String getThrowableStackAsString(Throwable t) {
		StringWriter result = new StringWriter();
		PrintWriter printWriter = new PrintWriter(result);
		t.printStackTrace(printWriter);
		try {
			return result.toString();
		}finally {
			printWriter.close();
		}
	}

	public static Throwable findCause(Throwable t) {
		Throwable cause = t;
		// Stops at a cause that points to itself, so a self-referencing throwable does not loop
		// forever.
		while(cause.getCause()!=null && cause!=cause.getCause()) {
			cause = cause.getCause();
		}
		return cause;
	}

	public ThreadException(Throwable t, int threadId, String threadName) {
		super(t);
		this.threadId = threadId;
		this.threadName = threadName;
	}
}
