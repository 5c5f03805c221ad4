/*
 * Jackson type token that keeps the full ArrayList<UploadFeedsAttachmentJDO> type past erasure, so
 * JSON deserializes into a typed attachment list.
 */
package com.dalsanix.anywhereworks.activity;

import com.fasterxml.jackson.core.type.TypeReference;
import com.dalsanix.anywhereworks.database.UploadFeedsAttachmentJDO;

import java.util.ArrayList;

final class UploadFeedsAttachmentTypeReference extends TypeReference<ArrayList<UploadFeedsAttachmentJDO>> {
}
