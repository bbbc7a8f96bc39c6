package unnamed;

/**
 * Told by a login page when its step is done or abandoned.
 */
public interface LoginStepListener
{
    void onStepCompleted();

    void onStepCancelled();
}
