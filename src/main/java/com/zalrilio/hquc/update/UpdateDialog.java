/*
 * Drives an in-app update. show asks the user with a download prompt, and confirming starts
 * download, which checks connectivity, shows a horizontal progress dialog and runs fetch on a new
 * thread. fetch streams the APK into the app's external downloads directory and reports through an
 * UpdateListener. That listener's callbacks post to the main-thread handler, so every dialog
 * change and the final install happen on the UI thread. Instances come only from Builder, and the
 * context must be an Activity.
 */
package com.zalrilio.hquc.update;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zalrilio.hquc.update.listener.UpdateListener;
import com.zalrilio.hquc.update.model.UpdateInfo;
import com.zalrilio.hquc.update.network.NetworkMonitor;
import com.zalrilio.hquc.utils.Toaster;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新弹窗：提示、下载（带进度）、保存并打开安装
 */
public class UpdateDialog {

    private final Context context;
    /**
     * Applies to both the prompt and the progress dialog.
     */
    private final boolean cancelable;
    /**
     * Bound to the main looper, so the download thread can hand UI work back to the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private UpdateDialog(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    /**
     * 新版本提示
     */
    public void show(UpdateInfo info) {
        showDownload(info);
    }

    /**
     * 下载提示；下载地址在 getDownloadUrl()
     */
    public void showDownload(final UpdateInfo info) {
        final TaiUDownloadDialog dialog = new TaiUDownloadDialog();
        dialog.inflateViews(context);
        dialog.setCancelable(cancelable);
        // The first listener confirms: it dismisses the prompt and starts the download. The second
        // one only dismisses.
        dialog.setContent(info.getVersion(), info.getDescription(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                download(info.getDownloadUrl());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Because of the cast, a context that is not an Activity fails here with
        // ClassCastException.
        dialog.show(((Activity) context).getFragmentManager(), dialog.getFragmentTag());
    }

    private void download(final String url) {
        // Checked once before starting; a connection lost mid-download surfaces later as an
        // IOException.
        if (!new NetworkMonitor(context).isConnected()) {
            Toaster.show(context, "网络不可用，请检查网络后再试");
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载，请稍候……");
        // A maximum of 100 matches the whole percentages that fetch reports.
        progressDialog.setMax(100);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();

        // The file name is the URL's last path segment, so ".../app/hquc.apk" gives "hquc.apk" and
        // a query string stays in the name. A URL ending in '/' yields an empty name, and the file
        // falls back to update.apk.
        String name = url.substring(url.lastIndexOf('/') + 1);
        final File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name.isEmpty() ? "update.apk" : name);
        final UpdateListener listener = new UpdateListener() {
            @Override
            public void onProgress(final int progress) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.setProgress(progress);
                    }
                });
            }

            @Override
            public void onComplete() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        install(file);
                    }
                });
            }
        };
        // Network I/O runs on its own thread because Android forbids it on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    fetch(url, file, listener);
                } catch (IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toaster.show(context, "下载失败，请稍后再试");
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Runs on the download thread. Any status other than 200 is turned into an IOException, so it
     * takes the same failure path as a network error.
     */
    private static void fetch(String url, File file, UpdateListener listener) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            // getContentLength returns -1 when the server sends no length, and then every reported
            // progress is 0 until completion.
            long total = connection.getContentLength();
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int last = -1;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    // The percentage uses long arithmetic: with total 2,000,000 and done 1,000,000
                    // it gives 50, and the first 8,192-byte read gives 0.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // The listener fires only when the whole percentage changes, so at most about
                    // a hundred posts reach the handler instead of one per buffer.
                    if (progress != last) {
                        last = progress;
                        listener.onProgress(progress);
                    }
                }
            } finally {
                // The output is closed before onComplete, so the installer sees the fully flushed
                // file.
                out.close();
                in.close();
            }
            // Reached only if the copy loop finished without throwing.
            listener.onComplete();
        } finally {
            // The connection is disconnected on both success and failure.
            connection.disconnect();
        }
    }

    private void install(File file) {
        // Opens the saved file with the package-archive MIME type so that the system installer
        // handles it. FLAG_ACTIVITY_NEW_TASK lets startActivity work even from a context that is
        // not an Activity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Builds an UpdateDialog; cancelable defaults to true when setCancelable is not called.
     */
    public static class Builder {
        private final Context context;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public UpdateDialog build() {
            return new UpdateDialog(context, cancelable);
        }
    }
}
