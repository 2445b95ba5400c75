/*
 * Keeps one shared Logback logger named APP_ROOT_LOGGER and sets up where its output goes. A
 * caller sets the base directory with setRootLoggerBaseDir, then calls initializeRootLogger once;
 * that clears the Logback context and attaches a file appender and a logcat appender. The log file
 * path is recorded only when the file appender is created, and purgeRootLogFile and
 * removeRootLoggerFile act on that path. The directory must be set before initialization, because
 * later changes do not move an existing file appender.
 */
package pl.torvavik.base.common.logging.core;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.android.LogcatAppender;
import ch.qos.logback.classic.encoder.PatternLayoutEncoder;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.FileAppender;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.slf4j.LoggerFactory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.utils.StackTraceInfo;

/**
 * Klasa implementująca korzeń informacji logowania
 */

public final class RootLogger {

    private static final String rootLoggerName = "APP_ROOT_LOGGER";

    /**
     * Created eagerly when the class loads, so the constructor's logger lookup runs before any
     * configuration exists.
     */
    private static RootLogger instance = new RootLogger();

    @NonNull
    private static final String fileSeparator = ByteSymbols.SLASH_STRING;

    private boolean strictDebug;

    @Nullable
    private File loggerDir;

    @NonNull
    public final String getRootLogFileName() {
        return rootLogFileName;
    }

    @Nullable
    public final File getLoggerDir() {
        return loggerDir;
    }

    public void setLoggerDir(File loggerDir) {
        this.loggerDir = loggerDir;
    }

    /**
     * Call this before initializeRootLogger, since the directory is read only during first
     * initialization. For base dir B the result is B, the separator, then app_logs. The directory
     * is not created here.
     */
    public final File setRootLoggerBaseDir(String aBaseDir) {
         /* ustawianie katalogu logów */
        getRootLogger().debug("... setting logger base dir: {} ...", aBaseDir);
        String logFullDir = aBaseDir + fileSeparator + logDirName;
        File file = new File(logFullDir);
        setLoggerDir(file);
        return file;
    }

    @Nullable
    public File getRootLoggerFile() {
        return rootLoggerFile;
    }

    @NonNull    // pobranie głównego loggera
    public final Logger getRootLogger() {
        return rootLogger;
    }

    @NonNull
    public final Logger getNewLogger(String aName) {
        // The cast assumes SLF4J is bound to Logback; any other binding makes this throw
        // ClassCastException.
        return (Logger)LoggerFactory.getLogger(aName);
    }

    public final boolean isInitialized() {
        return initialized;
    }

    private final String logDirName = "app_logs";

    private final String rootLogFileName = "logs.txt";

    private final @NonNull Logger rootLogger;

    private boolean initialized;

    public static RootLogger get() {
        return instance;
    }

    private RootLogger() {

        // LoggerFactory returns the same named logger object that configureLogBackDirectly later
        // receives appenders on.
        this.rootLogger = getNewLogger(rootLoggerName);

    }

    /**
     * Runs the configuration only on the first call; later calls log and skip. Both paths return
     * true, so the result does not report whether the file appender was created.
     */
    public final boolean initializeRootLogger() {
        boolean res = true;
        /* inicjalizacja loggera */

        getRootLogger().debug("Initializing Logger...");

        /* gdy nie zainicjalizowano logera */
        if(!isInitialized()) {
            getRootLogger().debug("... logger first time initialization...");
            /* konfiguruje logowanie */
            this.configureLogBackDirectly(getRootLogger(),true);
            /* nadaje flage inicjalizacji*/
            this.initialized = true;
        } else getRootLogger().debug("... logger already initialized skipping.");

        return res;
    }

    /** Funkcja dodaje do loggera appender pliku oraz appender logcat
     * @param aLogger aLogger obiekt loggera
     * @param force resetuje kontekst logowania
     * @throws IllegalStateException
     */
    private void configureLogBackDirectly(Logger aLogger,boolean force) throws IllegalStateException {
        Logger rootLogger = aLogger;
        LoggerContext context = (LoggerContext) LoggerFactory.getILoggerFactory();
         /* force włącza restart kontekstu */
        if (force) context.reset();

        /* tworzenie appenderów */
        boolean createdRootLoggerFileAppender = false;

        File dir = getLoggerDir();

    /* pliki */
        createdRootLoggerFileAppender = addFileAppender(context,rootLogger,dir);
        // A failed file appender does not stop the logcat appender from being added below.
        if(!createdRootLoggerFileAppender) {
            getRootLogger().error("... logger File appender not created!!!");
        }
    /* logcat */
        addLogCatAppender(context, rootLogger);


    }

    private void addLogCatAppender(LoggerContext context,Logger rootLogger) {
        getRootLogger().debug("... logger adding log cat appender...");
        LogcatAppender logCatAppender = getLogCatAppender(context);
        rootLogger.addAppender(logCatAppender);
    }

    private boolean addFileAppender(LoggerContext context,Logger rootLogger,File aDir) {
        boolean result = false;
        getRootLogger().debug("... logger adding file appender...");
        // If no directory was set, no file appender is added and rootLoggerFile stays null, so
        // purge and remove later return false.
        if(aDir == null) {
            getRootLogger().error("... logger file dir null file appender creation aborted!!!");
        } else {
            /* nie istnieje */
            if(!aDir.exists()) {
                // mkdirs also creates missing parent directories and returns false if the
                // directory could not be created.
                boolean created = tryCreateDir(aDir);
                if(!created) {
                    getRootLogger().error("... logger file dir not created file appender creation aborted!!!");
                    return result;
                }
            }
            // For directory D this gives D, the separator, then logs.txt.
            String path = aDir.getPath() + fileSeparator + getRootLogFileName();
            FileAppender<ILoggingEvent> fileAppender = getFileAppender(context, path);
            rootLogger.addAppender(fileAppender);

            // Recorded only on this path; it is the file purgeRootLogFile and removeRootLoggerFile
            // work on.
            rootLoggerFile = new File(path);
            getRootLogger().error("... logger file appender created successful.");
            result = true;
        }
        return result;
    }

    private boolean tryCreateDir(final File aDir) {
        File dir = aDir;
        return dir.mkdirs();
    }

    private LogcatAppender getLogCatAppender(LoggerContext context) {
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        // The short pattern gives only thread and message. The encoder is started before the
        // appender so the appender starts with a ready encoder.
        encoder.setPattern("[%thread] %msg%n");
        encoder.start();
        LogcatAppender logCatAppender = new LogcatAppender();
        logCatAppender.setContext(context);
        logCatAppender.setEncoder(encoder);
        logCatAppender.start();
        return logCatAppender;
    }



    private FileAppender<ILoggingEvent> getFileAppender(LoggerContext context,
                                                        String logFilePath) {
        PatternLayoutEncoder encoder = new PatternLayoutEncoder();
        encoder.setContext(context);
        // Adds time to the millisecond, thread, the level padded to five characters and the logger
        // name shortened to about 36 characters.
        encoder.setPattern("%d{HH:mm:ss.SSS} [%thread] %-5level %logger{36} - %msg%n");
        encoder.start();
        FileAppender<ILoggingEvent> fileAppender = new FileAppender<>();
        fileAppender.setContext(context);
        // logFilePath is the dir plus logs.txt.
        fileAppender.setFile(logFilePath);
        fileAppender.setEncoder(encoder);
        fileAppender.start();
        return fileAppender;
    }

    /**
     * metoda czyści plik logów
     */
    public boolean purgeRootLogFile() {
        boolean result = false;
        File flog = getRootLoggerFile();
        if(flog != null && flog.exists()) {
            // setLength(0) truncates the file in place instead of deleting it, so the file stays
            // at the same path. Try-with-resources closes the handle; on an I/O error the stack
            // trace is printed and false is returned.
            try (RandomAccessFile withSetLength = new RandomAccessFile(flog,"rw")) {
                withSetLength.setLength(0L);
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else getRootLogger().warn("Tried to purge non existent logs file!");

        return result;
    }

    /**
     * metoda usuwa plik logów
     */
    public boolean removeRootLoggerFile() {
        boolean result = false;
        getRootLogger().warn("Trying to delete logs file!");

        File flog = getRootLoggerFile();
        if(flog != null && flog.exists()) {
            // Returns true only if the file existed and delete succeeded; rootLoggerFile still
            // holds the old path afterwards.
            if(flog.delete()) result = true;
        }

        return result;
    }

    /**
     * Funkcja pobiera flagę stricteDebug
     */
    public boolean isStrictDebugEnabled() {
        return this.strictDebug;
    }

    /**
     * metoda ustawia flagę strict debug
     */
    public void setStrictDebugEnabled(boolean aEnable) {
        // Only stored and returned here; nothing in this class reads the flag.
        this.strictDebug = aEnable;
    }

    @Nullable
    private File rootLoggerFile;

    /** metoda loguje wiadomość oraz nazwy kolejnych metod wywołujących
     */
    public void fillStackFrom(String message,String arg1,String arg2) {
        Logger aLogger = getRootLogger();
        if(aLogger != null) {
            // message is an SLF4J pattern, and arg1 and arg2 fill its first two {} placeholders.
            aLogger.error(message,arg1,arg2);
            // Seven more error lines follow, each prefixed with >>> and holding the value of one
            // StackTraceInfo getter, in order from 2 through 8.
            aLogger.error(">>> {}"
                    , StackTraceInfo.getInvoking2NdMethodName());
            aLogger.error(">>> {}"
                    , StackTraceInfo.getInvoking3NdMethodName());
            aLogger.error(">>> {}"
                    , StackTraceInfo.getInvoking4NdMethodName());
            aLogger.error(">>> {}"
                    , StackTraceInfo.getInvoking5NdMethodName());
            aLogger.error(">>> {}"
                    , StackTraceInfo.getInvoking6NdMethodName());
            aLogger.error(">>> {}"
                    , StackTraceInfo.getInvoking7NdMethodName());
            aLogger.error(">>> {}"
                    , StackTraceInfo.getInvoking8NdMethodName());
        }
    }
}
