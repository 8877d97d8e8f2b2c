package com.google.android.exoplayer2.extractor.wav;

/**
 * Format fields are fixed at construction and the data bounds are set later. blockAlignment and
 * sampleRateHz are divisors in the duration and position math, so both must be nonzero.
 */
final class WavHeader {
    // start position of the sample data
    private long dataStartPosition;
    // size of the sample data in bytes
    private long dataSize;
    // encoding
    private final int encoding;
    // sample rate
    private final int sampleRateHz;
    // channel count
    private final int numChannels;
    // bytes per block (frame)
    private final int blockAlignment;
    // average bytes per second
    private final int averageBytesPerSecond;
    // bits per sample
    private final int bitsPerSample;

    /**
     * blockSize is kept as the bytes per frame that getBytesPerFrame returns.
     */
    public WavHeader(int channelCount, int sampleRate, int averageBytesPerSecond, int blockSize, int bitsPerSample, int encoding) {
        this.numChannels = channelCount;
        this.sampleRateHz = sampleRate;
        this.averageBytesPerSecond = averageBytesPerSecond;
        this.blockAlignment = blockSize;
        this.bitsPerSample = bitsPerSample;
        this.encoding = encoding;
    }

    // duration in microseconds
    public final long getDurationUs() {
        // Integer division drops any trailing partial block, so a size of 1001 bytes with 4-byte
        // blocks counts as 250 blocks.
        long blocks = this.dataSize / this.blockAlignment;
        // For example 176400 bytes in 4-byte blocks is 44100 blocks, which at 44100 Hz gives
        // 1000000 us.
        return blocks * 1000000L / this.sampleRateHz;
    }

    public final int getBytesPerFrame() {
        return this.blockAlignment;
    }

    public final int getBitrate() {
        // Bits per second, for example 16 bits at 44100 Hz in 2 channels gives 1411200.
        return this.bitsPerSample * this.sampleRateHz * this.numChannels;
    }

    public final int getSampleRateHz() {
        return this.sampleRateHz;
    }

    public final int getNumChannels() {
        return this.numChannels;
    }

    // byte position for a time in microseconds, aligned to a block and clamped to the last block
    public final long getPosition(long timeUs) {
        // The product is taken before dividing by one million to keep precision, for example
        // 500000 us at 176400 bytes per second gives 88200 bytes.
        long bytes = timeUs * this.averageBytesPerSecond / 1000000L;
        // Dividing then multiplying by the block size rounds down to a block boundary, so 88203
        // with 4-byte blocks becomes 88200.
        long aligned = bytes / this.blockAlignment * this.blockAlignment;
        // A seek past the end lands on the start of the final block rather than beyond the data.
        aligned = Math.min(aligned, this.dataSize - this.blockAlignment);
        return this.dataStartPosition + aligned;
    }

    // time in microseconds for a byte count
    public final long getTimeUs(long bytes) {
        // The result is not aligned or clamped to the data, so 88200 bytes at 176400 bytes per
        // second gives 500000 us.
        return bytes * 1000000L / this.averageBytesPerSecond;
    }

    public final boolean hasDataBounds() {
        // Both the start position and the size must be set to nonzero values before seeking is
        // possible.
        return this.dataStartPosition != 0L && this.dataSize != 0L;
    }

    /**
     * Until this is called dataSize is 0, so getDurationUs returns 0 and hasDataBounds is false.
     */
    public final void setDataBounds(long dataStartPosition, long dataSize) {
        this.dataStartPosition = dataStartPosition;
        this.dataSize = dataSize;
    }

    public final int getEncoding() {
        return this.encoding;
    }
}
