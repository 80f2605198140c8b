// Replacement for the WebView start-up library: the error a failed start-up reports.
package k1;

public class r_2 extends Exception {
    public r_2(String message, Throwable cause) {
        super(message, cause);
    }
}
