/*
 * Reports tampering as the negation of the given checker's signature check against the stored
 * context.
 */
package unnamed;

import android.content.Context;

public class TamperGuard {
    private final Context context;
    private final TamperCheck checker;

    public TamperGuard(Context context, TamperCheck checker) {
        this.context = context;
        this.checker = checker;
    }

    public boolean isTampered() {
        return !checker.isSignatureValid(context);
    }
}
