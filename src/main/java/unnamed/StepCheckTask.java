/*
 * Runs one step of a server setup check in the background and reports its status text to the setup
 * manager. Step 0 probes the about call across the known web service versions, first with pinning
 * to learn the pin configuration, then normally; later steps are left to subclasses. Each phase
 * first checks that the manager's current task id still matches this task's id, so a superseded
 * task skips its work and UI updates. The static SSL flags are relaxed while it runs and restored
 * to enforced pinning when it ends or is cancelled.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.pelbefen.account.SetupManager;
import com.pelbefen.parser.CommonParser;

public abstract class StepCheckTask extends AsyncTask<Void, Integer, Void>
{

    /**
     * Taken from the manager in the constructor, so manager must not be null.
     */
    protected WebserviceClient webservice;
    protected Context context;
    protected SetupManager manager;
    public int stepToCheck;
    /**
     * Ends as "OK", "NOT OK", "NOT VERIFIED" or a message beginning "NOT OK: ".
     */
    public String stepStatus;
    private final int mAsyncTaskId;

    public StepCheckTask(Context context, SetupManager manager, int stepToCheck, int taskId)
    {
        this.context = context;
        this.manager = manager;
        this.stepToCheck = stepToCheck;
        mAsyncTaskId = taskId;
        webservice = manager.webservice;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        if (isAsyncTaskAllowedToBeExecuted() && !isCancelled())
        {
            SslUtilities.enforcePinning = false;
            SslUtilities.init(context);
            try
            {
                manager.showProgressDialog();
            }
            catch (Exception e)
            {
                AppLog.error(this.getClass().getName(), "Problem when showing dialog: " + e.getMessage());
            }
            // Only steps after the first make the manager prepare the next step.
            if (stepToCheck > 0)
            {
                manager.prepareNextStep();
            }
            manager.onStepCheckStarted();
        }
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        if (isAsyncTaskAllowedToBeExecuted() && !isCancelled())
        {
            SslUtilities.enforcePinning = false;
            SslUtilities.init(context);
            readStep();
            checkStep();
        }
        return null;
    }

    /**
     * Picks the call by step: 0 runs the versioned about probe, 1 the subclass step, and anything
     * higher the extra step. For stepToCheck 3, doCallForStepExtra returns "OK", which becomes the
     * status.
     */
    protected void checkStep()
    {
        Object response;
        try
        {
            switch (stepToCheck)
            {
                case 0:
                    response = checkStep1();
                    break;
                case 1:
                    response = doCallForStepTwo();
                    break;
                default:
                    response = doCallForStepExtra();
                    break;
            }
            manageResult(response);
        }
        catch (WebserviceException e)
        {
            stepStatus = getResponseFromException(e);
        }
    }

    protected void readStep()
    {
        // Seeds the status from the manager's stored result for this step before the check runs.
        switch (manager.stepsStatus.getStepStatus(stepToCheck))
        {
            case SetupManager.StepsStatus.OK:
                stepStatus = "OK";
                break;
            case SetupManager.StepsStatus.NOT_OK:
                stepStatus = "NOT OK";
                break;
            default:
                stepStatus = "NOT VERIFIED";
                break;
        }
    }

    protected abstract String[] getNamespaceVersions();

    protected abstract int[] getWebserviceVersions();

    protected void resetCustomData()
    {
        //Intentionally empty
    }

    protected abstract Object doCallForStepTwo();

    /**
     * A newer task changes the manager's id, which turns this task's callbacks into no-ops.
     */
    private boolean isAsyncTaskAllowedToBeExecuted()
    {
        return manager.currentAsyncTaskId == mAsyncTaskId;
    }

    private Object doCallForStepOne() throws WebserviceException
    {
        return webservice.about();
    }

    protected Object doCallForStepExtra()
    {
        return "OK";
    }

    @Override
    protected void onPostExecute(Void result)
    {
        if (isAsyncTaskAllowedToBeExecuted() && !isCancelled() && manager.active)
        {
            super.onPostExecute(result);
            // A passing first step goes to onFirstStepVerified without hiding progress; every
            // other outcome shows the status and hides progress.
            if (stepStatus.equals("OK") && stepToCheck == 0)
            {
                manager.onFirstStepVerified();
            }
            else
            {
                manager.showStepStatus(stepStatus);
                manager.hideProgress();
            }
        }
        SslUtilities.enforcePinning = true;
        SslUtilities.init(context);
    }

    /**
     * True only for step 0 or below: 0 + 1 <= 1 holds, while step 1 gives 2 <= 1.
     */
    protected boolean areRemainingStepsToBeChecked()
    {
        return stepToCheck + 1 <= 1;
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        if (isAsyncTaskAllowedToBeExecuted())
        {
            manager.hideProgress();
            SslUtilities.enforcePinning = true;
            SslUtilities.init(context);
        }
    }

    /**
     * A SOAP response counts as "OK", a String is used verbatim so messages pass through, and
     * anything else, null included, is "NOT OK".
     */
    private void manageResult(Object response)
    {
        if (response instanceof SoapResponse)
        {
            stepStatus = "OK";
        }
        else if (response instanceof String)
        {
            stepStatus = (String) response;
        }
        else
        {
            stepStatus = "NOT OK";
        }
    }

    protected void updateWebserviceVersion(int webserviceVersion)
    {
        manager.webserviceVersion = webserviceVersion;
        AppPrefs.saveWebserviceVersion(context, webserviceVersion);
    }

    /**
     * Tries each version in order with the namespace at the same index, so the namespace array
     * must be at least as long as the version array. The first SOAP response saves that version
     * and ends the loop; otherwise the last response is returned, or null when there are no
     * versions.
     */
    private Object checkStep1() throws WebserviceException
    {
        int[] webservicesVersions = getWebserviceVersions();
        Object aboutResponse = null;
        for (int i = 0; i < webservicesVersions.length; i++)
        {
            webservice.setNamespace(getNamespaceVersions()[i]);
            aboutResponse = doCallForStepOneWithCertificateCheck();
            if (aboutResponse instanceof SoapResponse)
            {
                updateWebserviceVersion(webservicesVersions[i]);
                break;
            }
        }
        return aboutResponse;
    }

    /**
     * SSL protocol errors from the first call propagate, other failures there are only logged, and
     * the finally block resets both flags before the second call, whose result is returned.
     */
    private Object doCallForStepOneWithCertificateCheck() throws WebserviceException
    {
        Object aboutResponse;
        // Without the host check, the pin configuration is learned only from a server with the pinned key
        SslUtilities.skipHostnameCheck = true;
        SslUtilities.enforcePinning = true;
        try
        {
            Object response = doCallForStepOne();
            if (response instanceof SoapResponse)
            {
                SslUtilities.pinConfig = CommonParser.parseAboutResponse(context, (SoapResponse) response);
            }
        }
        catch (WebserviceException e)
        {
            if (e.getError().equals(WebserviceErrors.SSL_PROTOCOL_EXCEPTION))
            {
                throw e;
            }
            else
            {
                AppLog.error(this.getClass().getName(), String.format("First about call launched Exception: %s",
                        e.getMessage()));
            }
        }
        catch (Exception e)
        {
            AppLog.error(this.getClass().getName(), String.format("First about call launched Exception: %s", e));
        }
        finally
        {
            SslUtilities.skipHostnameCheck = false;
            SslUtilities.enforcePinning = false;
        }

        try
        {
            aboutResponse = doCallForStepOne();
        }
        catch (WebserviceException e)
        {
            // A general error is reported with a stored localized message; other errors become
            // "NOT OK: code - message".
            if (e.getError().equals(WebserviceErrors.GENERAL_ERROR))
            {
                aboutResponse = String.format("%s: %s", "NOT OK",
                        ErrorMessages.getMessage(context, 38));
            }
            else
            {
                aboutResponse = getResponseFromException(e);
            }
        }
        return aboutResponse;
    }

    private String getResponseFromException(WebserviceException e)
    {
        return String.format("%s: %s - %s", "NOT OK", e.getError().code, e.getMessage());
    }

    /**
     * Sets the namespace only when none is set yet, so an existing namespace is kept.
     */
    public void updateNamespace(String namespace)
    {
        if (webservice.getNamespace() == null || webservice.getNamespace().isEmpty())
        {
            webservice.setNamespace(namespace);
        }
    }
}
