/*
 * Shows a horizontal bar of tags inside NewsActivity, filled first with just the home entry and
 * then with the menu items returned by the service. A tap on an entry with a page URL opens it in
 * WebViewActivity. Any other tap tells the activity to reset its loaded pages and switch to that
 * tag, and records the id both in selectedId and in the adapter so the row is highlighted. The
 * context saved in onAttach is used throughout and is cast to NewsActivity, so the host must be
 * that activity.
 */
package com.maven.noticias.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.WebViewActivity;
import com.maven.noticias.adapter.TagAdapter;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.util.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TagsFragment extends Fragment {
	private Context context;
	private TagAdapter adapter;
	private RecyclerView recyclerView;

	/**
	 * Id of the last tapped tag; refreshTagItems hands it to the adapter it builds.
	 */
	public int selectedId;

	public TagAdapter getAdapter() {
		return this.adapter;
	}

	public static TagsFragment newInstance() {
		Bundle args = new Bundle();

		TagsFragment fragment = new TagsFragment();
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context != null)
			this.context = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_tags, null);
		
		// recyclerView must be set before setItemsToAdapter runs, because that method attaches the
		// adapter to it.
		recyclerView = v.findViewById(R.id.recycler_tags);
		
        // An empty list gives a bar with only the home entry, or no entries at all when hideHome
        // is true, until the service answers.
        setItemsToAdapter(new ArrayList<DrawerItem>());
		
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

		ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClicked(RecyclerView recyclerView, int position, View v) {
				// Both a null and an empty page URL count as no page, so the tap switches tags
				// inside the activity instead.
				if (adapter.getItem(position).getPageUrl() != null && !adapter.getItem(position).getPageUrl().equals("")) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", adapter.getItem(position).getPageUrl());
					startActivity(intent);
				} else {
					((NewsActivity) context).setPagesLoaded(0);
					((NewsActivity) context).setSelectedById(adapter.getItem(position).getId());
					((NewsActivity) context).setTag(adapter.getItem(position).getId());
					// The adapter compares rows by id, so the id is stored rather than the
					// position before the redraw.
					adapter.setItemSelectedId(adapter.getItem(position).getId());
					
					selectedId = adapter.getItem(position).getId();
					
					adapter.notifyDataSetChanged();
				}
			}
		});

		// The debug flag from resources is sent with the request, and a successful answer replaces
		// the whole adapter rather than adding to the current one.
		MavenFlipApp.getService(0, context).menuItems(MavenFlipApp.API_KEY, getResources().getBoolean(R.bool.debug)).enqueue(new Callback<List<DrawerItem>>() {
			@Override
			public void onResponse(Response<List<DrawerItem>> response, Retrofit retrofit) {
				// A screen left before the answer has no tag bar to fill.
				if (!isAdded()) {
					return;
				}
				// A response without a body shows the articles error text, while a failed call
				// shows the categories one.
				if (response.body() == null) {
					Toast.makeText(context, R.string.erro_materias, Toast.LENGTH_SHORT).show();
				} else {
					setItemsToAdapter(response.body());
				}
			}

			@Override
			public void onFailure(Throwable t) {
				Toast.makeText(context, R.string.erro_categorias, Toast.LENGTH_SHORT).show();
			}
		});

		return v;
	}

	public void setTagAsSelected(int id) {
		// getDimension returns pixels as a float, which is rounded up here, so 10.5 becomes 11.
		int normalPadding = (int) Math.ceil(context.getResources().getDimension(R.dimen.tag_padding));
		int largePadding = (int) Math.ceil(context.getResources().getDimension(R.dimen.tag_padding_big));

		// Each adapter position is looked up in the layout manager, which has views only for
		// positions on screen, so the others yield null. The resulting exception is caught and
		// printed.
		for (int i = 0; i < adapter.getItemCount(); i++) {
			if (adapter.getItem(i).getId() == id) {
				try {
					recyclerView.getLayoutManager().findViewByPosition(i).findViewById(R.id.tag_frame).setPadding(largePadding, largePadding, largePadding, largePadding);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else {
				try {
					recyclerView.getLayoutManager().findViewByPosition(i).findViewById(R.id.tag_frame).setPadding(normalPadding, normalPadding, normalPadding, normalPadding);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public void refreshTagItems(List<DrawerItem> drawerItems) {
        ArrayList<DrawerItem> items = new ArrayList<>();

		// The adapter built here carries selectedId. For a non-null list, setItemsToAdapter then
		// builds and attaches a fresh adapter from the same home entry plus the list, and a null
		// list only shows a toast.
		if (!getResources().getBoolean(R.bool.hideHome)) {
			items.add(new DrawerItem(NewsActivity.TAG_HOME, getString(R.string.home)));
		}

		adapter = new TagAdapter(context, items);
		adapter.setItemSelectedId(selectedId);

		try {
			if (drawerItems != null) {
				setItemsToAdapter(drawerItems);
			} else {
				Toast.makeText(context, R.string.sem_categorias, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * Home entry first unless hideHome is set, then the given items passed through the adapter's
     * addAll; a new adapter is created and attached on each call.
     */
    private void setItemsToAdapter(List<DrawerItem> drawerItems) {
        ArrayList<DrawerItem> items = new ArrayList<>();

        if (!getResources().getBoolean(R.bool.hideHome)) {
            items.add(new DrawerItem(NewsActivity.TAG_HOME, context.getString(R.string.home)));
        }

        adapter = new TagAdapter(context, items);
        adapter.addAll(drawerItems);

        recyclerView.setAdapter(adapter);
    }
}
