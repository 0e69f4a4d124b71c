/*
 * Counts the bytes that pass through a wrapped stream and reports progress as ProgressEvents on a
 * bus owned by each instance. Every read that returns data adds to the count and hands the change
 * to a FrameLimiter. The limiter's callback builds the event from the current count and the
 * expected size. A read that brings the count exactly to the size goes to lastPost, and any other
 * read goes to post.
 */
package com.dalrivia.csvgrapher.streams;

import com.dalrivia.libs.base.events.EventBus;
import com.dalrivia.libs.base.progress.FrameLimiter;
import com.dalrivia.libs.base.progress.ProgressEvent;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends FilterInputStream {
    /**
     * Listeners subscribe through eventBus(); each stream has its own bus.
     */
    EventBus mEventBus = new EventBus("ProgressInputStream");

    long mTotalRead;
    long mSize;
    FrameLimiter mLimiter;

    public ProgressInputStream(InputStream in, long size) {
        super(in);
        mSize =  size;
        mTotalRead = 0;

        mLimiter = new FrameLimiter(new Runnable() {
            @Override
            public void run() {
                postProgress();
            }
        });
    }

    public ProgressInputStream(InputStream in) {
        this(in, 0);
    }

    public void setSize(long size) {
        mSize = size;
    }

    public long getSize() {
        return mSize;
    }

    public void setTotalRead(long totalRead) {
        mTotalRead = totalRead;
    }

    public long getTotalRead() {
        return mTotalRead;
    }

    public double doneFactor() {
        // Example: 50 of 200 bytes read gives 0.25.
        return ((double) mTotalRead / mSize);
    }

    public int read()
            throws IOException {
        int r = super.read();
        // End of stream (-1) leaves the count alone and triggers no update.
        if (r >= 0) {
            mTotalRead++;
            progressUpdate();
        }
        return r;
    }

    public int read(byte[] buffer, int byteOffset, int byteCount)
            throws IOException {
        int bytesRead = super.read(buffer, byteOffset, byteCount);
        if (bytesRead >= 0) {
            mTotalRead += bytesRead;
            progressUpdate();
        }
        return bytesRead;
    }


    private void progressUpdate() {
        // Only an exact match uses lastPost; a count that passes the size without equalling it
        // keeps going to post.
        if (mTotalRead == mSize) {
            mLimiter.lastPost();
        }
        else {
            mLimiter.post();
        }
    }

    private void postProgress() {
        mEventBus.post(new ProgressEvent(this, mTotalRead, mSize));
    }

    public EventBus eventBus() {
        return mEventBus;
    }
}
