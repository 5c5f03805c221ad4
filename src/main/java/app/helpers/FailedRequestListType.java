/*
 * Captures the generic type List<HttpHelper> so Jackson can build that list from a JSON array.
 */
package app.helpers;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.http.HttpHelper;

import java.util.List;

final class FailedRequestListType extends TypeReference<List<HttpHelper>> {
    FailedRequestListType() {
    }
}
