/*
 * Shows update notes from the intent, then either downloads and installs a new APK or skips to
 * login. When absolute is 1 the close button is hidden and back does nothing, so updating is the
 * only way forward. Update first requests storage write permission, and the download runs once
 * that is granted, either at once or from onRequestPermissionsResult. The file is fetched with
 * Retrofit on an IO thread into the app's files directory, then handed to the package installer on
 * the main thread through a FileProvider URI. A loading dialog stays up meanwhile, and any error
 * is shown as a toast.
 */
package com.cysavik.wansdk.update;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysavik.wansdk.api.WanApi;
import com.cysavik.wansdk.network.DownloadService;
import com.cysavik.wansdk.network.OneHttpClient;
import com.cysavik.wansdk.utils.ResourceUtils;
import com.cysavik.wansdk.view.LoadingDialog;
import com.cysavik.wansdk.view.Toaster;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 更新界面：absolute 为 1 时强制更新，否则可跳过并继续登录
 */
public class UpdateActivity extends Activity implements View.OnClickListener {
    private int absolute;
    private String url;
    private Button updateButton;
    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "wan_activity_update"));
        Intent intent = getIntent();
        // absolute defaults to 0 when the extra is missing, which makes the update skippable.
        absolute = intent.getIntExtra("absolute", 0);
        url = intent.getStringExtra("url");

        TextView updateNotesTextView = ResourceUtils.findView(this, "updateNotesTextView");
        updateNotesTextView.setText(intent.getStringExtra("note"));
        updateButton = ResourceUtils.findView(this, "updateButton");
        updateButton.setOnClickListener(this);
        closeButton = ResourceUtils.findView(this, "closeButton");
        closeButton.setOnClickListener(this);
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        closeButton.setVisibility(absolute == 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == updateButton.getId()) {
            // When request returns false the download starts right here; otherwise it is left to
            // onRequestPermissionsResult, which checks the same request code.
            boolean waiting = new RuntimePermissions(this)
                    .add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request(this, RuntimePermissions.REQUEST_WRITE_EXTERNAL_STORAGE);
            if (!waiting) {
                download();
            }
        } else if (v.getId() == closeButton.getId()) {
            skip();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RuntimePermissions.REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (RuntimePermissions.verifyPermissions(grantResults)) {
                // On refusal nothing is downloaded and the screen stays open, so the user can tap
                // update again.
                download();
            } else {
                Toaster.show(this, "没有存储权限，无法下载更新");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back does nothing in forced mode and, in the skippable case,
        // behaves like the close button.
        if (absolute != 1) {
            skip();
        }
    }

    private void skip() {
        // Login starts before finish, so skipping continues into the login flow.
        WanApi.doLogin();
        finish();
    }

    private void download() {
        LoadingDialog.show(this);
        // The path is fixed, so each download overwrites the previous update.apk.
        final File file = new File(getFilesDir(), "yqwb/apps/update.apk");
        // The callable runs on Schedulers.io() because execute() blocks; its result comes back on
        // the main thread, where the dialog and the installer intent are handled.
        Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                // A fresh Retrofit instance is built for each download with
                // OneHttpClient.BASE_URL, and the url extra is passed to downloadFile as is.
                DownloadService service = new Retrofit.Builder()
                        .baseUrl(OneHttpClient.BASE_URL)
                        .build()
                        .create(DownloadService.class);
                Response<ResponseBody> response = service.downloadFile(url).execute();
                // A non-2xx reply or a missing body becomes an exception, which reaches onError
                // and is shown as a toast.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new Exception("下载失败");
                }
                // Creates the yqwb/apps folders on the first download, since FileOutputStream
                // cannot create missing parent directories.
                file.getParentFile().mkdirs();
                // try-with-resources closes both streams even if copying fails, which also
                // releases the HTTP body.
                try (InputStream in = response.body().byteStream();
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    // Copies in 8 KB chunks until read reports the end of the stream.
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
                return file;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(File file) {
                        LoadingDialog.hide();
                        install(file);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.hide();
                        // Toaster turns a null message into empty text.
                        Toaster.show(UpdateActivity.this, e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void install(File file) {
        // The authority must match a FileProvider declared in the manifest as the package name
        // plus .fileProvider, and that provider must cover this directory, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The read grant lets the installer open the content URI, and NEW_TASK starts the
        // installer as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
