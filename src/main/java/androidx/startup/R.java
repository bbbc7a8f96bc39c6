package androidx.startup;

/**
 * Compile-time constant; Java inlines its value into every class that references it.
 */
public final class R {
    public static final class string {
        public static final int androidx_startup = 2131689514;
    }
}
