/*
 * Holds shared constants and the title lookup used to decide whether a mod is a favourite.
 */
package mer.maid.takentakens.other;

import java.util.ArrayList;

public class KHLJ_ModUtils {

	public static final String
			KHLJ_ASSETS_IMAGE_PATH = "file:///android_asset/polisk/";

	public static final int KHLJ_MODS_COUNT = 20;

	/**
	 * Scans the whole list and returns true if any title equals this one exactly, case included.
	 * An empty list gives false.
	 */
	public static boolean khlj_isFavMds(ArrayList<KHLJ_ModModel> favs,
										String title) {
			boolean isFavorite = false;
			for (KHLJ_ModModel mod : favs) {
				if (mod.getKhlj_mTitle().equals(title))
					isFavorite = true;
			}
			return isFavorite;
	}

}
