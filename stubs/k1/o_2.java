// Replacement for the WebView start-up library (under the names the project uses): the
// callback that gets the start-up's result or its error.
package k1;

public interface o_2<R, E> {
    void onResult(R result);

    void onError(E error);
}
