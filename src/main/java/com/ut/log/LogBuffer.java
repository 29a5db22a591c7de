/*
 * Singleton in-memory buffer that batches log records into a LogStore from a background
 * HandlerThread. add stamps and queues each record, then schedules a flush: at once when 100
 * records are buffered, otherwise 5 seconds after the first unflushed add. get flushes on the
 * caller's thread before reading, so the store also sees records still in memory. flush swaps the
 * list out under a lock, so each record is saved once even when the handler thread and a caller
 * flush at the same time.
 */
package com.ut.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ut.mini.base.SdkContext;
import com.ut.mini.log.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogBuffer {
    private static final String TAG = LogBuffer.class.getSimpleName();
    private List<LogRecord> logs = new CopyOnWriteArrayList<LogRecord>();
    private LogStore store = new LogStoreImpl(SdkContext.getInstance().getContext());
    private static LogBuffer instance;

    public static synchronized LogBuffer getInstance() {
        if (instance == null) {
            instance = new LogBuffer();
        }
        return instance;
    }

    /**
     * Field initializers run before this body, so handlerThread already exists when it is started
     * here.
     */
    private LogBuffer() {
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()){
            
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == MSG_FLUSH) {
                    flush();
                }
                super.handleMessage(msg);
            }};
    }
    
    Runnable flushTask = new Runnable(){
        @Override
        public void run() {
            flush();
        }
    };
    
    HandlerThread handlerThread = new HandlerThread("log stroe");
    Handler handler;
    static final int MAX_SIZE = 100;
    private static final int MSG_FLUSH = 100;
    
    public void add(LogRecord record) {

        LogUtil.log(1, TAG, "[add] eventId:" + record.eventId);

        long time = System.currentTimeMillis();
        record.time = time + "";
        synchronized (logs) {
            logs.add(record);
        }
        // Example: with 99 records buffered, the 100th add drops any pending delayed flush and
        // posts one to run now. A first add into an empty buffer posts a flush 5000 ms later, and
        // later adds see it pending and do not postpone it.
        if(logs.size() >= MAX_SIZE) {
            handler.removeMessages(MSG_FLUSH);
            handler.sendEmptyMessage(MSG_FLUSH);
        }else {
            if(!handler.hasMessages(MSG_FLUSH)) {
                handler.sendEmptyMessageDelayed(MSG_FLUSH, 5 * 1000);
            }
        }
    }

    public boolean delete(List<LogRecord> logs) {

        LogUtil.log(1, TAG, "[delete] logs.size():" + logs.size());

        return store.delete(logs);
    }

    public List<LogRecord> get(int maxCount) {

        LogUtil.log(1, TAG, "[get] maxCount:" + maxCount);
        flush();

        return store.get(maxCount);
    }

    public void flush() {
        List<LogRecord> temp = null;
        synchronized (logs) {
            if (logs.size() > 0) {
                temp = new ArrayList<LogRecord>(logs);
                logs.clear();
            }
        }
        if (temp != null && temp.size() > 0) {
            store.save(temp);
        }
    }
}
