/*
 * Immutable holder of title, content, button text and a showDefaultContent flag.
 */
package com.dalsanix.anywhereworks.data_model

data class AlertDialogContent(
    val pTitle : String,
    val pContent : String,
    val pButtonText : String,
    val showDefaultContent : Boolean
)
