/*
 * Downloads every magazine flagged as requested, one at a time, on the IntentService worker
 * thread. onHandleIntent loads the requested list and loops. Each pass with no download in flight
 * calls downloadFile for the magazine at index. The download's callbacks (onProgress,
 * onServiceResponse, onServiceError) update that magazine, advance index and clear doing, which
 * lets the loop start the next one. When the list is used up, the service waits a second and
 * reloads it, until nothing is left or an error stops it.
 */
package com.zallalor.journaux.app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zallalor.journaux.R;
import com.zallalor.journaux.dao.MagazineDAO;
import com.zallalor.journaux.dao.UserDAO;
import com.zallalor.journaux.model.Magazine;
import com.zallalor.journaux.model.User;
import com.zallalor.journaux.os.OnProgressListener;
import com.zallalor.journaux.services.MagazineService;
import com.zallalor.journaux.util.Session;
import com.selbedex.app.NotificationBuilder;
import com.selbedex.app.NotificationDefinitionException;
import com.selbedex.helper.ConnectivityHelper;
import com.selbedex.http.OnServiceListener;
import com.selbedex.util.Log;
import com.selbedex.util.ObjectCatalog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

public class DownloadService extends IntentService implements OnServiceListener,
        OnProgressListener {

    private static final String TAG = "DownloadService";

    // Set by the download's callbacks on other threads, read by the loop in onHandleIntent.
    private volatile boolean doing = false;
    private volatile boolean todo = true;

    /** Position du magazine */
    private int index = 0;

    /** Liste des magazines en cours de téléchargement */
    private ArrayList<Magazine> magazines;

    public DownloadService() {

        // The name given to the superclass names the worker thread that runs onHandleIntent.
        super("DownloadService");

        // Force le chargement de la classe AsyncTask
        try {
            // Loading it in the constructor runs its static setup on the thread that creates the
            // service, not on the worker thread.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ClassNotFoundException", e);
        }
    }

    /**
     * Hands the service itself to the listener interfaces as their Context.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.i(TAG, "onHandleIntent: " + intent);

        // Restart at the first magazine because the list is reloaded below, and run again after
        // a run that found nothing to do.
        index = 0;
        todo = true;

        // Without a network, nothing is loaded and the intent ends at once.
        if (ConnectivityHelper.isNetworkAvailable(this)) {

            // les magazine restant à télécharger
            MagazineDAO dao = new MagazineDAO(this);
            this.magazines = dao.findRequested();
            if ((magazines == null) || (magazines.size() == 0)) {
                todo = false;
            }

            // Execution des opérations demandées
            while (todo) {

                // While a download is in flight, the loop spins without sleeping until a callback
                // clears doing.
                if (!doing) {
                    try {
                        Log.d(TAG, "index: " + index);
                        Log.d(TAG, "magazines: " + magazines.size());

                        // Example: with 3 magazines, index reaches 3 after the third callback. The
                        // service then waits a second and recurses to reload the requested list.
                        // The return ends this frame's loop. Recursion stops when the reload finds
                        // nothing or the network is gone.
                        if (index >= magazines.size()) {
                            Thread.sleep(1000);
                            onHandleIntent(intent);
                            return;
                        }

                        downloadFile();

                    } catch (MalformedURLException e) {
                        Log.e(TAG, "MalformedURLException", e);
                        todo = false;

                    } catch (Exception e) {
                        Log.e(TAG, "IOException", e);
                        todo = false;
                    }
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.i(TAG, "onStartCommand: " + startId + ": " + intent);

        // The superclass queues the intent for the worker thread, so intents are handled one after
        // another.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * Requires index within magazines. A magazine whose owner is not found is skipped without
     * downloading, and no longer requested, so that the next pass does not find it again.
     */
    public void downloadFile() throws MalformedURLException, IOException {

        Magazine magazine = this.magazines.get(index);

        UserDAO userDAO = new UserDAO(this);
        User user = (User) userDAO.findById(magazine.getUser());
        if (user == null) {
            magazine.setRequested(false);
            new MagazineDAO(this).save(magazine);
            index++;
        } else {
            MagazineService service = new MagazineService(this);
            service.setOnProgressListener(this);
            // Set before the request, whose answer (at once, or from another thread) clears it.
            doing = true;
            // The outcome arrives through onServiceResponse or onServiceError, and progress
            // through onProgress.
            service.get(user.getToken(), magazine.getId(), magazine.getIssue());
        }
    }

    @Override
    public void onServiceResponse(Object result) {

        // Assumes the service reports a Magazine as its result.
        Magazine magazine = (Magazine) result;
        UserDAO userDAO = new UserDAO(this);
        User user = (User) userDAO.findById(magazine.getUser());

        // Only a connected owner gets a notification. Progress and index are updated either way.
        if ((user != null) && user.isConnected()) {

            Session.getInstance().setUser(user);

            try {

                Intent intent = new Intent(this, Home.class);

                NotificationBuilder builder = new NotificationBuilder(this, null);
                // The magazine id becomes the notification id. An id outside int range would throw
                // NumberFormatException, which is not caught here.
                builder.setId(Integer.valueOf(String.valueOf(magazine.getId())));
                builder.setIcon(R.drawable.icon);
                builder.setTitle(R.string.application);
                String text = this.getResources().getString(R.string.notification_download);
                // The string resource is a format template filled with title, then issue.
                text = String.format(text, magazine.getTitle(), magazine.getIssue());
                builder.setMessage(text);
                builder.setIntent(intent);
                builder.sendNotification();

            } catch (NotificationDefinitionException e) {
                Log.e(TAG, "NotificationDefinitionException", e);
            }
        }

        magazine.setProgress(100);
        ObjectCatalog.getInstance().onChange(magazine);
        // Index advances before doing is cleared, so the loop never restarts the same magazine.
        index++;
        doing = false;
    }

    @Override
    public void onServiceError(int status) {
        // A failed download is skipped the same way, without a notification or 100% progress.
        index++;
        doing = false;
    }

    @Override
    public void onProgress(int value) {
        try {
            // Reports against the current index. A late call after index has passed the end, or
            // before the list loads, is only logged.
            Magazine mag = magazines.get(index);
            mag.setProgress(value);
            ObjectCatalog.getInstance().onChange(mag);
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            e.printStackTrace();
        }

    }
}
