/*
 * Jackson type token for ArrayList<CommentJDO>, so deserialization keeps the element type despite
 * erasure.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.database.CommentJDO;

import java.util.ArrayList;

final class CommentListTypeReference extends TypeReference<ArrayList<CommentJDO>> {
}
