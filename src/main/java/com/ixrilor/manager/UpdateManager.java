/*
 * Checks a version.xml on a server against the installed versionCode and, when the server's number
 * is higher, offers to download and install the new apk. isUpdate runs readVersion on a worker
 * thread and waits for it, and checkUpdate builds its prompt on that result. showDownloadDialog
 * starts downloadApk on another thread, which writes a percentage into a shared field and posts
 * DOWNLOAD, DOWNLOAD_FINISH or DOWNLOAD_FAILED to mHandler, and mHandler moves the bar, closes the
 * dialog and calls installApk. name and apkUrl come from readVersion, so a check must run before a
 * download starts.
 */
package com.ixrilor.manager;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixrilor.R;

import org.w3c.dom.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 软件更新：服务器上的 version.xml 写着最新的版本号和 apk 地址
 * （&lt;update&gt;&lt;version&gt;&lt;name&gt;&lt;url&gt;）。
 */
public class UpdateManager {
	private static final String VERSION_URL = "http://pay.service.example/version.xml";
	/**
	 * Message codes the download thread sends to mHandler; each needs its own value for the switch
	 * to tell them apart.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAILED = 3;

	private Context mContext;
	/** 服务器上的版本号，未取到时为 0 */
	private int serverVersion;
	/**
	 * The apk's file name without extension, from the <name> tag; downloadApk saves to name +
	 * ".apk".
	 */
	private String name;
	private String apkUrl;
	private File apkFile;
	/**
	 * Percent done, 0 to 100, written by the download thread just before each DOWNLOAD message and
	 * read by mHandler.
	 */
	private int progress;
	/**
	 * Set by the dialog's Cancel button and checked before every read, so cancelling stops the
	 * loop after at most one more 4 KB block.
	 */
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * A Handler built with no looper belongs to the thread that creates the UpdateManager, so the
	 * progress bar and dialogs are touched there and not from the download thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAILED:
				mDownloadDialog.dismiss();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 服务器上的版本是否比装着的新。读取在另一线程里做，这里等它最多 5 秒。
	 */
	public boolean isUpdate() {
		Thread reader = new Thread() {
			public void run() {
				readVersion();
			}
		};
		reader.start();
		try {
			// Waits at most 5 seconds; if the read is still running or has failed, serverVersion
			// keeps its old value (0 at first) and a slow server counts as no update.
			reader.join(5000);
		} catch (InterruptedException e) {
		}
		// For example server 12 and installed 11 give true; equal numbers give false.
		return serverVersion > getVersionCode();
	}

	/**
	 * 有新版本就询问是否更新：更新则下载并安装；稍后更新则记下（PreferenceHelper.setupdate），
	 * 装着这个版本时首页不再提示。
	 */
	public void checkUpdate() {
		if (!isUpdate()) {
			Toast.makeText(mContext, R.string.soft_update_no, Toast.LENGTH_LONG).show();
			return;
		}
		new AlertDialog.Builder(mContext).setTitle(R.string.soft_update_title)
				.setMessage(R.string.soft_update_info)
				.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Both numbers are stored so the home screen can skip the prompt while
						// this installed version is still current.
						PreferenceHelper.setupdate(mContext, getVersionCode(), serverVersion);
						dialog.dismiss();
					}
				}).create().show();
	}

	private int getVersionCode() {
		try {
			// Any lookup failure gives 0, so then every positive server version counts as newer.
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	private void readVersion() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(VERSION_URL).openConnection();
			// Connect and read are each capped at 5 seconds, matching the 5-second join in
			// isUpdate.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(conn.getInputStream());
			conn.disconnect();
			// Each tag's first element is read; a missing tag throws, the exception is only
			// printed, and because the version is parsed last an update is offered only when all
			// three values were read.
			name = doc.getElementsByTagName("name").item(0).getTextContent().trim();
			apkUrl = doc.getElementsByTagName("url").item(0).getTextContent().trim();
			serverVersion = Integer.parseInt(doc.getElementsByTagName("version").item(0)
					.getTextContent().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		mDownloadDialog = new AlertDialog.Builder(mContext).setTitle(R.string.soft_updating)
				.setView(v)
				.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelUpdate = true;
					}
				}).create();
		mDownloadDialog.show();
		// Cleared after the dialog is shown so an earlier cancel cannot stop this new download.
		cancelUpdate = false;
		new Thread() {
			public void run() {
				downloadApk();
			}
		}.start();
	}

	/**
	 * 下载到应用的外部文件目录；取消或出错时丢掉已下载的部分
	 */
	private void downloadApk() {
		// The file name comes from the server's <name>, in the app's external files directory.
		apkFile = new File(mContext.getExternalFilesDir(null), name + ".apk");
		boolean done = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
			int length = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(apkFile);
			byte[] buf = new byte[4096];
			int count = 0;
			int numread;
			while (!cancelUpdate && (numread = is.read(buf)) > 0) {
				fos.write(buf, 0, numread);
				count += numread;
				// The multiplication is done in long so it cannot overflow: 3,000,000 of 6,000,000
				// bytes gives 300,000,000 / 6,000,000 = 50; an unknown length (-1) keeps the bar
				// at 0.
				progress = length > 0 ? (int) (count * 100L / length) : 0;
				mHandler.sendEmptyMessage(DOWNLOAD);
			}
			fos.close();
			is.close();
			// Counts as finished only when the loop ended at end of stream and not by cancel; an
			// exception leaves done false.
			done = !cancelUpdate;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!done) {
			// A cancelled or failed download leaves no partial apk behind.
			apkFile.delete();
		}
		mHandler.sendEmptyMessage(done ? DOWNLOAD_FINISH : DOWNLOAD_FAILED);
	}

	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the install screen start even when mContext is not an Activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
