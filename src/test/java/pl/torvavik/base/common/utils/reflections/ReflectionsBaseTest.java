package pl.torvavik.base.common.utils.reflections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pl.torvavik.projects.android.datezone.network.URLSV;

public class ReflectionsBaseTest {

    /** The app injects its hosts into static final fields: the code must read what was written. */
    @Test
    public void setStaticWritesAStaticFinalHostField() {
        assertTrue(ReflectionsBase.setStatic(URLSV.Domains.class, "CLIENT_SERVICE_HOST_NAME", "adz."));

        assertEquals("adz.", URLSV.Domains.CLIENT_SERVICE_HOST_NAME);
    }
}
