/*
 * Carries either a value or an exception from a background task; each constructor sets one field.
 */
package unnamed;

public class TaskResult<T>
{
    public T value;
    public Exception exception;

    public TaskResult(T value)
    {
        this.value = value;
    }

    public TaskResult(Exception exception)
    {
        this.exception = exception;
    }
}
