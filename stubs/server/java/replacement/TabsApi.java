// Part of the replacement server (ReplacementServer): the video service's meeting spaces that home's
// Calls tab asks for before it opens a chat (MeetLinkTask, GoogleLinkHelper), and the video call
// rooms a chat asks for (VideoCallPeers), written for this project from AwApiClient.createSchedule,
// AnywhereWorksRequests.getParticipantsInfo and what their callers read back.
package replacement;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.UUID;

/**
 * A meeting space made for its host ({hostId, accountId, brandId, startsAt, isRecurring}), kept in
 * data "spaces" with its meetingUri and answered as {ok, data: space}. Only the signed-in user may
 * be the host, in the user's own account. A video call room of the user's account (data
 * "videoRooms": {id, accountId, participantsInfo: {key: {id, leftAt}}}) is answered as {ok, data: room}.
 */
final class TabsApi {
    static final String VIDEO_HOST = "video.example";

    private TabsApi() {
    }

    static void register(ReplacementServer server) {
        server.route("spaces.create", "POST", VIDEO_HOST, "/api/client/v1/spaces", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            JsonNode in = r.json();
            if (!in.path("hostId").asText().equals(user.path("id").asText())
                    || !in.path("accountId").asText().equals(user.path("accountId").asText())) {
                return ReplacementServer.Reply.error(403, "forbidden");
            }
            String id = UUID.randomUUID().toString().substring(0, 8);
            ObjectNode space = server.array("spaces").addObject().put("id", id)
                    .put("hostId", user.path("id").asText()).put("accountId", user.path("accountId").asText())
                    .put("brandId", in.path("brandId").asText()).put("startsAt", in.path("startsAt").asLong())
                    .put("isRecurring", in.path("isRecurring").asBoolean())
                    .put("meetingUri", "https://meet.video.example/" + id);
            return UserApi.ok(space);
        });
        server.route("videocall.room", "GET", VIDEO_HOST, "/api/client/v1/videocall/room/([^/]+)", r -> {
            ObjectNode user = server.userOf(r);
            if (user == null) return ReplacementServer.Reply.error(401, "invalid_token");
            ObjectNode room = server.findBy("videoRooms", "id", r.group(1));
            if (room == null || !room.path("accountId").asText().equals(user.path("accountId").asText())) {
                return ReplacementServer.Reply.error(404, "no_such_room");
            }
            return UserApi.ok(room);
        });
    }
}
