package pl.torvavik.base.common.log;

import c.a.a.a.d_2;
import c.a.a.a.e_2;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.logging.root.RootLogManager;
import pl.torvavik.base.common.utils.StackTraceInfo;

public class LogDumper {

    private static e_2 getLogger()
    {
        return RootLogManager.get().getRootLogger();
    }

    public void dumpTrace(String stringToDump) {
        dumpForLevel(d_2.t,null, stringToDump);
    }

    public void dumpTracePre(String pre, String stringToDump) {
        dumpForLevel(d_2.t,pre, stringToDump);
    }

    public void dumpDebug(String stringToDump) {
        dumpForLevel(d_2.s, null, stringToDump);
    }

    public void dumpDebug(String pre,String stringToDump) {
        dumpForLevel(d_2.s, pre ,stringToDump);
    }

    public void dumpDebug(Throwable stringToDumpThrowable){
        dumpForLevel(d_2.s, null, StackTraceInfo.stackTraceToString(stringToDumpThrowable));
    }

    /**
     * Nothing is written unless the logger check on level passes. The prefix goes out as its own
     * entry. The text is split on CRLF, each piece marked with "» ". LF-only text stays one entry,
     * and null text throws.
     */
    public void dumpForLevel(d_2 level, String pre, String stringToDump) {
        if (getLogger().b(level)) {
            int levelInt = d_2.b(level);
            if (pre != null) getLogger().a(null, getClass().getSimpleName(), levelInt, pre,null, null);
            for (String item : stringToDump.split(ByteSymbols.CRLF) ) {
                getLogger().a(null, getClass().getSimpleName(), levelInt, "» " +item,null, null);
            }
        }
    }

    /**
     * Returns a new instance each call; no state is shared.
     */
    public static LogDumper get() {
        return new LogDumper();
    }
}
