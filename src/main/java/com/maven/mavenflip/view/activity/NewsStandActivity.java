/*
 * Fetches the publish feed on a background thread and shows its editions in a list. onCreate
 * starts a thread that calls loadIssues, then returns to the UI thread with showIssues, which
 * tells a failed fetch (null) apart from an empty feed and otherwise installs an IssueAdapter. The
 * adapter holds the fetched list and calls openIssue on a tap. The thread is never cancelled, so
 * showIssues first checks that the activity is still alive.
 */
package com.maven.mavenflip.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.maven.mavenflip.R;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.parser.IssuesXmlParser;
import com.maven.noticias.WebViewActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

// The digital editions: the publish feed is read off the main thread and each edition is listed
// with its cover, title and date. Tapping one opens its browser link in WebViewActivity.
public class NewsStandActivity extends AppCompatActivity {

	private static final String TAG = "NewsStandActivity";

	private RecyclerView list;
	private ProgressBar progress;
	private TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_stand);
		setTitle(R.string.edicao_digital);

		list = findViewById(R.id.newsStandList);
		list.setLayoutManager(new LinearLayoutManager(this));
		progress = findViewById(R.id.newsStandProgress);
		message = findViewById(R.id.newsStandMessage);

		final String url = getString(R.string.urlWebservicePublish);
		// Network I/O on the main thread throws NetworkOnMainThreadException, so the fetch runs on
		// a plain thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList<Issue> issues = loadIssues(url);
				// Views may be touched only on the UI thread, hence the hop back before showing
				// the result.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showIssues(issues);
					}
				});
			}
		}).start();
	}

	/**
	 * The editions of the feed at url, or null when it cannot be fetched. A feed that does not
	 * parse gives an empty list (IssuesXmlParser).
	 */
	@SuppressWarnings("unchecked")
	static ArrayList<Issue> loadIssues(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// With 15-second connect and read timeouts, a stalled server ends in a
			// SocketTimeoutException, an IOException, and so in the null path instead of a hung
			// thread.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			// Any status other than 200, for example 304 or 500, counts as a failed fetch.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "publish feed answered " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			// The inner finally closes the stream even when parsing throws.
			try {
				return new IssuesXmlParser().parseXml(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "publish feed failed", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void showIssues(ArrayList<Issue> issues) {
		// The worker can finish after the user has left; a finishing or destroyed activity's views
		// are not touched.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		progress.setVisibility(View.GONE);
		if (issues == null || issues.isEmpty()) {
			// A null list (fetch failed) shows edition_load_error and an empty one shows
			// edition_empty; the list then stays without an adapter.
			message.setText(issues == null ? R.string.edition_load_error : R.string.edition_empty);
			message.setVisibility(View.VISIBLE);
			return;
		}
		list.setAdapter(new IssueAdapter(issues));
	}

	private void openIssue(Issue issue) {
		String link = issue.getLinkshare();
		// Editions without a share link ignore taps.
		if (link == null || link.isEmpty()) {
			return;
		}
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", link);
		startActivity(intent);
	}

	/**
	 * Uses the list it is given without copying it; its size is the row count.
	 */
	private class IssueAdapter extends RecyclerView.Adapter<IssueAdapter.IssueHolder> {
		private final List<Issue> issues;

		IssueAdapter(List<Issue> issues) {
			this.issues = issues;
		}

		@NonNull
		@Override
		public IssueHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news_stand, parent, false);
			return new IssueHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull IssueHolder holder, int position) {
			// The issue is captured so this row's click opens the edition bound here; each rebind
			// replaces the listener.
			final Issue issue = issues.get(position);
			holder.title.setText(issue.getTitulo());
			holder.date.setText(issue.getDataFormatada());
			// Glide tied to the activity stops the load when the activity is destroyed.
			Glide.with(NewsStandActivity.this).load(issue.getCapaedicao()).into(holder.cover);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openIssue(issue);
				}
			});
		}

		@Override
		public int getItemCount() {
			return issues.size();
		}

		/**
		 * Caches the three child views, looked up once per inflated row.
		 */
		class IssueHolder extends RecyclerView.ViewHolder {
			final ImageView cover;
			final TextView title;
			final TextView date;

			IssueHolder(View itemView) {
				super(itemView);
				cover = itemView.findViewById(R.id.newsStandCover);
				title = itemView.findViewById(R.id.newsStandTitle);
				date = itemView.findViewById(R.id.newsStandDate);
			}
		}
	}
}
