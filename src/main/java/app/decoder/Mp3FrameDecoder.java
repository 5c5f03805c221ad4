/*
 * Wraps a FrameDecoder for BaseDecoder, set up from the first codec-specific buffer and reset
 * whenever a frame is flagged as first.
 */
package app.decoder;

import app.codec.BaseDecoder;
import app.codec.BitReader;
import app.codec.DecodeOutput;

import java.util.List;

public final class Mp3FrameDecoder extends BaseDecoder {
    private final FrameDecoder decoder;

    public Mp3FrameDecoder(List<byte[]> csdBuffers) {
        BitReader be = new BitReader(csdBuffers.get(0));

        // The buffer must hold the sample rate, then the channel count, in this order.
        int expectedSampleRate = be.readInt();
        int expectedChannelCount = be.readInt();

        decoder = new FrameDecoder(expectedSampleRate, expectedChannelCount);
    }

    @Override
    protected DecodeOutput decodeFrame(int size, boolean isFirst, byte[] b) {
        FrameDecoder dec = decoder;
        if (isFirst)
            dec.reset();

        return new DecodedFrame(dec.decode(size, b));
    }
}
