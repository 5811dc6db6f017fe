// Stand-in for the S4M SDK's constants.
package com.sam4mobile.sevices;

public class S4MAnalyticConstants {

    public enum LocalEnv {
        EU
    }
}
