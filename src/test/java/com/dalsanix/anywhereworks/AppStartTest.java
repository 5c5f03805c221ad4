package com.dalsanix.anywhereworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.google.android.material.navigation.NavigationBarItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * Starts the app as the launcher does and follows it to the screen it settles on. Also the
 * README's start command: it prints the screen a person would see.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** The replacement of the product's servers, up before the app starts (README). */
    @Before
    public void serverUp() throws Exception {
        App.server();
    }

    /** Launches the manifest's MAIN/LAUNCHER activity and follows each activity it starts. */
    static Activity start() throws Exception {
        DeviceKeyStore.install();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        assertEquals(1, found.size());
        launcher.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        Activity activity = launch(launcher);
        for (int hops = 0; hops < 5; hops++) {
            Intent next = null;
            // each screen gets three seconds (the app's own threads run meanwhile) to open the next
            for (long end = System.currentTimeMillis() + 3000; next == null && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Thread.sleep(50);
                next = shadowOf(activity).getNextStartedActivity();
                // the system's permission prompt is no screen of the app
                if (next != null && next.getComponent() == null) next = null;
            }
            if (next == null) break;
            activity = launch(next);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the screen, one per line, in layout order. */
    static String screenText(Activity activity) {
        return activity.getClass().getSimpleName() + '\n' + screenText(activity.getWindow().getDecorView());
    }

    /** The shown texts of a view and its children, one per line. */
    static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) out.append("  ").append(text).append('\n');
            else if (hint != null && hint.length() > 0) out.append("  [").append(hint).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    @Test
    public void launcherOpensTheSignInScreen() throws Exception {
        Activity activity = start();
        System.out.println(screenText(activity));
        assertEquals("com.dalsanix.anywhereworks.activity.AWLoginActivityNew", activity.getClass().getName());
        assertNotNull(activity.findViewById(R.id.input_phone));
        assertNotNull(activity.findViewById(R.id.input_email));
    }

    /** README: a signed-in start (Maya, after sign-in and her first sync) opens home. */
    @Test
    public void aSignedInStartOpensHome() throws Exception {
        App.home("maya@harbourbakery.example", "Sourdough#1").finish();
        Activity activity = start();
        System.out.println(screenText(activity));
        assertEquals(NavigationActivity.class.getName(), activity.getClass().getName());
        // the tab bar shows a tab with an icon and its word for each page the pager holds
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.navigation_bar_view)).getChildAt(0);
        int shown = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            NavigationBarItemView tab = (NavigationBarItemView) tabs.getChildAt(i);
            if (!tab.isShown()) continue;
            assertNotNull(tab.getItemData().getIcon());
            assertTrue(screenText(tab).contains("  " + tab.getItemData().getTitle() + "\n"));
            shown++;
        }
        assertEquals(((ViewPager) activity.findViewById(R.id.main_viewpager)).getAdapter().getCount(), shown);
        // no call is on: the call banner's texts are not shown
        assertFalse(activity.findViewById(R.id.call_banner_title).isShown());
        assertFalse(activity.findViewById(R.id.call_timer).isShown());
    }

    @Test
    public void signInWithoutAnEmailIsRefusedOnTheSameScreen() throws Exception {
        Activity activity = start();
        activity.findViewById(R.id.label_address).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enter an email ID", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
