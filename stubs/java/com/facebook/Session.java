// Stand-in for the Facebook SDK 3 session, which no registry serves: no session is ever opened.
package com.facebook;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }
}
