package com.dalsanix.anywhereworks.repository;

import com.dalsanix.anywhereworks.object.RecentFileJDO;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The files (images) shared recently in chat, held in memory for the running app: the list the
 * files API returns when the socket connects, plus each image transfer received afterwards. One
 * entry per file id; adding a file again moves it to the end as the newest.
 */
public final class RecentFileRepository {

    private static RecentFileRepository instance;

    private final LinkedHashMap<String, RecentFileJDO> recentFiles = new LinkedHashMap<>();

    private RecentFileRepository() {
    }

    public static synchronized RecentFileRepository getInstance() {
        if (instance == null) {
            instance = new RecentFileRepository();
        }
        return instance;
    }

    public synchronized void addRecentFile(RecentFileJDO recentFile) {
        recentFiles.remove(recentFile.getFileId());
        recentFiles.put(recentFile.getFileId(), recentFile);
    }

    /**
     * Adds the files in list order, so the last one counts as the newest.
     */
    public synchronized void addAllRecentFiles(List<RecentFileJDO> files) {
        for (RecentFileJDO recentFile : files) {
            addRecentFile(recentFile);
        }
    }

    /** Forgets every file, before the list is loaded again. */
    public synchronized void clear() {
        recentFiles.clear();
    }
}
