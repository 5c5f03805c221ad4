/*
 * An edit text that lets a keyboard commit PNG or GIF content instead of text and passes each
 * committed item to a registered listener. onCreateInputConnection declares the accepted types on
 * the EditorInfo and wraps the base connection with a commit-content callback.
 * setGBoardInputListener supplies the listener that receives the content.
 */
package com.dalsanix.anywhereworks.customviews;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

public class GBoardEditText extends LatoEditText {
    @Override
    public final InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        final InputConnection ic = super.onCreateInputConnection(editorInfo);
        EditorInfoCompat.setContentMimeTypes(editorInfo, new String[] {"image/png", "image/gif"});
        final InputConnectionCompat.OnCommitContentListener callback =
                new InputConnectionCompat.OnCommitContentListener() {
                    @Override
                    public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
                        // On API 25 and above, when the keyboard grants temporary read access, the
                        // permission is requested before the listener sees the content.
                        if (Build.VERSION.SDK_INT >= 25
                                && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                            try {
                                inputContentInfo.requestPermission();
                            } catch (Exception e) {
                                // return false if failed
                                return false;
                            }
                        }
                        if(inputListener!=null) {
                            inputListener.onContentCommitted(inputContentInfo);
                        }
                        // Returns true even with no listener set, so the keyboard treats the
                        // content as accepted.
                        return true;
                    }
                };

        InputConnection lic = null;
        // With no base connection there is nothing to wrap, and null is returned.
        if (ic != null) {
            lic = InputConnectionCompat.createWrapper(ic, editorInfo, callback);
        }
        return lic;
    }

    public GBoardEditText(Context context) {
        super(context);
    }

    /**
     * The callback reads this field at commit time, so a listener set after the connection was
     * created still receives content.
     */
    GBoardInputListener inputListener;

    public GBoardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBoardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface GBoardInputListener {
        void onContentCommitted(InputContentInfoCompat inputContentInfo);
    }


    public void setGBoardInputListener(GBoardInputListener inputListener) {
        this.inputListener = inputListener;
    }
}
