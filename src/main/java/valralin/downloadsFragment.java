/*
 * Lists saved video posts in a RecyclerView, or shows a how-to-use panel when there are none. The
 * list comes from the running DownloaderService when it exists, otherwise from downloadManager. It
 * is filled once when the view is created and only refreshed through the adapter on later resumes.
 */
package valralin;

import Adapters.downloadManager;
import Adapters.postsAdapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.player.save.DownloaderService;
import com.player.save.MainActivity;
import com.player.save.R;

import java.util.List;

import models.videoPost;

public class downloadsFragment extends Fragment {
    RecyclerView recyclerView;
    postsAdapter adapter;
    View rootView;
    boolean firstResume;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloads_layout, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept because fillRecyclerView looks up the how-to-use holder through it.
        rootView = view;
        recyclerView = view.findViewById(R.id.recyclerView);
        //howToUse
        view.findViewById(R.id.howToUse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //howToUse
                MainActivity.main.showHowTo();
            }
        });
        fillRecyclerView();

    }

    public void fillRecyclerView() {

        List<videoPost> posts;
        if (DownloaderService.service != null) {
            posts = DownloaderService.service.posts;
        } else {
            posts = downloadManager.getVideosList();
        }

        // A null or empty list hides the RecyclerView and leaves adapter unset.
        if (posts != null && posts.size() != 0) {
            recyclerView.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.howToUseHolder).setVisibility(View.GONE);
            adapter = new postsAdapter(posts);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        } else {
            recyclerView.setVisibility(View.GONE);
            rootView.findViewById(R.id.howToUseHolder).setVisibility(View.VISIBLE);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows onViewCreated, which has just filled the list, so only later
        // resumes notify the adapter. If the list was empty then, adapter stays null and nothing
        // refreshes until fillRecyclerView runs again.
        if (!firstResume) {
            firstResume = true;
        } else {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
