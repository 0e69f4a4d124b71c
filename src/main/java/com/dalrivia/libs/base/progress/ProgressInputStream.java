/*
 * Wraps an input stream and counts the bytes that pass through both read methods, measured against
 * an expected size. Each counted read asks a FrameLimiter to schedule postProgress. postProgress
 * builds events from the current counts and hands them to the registered listeners, then to the
 * event bus. Reports are throttled, so listeners see samples of the count rather than every read.
 */
package com.dalrivia.libs.base.progress;

import com.dalrivia.libs.base.events.EventBus;
import com.dalrivia.libs.base.events.EventList;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends FilterInputStream {

    long mSize;
    long mTotalRead;
    FrameLimiter mLimiter;
    @SuppressWarnings("deprecation")
    EventBus mEventBus = new EventBus("ProgressInputStream");
    EventList<ProgressListener> mProgressListener = new EventList<ProgressListener>();

    public ProgressInputStream(InputStream in, long size) {
        super(in);
        mSize = size;
        mTotalRead = 0;
        // The limiter allows at most 30 runs per second and runs postProgress through the
        // main-thread handler executor, so listeners are called there rather than on the reading
        // thread.
        mLimiter = new FrameLimiter(new Runnable() {
            @Override
            public void run() {
                postProgress();
            }
        });
    }

    /**
     * With size 0, any read that returns bytes moves the count past the size, so lastPost is never
     * reached and doneFactor divides by zero.
     */
    public ProgressInputStream(InputStream in) {
        this(in,0);
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getSize() {
        return mSize;
    }

    public void setTotalRead(long r) {
        mTotalRead = r;
    }

    public long getTotalRead() {
        return mTotalRead;
    }

    public double doneFactor() {
        return (double) mTotalRead / (double) mSize;
    }

    @Override
    public int read() throws IOException {
        int r =  super.read();
        // A result of -1 marks end of stream, so nothing is counted or reported.
        if (r >= 0) {
            mTotalRead += 1;
            progressUpdate();
        }
        return(r);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        int bytesRead = super.read(buffer, byteOffset, byteCount);
        if (bytesRead >= 0) {
            mTotalRead += bytesRead ;
            progressUpdate();
        }
        return(bytesRead);
    }

    private void progressUpdate() {
        // Only an exact match with the size calls lastPost, which schedules a final report at once
        // unless one is already waiting to start. Other reads use post, which drops the update
        // while a report is pending.
        if (mTotalRead == mSize) {
            mLimiter.lastPost();
        } else {
            mLimiter.post();
        }
    }

    public void addProgressListener(ProgressListener listener) {
        mProgressListener.addLast(listener, listener);
    }

    @SuppressWarnings("deprecation")
    private void postProgress() {
        // Listeners and the bus get separate event objects, so a listener that changes its event
        // cannot affect what the bus delivers.
        ProgressEvent event = new ProgressEvent(this,mTotalRead,mSize);
        for (ProgressListener listener : mProgressListener) {
            listener.progressDidChange(event);
        }
        mEventBus.post(new ProgressEvent(this,mTotalRead,mSize));
    }

    @Deprecated
    public EventBus eventBus() {
        return(mEventBus);
    }
}
