/*
 * Gallery of pictures the app has saved, shown in a two-column grid. On create it asks for storage
 * permission and calls loadImages, which on older devices lists the save folder under DCIM and on
 * API 29 and above queries MediaStore for images whose path contains the save folder name. Either
 * loader builds a newest-first list of URIs, installs an ImageAdapter and loads the banner ad, or
 * else clears the adapter and shows the empty text. Tapping a picture opens SaveActivity with its
 * URI, and the list reloads each time the activity restarts.
 */
package com.evlelor.photoframe;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import utils.StoragePermissions;

import photoframe.text.SpacingItemDecoration;

import com.bumptech.glide.Glide;
import com.dual.kidsphotoframes.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class MyCreationActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    private final int columnCount = 1;
    /**
     * The public DCIM directory joined with SAVE_FOLDER, set in onCreate; only the pre-API-29
     * loading paths read it.
     */
    private File saveDirectory;
    private TextView emptyText;
    AdView adView;

    /**
     * Adapter over a fixed list of image URIs, where each grid position equals its index in uris.
     */
    public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<Uri> uris;

        private class ImageViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            private ImageViewHolder(View view) {
                super(view);
                // The progress bar is hidden once per holder, and nothing in this adapter shows it
                // again.
                view.findViewById(R.id.progressbar).setVisibility(View.GONE);
                imageView = view.findViewById(R.id.ivImage);
                imageView.setOnClickListener(view1 -> {
                    onImageClick(view1);
                });
            }
            private void onImageClick(View v) {
                Intent intent = new Intent(MyCreationActivity.this.getApplicationContext(),
                        SaveActivity.class);
                // getAdapterPosition() is this holder's current place in the adapter, so the tapped
                // image opens.
                intent.putExtra("filepath123", uris.get(getAdapterPosition()));
                // SaveActivity receives the image URI under "filepath123" and the string "Yes"
                // under "isfrom_gallery".
                intent.putExtra("isfrom_gallery", "Yes");
                MyCreationActivity.this.startActivity(intent);
            }
        }


        private ImageAdapter(ArrayList<Uri> arrayList) {
            this.uris = arrayList;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The item is inflated without being attached, because RecyclerView adds the view to
            // its parent itself.
            return new ImageViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.image_item, viewGroup, false));
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // onCreateViewHolder only ever makes ImageViewHolder, so this check always passes;
            // Glide replaces any earlier image in a reused holder.
            if (viewHolder instanceof ImageViewHolder) {
                Glide.with(MyCreationActivity.this).load(uris.get(position))
                        .into(((ImageViewHolder) viewHolder).imageView);
            }
        }
        @Override
        public int getItemCount() {
            return uris.size();
        }
    }

    /**
     * Builds a content URI from the row's _id under the external images collection; the cursor
     * must be on a row whose projection includes _id.
     */
    private static Uri getImageUri(Cursor myCursor) {
        long id = myCursor.getLong(myCursor.getColumnIndex("_id"));
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    private void loadFilesFromDirectory(File dir) {
        List<File> files = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be read, and that case, like
        // an empty folder, ends in the empty view.
        File[] listFiles = dir.listFiles();
        if (listFiles != null) {
            if (listFiles.length > 0) {
                Collections.addAll(files, listFiles);
            }
        }
        // Newest files first
        Collections.sort(files, new Comparator<File>() {
            // Comparing f2 against f1 reverses the natural order, so larger lastModified values,
            // the newest files, sort first.
            public int compare(File f1, File f2) {
                // Example: files with lastModified values 100, 300 and 200 end up in the order
                // 300, 200, 100.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        if (files.size() > 0) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                // These are file URIs, unlike the content URIs from the MediaStore loader; the
                // adapter and SaveActivity receive either kind.
                uris.add(Uri.fromFile(files.get(i)));
            }
            emptyText.setVisibility(View.GONE);
            recyclerView.setAdapter(new MyCreationActivity.ImageAdapter(uris));
            // Both loaders request the banner only when they found at least one picture.
            adView.loadAd(new AdRequest.Builder().build());
            return;
        }
        // Clearing the adapter removes any grid left from an earlier load, for example when every
        // saved picture was deleted before a restart.
        recyclerView.setAdapter(null);
        emptyText.setVisibility(View.VISIBLE);
    }

    private void loadImagesFromMediaStore() {
        ArrayList<Uri> uris = new ArrayList<>();
        Cursor cursor = null;
        String[] projection = new String[]{"_id", "_display_name", "mime_type", "date_added"};
        Uri contentUri;
        // On API 29 and above the external volume is named explicitly; older devices use the fixed
        // external images URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentUri = MediaStore.Images.Media.getContentUri("external");
        } else {
            contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }
        try {
             // The LIKE pattern wraps SAVE_FOLDER in %, so any image path containing that name
             // matches, and date_added DESC puts the newest first.
             cursor = getContentResolver().query(contentUri, projection, "_data like ? ",
                    new String[]{"%" + StoragePermissions.SAVE_FOLDER + "%"}, "date_added DESC");
            // query can return null, in which case the list stays empty and the empty view shows.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    uris.add(getImageUri(cursor));
                }
            }

        } finally {
            // The finally block closes the cursor even when reading a row throws.
            if (cursor != null) cursor.close();
        }

        if (uris.size() > 0) {
            emptyText.setVisibility(View.GONE);
            recyclerView.setAdapter(new ImageAdapter(uris));
            adView.loadAd(new AdRequest.Builder().build());
            return;
        }
        recyclerView.setAdapter(null);
        emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * Devices below API 29 read the DCIM folder directly, while API 29 and above query MediaStore;
     * the "< M" test adds nothing to the "< Q" test.
     */
    public void loadImages() {
        // When the flag is false, only a toast appears and the grid is left as it was.
        if (KidsPhotoFrameApplication.permissionGranted) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                loadFilesFromDirectory(saveDirectory);
            } else {
                loadImagesFromMediaStore();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Permission Not Granted", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back finishes this screen and returns to the activity below it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        setContentView(R.layout.mycreation);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Allow file:// URIs to be passed to other apps
            try {
                // The same reflective StrictMode call as in the application's onCreate; a failure
                // is only printed.
                StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("My Creation");
        adView = findViewById(R.id.adView) ;
        emptyText = findViewById(R.id.txtnotavailable);
        recyclerView = findViewById(R.id.rvCreation);
        // The grid has two columns, with gaps set by SpacingItemDecoration from the dimension
        // resource one.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.one)));
        // This folder is only read by this activity, never created.
        saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                + File.separator + StoragePermissions.SAVE_FOLDER);
        // Records the permission for loadImages and, when missing, asks for it with request code 1.
        StoragePermissions.getInstance(this).requestStoragePermission(this);
        // If permission is granted later, after the request, the load comes from
        // onRequestPermissionsResult instead.
        loadImages();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_rate_more_share, menu);
        return true;
    }

    @Override
    @SuppressLint({"NonConstantResourceId"})
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Every case breaks to the final super call, so its result is what this method returns,
        // even for items handled here.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_rate:
                try {
                    intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                    startActivity(intent);
                    break;
                }catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getApplicationContext(), "Activity not found", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.action_share:
                try {
                    // Shares a plain-text message with the app name and its store address; if no
                    // app can receive it, a toast is shown.
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name)
                            + ", Please download and review it.==> https://play.google.com/store/apps/details?id="
                            + getPackageName());
                    intent.setType("text/plain");
                    startActivity(intent);
                    break;
                }catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getApplicationContext(), "Activity not found", Toast.LENGTH_LONG).show();
                }

                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 with the first result granted loads the images at once; unlike
        // loadImages, this does not check permissionGranted.
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Uses the same API 29 split as loadImages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                loadImagesFromMediaStore();
            } else {
                loadFilesFromDirectory(saveDirectory);
            }
        }
    }

    @Override
    protected void onRestart() {
        // Reloads on every restart so that pictures saved or deleted elsewhere in the meantime
        // appear.
        loadImages();
        super.onRestart();
    }
}
