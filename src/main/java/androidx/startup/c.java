package androidx.startup;

/**
 * Compile-time constant; Java inlines its value into every class that references it.
 */
public final class c {
    public static final class a {
        public static final int androidx_startup = 2131689514;
    }
}
