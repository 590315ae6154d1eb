/*
 * Stand-in for the Android log4j file-logging configurator that the app ships under the obfuscated
 * name de.a.a.a.a.b_2. It sets up log4j 1.2 (the real library) from the calls LogFactory makes:
 * a rolling log file with a pattern and a size limit, the root level and levels per logger.
 */
package de.a.a.a.a;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.LogLog;

public class b_2 {
    private String fileName = "android-log4j.log";
    private Level rootLevel = Level.DEBUG;
    private final Map<String, Level> levels = new LinkedHashMap<String, Level>();
    private String filePattern = "%d - [%p::%c::%C] - %m%n";
    private long maxFileSize = 512 * 1024;
    private boolean resetConfiguration = true;
    private boolean useLogCatAppender = true;
    private boolean internalDebugging = false;

    /** Log file name. */
    public void b(String fileName) {
        this.fileName = fileName;
    }

    /** Root level. */
    public void a(Level level) {
        this.rootLevel = level;
    }

    /** Level of one logger. */
    public void a(String loggerName, Level level) {
        levels.put(loggerName, level);
    }

    /** Pattern of the log file's lines. */
    public void a(String pattern) {
        this.filePattern = pattern;
    }

    /** Largest size of the log file before it rolls over. */
    public void a(long maxFileSize) {
        this.maxFileSize = maxFileSize;
    }

    /** Whether configuring first drops the appenders set up before. */
    public void a(boolean resetConfiguration) {
        this.resetConfiguration = resetConfiguration;
    }

    /** Whether lines also go to the console log. */
    public void b(boolean useLogCatAppender) {
        this.useLogCatAppender = useLogCatAppender;
    }

    /** Whether log4j reports its own workings. */
    public void c(boolean internalDebugging) {
        this.internalDebugging = internalDebugging;
    }

    /** Applies the settings to log4j. */
    public void a() {
        Logger root = Logger.getRootLogger();
        if (resetConfiguration) {
            LogManager.getLoggerRepository().resetConfiguration();
        }
        LogLog.setInternalDebugging(internalDebugging);
        Layout layout = new PatternLayout(filePattern);
        try {
            RollingFileAppender appender = new RollingFileAppender(layout, fileName);
            appender.setMaximumFileSize(maxFileSize);
            appender.setMaxBackupIndex(5);
            appender.setImmediateFlush(true);
            root.addAppender(appender);
        } catch (IOException e) {
            LogLog.error("log file " + fileName + " cannot be opened", e);
        }
        if (useLogCatAppender) {
            root.addAppender(new ConsoleAppender(new PatternLayout("%c{1} - %m%n")));
        }
        root.setLevel(rootLevel);
        for (Map.Entry<String, Level> entry : levels.entrySet()) {
            Logger.getLogger(entry.getKey()).setLevel(entry.getValue());
        }
    }
}
