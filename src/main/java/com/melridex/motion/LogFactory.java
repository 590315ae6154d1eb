/*
 * Configures log4j through LogConfigurator to write every level to a size-limited file on external
 * storage, with no logcat output, and returns a logger for the given class.
 */
package com.melridex.motion;

import android.os.Environment;

import java.io.File;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LogFactory {
    public static Logger createLogger(Class cls) {
        final LogConfigurator logConfigurator = new LogConfigurator();
        logConfigurator.setFileName(Environment.getExternalStorageDirectory() + File.separator + "CarLocator/service.log");
        logConfigurator.setRootLevel(Level.ALL);
        logConfigurator.setLevel("org.apache", Level.ALL);
        logConfigurator.setUseLogCatAppender(false);
        logConfigurator.setInternalDebugging(false);
        logConfigurator.setFilePattern("%d %-5p [%c{2}]-[%L] %m%n");
        logConfigurator.setMaxFileSize(8*1024*1024);  //8M
        // The reset happens on every createLogger call, so each call reapplies this whole
        // configuration.
        logConfigurator.setResetConfiguration(true);
        logConfigurator.configure();
        return Logger.getLogger(cls);
    }
}
