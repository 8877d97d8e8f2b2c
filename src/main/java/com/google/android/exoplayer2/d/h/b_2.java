package com.google.android.exoplayer2.d.h;

final class b_2 {
    // start position of the sample data
    private  long g;
    // size of the sample data in bytes
    private  long h;
    // encoding
    private final int f;
    // sample rate
    private final int b;
    // channel count
    private final int a;
    // bytes per block (frame)
    private final int d;
    // average bytes per second
    private final int c;
    // bits per sample
    private final int e;

    public b_2(int channelCount, int sampleRate, int averageBytesPerSecond, int blockSize, int bitsPerSample, int encoding) {
        this.a = channelCount;
        this.b = sampleRate;
        this.c = averageBytesPerSecond;
        this.d = blockSize;
        this.e = bitsPerSample;
        this.f = encoding;
    }

    // duration in microseconds
    public final long a() {
        // Integer division drops any trailing partial block, so a size of 1001 bytes with 4-byte
        // blocks counts as 250 blocks.
        long blocks = this.h / (long)this.d;
        return blocks * 1000000L / (long)this.b;
    }

    public final int b() {
        return this.d;
    }

    public final int c() {
        // Bits per second, for example 16 bits at 44100 Hz in 2 channels gives 1411200.
        return this.e * this.b * this.a;
    }

    public final int d() {
        return this.b;
    }

    public final int e() {
        return this.a;
    }

    // byte position for a time in microseconds, aligned to a block and clamped to the last block
    public final long a(long timeUs) {
        // The product is taken before dividing by one million to keep precision, for example
        // 500000 us at 176400 bytes per second gives 88200 bytes.
        long bytes = timeUs * (long)this.c / 1000000L;
        long aligned = (long)this.d;
        // Dividing then multiplying by the block size rounds down to a block boundary, so 88203
        // with 4-byte blocks becomes 88200.
        aligned = bytes / aligned * aligned;
        long size = this.h;
        bytes = (long)this.d;
        // A seek past the end lands on the start of the final block rather than beyond the data.
        aligned = Math.min(aligned, size - bytes);
        return this.g + aligned;
    }

    // time in microseconds for a byte count
    public final long b(long bytes) {
        return bytes * 1000000L / (long)this.c;
    }

    public final boolean f() {
        boolean seekable;
        // Both the start position and the size must be set to nonzero values before seeking is
        // possible.
        if (this.g != 0L && this.h != 0L) {
            seekable = true;
        } else {
            seekable = false;
        }

        return seekable;
    }

    public final void a(long dataStartPosition, long dataSize) {
        this.g = dataStartPosition;
        this.h = dataSize;
    }

    public final int g() {
        return this.f;
    }
}
