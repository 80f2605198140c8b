// Replacement for the WebView start-up library: where a start-up on the UI thread came from.
package k1;

public class e_2 {
    private final Throwable origin;

    e_2(Throwable origin) {
        this.origin = origin;
    }

    /** A Throwable whose stack trace is the caller's stack at the UI-thread start. */
    public Throwable a() {
        return origin;
    }
}
