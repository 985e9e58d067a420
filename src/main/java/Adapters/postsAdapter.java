/*
 * Binds each saved post to a row showing its title and a state chosen from its flags, and hooks
 * the post's callbacks so that any report from it posts a full list redraw on the main looper.
 * Tapping a downloaded row opens videoPlayer with the post's file path. The delete button removes
 * the post through the service's static instance and redraws through MainActivity's static main.
 * The adapter keeps the caller's list reference, so posts added to that list appear on the next
 * redraw.
 */
package Adapters;

import Interfaces.callback;
import Interfaces.callback2;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.player.save.DownloaderService;
import com.player.save.MainActivity;
import com.player.save.R;
import com.player.save.videoPlayer;

import java.util.List;

import models.videoPost;

/**
 * Rows of the downloads list: the title and the state of each post. The row's post reports its
 * download to the list through the callbacks set here.
 */
public class postsAdapter extends RecyclerView.Adapter<postsAdapter.holder> {
    /**
     * The list handed in, not a copy; binding and getItemCount read it live.
     */
    List<videoPost> posts;
    /**
     * Bound to the main looper, so refresh can be called from any thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public postsAdapter(List<videoPost> posts) {
        this.posts = posts;
    }

    static class holder extends RecyclerView.ViewHolder {
        TextView title, state;

        holder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            state = v.findViewById(R.id.state);
        }
    }

    @NonNull
    @Override
    public holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.post_row, parent, false));
    }

    /**
     * Posted, so a report from the download's thread, or one made before the download clears its
     * state, shows the state that follows it.
     */
    void refresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull holder h, int position) {
        // Final because the click listeners below capture it.
        final videoPost post = posts.get(position);
        h.title.setText(post.title);
        // Branch order matters: downloaded wins, then an active download with its last percent,
        // then gathered data without a download counts as failed, else the page is still being
        // fetched; e.g. dataGathered true with a download whose lastReportedProgress is 8 shows
        // Downloading 8%.
        if (post.downloaded)
            h.state.setText("Downloaded");
        else if (post.isDownloading())
            h.state.setText("Downloading " + post.dn.lastReportedProgress + "%");
        else if (post.dataGathered)
            h.state.setText("Failed");
        else
            h.state.setText("Fetching");
        callback changed = new callback() {
            @Override
            public void onCallback(Object obj) {
                refresh();
            }
        };
        // Every slot just redraws the list; the third takes two arguments, so it needs a
        // callback2, and binding again replaces the callbacks set by an earlier bind.
        post.setCallbacks(changed, changed, new callback2() {
            @Override
            public void onCallback(Object obj, Object obj2) {
                refresh();
            }
        }, changed);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows not yet downloaded ignore taps.
                if (post.downloaded) {
                    Intent intent = new Intent(v.getContext(), videoPlayer.class);
                    intent.putExtra("file", post.pathLink);
                    v.getContext().startActivity(intent);
                }
            }
        });
        h.itemView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works only while DownloaderService.service and MainActivity.main are set, since
                // both are static handles.
                DownloaderService.service.deletePost(post);
                MainActivity.main.showDownloads();
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }
}
