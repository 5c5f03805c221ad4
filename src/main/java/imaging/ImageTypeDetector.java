package imaging;

/**
 * Tells a file's type from its first bytes (ChatConfig reads RIFF headers).
 */
public interface ImageTypeDetector {

    ImageType detectType(byte[] bytes);

    /** The number of bytes detectType needs. */
    int headerLength();
}
