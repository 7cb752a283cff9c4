// Stand-in for the Firebase JobDispatcher's Driver: the scheduler underneath a FirebaseJobDispatcher.
package com.firebase.jobdispatcher;

public interface Driver {
    void schedule(Job job);

    void cancel(String tag);
}
