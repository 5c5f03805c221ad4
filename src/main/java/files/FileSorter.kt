package files

import java.io.File

/**
 * Orders files by when they were last modified, oldest first.
 */
object FileSorter {

    @JvmStatic
    fun compareFiles(first: File, second: File): Int = first.lastModified().compareTo(second.lastModified())
}
