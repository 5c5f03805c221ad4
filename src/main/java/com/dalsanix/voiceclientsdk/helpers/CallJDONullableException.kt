/*
 * Exception subclass that carries only the message its caller passes in.
 */
package com.dalsanix.voiceclientsdk.helpers

class CallJDONullableException(message: String) : Exception(message) {

}
