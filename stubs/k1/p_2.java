// Replacement for the WebView start-up library: the start-up settings, made by the builder a_2.
package k1;

import java.util.concurrent.Executor;

public class p_2 {
    final Executor executor;
    final boolean runUiThreadTasks;

    private p_2(Executor executor, boolean runUiThreadTasks) {
        this.executor = executor;
        this.runUiThreadTasks = runUiThreadTasks;
    }

    public static class a_2 {
        private final Executor executor;
        private boolean runUiThreadTasks = false;

        /** The executor that runs the background part of the start-up. */
        public a_2(Executor executor) {
            this.executor = executor;
        }

        /** Whether the part that needs the UI thread runs there too. */
        public a_2 b(boolean runUiThreadTasks) {
            this.runUiThreadTasks = runUiThreadTasks;
            return this;
        }

        public p_2 a() {
            return new p_2(executor, runUiThreadTasks);
        }
    }
}
