// Replacement for the WebView start-up library: what a finished start-up measured.
package k1;

import java.util.List;

public class q_2 {
    private final List<e_2> locations;
    private final Long totalUiMillis;
    private final Long maxTaskUiMillis;

    q_2(List<e_2> locations, Long totalUiMillis, Long maxTaskUiMillis) {
        this.locations = locations;
        this.totalUiMillis = totalUiMillis;
        this.maxTaskUiMillis = maxTaskUiMillis;
    }

    /** The UI-thread start-up locations. */
    public List<e_2> a() {
        return locations;
    }

    public Long getTotalTimeInUiThreadMillis() {
        return totalUiMillis;
    }

    public Long getMaxTimePerTaskInUiThreadMillis() {
        return maxTaskUiMillis;
    }
}
