/*
 * Drives the background dialog on the lullaby page under Robolectric. Each test opens the dialog
 * and taps picture slots. The test then acts as the picker: it writes a JPEG to the path the app
 * asked for and returns a result. Last it applies the pictures or resets to the default. Checks
 * read the slot images, the default-background preference, the pictures folder and the centre
 * pixel of whichever background frame is visible. AppHost.start and settle give the main looper
 * and the fragment's worker threads their turn after each step.
 */
package com.torlevex.babysound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torlevex.babysound.dialog.BackgroundDialog;
import com.torlevex.lib_modules.utils.PreferenceWrapper;
import com.torlevex.lib_modules.utils.lib_dir_utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

/** The background dialog, the picture picker's results and the background they give. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackgroundTest {

    /**
     * Slot views in dialog order: slot n (1-based) is SLOTS[n-1], and its picker request code is
     * 200+n, so slot 2 uses 202 and back_202.jpeg.
     */
    private static final int[] SLOTS = {R.id.iv_bg_slot1, R.id.iv_bg_slot2, R.id.iv_bg_slot3};
    private AppHost host;
    private BackgroundDialog dialog;

    @Before
    public void setUp() {
        host = AppHost.start();
        // The background dialog's button sits on the second page, so that page is shown first.
        host.fragment.mPager.setCurrentItem(1);
        host.settle();
    }

    @Test
    public void ownPicturesShowAndRotateThenDefaultReturns() throws Exception {
        open();
        File first = pick(1, Color.RED, 1200, Activity.RESULT_OK);
        // The picker wrote more than 0.5 MiB: the fragment shrinks it, and the slot shows it.
        assertTrue(BitmapFactory.decodeFile(first.getPath()).getWidth() < 1200);
        assertNotNull(slot(1).getDrawable());
        // A plain 40-pixel picture is tiny and is kept as written; slot 3 is left unpicked.
        pick(2, Color.BLUE, 40, Activity.RESULT_OK);
        assertNotNull(slot(2).getDrawable());
        assertNull(slot(3).getDrawable());

        click(R.id.btn_bg_apply);
        assertFalse(dialog.isShowing());
        assertFalse(PreferenceWrapper.getBoolean(host.app, "pf_key_is_set_default_back", true));
        // After applying, the pictures folder holds one file per filled slot: two here.
        assertEquals(2, new File(lib_dir_utils.getPicturesDirPath(host.app)).list().length);
        // The first picked picture is shown first; dominant() is used because JPEG and the noise
        // shift exact pixel values.
        assertEquals(Color.RED, dominant(shown()));

        // The lullaby timer's rotation alternates between the two pictures.
        int[] expected = {Color.BLUE, Color.RED};
        for (int colour : expected) {
            // Message 106 goes straight to the fragment's handler instead of waiting for the
            // timer, so each send turns the background once.
            host.fragment.mMessageHandler.sendEmptyMessage(106);
            host.settle();
            assertEquals(colour, dominant(shown()));
        }

        open();
        click(R.id.btn_bg_default);
        assertFalse(dialog.isShowing());
        assertTrue(PreferenceWrapper.getBoolean(host.app, "pf_key_is_set_default_back", false));
        // The default is checked against the exact centre pixel of the bundled bg1 drawable.
        assertEquals(bg1(), shown());
    }

    @Test
    public void cancelledPickLeavesNoFileAndApplyingNoneUsesDefault() throws Exception {
        open();
        pick(1, Color.GREEN, 40, Activity.RESULT_OK);
        click(R.id.btn_bg_apply);
        assertEquals(Color.GREEN, dominant(shown()));

        open();
        // Picking into slot 1 again and cancelling removes that slot's earlier file and empties
        // the slot, while the dialog stays open; colour and size go unused.
        File repicked = pick(1, 0, 0, Activity.RESULT_CANCELED);
        assertFalse(repicked.exists());
        assertNull(slot(1).getDrawable());
        assertTrue(dialog.isShowing());

        // A picture over 0.5 MiB that can't be decoded stays as the picker wrote it.
        click(SLOTS[1]);
        IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        File broken = new File(((Uri) started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(broken.toPath(), new byte[600 * 1024]);
        shadowOf(host.activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        host.settle();
        // The unchanged length shows the shrink step gave up without rewriting, and the slot stays
        // empty because nothing decodes.
        assertEquals(600 * 1024, broken.length());
        assertNull(slot(2).getDrawable());
        // Removed here so no own picture is left for the apply below.
        assertTrue(broken.delete());

        // Applying with no own picture left behaves like the default and clears the applied set.
        click(R.id.btn_bg_apply);
        assertFalse(dialog.isShowing());
        assertTrue(PreferenceWrapper.getBoolean(host.app, "pf_key_is_set_default_back", false));
        // Zero files shows the green picture applied earlier was cleared too.
        assertEquals(0, new File(lib_dir_utils.getPicturesDirPath(host.app)).list().length);
        assertEquals(bg1(), shown());
    }

    private void open() {
        // The dialog is read back from the adapter after each click rather than kept, so every
        // open() checks the dialog the adapter now holds.
        host.fragment.mPagerAdapter.mIV_L_Picture.performClick();
        host.settle();
        dialog = host.fragment.mPagerAdapter.mBackgroundDialog;
        assertTrue(dialog.isShowing());
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
        host.settle();
    }

    private ImageView slot(int slot) {
        return (ImageView) dialog.findViewById(SLOTS[slot - 1]);
    }

    /** Taps a slot; the host's picker writes a size x size JPEG of the colour (above 100: reddish noise) and answers. */
    private File pick(int slot, int colour, int size, int resultCode) throws Exception {
        click(SLOTS[slot - 1]);
        IntentForResult started = shadowOf(host.activity).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, since a request started from a fragment carries the
        // fragment's index in the upper bits.
        assertEquals(200 + slot, started.requestCode & 0xffff);
        assertEquals("image/*", started.intent.getType());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File file = new File(output.getPath());
        assertEquals("back_" + (200 + slot) + ".jpeg", file.getName());
        if (resultCode == Activity.RESULT_OK) {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colour);
            // Above 100 px the picture is filled with random reddish pixels from seed 1, the same
            // each run, so the JPEG compresses poorly. Red is 160 to 255 and green and blue 0 to
            // 95, so dominant() still reads red.
            if (size > 100) {
                Random random = new Random(1);
                int[] pixels = new int[size * size];
                for (int i = 0; i < pixels.length; i++)
                    pixels[i] = Color.rgb(160 + random.nextInt(96), random.nextInt(96), random.nextInt(96));
                bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        }
        // The result intent is empty: the app must find the picture at the EXTRA_OUTPUT path it
        // chose itself.
        shadowOf(host.activity).receiveResult(started.intent, resultCode, new Intent());
        host.settle();
        return file;
    }

    /** Centre pixel of the background the user sees (the front frame lies over the back one). */
    private int shown() {
        FrameLayout front = host.activity.mFL_Front;
        FrameLayout frame = front.getVisibility() == View.VISIBLE ? front : host.activity.mFL_Back;
        // The chosen frame must be visible, so a hidden back frame fails here instead of reporting
        // an old picture.
        assertEquals(View.VISIBLE, frame.getVisibility());
        // Assumes the background is a BitmapDrawable; any other drawable fails with
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) frame.getBackground()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private int bg1() {
        Bitmap bitmap = BitmapFactory.decodeResource(host.app.getResources(), R.drawable.bg1);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** The pure colour nearest the pixel's strongest channel. */
    private static int dominant(int pixel) {
        int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
        // Red needs r strictly above both others, and other ties fall to blue: (200,50,30) gives
        // RED, and (0,0,0) gives BLUE because g > b is false.
        if (r > g && r > b)
            return Color.RED;
        return g > b ? Color.GREEN : Color.BLUE;
    }
}
