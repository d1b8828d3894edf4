package filenet.pe.rest;

import filenet.vw.base.logging.Level;
import filenet.vw.base.logging.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Static class that is used like a struct for audit trail requests.
 *
 *
 */

public class AuditTrail
{
    /**
     * Each thread gets its own SimpleDateFormat because one instance is not safe to share between
     * threads.
     */
    private static class LocalSimpleDateFormatClass extends ThreadLocal
    {
        public Object initialValue() { return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); }
    }

    /**
     * Holds one StringBuffer, one timer and one cancel flag per thread.
     */
    private static class LocalLogClass extends ThreadLocal
    {
        private final ThreadLocal<Long> start = new ThreadLocal<Long>();
        private final ThreadLocal<Boolean> canceled = new ThreadLocal<Boolean>();
        
        public Object initialValue() { start.set(System.currentTimeMillis()); return new StringBuffer(); }
        
        /**
         * Restarts the timer, lifts any cancel and empties only the calling thread's buffer.
         */
        public void reset() { start.set(System.currentTimeMillis()); canceled.set(false); ((StringBuffer)get()).setLength(0); }
        
        public long elapsed() { return System.currentTimeMillis() - start.get(); }
        
        /**
         * Empties the calling thread's buffer and sets its flag, so append and print do nothing
         * on this thread until its next reset.
         */
        public void cancel() {canceled.set(true); ((StringBuffer)get()).setLength(0); }
        
        public boolean isCanceled() { return Boolean.TRUE.equals(canceled.get()); }
    }
    
    private static LocalLogClass localBuf = new LocalLogClass();
    private static LocalSimpleDateFormatClass localDateFormatter = new LocalSimpleDateFormatClass();
    
    public static void cancel()
    { localBuf.cancel(); }
    
    /**
     * Starts a new audit line as timestamp, thread name and msg, each followed by a tab, e.g.
     * "2011/03/04 10:00:00\tworker-1\tGET\t".
     */
    public static void init(String msg)
    {
        localBuf.reset();
        append( ((SimpleDateFormat)localDateFormatter.get()).format(new Date()) );
        append(Thread.currentThread().getName());
        append(msg);
    }

    public static void append(String msg)
    { 
        if ( localBuf.isCanceled() ) return; // cancel request
        StringBuffer buf = (StringBuffer)localBuf.get();
        buf.append(msg).append("\t");
    }

    /**
     * Ends the line with msg and the elapsed time, e.g. "...\tdone\t42ms", keeps it in the shared
     * buffer, logs it at INFO if enabled, then empties this thread's buffer.
     */
    public static void print(String msg)
    {
        if ( localBuf.isCanceled() ) return; // cancel request
        StringBuffer buf = (StringBuffer)localBuf.get();
        buf.append(msg).append("\t").append(localBuf.elapsed()).append("ms");
        String s = buf.toString();
        
        AuditBuffer.add(s);
        if ( AUDIT_LOGGER.isEnabledFor(Level.INFO) )
            AUDIT_LOGGER.info(s);
        // Clearing the buffer here keeps the next append from carrying the old line; the timer is
        // not restarted.
        buf.setLength(0);
    }

    private final static Logger AUDIT_LOGGER = Logger.getLogger("filenet.pe.rest.auditTrail");

    // Lightweight in memory cache. 
    private static class CircularBuffer
    {
        private String [] msgs;
        int start;
        int end; 
        int max;
        int nItems;
        
        /**
         * With alloc false the existing array is nulled up to newMax, so newMax must not exceed
         * msgs.length.
         */
        private void reset(int newMax, boolean alloc)
        {
            max = newMax;
            if ( alloc )
                msgs = new String[max];
            else
                for ( int i = 0; i < max; i++)
                    msgs[i] = null; // no need to realloc
            start=0;
            end=-1;
            nItems = 0;
        }
        
        /**
         * Growing while not yet full copies the array into one of size newMax, keeping the items in
         * place because they still run from start without wrapping. Otherwise the entries are
         * copied oldest first into a new array; when shrinking, only the newest newMax survive.
         */
        protected synchronized void setSize(int newMax)
        {
            if ( max == newMax) return;
            if ( max < newMax )
            {
                if ( nItems < max )
                {
                    msgs = java.util.Arrays.copyOf(msgs, newMax);
                    max = newMax;
                    return; // no need to re-add the items
                }
            }
            
            Iterator<String> iter = iterator();
            reset(newMax, true);
            while(iter.hasNext())
                add(iter.next());
        }
        
        protected CircularBuffer(int max) 
        {
            reset(max, true);
        }
        
        /**
         * nItems stays at most max. Once full, start points one past end, the oldest slot; with
         * max 3 and a fourth add, end goes to 0 and start to 1.
         */
        protected synchronized void add(String s)
        {
            nItems++;
            if ( nItems > max ) nItems = max;
            
            if (++end >= max )
                end = 0;
            
            if ( nItems == max ) start = end + 1;
            
            if ( start >= max )
                start = 0;
                
            msgs[end] = s;
        }
        
        /**
         * Copies the entries oldest first so setSize can reset the array and add them again.
         */
        private Iterator<String> iterator()
        {
            Vector<String> V = new Vector<String>(nItems);

            int k = start;
            for ( int i = 0; i<nItems; i++)
            {
                V.add(msgs[k]);
                k++;
                k = k >= max ? 0 : k;
            }
            return V.iterator();
        } // iterator

        // dump outputs all entries, oldest first
        protected synchronized void dump(StringBuffer buf) 
        {
            int k = start;
            for ( int i = 0; i < nItems; i++)
            {
                buf.append(msgs[k]).append("\n");
                k++;
                k = k >= max ? 0 : k;
            }
        } // dump

        protected synchronized void clear()
        {
            reset(max, false);
        }
        
    } // class CircularBuffer 
    
    /**
     * Shared by all threads, holding up to 500 of the last printed audit lines.
     */
    private static CircularBuffer AuditBuffer = new CircularBuffer(500);
    
    public static void DumpBuffer(StringBuffer buf)
    {
        AuditBuffer.dump(buf);
    }

    /**
     * Sizes above 10000 are capped at 10000; zero or negative values are not checked.
     */
    public static void SetBufferSize(int size)
    {
        if ( size > 10000 ) size = 10000; // max
        AuditBuffer.setSize(size);
    }

    public static void ClearBuffer()
    {
        AuditBuffer.clear();
    }
    
} // class AuditTrail
