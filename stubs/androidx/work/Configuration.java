// Stand-in for WorkManager's Configuration (WorkManager is the caller): the provider interface
// and a builder of the default configuration.
package androidx.work;

public final class Configuration {
    private Configuration() {
    }

    public interface Provider {
        Configuration getWorkManagerConfiguration();
    }

    public static final class Builder {
        /**
         * Unlike WorkManager's, this builder has no settings to carry.
         */
        public Configuration build() {
            return new Configuration();
        }
    }
}
