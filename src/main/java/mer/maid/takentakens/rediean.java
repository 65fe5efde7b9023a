/*
 * Detail screen for one mod, passed in as the "mod" extra. It shows the mod's title, description
 * and asset image, and a favourite toggle stored through KHLJ_ModsDbHelper and keyed by the mod's
 * title. It also has a two-stage button whose label text is its only state. The first press copies
 * the mod's asset file into the public Downloads folder. After two seconds the label switches to
 * the install string, and the next press opens that copied file with the app named by mcpePackage,
 * or opens that app's store page if it is not installed.
 */
package mer.maid.takentakens;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import mer.maid.takentakens.data.KHLJ_ModsDbHelper;
import mer.maid.takentakens.other.KHLJ_ModModel;
import mer.maid.takentakens.other.KHLJ_ModUtils;

public class rediean extends AppCompatActivity {
    TextView titleView, descView, installButton;
    ImageView imageView, favButton, backButton;
    KHLJ_ModModel modModel = null;

    String mcpePackage = "com.mojang.minecraftpe";
    static final int PERMISSION_REQUEST_CODE = 7878;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.khlj_act_details);

        // getSupportActionBar can return null; the catch absorbs that, so the screen still opens.
        try{ getSupportActionBar().hide(); }catch (Exception e){ }

        titleView       = findViewById(R.id.khlj_title);
        descView        = findViewById(R.id.khlj_desc);
        imageView       = findViewById(R.id.khlj_image);
        favButton       = findViewById(R.id.khlj_fav);
        backButton      = findViewById(R.id.khlj_back);
        installButton   = findViewById(R.id.khlj_install);

        try{
            // modModel stays null when the extra is missing, and the views are then left unfilled.
            modModel = getIntent().getParcelableExtra("mod");
        }catch (Exception e){ }

        if(modModel != null){
            titleView.setText(modModel.getKhlj_mTitle());
            descView.setText(modModel.getKhlj_mDesc());
            // The image name from the model is appended to KHLJ_ASSETS_IMAGE_PATH and loaded by
            // Picasso.
            Picasso.get().load(KHLJ_ModUtils.KHLJ_ASSETS_IMAGE_PATH + modModel.getKhlj_mImage()).into(imageView);
            updateFavs();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String installText = getResources().getString(R.string.install);

                // Compares the label on screen with the install string; any other label starts the
                // copy step.
                if(installButton.getText().toString().equals(installText)){
                    importToMcpe();
                }else{
                    importMod();
                }
            }
        });

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KHLJ_ModsDbHelper modsDbHelper = KHLJ_ModsDbHelper.getInstance(rediean.this);

                // Decides the toggle direction from the stored favourites list, matched by title,
                // and not from the model's own flag; the model flag is then set to match so
                // updateFavs can redraw.
                if(KHLJ_ModUtils.khlj_isFavMds(modsDbHelper.khlj_getListFavs(), modModel.getKhlj_mTitle())){
                    modsDbHelper.khlj_remModFromFavs(modModel.getKhlj_mTitle());
                    modModel.setKhlj_mFavs(0);
                }else{
                    modsDbHelper.khlj_addModToFavs(modModel.getKhlj_mTitle());
                    modModel.setKhlj_mFavs(1);
                }

                updateFavs();
            }
        });
    }

    void updateFavs(){
        // A flag of exactly 1 shows the active icon; every other value shows the inactive one.
        if (modModel.getKhlj_mFavs() == 1){
            favButton.setImageResource(R.drawable.khlj_fav_active);
        }else{
            favButton.setImageResource(R.drawable.khlj_fav_inactive);
        }
    }

    void importMod(){
        // Without permission this only asks for it; the copy does not start here and runs on a
        // later tap once permission has been granted.
        if(!hasStoragePermission()){
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }else{
            // The button is disabled, and startTimer switches it to "install" after 2 s once the
            // copy succeeded; a failed copy gives the button back as it was.
            installButton.setEnabled(false);
            installButton.setText(R.string.downloading);

            if(saveFile()){
                startTimer();
            }else{
                installButton.setText(R.string.download);
                installButton.setEnabled(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // an empty result means the request was cancelled
                boolean permissionAccepted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
        }
    }

    protected boolean hasStoragePermission(){
        boolean hasPermission = false;

        try{
            // Any exception is treated as no permission.
            hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }catch (Exception e){}

        return hasPermission;
    }

    private boolean isMcpeInstalled() {
        boolean installed = false;

        try {
            // getPackageInfo throws when the package is absent, which leaves installed false.
            getPackageManager().getPackageInfo(mcpePackage, 0);
            installed = true;
        }catch (Exception e){}

        return installed;
    }

    private void openMcpeStore() {
        try{
            // Tries the market: scheme first; if no activity can handle it, the exception leads to
            // the web store address.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mcpePackage)));
        }catch (Exception e){
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mcpePackage)));
        }
    }

    private boolean saveFile(){
        try{
            // Deletes any earlier copy first so the new copy replaces it; a failed delete is only
            // logged.
            String installedFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + modModel.getKhlj_mFile();
            File installedFile = new File(installedFilePath);
            installedFile.delete();
        }catch (Exception e){
            e.printStackTrace();
        }

        File  dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());

        try {
            if(!dir.exists()) {
                dir.mkdirs();
            }

            // Source file is read from the "polisk/" asset folder under the mod's file name.
            InputStream is = getAssets().open("polisk/".concat(modModel.getKhlj_mFile()));

            try (OutputStream output = new FileOutputStream(new File(dir, modModel.getKhlj_mFile()))) {
                // Copies in 1024-byte chunks until read returns -1.
                byte[] buffer = new byte[1024];
                int read;

                while ((read = is.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }

                output.flush();
                // True is returned only after the full copy and flush; the finally block still
                // closes the asset stream.
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure to create, open, write or close ends here as false, which lets importMod
        // restore the button.
        return false;
    }

    private void startTimer(){
        // Interval equals the total length, so this works as a single two-second delay; onTick is
        // empty.
        new CountDownTimer(2000, 2000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                try{
                    installButton.setText(R.string.install);
                    installButton.setEnabled(true);
                }catch (Exception e){}
            }
        }.start();
    }

    private void importToMcpe() {
        if(!isMcpeInstalled()){
            openMcpeStore();
        }else{
            try{
                String installedFilePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/" + modModel.getKhlj_mFile();
                File installedFile = new File(installedFilePath);
                Intent importMapIntent;
                Uri mapUri;

                // Nothing happens if the copied file is missing, for example when the copy step
                // was never run.
                if(installedFile.exists()){
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                        mapUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", installedFile);
                        importMapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                        importMapIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        mapUri = Uri.fromFile(installedFile);
                        importMapIntent = new Intent(Intent.ACTION_VIEW);
                        importMapIntent.setData(mapUri);
                    }

                    // Targets that package's ".MainActivity" explicitly; any exception, such as no
                    // matching activity, is swallowed and the press has no effect.
                    importMapIntent.setComponent(new ComponentName(mcpePackage, mcpePackage + ".MainActivity"));
                    startActivity(importMapIntent);
                }
            }catch (Exception e){}
        }
    }
}
