// Stand-in for the S4M analytics SDK, which no registry serves: it logs what it is told to track.
package com.sam4mobile;

import android.content.Context;
import android.util.Log;

import com.sam4mobile.model.S4MActionDataObject;
import com.sam4mobile.model.S4MBrowsingDataObject;
import com.sam4mobile.sevices.S4MAnalyticConstants;

public class S4MAnalytic {

    private static S4MAnalytic instance;
    private String idfa;

    public static synchronized S4MAnalytic getInstance(Context context) {
        if (instance == null) {
            instance = new S4MAnalytic();
        }
        return instance;
    }

    public void setIDFA(String idfa) {
        this.idfa = idfa;
    }

    public void initWithTrackId(String trackId, S4MAnalyticConstants.LocalEnv env, boolean first,
                                boolean second, Object options) {
        Log.i("S4M", "init " + trackId + " " + env + " idfa=" + idfa);
    }

    public void trackBrowsing(S4MBrowsingDataObject browsing) {
        Log.i("S4M", "browsing " + browsing.getViewURI() + " " + browsing.getViewTitle());
    }

    public void trackAction(S4MActionDataObject action) {
        Log.i("S4M", "action " + action.getUri() + " " + action.getActionLabel());
    }
}
