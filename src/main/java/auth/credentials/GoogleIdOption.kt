package auth.credentials

import android.os.Bundle

import androidx.credentials.GetCustomCredentialOption

/**
 * The same bundle is built twice: one copy goes to the request data and one to the candidate query
 * data.
 */
class GoogleIdOption(
    filterByAuthorizedAccounts: Boolean,
    serverClientId: String,
    nonce: String?,
) : GetCustomCredentialOption(
    TYPE_GOOGLE_ID_TOKEN_CREDENTIAL,
    RequestBundleFactory.createRequestBundle(
        filterByAuthorizedAccounts = filterByAuthorizedAccounts,
        serverClientId = serverClientId,
        nonce = nonce,
    ),
    RequestBundleFactory.createRequestBundle(
        filterByAuthorizedAccounts = filterByAuthorizedAccounts,
        serverClientId = serverClientId,
        nonce = nonce,
    ),
    isSystemProviderRequired = true,
    isAutoSelectAllowed = false,
    typePriorityHint = 500,
) {

    companion object {

        /** The credential type requested by this option. */
        internal const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL: String =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"

        /** The [Bundle] key for the boolean to filter by previously-authorized accounts. */
        internal const val BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS: String =
            "com.google.android.libraries.identity.googleid.BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS"

        /** The [Bundle] key for the auto-select boolean. */
        internal const val BUNDLE_KEY_AUTO_SELECT_ENABLED: String =
            "com.google.android.libraries.identity.googleid.BUNDLE_KEY_AUTO_SELECT_ENABLED"

        /** The [Bundle] key for the server client ID. */
        internal const val BUNDLE_KEY_SERVER_CLIENT_ID: String =
            "com.google.android.libraries.identity.googleid.BUNDLE_KEY_SERVER_CLIENT_ID"

        /** The [Bundle] key for the nonce string. */
        internal const val BUNDLE_KEY_NONCE: String =
            "com.google.android.libraries.identity.googleid.BUNDLE_KEY_NONCE"

        /** The [Bundle] key for the linked service ID. */
        internal const val BUNDLE_KEY_LINKED_SERVICE_ID: String =
            "com.google.android.libraries.identity.googleid.BUNDLE_KEY_LINKED_SERVICE_ID"

        /** The [Bundle] key for the list of ID token deposition scopes. */
        internal const val BUNDLE_KEY_ID_TOKEN_DEPOSITION_SCOPES: String =
            "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN_DEPOSITION_SCOPES"

        /** The [Bundle] key for the verified phone number request boolean. */
        private const val BUNDLE_KEY_REQUEST_VERIFIED_PHONE_NUMBER: String =
            "com.google.android.libraries.identity.googleid.BUNDLE_KEY_REQUEST_VERIFIED_PHONE_NUMBER"
    }

    /** The server client ID (web type). */
    val serverClientId: String = serverClientId

    /** The nonce string, null by default. */
    val nonce: String? = nonce

    /** Whether only previously-authorized accounts are offered. */
    val isFilterByAuthorizedAccounts: Boolean = filterByAuthorizedAccounts

    /**
     * These four values are fixed and match the false and null entries that createRequestBundle
     * always writes.
     */
    val isAutoSelectEnabled: Boolean = false

    val linkedServiceId: String? = null

    val idTokenDepositionScopes: List<String>? = null

    val isVerifiedPhoneNumberRequested: Boolean = false

    /** @throws IllegalArgumentException if [serverClientId] is an empty string */
    init {
        // This runs after the superclass constructor, so both bundles already exist when an empty
        // serverClientId throws IllegalArgumentException.
        require(serverClientId.isNotEmpty()) { "serverClientId should not be empty" }
    }

    class Builder {

        /**
         * Starts empty, so build() throws through init unless setServerClientId was called first.
         */
        private var serverClientId: String = ""

        /** @throws IllegalArgumentException if [clientId] is an empty string */
        fun setServerClientId(clientId: String) {
            require(clientId.isNotEmpty()) { "serverClientId should not be empty" }
            serverClientId = clientId
        }

        /** The nonce string, null by default. */
        private var nonce: String? = null

        /** Whether only previously-authorized accounts are offered; true by default. */
        private var filterByAuthorizedAccounts: Boolean = true

        fun setNonce(nonce: String?) { this.nonce = nonce }

        fun setFilterByAuthorizedAccounts(filterByAuthorizedAccounts: Boolean) {
            this.filterByAuthorizedAccounts = filterByAuthorizedAccounts
        }

        /**
         * The filter defaults to true here, while the primary constructor has no default and needs
         * it passed explicitly.
         */
        fun build(): GoogleIdOption {
            return GoogleIdOption(filterByAuthorizedAccounts, serverClientId, nonce)
        }
    }

    object RequestBundleFactory {
            @JvmStatic
            fun createRequestBundle(
                filterByAuthorizedAccounts: Boolean,
                serverClientId: String,
                nonce: String?
            ): Bundle {
                val bundle = Bundle()
                bundle.putString(BUNDLE_KEY_SERVER_CLIENT_ID, serverClientId)
                // A null nonce is still stored under its key, so the key is always present.
                bundle.putString(BUNDLE_KEY_NONCE, nonce)
                bundle.putBoolean(BUNDLE_KEY_FILTER_BY_AUTHORIZED_ACCOUNTS, filterByAuthorizedAccounts)
                // These entries are written with fixed null or false values, so callers cannot
                // change them.
                bundle.putString(BUNDLE_KEY_LINKED_SERVICE_ID, null)
                bundle.putStringArrayList(BUNDLE_KEY_ID_TOKEN_DEPOSITION_SCOPES, null)
                bundle.putBoolean(BUNDLE_KEY_REQUEST_VERIFIED_PHONE_NUMBER, false)
                bundle.putBoolean(BUNDLE_KEY_AUTO_SELECT_ENABLED, false)
                return bundle
            }
    }
}
