package com.melridex.motion;

import android.os.Environment;

import java.io.File;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LogFactory {
    /**
     * Each call builds a new configurator for CarLocator/service.log on external storage, then
     * returns the logger named after cls.
     */
    public static Logger createLogger(Class cls) {
        final de.a.a.a.a.b_2 logConfigurator = new de.a.a.a.a.b_2();
        logConfigurator.b(Environment.getExternalStorageDirectory() + File.separator + "CarLocator/service.log");
        logConfigurator.a(Level.ALL);
        logConfigurator.a("org.apache", Level.ALL);
        logConfigurator.b(false);
        logConfigurator.c(false);
        logConfigurator.a("%d %-5p [%c{2}]-[%L] %m%n");
        logConfigurator.a(8*1024*1024);  //8M
        logConfigurator.a(true);
        logConfigurator.a();
        return Logger.getLogger(cls);
    }
}
