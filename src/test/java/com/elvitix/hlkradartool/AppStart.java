/*
 * Starts the device list with permissions granted, one module advertising and the firmware server
 * running. It then draws the whole window into a bitmap, writes it as a PNG and prints every
 * visible non-empty text. The server address goes into the system property before the activity is
 * built. The module name can be set with -Dmodule; otherwise the default name is used.
 */
package com.elvitix.hlkradartool;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvitix.hlkradartool.activity.BLEListActivity;
import com.elvitix.hlkradartool.http.ApiConstant;
import com.elvitix.hlkradartool.module.RadarModule;
import com.elvitix.hlkradartool.server.FirmwareServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start on Robolectric, its host here (not a test: the default test run leaves it out).
 * One module stand-in advertises; the device list is saved as target/start-screen.png and its texts
 * are printed. The firmware server stand-in serves src/test/server and the app's server addresses
 * point at it. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION);
        FirmwareServer server = new FirmwareServer(new java.io.File("src/test/server"));
        System.setProperty(ApiConstant.SERVER_PROPERTY, server.url());
        System.out.println("Firmware server: " + server.url());
        RadarModule module = new RadarModule(System.getProperty("module", "HLK-LD2410B_5A21"), "A4:C1:38:5A:21:07");
        BLEListActivity activity = Robolectric.buildActivity(BLEListActivity.class).setup().get();
        module.advertise(-58, new byte[0]);
        View root = activity.getWindow().getDecorView();
        // 720 by 1280 px is the configured 360 by 640 dp at the xhdpi factor of 2; the decor view
        // is measured and laid out by hand before it is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: target/start-screen.png");
        printTexts(root);
    }

    /**
     * Walks the tree depth first, printing a TextView only when it is shown and its text is
     * non-empty, and descends into every ViewGroup's children in order.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
