package chat.sorting

import com.fasterxml.jackson.core.type.TypeReference

/**
 * Jackson type token for a list of strings.
 */
class StringListTypeReference internal constructor() :
    TypeReference<List<String>>() {
}
