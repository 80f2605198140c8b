// Stand-in for the AppLovin SDK's configuration (ad service): handed to the start-up callback.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
