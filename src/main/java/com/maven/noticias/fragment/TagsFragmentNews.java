/*
 * Shows a horizontal bar of tags inside NewsActivity, using only service items whose appHorizontal
 * flag is "S", with the home entry first unless hideHome is set. Taps go through click. An entry
 * with a page URL opens WebViewActivity, passing the logged-in user's token and name when there is
 * one, and the entry named "minha região" first needs location permission and GPS. Any other entry
 * resets the activity's loaded pages and switches its tag through refreshTags. The context from
 * onAttach is cast to NewsActivity, so the host must be that activity, and selectedId and the
 * adapter's selected id track the current tag.
 */
package com.maven.noticias.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.LoginUser;
import com.maven.mavenflip.util.GPSUtil;
import com.maven.noticias.NewsActivity;
import com.maven.noticias.WebViewActivity;
import com.maven.noticias.adapter.TagAdapterNews;
import com.maven.noticias.model.DrawerItem;
import com.maven.noticias.util.ItemClickSupport;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TagsFragmentNews extends Fragment {
	private Context context;
	private TagAdapterNews adapter;
	private RecyclerView recyclerView;

	/**
	 * Id of the current tag as sent to the activity; for item id 653 this is TAG_HOME rather than
	 * the item's own id.
	 */
	public int selectedId;

	public TagAdapterNews getAdapter() {
		return this.adapter;
	}

	public static TagsFragmentNews newInstance() {
		Bundle args = new Bundle();

		TagsFragmentNews fragment = new TagsFragmentNews();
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

	/**
	 * Also called after loading with the openClick argument, so position may be -1, which getItem
	 * turns into the first entry.
	 */
	public void click(int position){
        FragmentActivity activity = getActivity();

        if (adapter.getItem(position).getPageUrl() != null && !adapter.getItem(position).getPageUrl().equals("")) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", adapter.getItem(position).getPageUrl());

            // The login user comes from the application object; without one, the page opens with
            // only the url extra.
            MavenFlipApp app = ((MavenFlipApp) requireActivity().getApplicationContext());
            LoginUser loginUser = app.getLoginUser();
            if(loginUser != null){
                Log.d("maven", "NewsActivity - access_token present");

                intent.putExtra("access-token", loginUser.getToken());
                intent.putExtra("access-name", loginUser.getUsername());
            }
            startActivity(intent);
        } else {
            // The name is compared ignoring case, so this entry is recognised by its label and not
            // by its id.
            if (adapter.getItem(position).getName().equalsIgnoreCase("minha regi\u00e3o")) {
                // Checks run in a chain: the activity's permissions, then GPS availability, then
                // the GPSUtil permission state. From the inside out, a failure gives a dialog
                // saying the permission was turned off by hand, a toast asking for GPS, or a new
                // permission request.
                if (((NewsActivity) context).checkGLpermissions()) {
                    if (((NewsActivity) context).getApp().getGPSsmart().location().state().isGpsAvailable()) {
                        if (GPSUtil.permissionHasNeverRequired(activity) || GPSUtil.permissionGPSGet(activity)) {
                            refreshTags(adapter.getItem(position));
                        } else {
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.gps_permission)
                                    .setMessage(R.string.gps_manually_disabled)
                                    .setPositiveButton("Ok", null)
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .show();
                        }
                    } else {
                        Toast.makeText(getContext(), getString(R.string.gps_req), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ((NewsActivity) context).requestForSpecificPermission();
                }
            } else {
                refreshTags(adapter.getItem(position));
            }
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_tags_newspaper, null);
		
		// recyclerView must be set before setItemsToAdapter, which attaches the adapter to it.
		recyclerView = v.findViewById(R.id.recycler_tags);
		
        // Starts the bar with only the home entry until the service answers.
        setItemsToAdapter(new ArrayList<DrawerItem>());
		
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

		ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
			@Override
			public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                click(position);
			}
		});

		MavenFlipApp.getService(0, context).menuItems(MavenFlipApp.API_KEY, getResources().getBoolean(R.bool.debug)).enqueue(new Callback<List<DrawerItem>>() {
			@Override
			public void onResponse(Response<List<DrawerItem>> response, Retrofit retrofit) {
				// A screen left before the answer has no tag bar to fill.
				if (!isAdded()) {
					return;
				}
				if (response.body() == null) {
					Toast.makeText(context, R.string.erro_materias, Toast.LENGTH_SHORT).show();
				} else {
					// Two filters apply in turn: appHorizontal equal to "S" ignoring case here,
					// then the adapter's type and environment checks inside addAll.
					ArrayList<DrawerItem> temp = new ArrayList<>();

					for (DrawerItem item : response.body()) {
					    if (item.getAppHorizontal().equalsIgnoreCase("S")) {
							temp.add(item);
                        }
                    }
					setItemsToAdapter(temp);
					// With the Bundle set in newInstance, the arguments are non-null, so a click
					// runs after each load. Without an openClick key the position is -1, which
					// selects the first entry, the home entry when hideHome is false.
					if (getArguments() != null) {
						int openClick = getArguments().getInt("openClick", -1);
						click(openClick);
					}
				}
			}

			@Override
			public void onFailure(Throwable t) {
				Toast.makeText(context, R.string.erro_categorias, Toast.LENGTH_SHORT).show();
			}
		});

		return v;
	}

	/**
	 * Resets the activity's count of loaded pages before switching tags.
	 */
	private void refreshTags(DrawerItem item) {
        ((NewsActivity) context).setPagesLoaded(0);
        // For id 653 the activity selects that item but loads TAG_HOME, and selectedId becomes
        // TAG_HOME, while the adapter below still highlights entry 653.
        if (item.getId() == 653) {
            ((NewsActivity) context).setSelectedById(item.getId());
            ((NewsActivity) context).setTag(NewsActivity.TAG_HOME);
            selectedId = NewsActivity.TAG_HOME;
        } else {
            ((NewsActivity) context).setSelectedById(item.getId());
            ((NewsActivity) context).setTag(item.getId());
            selectedId = item.getId();
        }

        adapter.setItemSelectedId(item.getId());
        adapter.notifyDataSetChanged();
    }

	/**
	 * Marks the row view at a position as selected; other rows are not cleared here, and the
	 * adapter's selected id is left unchanged.
	 */
	public void setTagAsSelected(int position) {
		// The layout manager has views only for positions on screen, so a position without a view
		// gives null and is skipped.
		View view = recyclerView.getLayoutManager().findViewByPosition(position);
		if (view != null) {
			view.setSelected(true);
		}
	}

	/**
	 * Items go straight into the adapter constructor, so only the appHorizontal filter applies,
	 * not the type and environment checks of addAll, and selectedId is carried over. A null list
	 * throws in the loop and is caught, leaving the previous adapter attached.
	 */
	public void refreshTagItems(List<DrawerItem> drawerItems) {
		try {
            ArrayList<DrawerItem> items = new ArrayList<>();
			if(!getResources().getBoolean(R.bool.hideHome))
                items.add(new DrawerItem(NewsActivity.TAG_HOME, getString(R.string.home)));

			for (DrawerItem item : drawerItems) {
                if (item.getAppHorizontal().equalsIgnoreCase("S")) {
					items.add(item);
                }
            }

			adapter = new TagAdapterNews(context, items);
            adapter.setItemSelectedId(selectedId);

            recyclerView.setAdapter(adapter);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    /**
     * A new adapter is built and attached on each call, and its selected id starts at 0 rather
     * than at selectedId.
     */
    private void setItemsToAdapter(List<DrawerItem> drawerItems) {
        ArrayList<DrawerItem> items = new ArrayList<>();

        if(!getResources().getBoolean(R.bool.hideHome))
            items.add(new DrawerItem(NewsActivity.TAG_HOME, context.getString(R.string.home)));

        adapter = new TagAdapterNews(context, items);
        adapter.addAll(drawerItems);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Returns the first entry labelled "minha região" ignoring case, or null when there is no
     * adapter or no such entry. Its order is overwritten with its current position in the bar,
     * which changes the item the adapter itself holds.
     */
    public DrawerItem getItemMinhaRegiao() {
        if(adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getItem(i).getName().equalsIgnoreCase("minha regi\u00e3o")) {
                    DrawerItem item = adapter.getItem(i);
                    item.setOrder(i);
                    return item;
                }
            }
        }
        return null;
    }
}
