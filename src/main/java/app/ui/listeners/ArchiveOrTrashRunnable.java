package app.ui.listeners;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.recyclerview.widget.DiffUtil;

import com.dalsanix.anywhereworks.activity.ArchiveOrTrashActivity;
import com.google.android.exoplayer2.ui.spherical.SphericalGLSurfaceView;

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
        // Kind 0 needs ArchiveOrTrashActivity and DiffResult, and kind 1 needs
        // SphericalGLSurfaceView and SurfaceTexture. Anything else needs U2.s_2.a_2 and Surface.
        switch (i) {
            case 0:
                ArchiveOrTrashActivity.applyDiffResult((ArchiveOrTrashActivity) obj2, (DiffUtil.DiffResult) obj);
                return;
            case 1:
                SphericalGLSurfaceView.b((SphericalGLSurfaceView) obj2, (SurfaceTexture) obj);
                return;
            default:
                U2.s_2.a_2.d((U2.s_2.a_2) obj2, (Surface) obj);
                return;
        }
    }
}
