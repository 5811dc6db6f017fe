/*
 * Callback that receives a request's JSON result string and the caller's views.
 */
package fr.solberel.myprovence.request;

import android.view.View;

import java.util.List;

public interface HttpResponseInterface {
    public void processFinish(String result, List<View> views);
}
