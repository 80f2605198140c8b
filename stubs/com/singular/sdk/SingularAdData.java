// Stand-in for Singular's ad revenue record (attribution service): platform, currency, revenue and
// the optional fields that were set.
package com.singular.sdk;

public class SingularAdData {
    private final StringBuilder text;

    public SingularAdData(String platform, String currency, double revenue) {
        text = new StringBuilder(platform + " " + revenue + " " + currency);
    }

    public SingularAdData withNetworkName(String networkName) {
        return with("network", networkName);
    }

    public SingularAdData withAdUnitId(String adUnitId) {
        return with("unit", adUnitId);
    }

    public SingularAdData withAdPlacementName(String placementName) {
        return with("placement", placementName);
    }

    public SingularAdData withAdType(String adType) {
        return with("type", adType);
    }

    private SingularAdData with(String name, String value) {
        text.append(' ').append(name).append('=').append(value);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
