package unnamed;

import android.content.Context;

import com.pelbefen.account.SetupManager;

/**
 * The step check of the Tasks server: step one is the about call (newest service version first),
 * step two a titles call on the verified service.
 */
public class TasksStepCheckTask extends StepCheckTask
{
    private static final String[] NAMESPACES = {
            "http://services.pelbefen.com/tasks/v2",
            "http://services.pelbefen.com/tasks/v1"
    };
    private static final int[] VERSIONS = {2, 1};

    public TasksStepCheckTask(Context context, SetupManager manager, int stepToCheck, int taskId)
    {
        super(context, manager, stepToCheck, taskId);
    }

    @Override
    protected String[] getNamespaceVersions()
    {
        return NAMESPACES;
    }

    @Override
    protected int[] getWebserviceVersions()
    {
        return VERSIONS;
    }

    @Override
    protected Object doCallForStepTwo()
    {
        updateNamespace(getNamespace(manager.webserviceVersion));
        return webservice.getTitlesById(Strings.TITLE_CONFIG);
    }

    /**
     * The namespace of the given service version; the newest one when the version is unknown.
     */
    public static String getNamespace(int webserviceVersion)
    {
        for (int i = 0; i < VERSIONS.length; i++)
        {
            if (VERSIONS[i] == webserviceVersion)
            {
                return NAMESPACES[i];
            }
        }
        return NAMESPACES[0];
    }
}
