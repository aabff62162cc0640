/*
 * Robolectric tests that drive the app as a user does: they build MainActivity, tap a row, and
 * start DetailModActivity from the Intent it sent. A local HttpServer serves the mod and livery
 * bytes, plus a /cut path that breaks off mid-body. openServedMod points the static URLs at that
 * server and dirInstall at a temporary folder. setUp resets the SettingsAlien values the tests
 * change and makes AsyncTask work run on the calling thread, so each download is done once the
 * main looper is idled.
 */
package com.solvivex.keralabussimulatormodbussid;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.solvivex.keralabussimulatormodbussid.config.SettingsAlien;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DetailModActivityTest {
    /**
     * Fixed bodies; saved files are compared with them byte for byte.
     */
    private static final byte[] MOD = "mod file bytes".getBytes(StandardCharsets.UTF_8);
    private static final byte[] LIVERY = "livery png bytes".getBytes(StandardCharsets.UTF_8);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        SettingsAlien.SELECT_ADS = "ADMOB";
        SettingsAlien.AUTOMATIC_LINK_DOWNLOAD = "1";
        SettingsAlien.ON_OFF_MODE_REWARD = "1";
        SettingsAlien.COINS = 100;
        SettingsAlien.USE_COINS_FOR_MOD = 10;
        // Runs AsyncTask background work at once on the thread that calls execute, so downloads
        // need no waiting.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port; base is read from the started server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        serve("/mod", MOD);
        serve("/livery", LIVERY);
        server.createContext("/cut", exchange -> {
            // A length of 0 means a chunked body. Four bytes are sent, then the exception ends the
            // handler before the body is finished, so the client sees a broken download.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(MOD, 0, 4);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Starts the launcher and taps the mod at position, as a user does. */
    private DetailModActivity openMod(int position) {
        // setup runs create, start and resume. The tap then makes MainActivity fill the statics
        // and start the detail screen, and that Intent is captured and used to build it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.listMods);
        shadowOf(list).performItemClick(position);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailModActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(DetailModActivity.class, started).setup().get();
    }

    /** Opens the mod with its files served here and dirInstall in a temporary folder. */
    private DetailModActivity openServedMod(int position) {
        DetailModActivity detail = openMod(position);
        // Set after openMod, because the tap overwrites the URLs from the catalogue and
        // MainActivity.onCreate sets dirInstall.
        MainActivity.URL_MOD = base + "/mod";
        // A mod whose livery is the text null keeps it, so the no-livery path still applies.
        if (!MainActivity.URL_LIVERY.equals("null")) MainActivity.URL_LIVERY = base + "/livery";
        MainActivity.dirInstall = folder.getRoot().getPath();
        return detail;
    }

    /** Taps the layout's DOWNLOAD (index 0) or LIVERY (index 1) button. */
    private void tapButton(DetailModActivity detail, int index) {
        // The buttons are found by position among txtTitle's siblings: index 0 is child 3 and
        // index 1 is child 4. A change to the layout's child order breaks this.
        ViewGroup content = (ViewGroup) detail.findViewById(R.id.txtTitle).getParent();
        content.getChildAt(3 + index).performClick();
        // Idling runs whatever the click posted to the main thread.
        shadowOf(getMainLooper()).idle();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void confirmDownload() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the main-thread part of the download, such as the result toast.
        shadowOf(getMainLooper()).idle();
    }

    private int savedCoins(Context context) {
        // -1 stands for no saved balance.
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("id", -1);
    }

    @Test
    public void launcherOpensTheTappedMod() {
        // Position 1 is the second mod of the shipped mods.json.
        openMod(1);
        assertEquals("KSRTC Fast Passenger", MainActivity.TITLE_MOD);
        assertEquals("KSRTC", MainActivity.CATEGORY_MOD);
        assertEquals("file:///android_asset/covers/fast-passenger.png", MainActivity.IMAGE_URL);
        assertEquals("https://example.com/mods/fast-passenger.bussidmod", MainActivity.URL_MOD);
        assertEquals("https://example.com/liveries/fast-passenger.png", MainActivity.URL_LIVERY);
        assertEquals(".bussidmod", MainActivity.EXTENSI);
        assertEquals(MainActivity.TITLE_MOD, MainActivity.POSFAVORITE.getTitle());
        assertTrue(new File(MainActivity.dirInstall).isDirectory());
    }

    @Test
    public void detailShowsTheModAndBackArrowCloses() throws Exception {
        DetailModActivity detail = openMod(0);
        assertEquals("Kerala Tourist Bus", ((TextView) detail.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("Tourist", ((TextView) detail.findViewById(R.id.txtCategory)).getText().toString());
        ImageView cover = detail.findViewById(R.id.imgCoverDetail);
        // Glide loads on its own threads and posts the image to the main thread. So this polls up
        // to 100 times at 50 ms, about five seconds in all.
        for (int i = 0; i < 100 && cover.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertNotNull("Glide loads the cover", cover.getDrawable());

        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        // The toolbar's back arrow is an ImageButton child, and clicking it must finish the
        // activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        assertTrue(detail.isFinishing());
    }

    @Test
    public void heartSavesAndRemovesTheFavourite() {
        DetailModActivity first = openMod(0);
        ImageView heart = first.findViewById(R.id.imgFav);
        // The heart's tag holds its state: gray for not a favourite, red for a favourite.
        assertEquals("gray", heart.getTag());
        heart.performClick();
        assertEquals("red", heart.getTag());

        // New detail screens read the saved favourites, so mod 0 stays red and mod 1, never added,
        // stays gray.
        assertEquals("red", openMod(0).findViewById(R.id.imgFav).getTag());
        assertEquals("gray", openMod(1).findViewById(R.id.imgFav).getTag());

        DetailModActivity again = openMod(0);
        again.findViewById(R.id.imgFav).performClick();
        assertEquals("gray", again.findViewById(R.id.imgFav).getTag());
        assertFalse(again.checkFavoriteItem(MainActivity.POSFAVORITE, again));
    }

    @Test
    public void adSlotIsFilledOnlyByTheSelectedNetwork() {
        RelativeLayout ads = openMod(0).findViewById(R.id.layAds);
        // Exactly one child, because each stub call adds one label; a second fill would show as
        // two.
        assertEquals(1, ads.getChildCount());
        assertEquals("ADMOB medium native", ((TextView) ads.getChildAt(0)).getText().toString());

        SettingsAlien.SELECT_ADS = "FACEBOOK";
        ads = openMod(0).findViewById(R.id.layAds);
        assertEquals("FACEBOOK medium banner", ((TextView) ads.getChildAt(0)).getText().toString());

        // A network name that matches none fills nothing.
        SettingsAlien.SELECT_ADS = "NONE";
        assertEquals(0, ((RelativeLayout) openMod(0).findViewById(R.id.layAds)).getChildCount());
    }

    @Test
    public void downloadButtonSavesTheModAndChargesCoins() throws Exception {
        DetailModActivity detail = openServedMod(0);
        // The saved name is the title plus the catalogue's extension.
        File file = new File(folder.getRoot(), "Kerala Tourist Bus.bussidmod");
        MainActivity.URL_MOD = base + "/cut";
        tapButton(detail, 0);
        confirmDownload();
        // After the /cut failure, no partial file remains and no coins are taken.
        assertFalse(file.exists());
        assertEquals(100, SettingsAlien.COINS);
        assertEquals("Download failed: try again", ShadowToast.getTextOfLatestToast());

        MainActivity.URL_MOD = base + "/mod";
        tapButton(detail, 0);
        confirmDownload();
        assertArrayEquals(MOD, Files.readAllBytes(file.toPath()));
        // 100 coins minus USE_COINS_FOR_MOD 10 gives 90, both in the static and in the saved
        // preference.
        assertEquals(90, SettingsAlien.COINS);
        assertEquals(90, savedCoins(detail));
        assertEquals("Download finished", ShadowToast.getTextOfLatestToast());

        assertTrue(file.delete());
        // With rewards off the download is free, so the saved balance stays 90.
        SettingsAlien.ON_OFF_MODE_REWARD = "0";
        tapButton(detail, 0);
        confirmDownload();
        assertTrue(file.exists());
        assertEquals(90, savedCoins(detail));
    }

    @Test
    public void liveryButtonSavesTheLiveryAndChargesCoins() throws Exception {
        DetailModActivity detail = openServedMod(1);
        // A livery is saved as the title plus .png.
        File file = new File(folder.getRoot(), "KSRTC Fast Passenger.png");
        MainActivity.URL_LIVERY = base + "/cut";
        tapButton(detail, 1);
        confirmDownload();
        assertFalse(file.exists());
        assertEquals(100, SettingsAlien.COINS);
        assertEquals("Download failed: try again", ShadowToast.getTextOfLatestToast());

        MainActivity.URL_LIVERY = base + "/livery";
        tapButton(detail, 1);
        confirmDownload();
        assertArrayEquals(LIVERY, Files.readAllBytes(file.toPath()));
        assertEquals(90, savedCoins(detail));
        assertEquals("Livery downloaded: KSRTC Fast Passenger", ShadowToast.getTextOfLatestToast());

        assertTrue(file.delete());
        SettingsAlien.ON_OFF_MODE_REWARD = "0";
        tapButton(detail, 1);
        confirmDownload();
        assertTrue(file.exists());
        assertEquals(90, savedCoins(detail));
    }

    @Test
    public void downloadsAreRefusedWithoutCoinsForFilesThereOrWithoutLivery() throws Exception {
        DetailModActivity detail = openServedMod(2);
        // Position 2 has no livery, so a toast comes instead of a confirm dialog.
        tapButton(detail, 1);
        assertEquals("There is no livery for Private Town Bus", ShadowToast.getTextOfLatestToast());

        // A one-byte file already in place must be refused and left as it was.
        Files.write(new File(folder.getRoot(), "Private Town Bus.bussidmod").toPath(), new byte[]{1});
        tapButton(detail, 0);
        confirmDownload();
        assertEquals("The file is already in Download / Bus Mods", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(new File(folder.getRoot(), "Private Town Bus.bussidmod").toPath()));

        // 5 coins are fewer than the 10 a download costs, so a Not enough coins dialog comes and
        // nothing is charged.
        SettingsAlien.COINS = 5;
        tapButton(detail, 0);
        TextView title = latestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals("Not enough coins", title.getText().toString());
        assertEquals(5, SettingsAlien.COINS);
    }

    @Test
    public void linkModeOpensTheBrowserAndTitlesStayInDirInstall() throws Exception {
        DetailModActivity detail = openServedMod(0);
        // Link mode opens the mod URL in a browser Intent instead of downloading.
        SettingsAlien.AUTOMATIC_LINK_DOWNLOAD = "0";
        tapButton(detail, 0);
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/mod", browser.getDataString());
        MainActivity.URL_LIVERY = "null";
        tapButton(detail, 1);
        // Without a livery, nothing is started.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("There is no livery for Kerala Tourist Bus", ShadowToast.getTextOfLatestToast());
        MainActivity.URL_LIVERY = base + "/livery";

        SettingsAlien.AUTOMATIC_LINK_DOWNLOAD = "1";
        File dirInstall = folder.newFolder("Mods");
        MainActivity.dirInstall = dirInstall.getPath();
        // A title of ../x must not put x.png outside dirInstall in its parent folder, and nothing
        // is written inside dirInstall either.
        MainActivity.TITLE_MOD = "../x";
        tapButton(detail, 1);
        confirmDownload();
        assertFalse(new File(folder.getRoot(), "x.png").exists());
        assertEquals(0, dirInstall.list().length);
    }
}
