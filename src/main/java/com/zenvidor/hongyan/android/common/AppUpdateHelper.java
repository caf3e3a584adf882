/*
 * Checks for a newer app version as soon as it is built and, when the server answers, shows a
 * version dialog on the held activity. Confirming the dialog starts a three-message chain on
 * messageHandler. A background thread makes a download task and posts MSG_CHECK_FILE, which either
 * installs an already complete file or hands over to MSG_START_DOWNLOAD. That step runs a blocking
 * download off the handler's thread and posts MSG_DOWNLOAD_FINISHED, which opens
 * ClientUpdateActivity. versionBean is written once by the request callback and read by every
 * later step.
 */
package com.zenvidor.hongyan.android.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.zenvidor.hongyan.android.R;
import com.zenvidor.hongyan.android.activity.ActivityStack;
import com.zenvidor.hongyan.android.activity.ClientUpdateActivity;
import com.zenvidor.hongyan.android.downloader.manager.DownloadManager;
import com.zenvidor.hongyan.android.downloader.core.DownloadTask;
import com.zenvidor.hongyan.android.function.mine.bean.AppVersionBean;
import com.zenvidor.hongyan.android.function.mine.request.AppVersionRequest;
import com.zenvidor.hongyan.android.utils.CustomerServiceHelper;
import com.zenvidor.hongyan.android.utils.ResUtils;
import com.zenvidor.hongyan.android.utils.ToastUtils;
import com.zenvidor.hongyan.android.utils.net.NetworkChecker;
import com.zenvidor.hongyan.android.utils.network.BaseJsonRequest.SimpleCallback;
import com.zenvidor.hongyan.android.utils.network.RequestError;
import com.zenvidor.hongyan.android.view.VersionUpdateDialog;

import java.io.File;
import java.lang.ref.WeakReference;

public class AppUpdateHelper {

    /**
     * showUpdateDialog and handleMessage read the activity through this reference and stop when it
     * has been cleared.
     */
    private WeakReference<Activity> activityRef;
    private VersionUpdateDialog updateDialog;
    /**
     * Null until the version request succeeds; the dialog and every handler step take the download
     * URL and force flag from it.
     */
    private AppVersionBean versionBean = null;

    /**
     * Message codes for messageHandler; the chain always runs CHECK_FILE, then START_DOWNLOAD,
     * then DOWNLOAD_FINISHED.
     */
    private final int MSG_CHECK_FILE = 100;
    private final int MSG_START_DOWNLOAD = 101;
    private final int MSG_DOWNLOAD_FINISHED = 102;

    public AppUpdateHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
        // Field initializers run before this body, so messageHandler and keyListener already exist
        // when the request is sent.
        requestVersionInfo();
    }

    private void requestVersionInfo() {
        AppVersionRequest request = new AppVersionRequest(new SimpleCallback<AppVersionBean>() {
            @Override
            public void onSuccess(AppVersionBean appVersionBean) {
                versionBean = appVersionBean;
                showUpdateDialog();
            }

            // A failed request leaves versionBean null and shows nothing, so no update step runs.
            @Override
            public void onFailure(RequestError requestError) {
            }
        });
        request.post();
    }

    /**
     * Built with no looper argument, so it runs on the thread that constructs the helper; the
     * worker threads post back here so that dialog, activity and toast calls run on that thread
     * rather than on the workers.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            final Activity activity = activityRef.get();
            // Messages that arrive after the activity is gone are dropped, which ends the chain.
            if (activity == null) return;
            switch (msg.what) {
                case MSG_CHECK_FILE:
                    final DownloadTask queryTask = (DownloadTask) msg.obj;
                    if (queryTask != null) {
                        final File queryFile = new File(queryTask.getSavePath(), queryTask.getFileName());
                        // A finished task counts as complete only when the file on disk is at
                        // least the expected size. With a total of 5,000,000 bytes, a
                        // 5,000,000-byte file goes to install and a 3,000,000-byte one is enqueued
                        // again.
                        if (queryTask.isFinished() && queryFile.length() >= queryTask.getTotalSize()) {
                            CustomerServiceHelper.installApk(activity, queryFile.getAbsolutePath());
                        } else {
                            // Enqueueing runs on a worker thread and only then posts
                            // START_DOWNLOAD, so the sync download begins after the task is
                            // queued.
                            Thread newTaskThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DownloadManager.getInstance().enqueue(queryTask);
                                    messageHandler.sendEmptyMessage(MSG_START_DOWNLOAD);
                                }
                            });
                            newTaskThread.start();
                        }
                    } else {
                        // With no task from createTask the file check is skipped and the download
                        // starts directly.
                        messageHandler.sendEmptyMessage(MSG_START_DOWNLOAD);
                    }
                    break;
                case MSG_START_DOWNLOAD:
                    Thread downlaodThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // downloadSync blocks, which is why it runs on its own thread;
                            // versionBean is non-null here because this step is only reached from
                            // the dialog's confirm button.
                            boolean result = DownloadManager.getInstance().downloadSync(versionBean.getDownload());
                            Message resultMessage = new Message();
                            resultMessage.what = MSG_DOWNLOAD_FINISHED;
                            resultMessage.obj = result;
                            messageHandler.sendMessage(resultMessage);
                        }
                    });
                    downlaodThread.start();
                    break;
                case MSG_DOWNLOAD_FINISHED:
                    // The worker boxed the result into msg.obj; it is unboxed back to a boolean
                    // here.
                    boolean downloadSuccess = (boolean) msg.obj;
                    String updateUrl = versionBean.getDownload();
                    String name = activity.getString(R.string.app_name) + activity.getString(R.string.str_version_update);
                    // After a failed sync download the same URL is handed to a download service as
                    // a task tagged clientupdate; a success skips this.
                    if (!downloadSuccess) {
                        String savePath = new File(CustomerServiceHelper.getCacheDir(activity), "/download").getAbsolutePath();
                        DownloadTask task = new DownloadTask(updateUrl, null, name, savePath, updateUrl);
                        task.setTag("clientupdate");
                        Intent i = new Intent();
                        // setPackage limits this implicit intent to components of this app.
                        i.setPackage(activity.getPackageName());
                        i.setAction("com.zenvidor.hongyan.android.downloader.clientupdate");
                        i.putExtra("data", task);
                        activity.startService(i);
                    }
                    // Reached on success and failure alike, passing the force flag, display name
                    // and URL to ClientUpdateActivity.
                    Intent downloadIntent = new Intent(activity, ClientUpdateActivity.class);
                    downloadIntent.putExtra("force", versionBean.getForce());
                    downloadIntent.putExtra("name", name);
                    downloadIntent.putExtra("url", updateUrl);
                    activity.startActivity(downloadIntent);
                    // updateDialog is set by showUpdateDialog before any confirm click can happen,
                    // so it is non-null here.
                    updateDialog.dismiss();
                    ToastUtils.show(ResUtils.getString(R.string.str_update_loadding));
                    break;
            }
        }

    };

    private void showUpdateDialog() {
        final Activity activity = activityRef.get();
        // A null bean or a cleared activity shows nothing.
        if (versionBean != null && activity != null) {
            updateDialog = new VersionUpdateDialog(activity);
            updateDialog.setTitle(versionBean.getVersion_name() + ResUtils.getString(R.string.str_version_update));
            updateDialog.setContent(versionBean.getUpdate_content());
            updateDialog.setOnKeyListener(keyListener);
            // force 0 gives a cancel button that just closes the dialog; any other value calls
            // setForceUpdate instead.
            if (versionBean.getForce() == 0) {
                updateDialog.setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDialog.dismiss();
                    }
                });
            } else {
                updateDialog.setForceUpdate();
            }
            updateDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String url = versionBean.getDownload();
                    // With no network the click does nothing and the dialog stays open.
                    if (NetworkChecker.isNetworkAvailable()) {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // createTask runs on a worker thread; its result, possibly null,
                                // goes to MSG_CHECK_FILE.
                                DownloadTask task = DownloadManager.getInstance().createTask(url);
                                Message message = new Message();
                                message.what = MSG_CHECK_FILE;
                                message.obj = task;
                                messageHandler.sendMessage(message);
                            }
                        });
                        thread.start();
                    }
                }
            });
            // The listeners are attached first, but showing is skipped if the activity has gone or
            // is finishing.
            if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                return;
            }
            updateDialog.show();
        }
    }

    /**
     * Closes the dialog and exits the app when back is released on a forced update (force 1). It
     * always returns false, so the key event is never consumed here.
     */
    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (versionBean == null) {
                return false;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                    && updateDialog.isShowing() && versionBean.getForce() == 1) {
                updateDialog.dismiss();
                ActivityStack.getInstance().exitApp(true);
            }
            return false;
        }
    };

}
