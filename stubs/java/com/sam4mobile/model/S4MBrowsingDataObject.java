// Stand-in for the S4M SDK's browsing hit.
package com.sam4mobile.model;

public class S4MBrowsingDataObject {

    private String viewURI;
    private String viewTitle;

    public void setViewURI(String viewURI) {
        this.viewURI = viewURI;
    }

    public String getViewURI() {
        return viewURI;
    }

    public void setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
    }

    public String getViewTitle() {
        return viewTitle;
    }
}
