/*
 * Checks the mods store through KHLJ_ModsHelperInterface, the same calls that the screens make.
 * Host.start runs first so that getInstance builds a new helper. Saved fields come back in the
 * order of the list, and favourites are set and cleared by title. Removing favourites never drops
 * rows from the full list.
 */
package mer.maid.takentakens.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mer.maid.takentakens.Host;
import mer.maid.takentakens.other.KHLJ_ModModel;

/** Job 9: the mods store, through the interface that the app's screens use. */
@RunWith(RobolectricTestRunner.class)
public class KHLJ_ModsDbHelperTest {

    @Test
    public void savesModsAndMarksFavouritesByTitle() throws Exception {
        Host.start();
        KHLJ_ModsHelperInterface store = KHLJ_ModsDbHelper.getInstance(RuntimeEnvironment.getApplication());
        ArrayList<KHLJ_ModModel> mods = new ArrayList<>();
        // The apostrophe in the title checks that favouriting and unfavouriting by title work for
        // a title containing a quote character.
        mods.add(new KHLJ_ModModel("Steve's Hut", "hut.png", "hut.mcworld", "A hut.", 0));
        mods.add(new KHLJ_ModModel("Big Tower", "tower.png", "tower.mcworld", "A tower.", 0));
        store.khlj_saveListMods(mods);

        List<KHLJ_ModModel> all = store.khlj_getListAll();
        assertEquals(2, all.size());
        assertEquals("Steve's Hut", all.get(0).getKhlj_mTitle());
        assertEquals("hut.png", all.get(0).getKhlj_mImage());
        assertEquals("hut.mcworld", all.get(0).getKhlj_mFile());
        assertEquals("A hut.", all.get(0).getKhlj_mDesc());
        assertTrue(store.khlj_getListFavs().isEmpty());

        store.khlj_addModToFavs("Steve's Hut");
        store.khlj_addModToFavs("Big Tower");
        // Adding two and removing one must leave only the other, so removal matches its own title
        // alone.
        store.khlj_remModFromFavs("Big Tower");
        List<KHLJ_ModModel> favs = store.khlj_getListFavs();
        assertEquals(1, favs.size());
        assertEquals("Steve's Hut", favs.get(0).getKhlj_mTitle());
        store.khlj_remModFromFavs("Steve's Hut");
        assertTrue(store.khlj_getListFavs().isEmpty());
        // Both rows remain after every favourite is cleared.
        assertEquals(2, store.khlj_getListAll().size());
    }
}
