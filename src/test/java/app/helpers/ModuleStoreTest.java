/*
 * Checks under Robolectric that the modules ModuleStore saves are read back by a second store, and
 * that reading with nothing saved still gives an object with both modules off.
 */
package app.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dalsanix.anywhereworks.object.ModuleJDO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The modules that sign-in saves are the ones the start screen reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class ModuleStoreTest {

    @Test
    public void savedModulesAreReadBackByTheNextStore() {
        Context context = RuntimeEnvironment.getApplication();
        ModuleJDO modules = new ModuleJDO();
        modules.setChatModule(true);
        modules.setInboxModule(false);
        // The second ModuleStore below gets nothing from this instance, so it can only read back
        // what saveModules stored.
        new ModuleStore(context).saveModules(modules);

        ModuleJDO loaded = new ModuleStore(context).loadModules();
        assertNotNull(loaded);
        assertTrue(loaded.isChatModuleEnabled());
        assertFalse(loaded.isInboxModuleEnabled());
    }

    @Test
    public void nothingSavedMeansNoModuleEnabled() {
        // Robolectric starts each test with empty preferences, so this read finds nothing saved,
        // yet still expects an object rather than null.
        ModuleJDO loaded = new ModuleStore(RuntimeEnvironment.getApplication()).loadModules();
        assertNotNull(loaded);
        assertFalse(loaded.isChatModuleEnabled());
        assertFalse(loaded.isInboxModuleEnabled());
    }
}
