/*
 * Fills the endpoint fields once, in the static initialiser, and callers then read them as plain
 * statics. The environment flag chooses between two sets of base addresses, production or staging,
 * and each branch also sets the endpoints that differ per environment. A shared section after the
 * branch then derives the remaining endpoints from whichever bases were chosen, mostly by passing
 * a fresh StringBuilder, a base and a path to UrlBuilder.build. ClientIds and ServiceRegistry read
 * the same flag in their own initialisers, and that read forces this class to initialise first.
 * Nothing here rebuilds a field later.
 */
package app.config2;

import app.config.ApiConfig;
import app.util.UrlBuilder;
import com.dalsanix.voiceclientsdk.VoiceClient;
import com.dalsanix.voiceclientsdk.VoiceClientImpl;

/**
 * Every member is static and the values come from the static block below, so the first read or
 * write of any field here runs the whole build, including the VoiceClient.getInstance() call and
 * the ApiConfig read at its top.
 */
public final class Endpoints {
    // 1 selects the production endpoints, any other value the staging ones
    public static int environment = 1;

    /**
     * Private base used only inside the initialiser, for the contact-object, me and current-user
     * endpoints and for salesforceContactUrl. Both branches set it, before any line that reads it.
     */
    private static String contactsApiUrl;
    public static String cwaBaseUrl;
    public static String teleportUrl;
    public static String mobileCwaUrl;
    public static String apiUrl;
    public static String schedulingEngineUrl;
    /**
     * Private base read only at the end of the initialiser to build the two contact-people
     * endpoints.
     */
    private static String liveSupportApiUrl;
    public static String blockContactUrl;
    public static String rtmSocketUrl;
    public static String rtmUrl;
    public static String webUrl;
    public static String newRtmUrl;
    public static String contactsComponentUrl;
    public static String salesforceContactUrl;
    public static String urlMetaUrl;
    public static String fullReminderListenerUrl;
    public static String phoneApiUrl;
    public static String mobileVerificationSendUrl;
    public static String mobileVerificationValidateUrl;
    public static String smsEnabledUrl;
    /**
     * These hold identifiers rather than URLs, and each branch sets its own pair.
     */
    public static String analyticsTrackingId1;
    public static String analyticsTrackingId2;
    public static String phoneComponentUrl;
    public static String noteForReceptionistUrl;
    public static String mobileBillingUrl;
    public static String visitorMeUrl;
    public static String recentConversationsUrl;
    public static String clientWebAccessUrl;
    public static String schedulingApiUrl;
    public static String spacesUrl;
    public static String videoCallRoomUrl;
    public static String accountApiV2Url;
    public static String signupLeadUrl;

    /**
     * Private intermediate base under cwaBaseUrl. Fifteen later endpoints are built from it: the
     * message-history group, assets, agent feedback and business info. It has to be assigned
     * before the first of them.
     */
    private static String servicesUrl;
    public static String meUrl;
    public static String contactObjectUrl;
    public static String reqContactsUrl;
    public static String customerSearchPath;
    public static String feedbackTaskUrl;
    public static String fetchMessagesUrl;
    public static String fetchMessageByIdUrl;
    public static String searchMessagesUrl;
    public static String fetchMessagesAltUrl;
    public static String persistClientNoteUrl;
    public static String markMessagesReadUrl;
    public static String markMessagesUnreadUrl;
    public static String unarchiveMessagesUrl;
    public static String undeleteMessagesUrl;
    public static String archiveMessagesUrl;
    public static String deleteMessagesUrl;
    public static String forwardMessagesUrl;
    public static String assetsUrl;
    public static String addDeviceUrl;
    public static String updateDeviceUrl;
    public static String removeDeviceAndSyncUrl;
    public static String removeDeviceSyncUrl;
    public static String getSyncUrl;
    public static String clearSyncUpdateUrl;

    public static String claimRoomUrl;
    public static String checkSubdomainUrl;
    public static String signupIndirectUrl;
    public static String signupAccountUrl;
    public static String requestResetUrl;
    public static String internalMappingUrl;
    public static String notificationPrefUrl;
    public static String accountUrl;
    public static String guestUserUrl;
    public static String userUrl;
    public static String workingHoursUrl;
    public static String currentUserUrl;
    public static String recentConversationUrl;
    public static String rtmInitUrl;
    public static String syncDeviceUrl;
    public static String offlineMessagesUrl;
    public static String unreadUrl;
    public static String inviteGuestUrl;
    public static String inviterUrl;
    public static String acceptInviteUrl;
    public static String declineInviteUrl;
    public static String inviteVendorUrl;
    public static String inviteMemberPath;
    public static String timeUrl;
    public static String userPrefBaseUrl;
    public static String feedUrl;
    public static String notificationUrl;
    public static String notificationsReadAllUrl;
    public static String notificationsUrl;
    public static String unreadCountUrl;
    public static String cheerPath;
    public static String unCheerPath;
    public static String commentPath;
    public static String streamPath;
    public static String accountFeedUrl;
    public static String userFeedUrl;
    public static String personalFeedUrl;
    public static String agentFeedbackUrl;
    public static String getBusinessInfoUrl;

    /**
     * The fields declared final here have no initialiser, so Java requires the static block to
     * assign each one exactly once on every path. Assigning one twice, or in only one branch,
     * fails to compile. Unlike the other fields, callers cannot reassign them.
     */
    public static final String fileAuthTokenUrl;
    public static final String tokenUrl;
    public static String fileUploadUrl;
    public static String fullStorageUploadUrl;
    public static final String fileAccessUrl;
    public static final String accountBaseUrl;
    public static final String accountV2Url;
    public static String recentFilesUrl;
    public static final String batchConversationPath;
    public static String setReminderUrl;
    public static String reminderUrl;
    public static String reminderV2Url;
    public static final String rtmSubscribeUrl;
    public static final String createTaskUrl;
    public static final String businessInfoByBrandUrl;
    public static String accountByIdUrl;
    public static String userBaseUrl;
    public static String contactPeopleUrl;
    public static String contactPeopleEventUrl;

    static {
        ((VoiceClientImpl) VoiceClient.getInstance()).getClass();
        // Reading the field forces the API configuration to initialise
        String analyticsIdPrimary = ApiConfig.analyticsIdPrimary;
        // Before this point the block has already called VoiceClient.getInstance(), with a cast
        // that throws ClassCastException for any other implementation, and has read ApiConfig. An
        // exception from either aborts initialisation: the first access gets
        // ExceptionInInitializerError and later ones NoClassDefFoundError. Inside each branch,
        // later lines read bases set by earlier ones, so a base must stay above every line that
        // uses it.
        if (environment == 1) {
            contactsComponentUrl = "https://contacts-component.example";
            contactsApiUrl = "https://contactsapi.example/";
            cwaBaseUrl = "https://cwa.example/";
            teleportUrl = "https://video.example/";
            schedulingEngineUrl = "https://scheduling.example";
            mobileCwaUrl = "https://mobile.cwa.example/";
            liveSupportApiUrl = "https://support.example/api/";
            blockContactUrl = "https://block-contact.contacts-component.example/";
            rtmSocketUrl = "wss://rtmserver.workspace.example/";
            rtmUrl = "https://rtm.workspace.example/";
            newRtmUrl = "https://new-rtm.workspace.example/";
            apiUrl = "https://api.workspace.example/";
            webUrl = "https://workspace.example/";
            // Built with plain concatenation rather than UrlBuilder. The base ends in a slash and
            // the path starts without one, so exactly one slash separates them, giving the host
            // root followed by services/data/v2.0/objects/Contact/.
            salesforceContactUrl = contactsApiUrl + "services/data/v2.0/objects/Contact/";
            urlMetaUrl = "https://api.workspace.example/api/v1/util/url/meta";
            fullReminderListenerUrl = "https://api.platform.example/api/fullreminder/v2/listener";
            phoneApiUrl = "https://phone-api.phone.example/";
            // Both verification endpoints hang off phoneApiUrl, which is assigned on the line just
            // above. Each call gets its own new StringBuilder, so the results do not share a
            // buffer.
            mobileVerificationSendUrl = UrlBuilder.build(new StringBuilder(), phoneApiUrl, "v1/mobile-verification/send");
            mobileVerificationValidateUrl = UrlBuilder.build(new StringBuilder(), phoneApiUrl, "v1/mobile-verification/validate");
            smsEnabledUrl = "https://sms-router.example/api/sms/isEnabled?";
            analyticsTrackingId1 = "YOUR_ANALYTICS_ID_1";
            analyticsTrackingId2 = "YOUR_ANALYTICS_ID_2";
            // In production this repeats the phoneApiUrl literal. Staging gives it a separate
            // host.
            phoneComponentUrl = "https://phone-api.phone.example/";
            noteForReceptionistUrl = UrlBuilder.build(new StringBuilder(), cwaBaseUrl, "services/noteForReceptionist/");
            mobileBillingUrl = "https://settings.cwa.example/mobilebilling";
            visitorMeUrl = "https://api.workspace.example/api/v1/user/visitor/me";
            noteForReceptionistUrl = UrlBuilder.build(new StringBuilder(), cwaBaseUrl, "services/noteForReceptionist/");
            recentConversationsUrl = "https://new-rtm.workspace.example/api/v1/recent/convs/begin/own";
            // In production this is simply the same string as cwaBaseUrl. Staging assigns a
            // literal of its own instead.
            clientWebAccessUrl = cwaBaseUrl;
            schedulingApiUrl = "https://scheduling.example";
            // This one keeps a trailing slash. accountV2Url, built later in the shared section
            // from the same base, has none.
            accountApiV2Url = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v2/account/");
            spacesUrl = UrlBuilder.build(new StringBuilder(), teleportUrl, "api/client/v1/spaces");
            signupLeadUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/signup/lead");
        } else {
            // The staging assignments come in a different order from production, but each derived
            // line still follows the base it reads. phoneApiUrl precedes the verification URLs,
            // contactsApiUrl precedes salesforceContactUrl, and teleportUrl and apiUrl precede
            // spacesUrl and accountApiV2Url.
            contactsApiUrl = "https://staging.contactsapi.example/";
            cwaBaseUrl = "https://staging.access.cwa.example/";
            teleportUrl = "https://staging.video.example/";
            mobileCwaUrl = "https://mobile.staging-cwa.example/";
            apiUrl = "https://api.staging-platform.example/";
            schedulingEngineUrl = "https://staging.scheduling.example";
            liveSupportApiUrl = "https://staging.support.example/api/";
            blockContactUrl = "https://staging.contacts-component.example/";
            rtmSocketUrl = "wss://stagingrtm.workspace.example/";
            phoneComponentUrl = "https://phone-component.staging-phone.example/";
            fullReminderListenerUrl = "https://api.staging-platform.example/api/fullreminder/v2/listener";
            phoneApiUrl = "https://staging-phone.example/";
            mobileVerificationSendUrl = UrlBuilder.build(new StringBuilder(), phoneApiUrl, "v1/mobile-verification/send");
            mobileVerificationValidateUrl = UrlBuilder.build(new StringBuilder(), phoneApiUrl, "v1/mobile-verification/validate");
            smsEnabledUrl = "https://staging.sms-router.example/api/sms/isEnabled?";
            rtmUrl = "https://rtm.staging.workspace.example/";
            webUrl = "https://staging.web.workspace.example/";
            newRtmUrl = "https://new-rtm.staging-platform.example/";
            salesforceContactUrl = contactsApiUrl + "services/data/v2.0/objects/Contact/";
            urlMetaUrl = "https://api.staging.workspace.example/api/v1/util/url/meta";
            visitorMeUrl = "https://api.staging-platform.example/api/v1/user/visitor/me";
            analyticsTrackingId1 = "YOUR_STAGING_ANALYTICS_ID_1";
            analyticsTrackingId2 = "YOUR_STAGING_ANALYTICS_ID_2";
            // Staging uses a fixed literal here, where production derives this from cwaBaseUrl.
            noteForReceptionistUrl = "https://note.staging-cwa.example/services/noteForReceptionist/";
            mobileBillingUrl = "https://settings.staging-cwa.example/mobilebilling";
            recentConversationsUrl = "https://new-rtm.staging.workspace.example/api/v1/recent/convs/begin/own";
            clientWebAccessUrl = "https://staging-cwa.example/";
            schedulingApiUrl = "https://staging.scheduling.example";
            spacesUrl = UrlBuilder.build(new StringBuilder(), teleportUrl, "api/client/v1/spaces");
            accountApiV2Url = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v2/account/");
        }
        // The shared section runs for both environments and reads only bases assigned above, so it
        // follows whichever branch ran. servicesUrl is built first because many of the lines below
        // use it as their base.
        servicesUrl = UrlBuilder.build(new StringBuilder(), cwaBaseUrl, "services/");
        meUrl = UrlBuilder.build(new StringBuilder(), contactsApiUrl, "api/v1.0/me");
        contactObjectUrl = UrlBuilder.build(new StringBuilder(), contactsApiUrl, "services/data/v2.0/objects/Contact");
        // contactObjectUrl ends without a slash, so this path supplies the leading one. The line
        // must stay below the one that sets contactObjectUrl.
        reqContactsUrl = UrlBuilder.build(new StringBuilder(), contactObjectUrl, "/getReqContacts");
        // This is a bare relative fragment ending in '?' and is not joined to any base here.
        // inviteMemberPath, the four feed-action paths and batchConversationPath work the same
        // way.
        customerSearchPath = "/customer/search?";
        // This sits directly under cwaBaseUrl, not under servicesUrl, so it has no services/
        // segment.
        feedbackTaskUrl = UrlBuilder.build(new StringBuilder(), cwaBaseUrl, "CreateFeedbackLoopAndTask");
        fetchMessagesUrl = UrlBuilder.build(new StringBuilder(), servicesUrl, "fullhistory/v2/doFetchMessages");
        fetchMessageByIdUrl = UrlBuilder.build(new StringBuilder(), servicesUrl, "inbound/fetch-msg-by-id");
        searchMessagesUrl = UrlBuilder.build(new StringBuilder(), servicesUrl, "fullhistory/v2/doSearchMessages");
        fetchMessagesAltUrl = UrlBuilder.build(new StringBuilder(), servicesUrl, "fullhistory/v2/doFetchMessages");
        persistClientNoteUrl = UrlBuilder.build(new StringBuilder(), servicesUrl, "fullhistory/v2/doPersistClientNote");
        markMessagesReadUrl = UrlBuilder.build(new StringBuilder(), servicesUrl, "fullhistory/v2/doMarkMessagesAsRead");
        markMessagesUnreadUrl = UrlBuilder.build(new StringBuilder(), servicesUrl, "fullhistory/v2/doMarkMessagesAsUnRead");
        unarchiveMessagesUrl = UrlBuilder.build(new StringBuilder(), servicesUrl, "fullhistory/v2/doUnArchiveMessages");
        undeleteMessagesUrl = UrlBuilder.build(new StringBuilder(), servicesUrl, "fullhistory/v2/doUnDeleteMessages");
        archiveMessagesUrl = UrlBuilder.build(new StringBuilder(), servicesUrl, "fullhistory/v2/doArchiveMessages");
        deleteMessagesUrl = UrlBuilder.build(new StringBuilder(), servicesUrl, "fullhistory/v2/doDeleteMessages");
        forwardMessagesUrl = UrlBuilder.build(new StringBuilder(), servicesUrl, "fullhistory/v2/doForwardMultipleMessages");
        assetsUrl = UrlBuilder.build(new StringBuilder(), servicesUrl, "getAssets");
        // The device and sync endpoints come from mobileCwaUrl, so they switch host with the
        // environment branch.
        addDeviceUrl = UrlBuilder.build(new StringBuilder(), mobileCwaUrl, "addDevice");
        updateDeviceUrl = UrlBuilder.build(new StringBuilder(), mobileCwaUrl, "updateDevice");
        removeDeviceAndSyncUrl = UrlBuilder.build(new StringBuilder(), mobileCwaUrl, "removeDeviceAndSyn");
        removeDeviceSyncUrl = UrlBuilder.build(new StringBuilder(), mobileCwaUrl, "removeDeviceSync");
        getSyncUrl = UrlBuilder.build(new StringBuilder(), mobileCwaUrl, "getSync");
        clearSyncUpdateUrl = UrlBuilder.build(new StringBuilder(), mobileCwaUrl, "clearSyncUpdate");
        // The room-claim endpoint lives on teleportUrl, like spacesUrl and videoCallRoomUrl.
        claimRoomUrl = UrlBuilder.build(new StringBuilder(), teleportUrl, "api/v3/claim/room");
        // Endpoints ending in '=' end with an open query parameter. As built here they carry an
        // empty value, and the parameter name has to remain the last thing in the string. The same
        // holds for requestResetUrl, tokenUrl, fullStorageUploadUrl, businessInfoByBrandUrl and
        // agentFeedbackUrl.
        checkSubdomainUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/signup/check/subdomain?name=");
        signupIndirectUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/signup/indirect");
        signupAccountUrl = UrlBuilder.build(new StringBuilder(), webUrl, "signup/account/");
        requestResetUrl = UrlBuilder.build(new StringBuilder(), webUrl, "signup/request/reset?email=");
        // This is a fixed literal that does not depend on any base, so both environments get the
        // same value.
        internalMappingUrl = "https://betav1.cwa.example/getInternalMapping/";
        notificationPrefUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v2/user/pref/notification");
        accountUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/account");
        guestUserUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/guest/user");
        userUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/user");
        workingHoursUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/awhours");
        currentUserUrl = UrlBuilder.build(new StringBuilder(), contactsApiUrl, "api/v1.0/me");
        StringBuilder buildUrl = new StringBuilder();
        // recentConversationUrl, rtmInitUrl, offlineMessagesUrl and unreadUrl all come from
        // newRtmUrl, not rtmUrl.
        recentConversationUrl = UrlBuilder.build(buildUrl, newRtmUrl, "api/v1/recent/conv");
        rtmInitUrl = UrlBuilder.build(new StringBuilder(), newRtmUrl, "api/v1/rtm/init");
        syncDeviceUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/sync/device");
        // The page size of 20 is part of the path string itself. Changing it means editing this
        // literal.
        offlineMessagesUrl = UrlBuilder.build(new StringBuilder(), newRtmUrl, "api/v1/offline/message?limit=20");
        unreadUrl = UrlBuilder.build(new StringBuilder(), newRtmUrl, "api/v1/unread");
        inviteGuestUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/invite/type/guest");
        inviterUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/invite/inviter");
        acceptInviteUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/guest/accept/invite");
        declineInviteUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/guest/decline/invite");
        inviteVendorUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/guest/invite/VENDOR");
        inviteMemberPath = "/user/invite/member";
        timeUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/util/time");
        // Ends with a slash, so a preference name can follow directly.
        userPrefBaseUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v2/user/pref/");
        feedUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/feed");
        notificationUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/notification");
        notificationsReadAllUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/notification/all/read");
        notificationsUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/notification");
        unreadCountUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/notification/unread/count");
        // These four are bare path suffixes with a leading slash and are never combined with a
        // base in this block.
        cheerPath = "/cheer";
        unCheerPath = "/unCheer";
        commentPath = "/comment";
        streamPath = "/stream";
        // The account, user and personal feed endpoints sit under apiUrl next to feedUrl and
        // differ only in the last segment.
        accountFeedUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/feed/account");
        userFeedUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/feed/user");
        personalFeedUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/feed/personal");
        // This is the first of the final fields. Here and below, each final field gets its single
        // assignment in the shared section, which both environments reach.
        fileAuthTokenUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/file/auth/token");
        tokenUrl = UrlBuilder.build(new StringBuilder(), cwaBaseUrl, "services/token?uniquePin=");
        fileUploadUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/file/upload/url");
        fullStorageUploadUrl = UrlBuilder.build(new StringBuilder(), cwaBaseUrl, "services/fullstorage-upload-url?uniquePin=");
        fileAccessUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/file/access");
        accountBaseUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/account");
        // Unlike accountApiV2Url from the branches, this has no trailing slash. accountByIdUrl
        // below has one, so the two shapes are not interchangeable.
        accountV2Url = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v2/account");
        recentFilesUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/file/recents/me");
        batchConversationPath = "/conversation/id/batch";
        setReminderUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v2/reminder/set");
        reminderUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/reminder/");
        reminderV2Url = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v2/reminder/");
        // Subscriptions go to rtmUrl, the older real-time base, not to newRtmUrl.
        rtmSubscribeUrl = UrlBuilder.build(new StringBuilder(), rtmUrl, "api/rtm/v1/subscribe/");
        // This is a fixed literal with its query already filled in. It ignores the environment
        // flag.
        createTaskUrl = "https://tasks.example/createTask?apikey=YOUR_API_KEY";
        businessInfoByBrandUrl = UrlBuilder.build(new StringBuilder(), cwaBaseUrl, "services/getBusinessInfo?brandId=");
        accountByIdUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/account/");
        userBaseUrl = UrlBuilder.build(new StringBuilder(), apiUrl, "api/v1/user");
        // The contact-people endpoints are the only users of the private liveSupportApiUrl base.
        contactPeopleUrl = UrlBuilder.build(new StringBuilder(), liveSupportApiUrl, "contact/people");
        contactPeopleEventUrl = UrlBuilder.build(new StringBuilder(), liveSupportApiUrl, "contact/people/event");
        agentFeedbackUrl = UrlBuilder.build(new StringBuilder(), servicesUrl, "fullhistory/v2/doPersistAgentFeedback?uniquePin=");
        getBusinessInfoUrl = UrlBuilder.build(new StringBuilder(), servicesUrl, "getBusinessInfo");
        // This is the last assignment. It ends with a slash, so a room segment can be appended.
        videoCallRoomUrl = UrlBuilder.build(new StringBuilder(), teleportUrl, "api/client/v1/videocall/room/");
    }

}
