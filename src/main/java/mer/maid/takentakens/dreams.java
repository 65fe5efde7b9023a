/*
 * Splash screen that fills the mod database from a bundled JSON asset on first run, animates a
 * loading label for splashTime milliseconds, then opens solan and closes itself. Seeding happens
 * synchronously in onCreate before the timer starts, so the database is filled before solan can
 * read it. The timer ticks every 500 ms, so 3000 ms gives about six animation frames before
 * onFinish hands over.
 */
package mer.maid.takentakens;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.InputStream;
import java.util.ArrayList;

import mer.maid.takentakens.data.KHLJ_ModsDbHelper;
import mer.maid.takentakens.other.KHLJ_ModModel;
import mer.maid.takentakens.other.KHLJ_ModUtils;

import org.json.JSONObject;

public class dreams extends AppCompatActivity {
    CountDownTimer loadTimer = null;
    /**
     * Total splash length in milliseconds; with the 500 ms interval below this sets how many dot
     * frames are shown.
     */
    long splashTime = 3000;

    TextView progressView;
    int animStep = 0;
    int transparentColor;
    SpannableString loadingText;
    ForegroundColorSpan foregroundSpan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.khlj_act_start);

        parseModsFromAssets();

        transparentColor = getResources().getColor(R.color.transparent);

        progressView = findViewById(R.id.khlj_tv_progress);

        final String loadingInitText = getResources().getString(R.string.loading);

        loadTimer = new CountDownTimer(splashTime, 500) {
            public void onTick(long millisUntilFinished) {
                // Colour 0 is fully transparent ARGB, so the leading dots take up space but stay
                // invisible, and the text stays centred while only the trailing dots seem to grow.
                foregroundSpan = new ForegroundColorSpan(0);

                // Cycles through three frames; for example, animStep 4 gives 4 % 3 = 1, so the
                // label is "..", the loading text, then "..", with the first two characters
                // hidden.
                if(animStep % 3 == 0){
                    loadingText = new SpannableString(".".concat(loadingInitText).concat("."));
                    loadingText.setSpan(foregroundSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if(animStep % 3 == 1){
                    loadingText = new SpannableString("..".concat(loadingInitText).concat(".."));
                    loadingText.setSpan(foregroundSpan, 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else{
                    loadingText = new SpannableString("...".concat(loadingInitText).concat("..."));
                    loadingText.setSpan(foregroundSpan, 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                progressView.setText(loadingText);
                animStep = animStep + 1;
            }

            public void onFinish() {
                if(loadTimer != null){
                    loadTimer.cancel();
                }

                // Finishing after the start keeps back navigation from returning to the splash.
                Intent intent = new Intent(dreams.this, solan.class);
                startActivity(intent);
                finish();
            }
        }.start();
    }

    // A splash left early (back, or destroyed) does not open solan.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(loadTimer != null){
            loadTimer.cancel();
        }
    }

    private void parseModsFromAssets(){
        KHLJ_ModsDbHelper khlj_dbHelper = KHLJ_ModsDbHelper.getInstance(this);

        // Seeds only when the stored list is empty, so later launches do not insert the records
        // again.
        if(khlj_dbHelper.khlj_getListAll().isEmpty()){
            JSONObject json_modsList;
            JSONObject json_mod;

            try{
                ArrayList<KHLJ_ModModel> models = new ArrayList<KHLJ_ModModel>();
                // If the asset read returns null, building the JSONObject throws; this is caught
                // below and nothing is saved.
                json_modsList = new JSONObject(khlj_getJsonTextAsset("umbertis.json")).getJSONObject("guy2b_list");

                // Entries are looked up by the string keys "0", "1" and so on up to
                // KHLJ_MODS_COUNT - 1; a missing key throws and aborts the whole batch.
                for(int i = 0; i < KHLJ_ModUtils.KHLJ_MODS_COUNT; i++){
                    json_mod = json_modsList.getJSONObject(i + "");

                    KHLJ_ModModel modModel = new KHLJ_ModModel();
                    modModel.setKhlj_mTitle(json_mod.getString("guy2bd4"));
                    modModel.setKhlj_mFile(json_mod.getString("guy2bt3"));
                    modModel.setKhlj_mImage(json_mod.getString("guy2bf2"));
                    modModel.setKhlj_mDesc(json_mod.getString("guy2bi1"));
                    modModel.setKhlj_mFavs(0);
                    models.add(modModel);
                }
                // Everything is saved in one call after the loop, so a failure partway through
                // saves none of the records.
                khlj_dbHelper.khlj_saveListMods(models);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8; any
     * failure returns null.
     */
    public String khlj_getJsonTextAsset(String khljFileName){
        try (InputStream is = getAssets().open(khljFileName)) {
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            return new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
