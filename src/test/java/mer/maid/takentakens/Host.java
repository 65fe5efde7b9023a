package mer.maid.takentakens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;

import com.squareup.picasso.Picasso;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import mer.maid.takentakens.data.KHLJ_ModsDbHelper;

/**
 * Plays the part of the Android host that Robolectric leaves out: a new process (no singletons left
 * from an earlier application), each provider of the app's manifest created with its own
 * ProviderInfo, and one external storage folder that holds the public Downloads folder; then its
 * main loop and the start of each activity that the app asks for.
 */
public final class Host {

    @SuppressWarnings("unchecked")
    public static void start() throws Exception {
        // Robolectric makes a new application for each test, but statics survive. Left set, the
        // helper and Picasso would keep the earlier application's context.
        clearStatic(KHLJ_ModsDbHelper.class, "mInstance");
        clearStatic(Picasso.class, "singleton");

        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers;
        for (ProviderInfo info : providers) {
            Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(info.name)).create(info);
        }
        // The public Downloads folder then lies inside external storage, where the app copies
        // mods.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    private static void clearStatic(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Moves the clock in steps, giving the app's own threads (Picasso's) real time between them. */
    public static void idle(long millis) throws InterruptedException {
        // This runs in 50 ms steps and rounds up: idle(120) runs 3 steps, 150 ms. idle(0) runs
        // none.
        for (long step = 0; step < millis; step += 50) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Starts the activity that the given one asked for last, as Android does: with a copy of its intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> follow(Activity from) throws Exception {
        Parcel parcel = Parcel.obtain();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each start can be
        // followed only once.
        shadowOf(from).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinding is needed before reading, or createFromParcel would read from the end.
        parcel.setDataPosition(0);
        Intent next = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
    }
}
