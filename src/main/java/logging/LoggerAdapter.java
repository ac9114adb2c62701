/*
 * LogProvider that holds a LogSink and an a_2 built from that sink and a minimum Level.
 */
package logging;

import org.slf4j.event.Level;

import logapi.LogSink;

public class LoggerAdapter implements LogProvider {
    protected LogSink sink;
    protected org.slf4j.event.a_2 levelLogger;
    public LoggerAdapter(LogSink sink, Level minLevel) {
        this.sink = sink;
        this.levelLogger = new org.slf4j.event.a_2(minLevel, sink);
    }
}
