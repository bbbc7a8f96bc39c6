/*
 * A single process-wide Observable that session events pass through.
 */
package unnamed;

import java.util.Observable;

public class SessionObservable extends Observable
{
    private static final SessionObservable INSTANCE = new SessionObservable();

    public static SessionObservable getInstance()
    {
        return INSTANCE;
    }

    public void notifySessionEvent(Object data)
    {
        // notifyObservers does nothing unless the object is marked changed, so this call must come
        // first.
        setChanged();
        notifyObservers(data);
    }
}
