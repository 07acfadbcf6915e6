// Stand-in for App Indexing's Action: a user action (such as viewing a page) on a titled URL.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    final String type;
    final String title;
    final Uri url;

    private Action(String type, String title, Uri url) {
        this.type = type;
        this.title = title;
        this.url = url;
    }

    public static Action newAction(String type, String title, Uri url) {
        return new Action(type, title, url);
    }
}
