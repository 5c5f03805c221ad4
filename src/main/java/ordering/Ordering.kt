package ordering

/**
 * Sort orders; DEFAULT is the natural order of the values compared.
 */
enum class Ordering {
    DEFAULT
}
