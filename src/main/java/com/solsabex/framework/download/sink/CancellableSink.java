/*
 * Extends MemorySink so that, once cancel is called, prepare, open, write, finish and flush all
 * return false, which tells the caller to stop. release still delegates, so the buffer is freed
 * even after cancellation.
 */
package com.solsabex.framework.download.sink;

public class CancellableSink extends MemorySink {

    /**
     * Never reset; a cancelled sink stays cancelled.
     */
    private boolean cancelled = false;

    public void cancel() {
        cancelled = true;
    }

    @Override
    public boolean open(long offset, long length) {
        if (cancelled) {
            return false;
        }
        return super.open(offset, length);
    }

    @Override
    public boolean write(byte[] bytes, int offset, int length) {
        if (cancelled) {
            return false;
        }
        return super.write(bytes, offset, length);
    }

    @Override
    public boolean finish() {
        if (cancelled) {
            return false;
        }
        return super.finish();
    }

    @Override
    public void release(int errCode) {
        super.release(errCode);
    }

    @Override
    public boolean prepare(String destPath) {
        if (cancelled) {
            return false;
        }
        return super.prepare(destPath);
    }

    @Override
    public boolean flush() {
        if (cancelled) {
            return false;
        }
        return super.flush();
    }
}
