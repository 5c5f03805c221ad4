/*
 * Provides two small helpers: one reads a color resource with a fixed id from the given context,
 * and the other sets ellipsizing on a StaticLayout.Builder.
 */
package layout;

import android.content.Context;
import android.text.StaticLayout;
import android.text.TextUtils;

public final class LayoutUtils {
    public static int getColor(Context context) {
        return context.getColor(2131099852);
    }

    public static void setEllipsize(StaticLayout.Builder builder, TextUtils.TruncateAt ellipsize) {
        builder.setEllipsize(ellipsize);
    }
}
