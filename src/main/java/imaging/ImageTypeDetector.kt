package imaging

/**
 * Tells a file's type from its first bytes.
 */
interface ImageTypeDetector {

    /** The type the header in [bytes] names; [bytes] holds at least [headerLength] bytes. */
    fun detectType(bytes: ByteArray): ImageType

    /** How many leading bytes [detectType] reads. */
    fun headerLength(): Int
}
