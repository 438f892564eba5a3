package com.lib.volley.http;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    private final ByteArrayPool pool;

    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        this.pool = pool;
        // Asks the pool for at least 256 bytes even when size is smaller, so a size of 10 still
        // requests 256.
        buf = pool.getBuf(Math.max(size, 256));
    }

    @Override
    public void close() throws IOException {
        pool.returnBuf(buf);
        // Clearing buf stops finalize from handing the same array back to the pool a second time.
        // Any write after close then fails on the null buffer.
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        pool.returnBuf(buf);
    }

    /**
     * Ensures there is enough space in the buffer for the given number of additional bytes.
     */
    private void ensureCapacity(int extraBytes) {
        // Is the buffer big enough? If not, we have to grow it.
        if (count + extraBytes <= buf.length)
            return;
        // See if we can get a buffer twice as large.
        byte[] newbuf = pool.getBuf((count + extraBytes) * 2);
        // Only the first count bytes hold data, so only they are copied.
        System.arraycopy(buf, 0, newbuf, 0, count);
        pool.returnBuf(buf);
        buf = newbuf;
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        // Growing through the pool first means the base class never has to grow buf with its own
        // array.
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }
}
