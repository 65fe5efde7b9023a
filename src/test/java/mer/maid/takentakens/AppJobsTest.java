/*
 * Drives the app through its user jobs under Robolectric, always starting from the launcher
 * activity dreams rather than building later screens directly. Every test calls Host.start before
 * getting the store, and reaches later screens through helpers. main lets the splash run out and
 * starts what it asked for. open clicks a row, stops the list screen as Android would, and starts
 * the details from a parcelled copy of their intent. Expected titles come from the bundled JSON
 * asset. Host.idle moves the main looper in 50 ms steps, so timed UI changes and Picasso image
 * loads can finish.
 */
package mer.maid.takentakens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import mer.maid.takentakens.data.KHLJ_ModsDbHelper;
import mer.maid.takentakens.fragments.KHLJ_FrgAll;
import mer.maid.takentakens.fragments.KHLJ_FrgFavs;
import mer.maid.takentakens.other.KHLJ_ModModel;

/** Jobs 1 to 8 of the app, each reached as its user reaches it: from the launcher activity dreams. */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    Application app;
    KHLJ_ModsDbHelper store;

    /**
     * Host.start must run before getInstance, because it clears the helper's static instance;
     * otherwise the store would be the one built for an earlier test's application.
     */
    @Before
    public void setUp() throws Exception {
        Host.start();
        app = RuntimeEnvironment.getApplication();
        store = KHLJ_ModsDbHelper.getInstance(app);
    }

    // Job 1: start and seed

    @Test
    public void splashSeedsTheModsAnimatesAndOpensSolan() throws Exception {
        // The store is already seeded when setup() returns, in the asset's order of titles.
        dreams splash = Robolectric.buildActivity(dreams.class).setup().get();
        assertEquals(seedTitles(), titles(store.khlj_getListAll()));

        TextView progress = splash.findViewById(R.id.khlj_tv_progress);
        String before = progress.getText().toString();
        Host.idle(500);
        String after = progress.getText().toString();
        assertTrue(before.contains(app.getString(R.string.loading)));
        // The text after 500 ms still holds the earlier text, so the progress label is extended
        // rather than replaced.
        assertTrue(after.contains(before));

        // With the first 500 ms, 3000 ms have passed since start, enough for the splash to finish
        // and start solan.
        Host.idle(2500);
        assertTrue(splash.isFinishing());
        assertEquals(solan.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void laterStartKeepsTheStoredRows() {
        Robolectric.buildActivity(dreams.class).setup();
        store.khlj_addModToFavs("Sky Islands");
        // A second start must not seed again: the count stays at 20 and the favourite set in
        // between survives.
        Robolectric.buildActivity(dreams.class).setup();
        assertEquals(20, store.khlj_getListAll().size());
        assertEquals(List.of("Sky Islands"), titles(store.khlj_getListFavs()));
    }

    // Job 2: tabs

    @Test
    public void tabsSwitchFragmentsAndMarkTheActiveTab() throws Exception {
        solan main = main().get();
        assertTab(main, true);
        main.findViewById(R.id.khlj_favs).performClick();
        // The fragment transaction is committed asynchronously, so the looper must run before the
        // shown fragment is checked.
        Host.idle(100);
        assertTab(main, false);
        main.findViewById(R.id.khlj_mods).performClick();
        Host.idle(100);
        assertTab(main, true);
    }

    // Job 3: all mods

    @Test
    public void allModsListsEveryModAndItsStarTogglesTheFavourite() throws Exception {
        ListView list = list(main().get());
        assertEquals(seedTitles(), rowTitles(list));
        // Row images load on Picasso's own threads, so real time and looper steps are given before
        // the drawable is checked.
        Host.idle(1000);
        assertNotNull(((ImageView) list.getChildAt(0).findViewById(R.id.khlj_image)).getDrawable());

        // rows recycled by scrolling show their own mod's description
        list.setSelection(10);
        // After setSelection(10), child i shows mod 10 + i; for example child 0 must show the
        // description of mod 10, which a wrongly reused row view would not.
        Host.idle(100);
        List<KHLJ_ModModel> mods = store.khlj_getListAll();
        for (int i = 0; i < list.getChildCount(); i++) {
            String desc = ((TextView) list.getChildAt(i).findViewById(R.id.khlj_desc)).getText().toString();
            assertEquals(mods.get(10 + i).getKhlj_mDesc(), desc);
        }
        list.setSelection(0);
        Host.idle(100);

        // Child 0 is the first seeded mod, Castle Keep; a second tap must undo the first, in both
        // the store and the star drawable.
        tapStar(list, 0);
        assertEquals(List.of("Castle Keep"), titles(store.khlj_getListFavs()));
        assertStar(list.getChildAt(0), R.drawable.khlj_fav_active);
        tapStar(list, 0);
        assertTrue(store.khlj_getListFavs().isEmpty());
        assertStar(list.getChildAt(0), R.drawable.khlj_fav_inactive);
    }

    // Job 4: favourites

    @Test
    public void favouritesListOnlyFavouritesAndRebuildAtTheSamePlace() throws Exception {
        List<String> seeded = seedTitles();
        solan main = main().get();
        // Favourites are written straight into the store before the tab is opened, so the
        // favourites list must read the store when it is shown.
        for (String title : seeded.subList(0, 15)) store.khlj_addModToFavs(title);
        main.findViewById(R.id.khlj_favs).performClick();
        Host.idle(100);
        ListView list = list(main);
        assertEquals(seeded.subList(0, 15), rowTitles(list));

        // With selection 6, child 0 is seeded title 6. Removing it leaves 14 rows, and the first
        // visible position stays 6, which now shows seeded title 7.
        list.setSelection(6);
        Host.idle(100);
        tapStar(list, 0);
        assertEquals(14, list.getAdapter().getCount());
        assertEquals(6, list.getFirstVisiblePosition());
        assertFalse(titles(store.khlj_getListFavs()).contains(seeded.get(6)));
        assertFalse(rowTitles(list).contains(seeded.get(6)));
    }

    // Jobs 5 and 6: open a mod, its details

    @Test
    public void rowOpensDetailsWhoseStarShowsOnReturn() throws Exception {
        ActivityController<solan> main = main();
        ListView list = list(main.get());
        // Row 2 is the third seeded mod, Desert Temple Run.
        rediean details = open(main, list, 2);
        // The list stays disabled while the details are open and is enabled again only after back
        // resumes the main screen.
        assertFalse(list.isEnabled());
        assertEquals("Desert Temple Run", ((TextView) details.findViewById(R.id.khlj_title)).getText().toString());

        details.findViewById(R.id.khlj_fav).performClick();
        back(main, details);
        assertTrue(list.isEnabled());
        // The favourite was set in the details screen, so the row's star is only right if the list
        // reloads from the store on resume.
        assertStar(list.getChildAt(2), R.drawable.khlj_fav_active);

        // opened again after the favourite was removed in the details, it shows as no favourite
        details = open(main, list, 2);
        details.findViewById(R.id.khlj_fav).performClick();
        back(main, details);
        // The details are opened a third time to check that their star reads the store, not the
        // mod copy in the row's intent.
        details = open(main, list, 2);
        assertStar(details.findViewById(R.id.khlj_fav), R.drawable.khlj_fav_inactive);
    }

    @Test
    public void detailsShowTheModAndToggleItsFavourite() throws Exception {
        rediean details = details(0);
        // The details receive the chosen mod as a parcelable extra under the key "mod".
        KHLJ_ModModel mod = details.getIntent().getParcelableExtra("mod");
        assertEquals("Castle Keep", mod.getKhlj_mTitle());
        assertEquals(store.khlj_getListAll().get(0).getKhlj_mDesc(), ((TextView) details.findViewById(R.id.khlj_desc)).getText().toString());
        Host.idle(1000);
        assertNotNull(((ImageView) details.findViewById(R.id.khlj_image)).getDrawable());

        details.findViewById(R.id.khlj_fav).performClick();
        assertEquals(List.of("Castle Keep"), titles(store.khlj_getListFavs()));
        assertStar(details.findViewById(R.id.khlj_fav), R.drawable.khlj_fav_active);
        details.findViewById(R.id.khlj_fav).performClick();
        assertTrue(store.khlj_getListFavs().isEmpty());
        assertStar(details.findViewById(R.id.khlj_fav), R.drawable.khlj_fav_inactive);

        details.findViewById(R.id.khlj_back).performClick();
        assertTrue(details.isFinishing());
    }

    // Jobs 7 and 8: download, hand to the game

    @Test
    public void installAsksForStorageThenCopiesTheModToDownloads() throws Exception {
        rediean details = details(1);
        TextView install = details.findViewById(R.id.khlj_install);
        // Host.start maps the public directories onto external storage, so the copy lands in a
        // Downloads folder inside the emulated external storage.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "sky_islands.mcworld");

        // Without the permission, the first click only asks for WRITE_EXTERNAL_STORAGE and writes
        // nothing.
        install.performClick();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(details).getLastRequestedPermission().requestedPermissions);
        assertFalse(copy.exists());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install.performClick();
        // With the permission, the copy is complete when the click returns, byte for byte equal to
        // the asset polisk/sky_islands.mcworld. The button then shows the downloading text and
        // stays disabled until about 2 s of clock have passed.
        assertArrayEquals(asset("polisk/sky_islands.mcworld"), Files.readAllBytes(copy.toPath()));
        assertEquals(app.getString(R.string.downloading), install.getText().toString());
        assertFalse(install.isEnabled());
        Host.idle(2000);
        assertEquals(app.getString(R.string.install), install.getText().toString());
        assertTrue(install.isEnabled());
    }

    @Test
    public void installHandsTheCopyToTheGameOrOpensItsStorePage() throws Exception {
        rediean details = details(1);
        TextView install = details.findViewById(R.id.khlj_install);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        install.performClick();
        Host.idle(2000);

        // After the download, with the game not installed, the click opens the game's market page.
        install.performClick();
        assertEquals(Uri.parse("market://details?id=com.mojang.minecraftpe"), shadowOf(details).getNextStartedActivity().getData());

        // without a market app the web page opens
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        // With activity checks on, Robolectric throws for an intent that no registered activity
        // resolves. The market intent then fails, and the app must fall back to the https page,
        // which the browser entry resolves.
        shadowOf(app).checkActivities(true);
        install.performClick();
        assertEquals(web.getData(), shadowOf(details).getNextStartedActivity().getData());
        // Checks are turned off again so that the later intent to the game's component is not
        // rejected.
        shadowOf(app).checkActivities(false);

        PackageInfo game = new PackageInfo();
        game.packageName = "com.mojang.minecraftpe";
        // Once the game package is present, the click sends the downloaded copy to the game
        // instead of opening a store page.
        shadowOf(app.getPackageManager()).installPackage(game);
        install.performClick();
        Intent sent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("com.mojang.minecraftpe/.MainActivity", sent.getComponent().flattenToShortString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals("mer.maid.takentakens.provider", sent.getData().getAuthority());
        // The content URI can be read only because Host.start created the app's manifest
        // providers.
        try (InputStream in = app.getContentResolver().openInputStream(sent.getData())) {
            assertArrayEquals(asset("polisk/sky_islands.mcworld"), in.readAllBytes());
        }
    }

    // The way there, as its user takes it

    private static ActivityController<solan> main() throws Exception {
        dreams splash = Robolectric.buildActivity(dreams.class).setup().get();
        // 3000 ms covers the splash timer, as the first test shows, so the splash has asked for
        // solan by now.
        Host.idle(3000);
        return Host.follow(splash);
    }

    private static ListView list(Activity main) {
        return main.findViewById(R.id.khlj_listview);
    }

    private static rediean open(ActivityController<solan> main, ListView list, int position) throws Exception {
        // The row's position is passed as its id as well.
        list.performItemClick(list.getChildAt(position), position, position);
        // The main screen is paused and stopped as Android does when another activity covers it,
        // so that restarting it later runs its resume path.
        main.pause().stop();
        return Host.<rediean>follow(main.get()).get();
    }

    private static rediean details(int position) throws Exception {
        ActivityController<solan> main = main();
        return open(main, list(main.get()), position);
    }

    private static void back(ActivityController<solan> main, Activity details) throws Exception {
        details.findViewById(R.id.khlj_back).performClick();
        assertTrue(details.isFinishing());
        main.restart().resume();
        Host.idle(100);
    }

    private static void tapStar(ListView list, int child) throws Exception {
        list.getChildAt(child).findViewById(R.id.khlj_fav).performClick();
        Host.idle(100);
    }

    private static void assertStar(View star, int drawable) {
        // Takes either the star view itself or a row view that contains one.
        ImageView image = star instanceof ImageView ? (ImageView) star : star.findViewById(R.id.khlj_fav);
        assertEquals(drawable, shadowOf(image.getDrawable()).getCreatedFromResId());
    }

    private static void assertTab(solan main, boolean mods) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.khlj_container);
        assertEquals(mods ? KHLJ_FrgAll.class : KHLJ_FrgFavs.class, shown.getClass());
        int[][] indicators = {{R.id.khlj_mods1, R.id.khlj_mods2, R.id.khlj_mods3}, {R.id.khlj_favs1, R.id.khlj_favs2, R.id.khlj_favs3}};
        for (int tab = 0; tab < 2; tab++) {
            // Tab 0 is the mods tab; each tab is active exactly when it matches the mods flag.
            boolean active = (tab == 0) == mods;
            for (int id : indicators[tab]) assertEquals(active ? View.VISIBLE : View.GONE, main.findViewById(id).getVisibility());
            View menu = main.findViewById(tab == 0 ? R.id.khlj_mods : R.id.khlj_favs);
            // The active tab's menu is disabled so that it cannot be clicked again, and the other
            // tab's menu is enabled.
            assertEquals(!active, menu.isEnabled());
            assertEquals(active ? R.drawable.khlj_menu_bg_active : R.drawable.khlj_menu_bg_def, shadowOf(menu.getBackground()).getCreatedFromResId());
            TextView label = main.findViewById(tab == 0 ? R.id.khlj_tv_mods : R.id.khlj_tv_favs);
            assertEquals(main.getColor(active ? R.color.green_dark : R.color.brown), label.getCurrentTextColor());
        }
    }

    private static List<String> rowTitles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built anew with a null convert view, so this covers every row of the
            // adapter, off-screen ones included, unlike getChildAt.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.khlj_title)).getText().toString());
        }
        return titles;
    }

    private static List<String> titles(List<KHLJ_ModModel> mods) {
        List<String> titles = new ArrayList<>();
        for (KHLJ_ModModel mod : mods) titles.add(mod.getKhlj_mTitle());
        return titles;
    }

    private List<String> seedTitles() throws Exception {
        // Only the first 20 entries of the asset's list object are read, keyed "0" to "19", which
        // is the number of rows the store holds after seeding.
        JSONObject list = new JSONObject(new String(asset("umbertis.json"), "UTF-8")).getJSONObject("guy2b_list");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 20; i++) titles.add(list.getJSONObject(String.valueOf(i)).getString("guy2bd4"));
        return titles;
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(name)) {
            return in.readAllBytes();
        }
    }
}
