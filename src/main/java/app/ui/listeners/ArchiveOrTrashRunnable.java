package app.ui.listeners;

import androidx.recyclerview.widget.DiffUtil;

import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity;

/**
 * The kind fixes the types of first and second. A wrong pairing fails with ClassCastException only
 * when run.
 */
public final class ArchiveOrTrashRunnable implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public ArchiveOrTrashRunnable(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.second;
        Object obj2 = this.first;
        // Kind 0 needs ArchiveOrTrashActivity and DiffResult.
        switch (i) {
            case 0:
                ArchiveOrTrashActivity.dispatchDiffResult((ArchiveOrTrashActivity) obj2, (DiffUtil.DiffResult) obj);
                return;
            default:
                // Kinds 1 (an ExoPlayer spherical view's SurfaceTexture) and 2 (an obfuscated
                // player Surface callback) belonged to library code merged into this class; the
                // app only constructs kind 0.
                return;
        }
    }
}
