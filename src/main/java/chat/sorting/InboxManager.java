package chat.sorting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.http.HttpConnectionUtil;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.FullHistoryParamJDO;
import com.dalsanix.anywhereworks.object.Interaction;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.api.AnywhereWorksRequests;
import app.config2.Endpoints;
import app.helpers.SentryLogger;
import app.parsers.AccountResponseParser;
import inbox.InboxListener;
import util.ResultUnwrapper;

/**
 * The interactions of one inbox folder (Inbox, Archive or Trash): loads them page by page from
 * the answering service, moves them between folders, marks them read or unread, and tells the
 * screens that listen about the changed list. One manager per folder, shared through
 * {@link #getInstance(FolderType)}. Requests run on a background thread; listeners are called on
 * the main thread.
 */
public final class InboxManager {

    /** Interactions asked for per page. */
    private static final int PAGE_SIZE = 20;

    /** A folder of the inbox. */
    public enum FolderType implements Serializable {
        INBOX("Inbox"),
        ARCHIVE("Archive"),
        TRASH("Trash");

        private final String label;

        FolderType(String label) {
            this.label = label;
        }

        /** The folder's label as the history service names it ("Inbox", "Archive", "Trash"). */
        public String label() {
            return label;
        }

        /** The folder's name as screens show it. */
        public String getDisplayName() {
            return label;
        }
    }

    /** Unread interactions in the Inbox folder as last loaded. */
    public static int count;

    private static final EnumMap<FolderType, InboxManager> INSTANCES = new EnumMap<>(FolderType.class);
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static FolderType selectedFolderType = FolderType.INBOX;
    private static String selectedAccount = "All Accounts";

    private final FolderType folderType;
    private final ArrayList<Interaction> interactions = new ArrayList<>();
    private final List<ChatCallback> callbacks = new CopyOnWriteArrayList<>();
    private final List<InboxListener> inboxListeners = new CopyOnWriteArrayList<>();

    private InboxManager(FolderType folderType) {
        this.folderType = folderType;
    }

    /** The manager of a folder, made on first use. */
    public static synchronized InboxManager getInstance(FolderType folderType) {
        InboxManager manager = INSTANCES.get(folderType);
        if (manager == null) {
            manager = new InboxManager(folderType);
            INSTANCES.put(folderType, manager);
        }
        return manager;
    }

    /** The folder whose interaction is on screen. */
    public static void setFolderType(FolderType folderType) {
        selectedFolderType = folderType;
    }

    /** The business line pages are loaded for; "All Accounts" for every line. */
    public static void setSelectedAccount(String accountNumber) {
        selectedAccount = accountNumber;
    }

    public FolderType getFolderType() {
        return folderType;
    }

    public void addListener(ChatCallback callback) {
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void addListener(InboxListener listener) {
        if (!inboxListeners.contains(listener)) {
            inboxListeners.add(listener);
        }
    }

    public void removeListener(ChatCallback callback) {
        callbacks.remove(callback);
    }

    public void removeListener(InboxListener listener) {
        inboxListeners.remove(listener);
    }

    /**
     * Takes the interactions a screen fetched itself as the folder's current list, so later moves
     * and marks work on them.
     */
    public synchronized void updateInteractions(List<Interaction> list) {
        interactions.clear();
        interactions.addAll(list);
        updateCount();
    }

    /**
     * Loads a page of the folder. An offset of 0 or less loads the first page again and replaces
     * the list; a larger offset loads the page after the shown list's last interaction and
     * appends it. Listeners get the resulting list.
     */
    public void loadInteractions(int offset, List<?> shown) {
        final boolean firstPage = offset <= 0 || shown == null || shown.isEmpty();
        final Long before = firstPage ? null : ((Interaction) shown.get(shown.size() - 1)).getTime() - 1;
        EXECUTOR.execute(() -> {
            ArrayList<Interaction> page = fetchPage(before);
            ArrayList<Interaction> result;
            synchronized (this) {
                if (page == null) {
                    result = new ArrayList<>(interactions);
                } else {
                    if (firstPage) {
                        interactions.clear();
                    }
                    for (Interaction interaction : page) {
                        if (!interactions.contains(interaction)) {
                            interactions.add(interaction);
                        }
                    }
                    updateCount();
                    result = new ArrayList<>(interactions);
                }
            }
            notifyList(result, false, firstPage);
        });
    }

    /** Loads the first page again; listeners get it with scrollToTop. */
    public void reloadInteractions(List<?> shown, boolean scrollToTop) {
        EXECUTOR.execute(() -> {
            ArrayList<Interaction> page = fetchPage(null);
            ArrayList<Interaction> result;
            synchronized (this) {
                if (page != null) {
                    interactions.clear();
                    interactions.addAll(page);
                    updateCount();
                }
                result = new ArrayList<>(interactions);
            }
            notifyList(result, false, scrollToTop);
        });
    }

    /** Clears the selection of every interaction in the list; listeners get the folder's list. */
    public void unselectAll(List<?> shown, boolean scrollToTop) {
        if (shown != null) {
            for (Object item : shown) {
                ((Interaction) item).setSelected(false);
            }
        }
        ArrayList<Interaction> result;
        synchronized (this) {
            result = new ArrayList<>(interactions);
        }
        notifyList(result, false, scrollToTop);
    }

    /**
     * Moves interactions to another folder on the server and on the device: all of the list when
     * all is set, otherwise only the selected ones. Moved interactions leave this folder's list,
     * which listeners then get.
     */
    public void moveInteractions(FolderType target, List<?> list, boolean all) {
        final ArrayList<Interaction> moving = pick(list, all);
        if (moving.isEmpty() || target == folderType) {
            return;
        }
        final String url;
        if (target == FolderType.ARCHIVE) {
            url = Endpoints.archiveMessagesUrl;
        } else if (target == FolderType.TRASH) {
            url = Endpoints.deleteMessagesUrl;
        } else {
            url = folderType == FolderType.TRASH ? Endpoints.undeleteMessagesUrl : Endpoints.unarchiveMessagesUrl;
        }
        EXECUTOR.execute(() -> {
            if (!post(url, moving)) {
                return;
            }
            String labelId = ResultUnwrapper.toLabelId(target.label());
            InteractionDao dao = new InteractionDao(context());
            for (Interaction interaction : moving) {
                interaction.setSelected(false);
                interaction.setLabelId(labelId);
                dao.updateInteraction(interaction, interaction.getInteractionId());
            }
            ArrayList<Interaction> result;
            synchronized (this) {
                interactions.removeAll(moving);
                updateCount();
                result = new ArrayList<>(interactions);
            }
            getInstance(target).addMoved(moving);
            notifyList(result, true, false);
        });
    }

    /**
     * Marks interactions read on the server and on the device. With refreshList the listeners get
     * the whole list again; otherwise each changed interaction is passed on by itself.
     */
    public void markAsRead(List<?> list, boolean refreshList) {
        mark(list, true, refreshList);
    }

    /** Marks interactions unread; see {@link #markAsRead(List, boolean)}. */
    public void markAsUnread(List<?> list, boolean refreshList) {
        mark(list, false, refreshList);
    }

    /** Marks the interaction on screen read; listeners get it by itself. */
    public void markInteractionAsRead(Interaction interaction) {
        ArrayList<Interaction> list = new ArrayList<>();
        list.add(interaction);
        mark(list, true, false);
    }

    private void mark(List<?> list, boolean read, boolean refreshList) {
        final ArrayList<Interaction> changing = pick(list, true);
        if (changing.isEmpty()) {
            return;
        }
        EXECUTOR.execute(() -> {
            if (!post(read ? Endpoints.markMessagesReadUrl : Endpoints.markMessagesUnreadUrl, changing)) {
                return;
            }
            InteractionDao dao = new InteractionDao(context());
            ArrayList<Interaction> result;
            synchronized (this) {
                for (Interaction interaction : changing) {
                    interaction.setRead(read);
                    dao.updateInteraction(interaction, interaction.getInteractionId());
                    int index = interactions.indexOf(interaction);
                    if (index >= 0) {
                        interactions.set(index, interaction);
                    }
                }
                updateCount();
                result = new ArrayList<>(interactions);
            }
            if (refreshList) {
                notifyList(result, false, false);
            } else {
                for (Interaction interaction : changing) {
                    notifyItem(interaction);
                }
            }
        });
    }

    private synchronized void addMoved(List<Interaction> moved) {
        for (Interaction interaction : moved) {
            if (!interactions.contains(interaction)) {
                interactions.add(interaction);
            }
        }
        updateCount();
    }

    private static ArrayList<Interaction> pick(List<?> list, boolean all) {
        ArrayList<Interaction> picked = new ArrayList<>();
        if (list != null) {
            for (Object item : list) {
                Interaction interaction = (Interaction) item;
                if (all || interaction.isSelected()) {
                    picked.add(interaction);
                }
            }
        }
        return picked;
    }

    private void updateCount() {
        if (folderType != FolderType.INBOX) {
            return;
        }
        int unread = 0;
        for (Interaction interaction : interactions) {
            if (!interaction.isRead()) {
                unread++;
            }
        }
        count = unread;
    }

    /** One page of this folder, older than before when given; null when it could not be had. */
    private ArrayList<Interaction> fetchPage(Long before) {
        SharedPreferences prefs = prefs();
        FullHistoryParamJDO params = new FullHistoryParamJDO();
        params.setUniquePin(prefs.getString("asset_account_id", null));
        params.setLabel(folderType.label().toLowerCase(Locale.ROOT));
        params.setSize(PAGE_SIZE);
        if (!"All Accounts".equals(selectedAccount)) {
            params.setAccountNumber(selectedAccount);
        }
        if (before != null) {
            params.setToDate(before);
        }
        try {
            HttpHelper response = new AnywhereWorksRequests().getInteractions(prefs.getString("fullAuth_accessToken", ""), params);
            if (response.getResponseStatusCode() != 200 || response.getResponseData() == null) {
                return null;
            }
            AccountResponseParser.InteractionsCollection page = AccountResponseParser.parse(response.getResponseData());
            new InteractionDao(context()).insertInteractions(page.getInteractionList());
            return page.getInteractionList();
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            return null;
        }
    }

    /** POSTs the interactions' ids for the business line; true on a 200 or 201 reply. */
    private static boolean post(String url, List<Interaction> list) {
        SharedPreferences prefs = prefs();
        try {
            JSONArray ids = new JSONArray();
            for (Interaction interaction : list) {
                ids.put(interaction.getInteractionId());
            }
            JSONObject payload = new JSONObject();
            payload.put("uniquePin", prefs.getString("asset_account_id", ""));
            payload.put("interactionIds", ids);
            HttpHelper helper = new HttpHelper();
            helper.setURL(url);
            helper.setRequestMethod(HttpMethod.POST);
            java.util.HashMap<String, String> headers = new java.util.HashMap<>();
            headers.put("Authorization", "Bearer " + prefs.getString("fullAuth_accessToken", ""));
            headers.put("Content-Type", "application/json");
            helper.setHeaders(headers);
            helper.setPayload(payload.toString());
            helper = HttpConnectionUtil.sendRequest(helper);
            return helper.getResponseStatusCode() == 200 || helper.getResponseStatusCode() == 201;
        } catch (Exception e) {
            SentryLogger.SentryReporter.reportException(e);
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    /**
     * Hands the list to the listeners. Screens listening as ChatCallback are told no sync is
     * running; InboxListeners are told whether interactions were moved out of the folder.
     */
    private void notifyList(ArrayList<Interaction> list, boolean moved, boolean scrollToTop) {
        MAIN.post(() -> {
            for (ChatCallback callback : callbacks) {
                callback.refresh(new ArrayList<>(list), false, scrollToTop);
            }
            for (InboxListener listener : inboxListeners) {
                listener.onListUpdated(new ArrayList<>(list), moved, scrollToTop);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void notifyItem(Interaction interaction) {
        MAIN.post(() -> {
            for (ChatCallback callback : callbacks) {
                callback.submit(interaction);
            }
            for (InboxListener listener : inboxListeners) {
                listener.onInteractionUpdated(interaction);
            }
        });
    }

    private static Context context() {
        return AWApplication.mContext;
    }

    private static SharedPreferences prefs() {
        Context context = context();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
