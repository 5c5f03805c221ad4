package app.parsers;

import com.dalsanix.anywhereworks.object.AssetAccount;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.InteractionInfo;
import com.dalsanix.anywhereworks.object.InteractionNote;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Reads the answering service's replies: the asset accounts (business lines) of the user, and
 * pages of interactions with the info rows and notes each interaction carries.
 */
public final class AccountResponseParser {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * One page of interactions: the interactions, their info rows and notes, and the ids of the
     * customers they name (for the contact sync).
     */
    public static final class InteractionsCollection {
        private final ArrayList<Interaction> interactionList = new ArrayList<>();
        private final ArrayList<InteractionInfo> interactionInfoList = new ArrayList<>();
        private final ArrayList<InteractionNote> interactionNoteList = new ArrayList<>();
        private final ArrayList<String> contactIds = new ArrayList<>();

        public ArrayList<Interaction> getInteractionList() {
            return interactionList;
        }

        public ArrayList<InteractionInfo> getInteractionInfoList() {
            return interactionInfoList;
        }

        public ArrayList<InteractionNote> getInteractionNoteList() {
            return interactionNoteList;
        }

        public ArrayList<String> getContactIds() {
            return contactIds;
        }
    }

    /**
     * The asset accounts of a reply {accessLevel, accounts: [...]}; an empty list when the reply
     * holds none.
     */
    public List<AssetAccount> parseAccounts(String response) throws JSONException, IOException {
        JSONArray accounts = new JSONObject(response).optJSONArray("accounts");
        List<AssetAccount> list = new ArrayList<>();
        if (accounts != null) {
            for (int i = 0; i < accounts.length(); i++) {
                list.add(MAPPER.readValue(accounts.getJSONObject(i).toString(), AssetAccount.class));
            }
        }
        return list;
    }

    /** The same as {@link #parse(String)}. */
    public InteractionsCollection parseInteractions(String response) throws JSONException, IOException {
        return parse(response);
    }

    /**
     * A page of interactions from a history reply {data: [interaction, ...]}. Each interaction may
     * carry its info rows under "interactionInfo" and its notes under "notes".
     */
    public static InteractionsCollection parse(String response) throws JSONException, IOException {
        InteractionsCollection collection = new InteractionsCollection();
        JSONArray data = new JSONObject(response).optJSONArray("data");
        if (data == null) {
            return collection;
        }
        LinkedHashSet<String> contactIds = new LinkedHashSet<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            Interaction interaction = MAPPER.readValue(item.toString(), Interaction.class);
            collection.interactionList.add(interaction);
            String interactionId = interaction.getInteractionId();
            JSONArray infos = item.optJSONArray("interactionInfo");
            if (infos != null) {
                for (int j = 0; j < infos.length(); j++) {
                    InteractionInfo info = MAPPER.readValue(infos.getJSONObject(j).toString(), InteractionInfo.class);
                    info.setInteractionId(interactionId);
                    collection.interactionInfoList.add(info);
                }
            }
            JSONArray notes = item.optJSONArray("notes");
            if (notes != null) {
                collection.interactionNoteList.addAll(parseNotes(interactionId, notes));
            }
            String customerId = interaction.getCustomerId();
            if (customerId != null && !customerId.isEmpty()) {
                contactIds.add(customerId);
            }
        }
        collection.contactIds.addAll(contactIds);
        return collection;
    }

    /**
     * The notes of one interaction. A note the server sent without an id is given
     * interactionId + "_" + its position, so it can be stored and replaced later.
     */
    public static ArrayList<InteractionNote> parseNotes(String interactionId, JSONArray notes) throws JSONException, IOException {
        ArrayList<InteractionNote> list = new ArrayList<>();
        for (int i = 0; i < notes.length(); i++) {
            InteractionNote note = MAPPER.readValue(notes.getJSONObject(i).toString(), InteractionNote.class);
            if (note.getId() == null || note.getId().isEmpty()) {
                note.setId(interactionId + "_" + i);
            }
            list.add(note);
        }
        return list;
    }
}
