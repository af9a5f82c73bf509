/*
 * Shows a swipeable full-screen gallery of pictures. The launching intent must carry a "pics"
 * string list for PhotoAdapter and an int "position" for the first picture to show. A missing
 * extras bundle makes onCreate fail. The action bar's up button is enabled for returning to the
 * previous screen.
 */
package com.maven.mavenflip.util;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.maven.mavenflip.R;
import com.maven.mavenflip.view.activity.MavenFlipBaseActivity;
import com.maven.mavenflip.view.adapter.PhotoAdapter;

import java.util.ArrayList;

public class PhotosActivity extends MavenFlipBaseActivity{
	
	private ViewPager viewPager;
	private ArrayList<String> pics;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		// The base activity's background view is pointed at this layout's root.
		viewBackground = findViewById(R.id.linearLayout);
		
		viewPager = findViewById(R.id.pagerGal);
		
		Bundle bundle = getIntent().getExtras();
		pics = bundle.getStringArrayList("pics");
		int pos  = bundle.getInt("position");
		PhotoAdapter adapter = new PhotoAdapter(getApplicationContext(), pics);
		viewPager.setAdapter(adapter);
        
		// This is called after the adapter is set, so the position refers to an existing page.
		// Position 0 is used when the extra is absent.
		viewPager.setCurrentItem(pos);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
}
