package com.evlelor.photoframe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.dual.kidsphotoframes.R;

/**
 * Shows a saved image, given as the Uri extra "filepath123". Extra "isfrom_gallery" is "Yes" when
 * opened from My Creation and "No" after a fresh save, in which case back returns to the start.
 */
public class SaveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Saved");
        Uri uri = getIntent().getParcelableExtra("filepath123");
        Glide.with(this).load(uri).into((ImageView) findViewById(R.id.ivSavedImage));
    }

    @Override
    public void onBackPressed() {
        // The constant comes first so a missing extra counts as not "No", and back then only
        // finishes this screen.
        if ("No".equals(getIntent().getStringExtra("isfrom_gallery"))) {
            // Clears the editor screens above the start screen.
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP returns to the MainActivity already in the stack and finishes every screen
            // above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow behaves like back, including the return to the start screen after a
            // fresh save.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
