/*
 * Sends log text both to LocalLog and to the shared LogerImp instance through submitMsg. The
 * static print methods route through one default instance named "[Loger]", while other code can
 * create named instances through the constructor. The static isOpen flag gates every logging
 * method, and openPrint and closePrint start and stop LogerImp.instance.
 */
package com.eldarix.happypingpang.oldandroid.utils;

public class Loger {
    private String logerName;
    private LogerImp instance;
    /**
     * Created when the class loads, so LogerImp.getInstance is first called at that point.
     */
    private static Loger loger = new Loger("[Loger]");
    /**
     * When false, every print, output and memory call does nothing, as do openPrint and
     * closePrint.
     */
    protected static boolean isOpen = true;

    public static void openPrint() {
       if (isOpen) {
           LogerImp.instance.startRun();
       }
    }
    
    public static void closePrint() {
        if (isOpen) {
            LogerImp.instance.stopRun();
        }
    }
    
    /**
     * Static synchronized locks Loger.class, while output locks the default instance, so two
     * different locks guard each call.
     */
    public static synchronized void print(String s) {
        if (isOpen) {
            loger.output(s);
        }
    }
    
    public static synchronized void print(String s, Exception ex) {
        if (isOpen) {
            loger.output(s, ex);
        }
    }
    
    public Loger(String loggerName) {
        this.logerName = loggerName;
        instance = LogerImp.getInstance();
    }

    public synchronized void output(String s) {
        if (isOpen) {
            LocalLog.i(logerName, s);
            instance.submitMsg(logerName + " " + s);
        }
    }

    public void output(String s, Exception ex) {
        synchronized (this) {
            if (isOpen) {
                LocalLog.i(logerName, s, ex);
                StringBuffer message = new StringBuffer(s);
                message.append(logerName);
                message.append(" : ");
                message.append(s);
                message.append("\n");
                // After the text and name, the message adds the exception class and localized
                // message, then one "\t at" line per stack frame.
                message.append(ex.getClass());
                message.append(" : ");
                message.append(ex.getLocalizedMessage());
                message.append("\n");
                StackTraceElement[] element = ex.getStackTrace();
                for (StackTraceElement stackTraceElement : element) {
                    message.append("\t at ");
                    message.append(stackTraceElement.toString());
                    message.append("\n");
                }
                instance.submitMsg(message.toString());
            }
        }

    }

    public void printCurrentMemory() {
        if (isOpen) {
            StringBuilder s = new StringBuilder();
            // Integer division by 1024 gives kilobytes and truncates, e.g. 2047 bytes becomes 1
            // kb.
            long freeMemory = Runtime.getRuntime().freeMemory() / 1024;
            long totalMemory = Runtime.getRuntime().totalMemory() / 1024;
            long maxMemory = Runtime.getRuntime().maxMemory() / 1024;
            s.append("\t[Memory_free]: ");
            s.append(freeMemory);
            s.append(" kb");
            s.append("\t[Memory_total]: ");
            s.append(totalMemory);
            s.append(" kb");
            s.append("\t[Memory_max]: ");
            s.append(maxMemory);
            s.append(" kb");
            
            LocalLog.i(logerName, s.toString());
            instance.submitMsg(logerName + " " + s.toString());
        }
    }
}
