package com.lorsanix.android.songcollection;

import static com.lorsanix.android.songcollection.AppFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.lorsanix.android.songcollection.activity.ActivityMain;
import com.lorsanix.android.songcollection.util.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private AppFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new AppFixture();
    }

    @After
    public void tearDown() {
        fixture.stop();
    }

    @Test
    public void firstStartDownloadsTheBaseArchiveAndOpensTheSearch() {
        final ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);

        waitFor(() -> activity.findViewById(R.id.auto_text_down).getVisibility() == View.VISIBLE);
        File base = new File(StoragePaths.getBaseDirPath(fixture.app));
        assertTrue(new File(base, "catalog").length() > 0);
        assertTrue(new File(base, fixture.hashedName(AppFixture.SINGER)).length() > 0);
        assertFalse(new File(StoragePaths.getBaseZipPath(fixture.app)).exists());
        assertEquals(View.GONE, activity.findViewById(R.id.title).getVisibility());
        waitFor(() -> !progress.isShowing());
    }
}
