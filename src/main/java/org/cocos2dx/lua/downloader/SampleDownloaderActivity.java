/*
 * Goes straight to the game when the expansion file exists; otherwise it shows the downloader
 * layout and streams EXPANSION_URL plus the file name on a background thread. The worker writes a
 * ".tmp" file and renames it to the final name only after the byte count checks out, so
 * expansionFilesDelivered never sees a partial file. Progress and failures are posted back to the
 * UI thread, which owns the views, and the retry button reruns startDownload.
 */
package org.cocos2dx.lua.downloader;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvalia.legendheroes.tw.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the main expansion file into the OBB folder when it is missing, then starts the game through
 * startAppActivity(). A failed download shows why and offers a retry.
 */
public abstract class SampleDownloaderActivity extends Activity {
    private static final String TAG = "SampleDownloader";
    /**
     * Set by the expansion.url system property; the file name is appended directly, so the value
     * keeps its trailing slash.
     */
    protected static final String EXPANSION_URL = System.getProperty("expansion.url", "https://obb.example/");

    private TextView mStatusText;
    private ProgressBar mProgressBar;
    private Button mRetryButton;

    public abstract void startAppActivity();

    // main.<versionCode>.<packageName>.obb
    public static String getMainExpansionFileName(Context c) {
        // Stays 0 if the package lookup fails; with version 12 and package a.b the name is
        // main.12.a.b.obb.
        int versionCode = 0;
        try {
            PackageInfo info = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            Log.e(TAG, "getPackageInfo error " + e);
        }
        return "main." + versionCode + "." + c.getPackageName() + ".obb";
    }

    public static boolean expansionFilesDelivered(Context c) {
        File obbDir = c.getObbDir();
        // getObbDir may return null when shared storage is unavailable, which counts as not
        // delivered.
        return obbDir != null && new File(obbDir, getMainExpansionFileName(c)).isFile();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (expansionFilesDelivered(this)) {
            startAppActivity();
            return;
        }

        setContentView(R.layout.game_downloader);
        mStatusText = findViewById(R.id.game_download_status);
        mProgressBar = findViewById(R.id.game_download_progress);
        mRetryButton = findViewById(R.id.game_download_retry);
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        startDownload();
    }

    private void startDownload() {
        // The retry button stays hidden while an attempt runs, so it cannot start a second
        // download alongside the first.
        mRetryButton.setVisibility(View.GONE);
        mProgressBar.setProgress(0);
        mStatusText.setText(R.string.game_download_connecting);

        // Read here on the UI thread and captured as finals for the worker.
        final String fileName = getMainExpansionFileName(this);
        final File obbDir = getObbDir();
        new Thread() {
            @Override
            public void run() {
                try {
                    download(EXPANSION_URL + fileName, obbDir, fileName);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startAppActivity();
                        }
                    });
                } catch (final Exception e) {
                    Log.e(TAG, "download failed " + e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Some exceptions carry no message; toString then shows at least the
                            // class name.
                            String reason = e.getMessage() != null ? e.getMessage() : e.toString();
                            mStatusText.setText(getString(R.string.game_download_failed, reason));
                            mRetryButton.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }.start();
    }

    // Runs on the download thread; the file keeps a temporary name until it is complete.
    private void download(String url, File obbDir, String fileName) throws Exception {
        Log.d(TAG, "download " + url);
        if (obbDir == null) {
            throw new Exception("no storage for the game data");
        }
        File tmp = new File(obbDir, fileName + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            // -1 when the server sends no length; progress and the size check below are then
            // skipped.
            long total = conn.getContentLength();
            long done = 0;
            int shown = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // done*100 is a long, so files past about 21 MB don't overflow. Progress is
                    // posted only when the percentage changes: with total 1,000,000, the first
                    // 16,384-byte read gives 1 and posts once.
                    if (total > 0 && (int) (done * 100 / total) != shown) {
                        shown = (int) (done * 100 / total);
                        showProgress(shown);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A connection that closes early still ends the loop normally; this catches it, e.g.
            // 900000 of 1000000 bytes.
            if (total > 0 && done != total) {
                throw new Exception("incomplete file: " + done + " of " + total + " bytes");
            }
            // renameTo reports failure by returning false, so it is turned into an exception here.
            if (!tmp.renameTo(new File(obbDir, fileName))) {
                throw new Exception("cannot rename " + tmp.getName());
            }
        } finally {
            conn.disconnect();
            // After a successful rename the .tmp path is gone and this does nothing; after a
            // failure it removes the partial file.
            tmp.delete();
        }
    }

    private void showProgress(final int percent) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setProgress(percent);
                mStatusText.setText(getString(R.string.game_download_progress, percent));
            }
        });
    }
}
