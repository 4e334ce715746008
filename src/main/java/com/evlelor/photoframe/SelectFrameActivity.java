/*
 * Shows a two-column grid of frame thumbnails read once from Firebase Realtime Database, and opens
 * an editor for the tapped frame. onCreate decides from the intent whether the screen is for dual
 * frames and publishes the matching node name in the shared static StoragePermissions.framesPath.
 * loadFrames then reads that node ordered by key and installs a FrameAdapter over the results.
 * Each cell loads its thumbnail with Glide and hides its progress bar when the load ends, whether
 * it succeeds or fails. A tap sends the frame's URL, plus its dir for dual frames, to
 * EditDualFrameActivity or EditSingleFrameActivity.
 */
package com.evlelor.photoframe;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dual.kidsphotoframes.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import utils.StoragePermissions;

/**
 * Lists the frames of the category given as extra "category" ("single" or "dual") and opens the
 * matching editor with the tapped frame.
 */
public class SelectFrameActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate before loadFrames runs; the database callback later sets the adapter on
     * it.
     */
    private RecyclerView recyclerView;
    /**
     * True only when the extra is exactly "dual"; a missing or different value means single
     * frames. It picks the editor class and decides whether dir is sent.
     */
    private boolean dual;

    public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Filled by onDataChange in key order; grid positions index straight into this list.
         */
        ArrayList<ModelFrame> frames;

        private class FrameViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            ProgressBar progressBar;

            private FrameViewHolder(View view) {
                super(view);
                progressBar = view.findViewById(R.id.progressbar);
                imageView = view.findViewById(R.id.ivImage);
                imageView.setOnClickListener(v -> onFrameClick());
            }

            private void onFrameClick() {
                // Looks up the frame by the holder's current adapter position, so a holder reused
                // for another cell opens that cell's frame.
                ModelFrame frame = frames.get(getAdapterPosition());
                Intent intent = new Intent(SelectFrameActivity.this,
                        dual ? EditDualFrameActivity.class : EditSingleFrameActivity.class);
                // The editor gets the full frame URL under "Drawable", while the grid shows only
                // the thumbnail URL.
                intent.putExtra("Drawable", frame.getUrl());
                // dir is sent only for dual frames; the single editor gets no such extra.
                if (dual) intent.putExtra("dir", frame.getDir());
                startActivity(intent);
            }
        }

        private FrameAdapter(ArrayList<ModelFrame> frames) {
            this.frames = frames;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false, so the RecyclerView adds the inflated cell itself; the parent
            // is still passed so the layout params apply.
            return new FrameViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.image_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            FrameViewHolder holder = (FrameViewHolder) viewHolder;
            // Shown again on every bind because holders are reused, and a reused holder's bar may
            // have been hidden by an earlier load.
            holder.progressBar.setVisibility(View.VISIBLE);
            Glide.with(SelectFrameActivity.this).load(frames.get(position).getFthumburl())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                       DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide go on and put the drawable into the
                            // ImageView.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                                                    boolean isFirstResource) {
                            // Hidden on failure too, so a failed cell stops spinning.
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_frame);
        dual = "dual".equals(getIntent().getStringExtra("category"));
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(dual ? "Dual Frames" : "Single Frames");
        // The editors read framesPath for their own frame strip, so it must be set before they open.
        StoragePermissions.framesPath = dual ? "DualFrames" : "SingleFrames";
        recyclerView = findViewById(R.id.rvFrames);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        loadFrames();
    }

    private void loadFrames() {
        // Reads the node named by framesPath once; orderByKey makes the children arrive sorted by
        // key, which sets the grid order.
        FirebaseDatabase.getInstance().getReference().child(StoragePermissions.framesPath).orderByKey()
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        ArrayList<ModelFrame> frames = new ArrayList<>();
                        for (DataSnapshot child : dataSnapshot.getChildren()) {
                            // Each child is converted to a ModelFrame by matching field names
                            // through the database's object mapping.
                            frames.add(child.getValue(ModelFrame.class));
                        }
                        // The adapter is created only after the data arrives, so the grid stays
                        // empty until this single read completes.
                        recyclerView.setAdapter(new FrameAdapter(frames));
                    }

                    // If the read is cancelled, no adapter is set and the grid stays empty.
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation closes this screen and returns to whatever started it.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
