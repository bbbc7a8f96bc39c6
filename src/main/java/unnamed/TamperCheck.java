/*
 * Reports whether the app's signature is valid.
 */
package unnamed;

import android.content.Context;

public interface TamperCheck
{
    boolean isSignatureValid(Context context);
}
