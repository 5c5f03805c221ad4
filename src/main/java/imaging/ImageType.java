package imaging;

/**
 * The file types an {@link ImageTypeDetector} tells apart.
 */
public enum ImageType {
    Unknown, Wav, Avi, WebP, Riff
}
