// Stand-in for the Chartboost 9 SDK logging levels (not in the repository).
package com.chartboost.sdk;

public enum LoggingLevel { NONE, ALL }
