/*
 * Gives the base titles task a client for the default account's server and can restart itself with
 * the same ids and callback. The client gets the account's stored webservice URL and access token,
 * and a namespace chosen from the saved webservice version.
 */
package com.pelbefen.tasks.asynctask;

import android.content.Context;

import com.pelbefen.account.AccountAuthenticator;
import com.pelbefen.tasks.webservice.TasksWebservice;

import java.util.List;

import unnamed.AppPrefs;
import unnamed.AppSettings;
import unnamed.TasksStepCheckTask;
import unnamed.TitlesByIdTask;
import unnamed.TitlesCallback;
import unnamed.WebserviceClient;

/**
 * Fetches the titles of the given ids from the server of the default account.
 */
public class TaskGetTitlesAsyncTask extends TitlesByIdTask {

    private final List<String> neededTitlesIds;
    private final TitlesCallback callback;

    public TaskGetTitlesAsyncTask(Context context, List<String> neededTitlesIds, TitlesCallback callback) {
        super(context, neededTitlesIds, callback);
        this.neededTitlesIds = neededTitlesIds;
        this.callback = callback;
    }

    @Override
    protected WebserviceClient getWebservice() {
        AccountAuthenticator authenticator = new AccountAuthenticator(context, TasksWebservice.getAccountConfig());
        String account = new AppSettings(context).getDefaultAccount();
        String url = authenticator.getWebserviceUrl(account);
        // With no URL stored for the default account, null is returned instead of a client.
        if (url == null) {
            return null;
        }
        WebserviceClient webservice = new WebserviceClient(url);
        webservice.setAccessToken(authenticator.getAccessToken(account));
        webservice.setNamespace(TasksStepCheckTask.getNamespace(AppPrefs.getWebserviceVersion(context)));
        return webservice;
    }

    @Override
    protected void restartAsyncTask() {
        // A fresh instance is built from the kept ids and callback and run.
        new TaskGetTitlesAsyncTask(context, neededTitlesIds, callback).execute();
    }
}
