// Stand-in for the S4M SDK's action hit.
package com.sam4mobile.model;

public class S4MActionDataObject {

    private String uri;
    private String actionLabel;

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public void setActionLabel(String actionLabel) {
        this.actionLabel = actionLabel;
    }

    public String getActionLabel() {
        return actionLabel;
    }
}
