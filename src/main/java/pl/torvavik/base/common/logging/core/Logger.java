package pl.torvavik.base.common.logging.core;

import ch.qos.logback.classic.Level;
import ch.qos.logback.core.Appender;
import ch.qos.logback.classic.spi.ILoggingEvent;

import org.slf4j.Marker;

/**
 * The app's one logger: the logback logger that {@link RootLogger} hands out, under the short
 * names the code calls. One letter with a message alone: f trace, g debug, h error, i info, j warn;
 * with arguments: a trace, b debug, c error, d info, e warn.
 */
public final class Logger {

    private final ch.qos.logback.classic.Logger logger;

    Logger(ch.qos.logback.classic.Logger logger) {
        this.logger = logger;
    }

    public void a(Appender<ILoggingEvent> appender) { logger.addAppender(appender); }

    public void a(Level level) { logger.setLevel(level); }

    public boolean b(Level level) { return logger.isEnabledFor(level); }

    public void a(Marker marker, String fqcn, int level, String message, Object[] args, Throwable t) {
        logger.log(marker, fqcn, level, message, args, t);
    }

    public boolean h() { return logger.isDebugEnabled(); }

    public boolean j() { return logger.isTraceEnabled(); }

    public void f(String msg) { logger.trace(msg); }

    public void g(String msg) { logger.debug(msg); }

    public void h(String msg) { logger.error(msg); }

    public void i(String msg) { logger.info(msg); }

    public void j(String msg) { logger.warn(msg); }

    public void a(String format, Object... args) { logger.trace(format, args); }

    public void b(String format, Object... args) { logger.debug(format, args); }

    public void c(String format, Object... args) { logger.error(format, args); }

    public void d(String format, Object... args) { logger.info(format, args); }

    public void e(String format, Object... args) { logger.warn(format, args); }

    public boolean isTraceEnabled() { return logger.isTraceEnabled(); }

    public boolean isDebugEnabled() { return logger.isDebugEnabled(); }

    public boolean isErrorEnabled() { return logger.isErrorEnabled(); }

    public boolean isVerbose() { return logger.isTraceEnabled(); }

    public void trace(String format, Object... args) { logger.trace(format, args); }

    public void debug(String format, Object... args) { logger.debug(format, args); }

    public void info(String format, Object... args) { logger.info(format, args); }

    public void warn(String format, Object... args) { logger.warn(format, args); }

    public void error(String format, Object... args) { logger.error(format, args); }

    public void verbose(String format, Object... args) { logger.trace(format, args); }

    public void fine(String format, Object... args) { logger.trace(format, args); }

    public void finer(String format, Object... args) { logger.trace(format, args); }

    public void finest(String format, Object... args) { logger.trace(format, args); }

    public void note(String format, Object... args) { logger.info(format, args); }

    public void notice(String format, Object... args) { logger.info(format, args); }

    public void severe(String format, Object... args) { logger.error(format, args); }

    public void alert(String format, Object... args) { logger.error(format, args); }

    public void fatal(String format, Object... args) { logger.error(format, args); }

    public void debugFormat(String format, Object... args) { logger.debug(format, args); }

    public void infoFormat(String format, Object... args) { logger.info(format, args); }

    public void log(String format, Object... args) { logger.info(format, args); }

    public void logFormat(String format, Object... args) { logger.info(format, args); }

    public void exception(String format, Object... args) { logger.error(format, args); }
}
