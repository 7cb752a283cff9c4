// Stand-in for the Facebook SDK's Sharer: the Result a finished share gives.
package com.facebook.share;

public interface Sharer {
    class Result {
    }
}
