package imaging

/**
 * What a file's header says it holds, as told by an [ImageTypeDetector]. Riff is a RIFF container
 * whose format is none of the others.
 */
enum class ImageType {
    Unknown, Wav, Avi, WebP, Riff
}
