package com.maven.noticias;

import android.os.Bundle;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.maven.mavenflip.R;
import com.maven.noticias.fragment.WebViewFragment;
import com.maven.noticias.model.News;

/**
 * Shows one page in WebViewFragment: the "news" extra (an article, with the comment count in the
 * toolbar) or else the "url" extra, with the "access-token"/"access-name" extras. Back goes back
 * in the page's history first and leaves at its start; the up arrow leaves at once.
 */
public class WebViewActivity extends AppCompatActivity {

    private Toolbar toolbar;

    public Toolbar getToolbar() {
        return toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            News news = (News) getIntent().getSerializableExtra(WebViewFragment.NEWS);
            String token = getIntent().getStringExtra(WebViewFragment.ACESS_TOKEN);
            String name = getIntent().getStringExtra(WebViewFragment.ACESS_NAME);
            WebViewFragment fragment = news != null
                    ? WebViewFragment.newInstance(news, token, name)
                    : WebViewFragment.newInstance(getIntent().getStringExtra(WebViewFragment.URL), token, name);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.web_container, fragment)
                    .commit();
        }

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                WebViewFragment fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.web_container);
                if (fragment == null || !fragment.goBack()) {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
