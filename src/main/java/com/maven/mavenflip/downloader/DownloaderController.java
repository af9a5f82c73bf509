/*
 * Queues issues for download and runs them one task at a time. executeDownloadList starts an
 * ImagePagesDownloader on the pool unless one is marked running, and getIssueToDownload hands out
 * the head of the queue. finishDownload removes the finished issue, stores status 100 with a
 * timestamp, and starts the next while the queue is non-empty. The constructor re-queues issues
 * the repository lists as in download. A Handler runnable retries every five minutes while
 * auto-download issues remain.
 */
package com.maven.mavenflip.downloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.maven.mavenflip.MavenFlipApp;
import com.maven.mavenflip.R;
import com.maven.mavenflip.db.Repository;
import com.maven.mavenflip.events.EventUpdateDownloadingButton;
import com.maven.mavenflip.events.EventUpdateIssueList;
import com.maven.mavenflip.model.Issue;
import com.maven.mavenflip.util.FirebaseAnalyticsUtil;
import com.maven.mavenflip.util.KissmetricsUtil;
import com.maven.mavenflip.util.NetworkUtil;
import com.maven.mavenflip.util.StorageUtils;
import com.maven.mavenflip.view.activity.ViewActivity;
import com.maven.mavenflip.view.adapter.PagesAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

public class DownloaderController implements IDownloaderController {
	/**
	 * The pool has five threads, but the inDownload guard lets only one task start at a time.
	 */
	public ExecutorService threadPoolExecutor;
	private Context context;
	private final MavenFlipApp App;
	/**
	 * Queue in insertion order, and index 0 is the issue being or about to be downloaded. Most
	 * access locks on the list itself.
	 */
	private ArrayList<InDownload> inDownloads = new ArrayList<InDownload>();
	private Repository datasource;
	private Handler handler;
	private ImagePagesDownloader lastTaskDownload;
	private AtomicInteger mDownloadsNumbers = new AtomicInteger(3);
	/**
	 * finishDownload decrements it while it is above zero, and once it reaches zero clears
	 * App.isAlwaysOnine instead.
	 */
	private AtomicInteger mDownloadsNumbersNow = new AtomicInteger(0);
	/**
	 * Set when a task starts and cleared by finishDownload. isDownloading reports it.
	 */
	private boolean inDownload = false;

	public String TagDownload = "DOWNLOAD";
	public Runnable checkAutoDownloadRunnable;

	@Override
	public boolean isDownloading() {
		return inDownload;
	}

	public DownloaderController(Context context) {
		this.context = context;

		// The context must be the MavenFlipApp application object itself, or this cast throws
		// ClassCastException.
		App = (MavenFlipApp) context;
		datasource = ((MavenFlipApp) context).getDatasourceReadonly();
		// Each restored issue goes through insertIssueToDownload, so it is marked 10 again and
		// logged to analytics again.
		for (Issue issue : datasource.getAllIssueInDownloads()) {
			insertIssueToDownload(issue);
		}
		threadPoolExecutor = Executors.newFixedThreadPool(5);
		executeDownloadList();

		handler = new Handler();
	}

	public void insertIssueToDownload(Issue issue) {
		InDownload downloadNew = new InDownload();
		downloadNew.issue = issue;
		downloadNew.downloadStatus = InDownload.NAO_INICIADO;

		Log.d("1236", "INSERINDO REVISTA PARA DOWNLOAD: " + issue.getTitulo());
		Log.d(TagDownload, "INSERINDO REVISTA PARA DOWNLOAD: " + issue.getTitulo());

		synchronized (inDownloads) {
			inDownloads.add(downloadNew);
		}
		// Status 10 marks the issue as queued in the repository, and finishDownload later writes
		// 100.
		issue.setDownloadStatus(10);
		datasource.updateIssueDownload(issue);

		if (FirebaseAnalyticsUtil.useFirebaseAnalytics(App)) {
			FirebaseAnalyticsUtil.addEntry(App, "Cliques " + App.getString(R.string.ga_costumer), issue.getTitulo(), "Download de edição");
		} else {
			Tracker t = App.getTracker(MavenFlipApp.TrackerName.CLIENT_TRACKER);
			t.send(new HitBuilders.EventBuilder().setCategory("Cliques " + App.getString(R.string.ga_costumer)).setAction("Download de edição").setLabel(issue.getTitulo()).build());
		}

		EventBus.getDefault().post(new EventUpdateIssueList());
	}

	public Issue getIssueToDownload() {
		synchronized (inDownloads) {
			if (inDownloads.isEmpty()) {
				return null;
			}
			// The head stays in the list while it downloads, and only finishDownload or
			// cancelDownloadIssue remove it by db id. Repeated calls return the same issue.
			Issue issueToDownload = inDownloads.get(0).issue;
			inDownloads.get(0).downloadStatus = InDownload.EM_ANDAMENTO;
			return issueToDownload;
		}
	}

	public void executeDownloadList() {


		// connectivity status 1 means Wi-Fi
		if (App != null && App.isOnline() && App.getConfig().isOnlyWifi() && NetworkUtil.getConnectivityStatus(context) != 1) {
			return;
		}

		// Blocks a second concurrent task while one is registered as running.
		if (inDownload && lastTaskDownload != null) {
			Log.d("DOWNLOAD", "Iniciando");
			return;
		}

		if (App.isOnline()) {
			inDownload = true;
			lastTaskDownload = new ImagePagesDownloader(context, this);
			lastTaskDownload.executeOnExecutor(threadPoolExecutor);
		} else {
			inDownload = false;
			Toast.makeText(context, "Sem conexão com a internet, tente mais tarde.", Toast.LENGTH_LONG).show();
		}

	}

	public void finishDownload(Issue issue) {
		if (issue != null) {
			removeFromDownloadIssue(issue.getDbId());
		}

		// Both flags must be cleared before executeDownloadList, or its running-task guard would
		// block the next start.
		inDownload = false;
		lastTaskDownload = null;
		if (inDownloads.size() > 0) {
			executeDownloadList();
		}

		Log.d(TagDownload, "tjrs FINISH DOWNLOAD " + mDownloadsNumbersNow.intValue());
		if (mDownloadsNumbersNow.intValue() > 0) {
			mDownloadsNumbersNow.decrementAndGet();
		} else {
			App.isAlwaysOnine = false;
		}

		if (issue != null) {
			Issue issueFinish = datasource.getIssue(issue.getDbId());
			// The issue is re-read from the repository by id before it is marked complete.
			issueFinish.setDownloadStatus(100);
			issueFinish.setDataDownload(new Date().getTime());
			datasource.updateIssueDownloadShort(issueFinish);
			Log.d(TagDownload, "DOWNLOAD FINALIZADO!");
		}


		if (ViewActivity.mAdapter != null) {
			// Reloads the viewer's pages only when a page is waiting on this download and the web
			// view has succeeded, then switches the adapter from downloading to updating.
			if (PagesAdapter.downloadingPage && PagesAdapter.webviewSuccess) {
				try {
					App.pages = datasource.getAllPage(issue.getDbId(), false);
					PagesAdapter.downloadingPage = false;
					PagesAdapter.updatingPage = true;
					ViewActivity.mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void createCheckAutoDownloadRunnable() {
		// Removing the old callback keeps at most one pending check chain.
		if ((checkAutoDownloadRunnable != null)) {
			handler.removeCallbacks(checkAutoDownloadRunnable);
		}

		checkAutoDownloadRunnable = new Runnable() {
			@Override
			public void run() {
				boolean download = false;

				for (InDownload inDownload : inDownloads) {
					if (inDownload.issue.getAuto() == 1) {
						download = true;
					}
				}
				// The runnable re-posts itself only while isAlwaysOnine holds and an auto issue
				// (auto == 1) is queued. Otherwise the chain stops until this method is called
				// again.
				if (App.isAlwaysOnine && download) {
					restartDownload();
					handler.postDelayed(this, 5 * 60 * 1000);
				}
			}
		};

		// 5 * 60 * 1000 = 300000 ms, which is five minutes.
		handler.postDelayed(checkAutoDownloadRunnable, 5 * 60 * 1000);
	}

	private void removeFromDownloadIssue(int ID) {
		synchronized (inDownloads) {
			int index = -1;
			// Only the first entry with a matching id is removed.
			for (int i = 0; i < inDownloads.size(); i++) {
				if (inDownloads.get(i).issue.getDbId() == ID) {
					index = i;
					break;
				}
			}
			if (index > -1) {
				inDownloads.remove(index);
			}
		}
	}

	public boolean inDownloadIssue(Issue issue) {
		synchronized (inDownloads) {
			for (InDownload inDownload : inDownloads) {
				if (inDownload.issue.getDbId() == issue.getDbId()) {
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public void addIssueForDownload(int issueID) {


		// connectivity status 1 means Wi-Fi
		if (App != null && App.isOnline() && App.getConfig().isOnlyWifi() && NetworkUtil.getConnectivityStatus(context) != 1) {
			// The button refresh event is posted now and again when the dialog's button is
			// pressed.
			EventBus.getDefault().post(new EventUpdateDownloadingButton());


			new AlertDialog.Builder(App.getCurrentActivity()).setTitle("Download apenas em rede WIFI").setMessage("O app está configurado para fazer downloads apenas em conexões WIFI. Para fazer o download, conecte-se uma rede WIFI ou edite as configurações de rede.").setPositiveButton("Entendi", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					EventBus.getDefault().post(new EventUpdateDownloadingButton());
				}
			}).setCancelable(false).show();

			return;
		}

		Log.d(TagDownload, "tjrs INICIANDO DOWNLOAD DE  : " + issueID);

		Issue issue = datasource.getIssue(issueID);

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// This applies only to auto issues with a known size (bytes > 0) at least as large as free
		// internal memory. The dialog shows once; while the flag stays set, the issue is queued
		// anyway.
		if (App != null && issue.getBytes() > 0 && issue.getBytes() >= StorageUtils.getAvailableInternalMemorySize() && issue.getAuto() == 1) {
			if (!pref.getBoolean("storageDialog", false)) {
				pref.edit().putBoolean("storageDialog", true).apply();

				new AlertDialog.Builder(App.getCurrentActivity()).setTitle("Espaço de armazenamento insuficiente").setMessage("Espaço insuficiente para realizar o download automático das últimas edições. Por favor, libere espaço para o download automático reiniciar.").setCancelable(false).setNeutralButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
				return;
			}
		}

		// Example: a 50 MB issue with 200 MB free resets the flag, so the next shortage shows the
		// dialog again.
		if (issue.getBytes() > 0 && issue.getBytes() < StorageUtils.getAvailableInternalMemorySize()) {
			pref.edit().putBoolean("storageDialog", false).apply();
		}

		// Keeps an issue from being queued twice.
		if (!inDownloadIssue(issue)) {
			insertIssueToDownload(issue);
		}
		if (!inDownload) {
			executeDownloadList();
		}

		KissmetricsUtil.getInstance(KissmetricsUtil.EVENTS.FEZDOWNLOAD, App).addIssue(issue).registerEvent();
	}

	@Override
	public void restartDownload() {
		executeDownloadList();
	}

	@Override
	public void cancelDownloadIssue(int ID) {
		try {
			removeFromDownloadIssue(ID);
			if (lastTaskDownload != null) {
				// The running task is cancelled only when its id_notification equals ID. Otherwise
				// the issue is just dropped from the queue.
				if (lastTaskDownload.id_notification == ID) {
					lastTaskDownload.cancel(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Starts the next queued issue, or clears isAlwaysOnine when the queue is empty.
		if (inDownloads.size() > 0) {
			executeDownloadList();
		} else {
			App.isAlwaysOnine = false;
		}
	}

	private class InDownload {

		/**
		 * Set on insert, and switched to EM_ANDAMENTO by getIssueToDownload.
		 */
		public static final int NAO_INICIADO = 0;
		public static final int EM_ANDAMENTO = 1;

		public Issue issue;
		public int Max;
		public int Position;
		public int downloadStatus;
	}


}
