/*
 * Exception subclass whose message always says an incoming call needs permission.
 */
package com.dalsanix.voiceclientsdk.helpers

class PermissionNeededException : Exception("Permission required for incoming call") {

}
