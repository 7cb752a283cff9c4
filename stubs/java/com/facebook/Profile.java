// Stand-in for the Facebook SDK's Profile: the signed-in user's name. The Graph API that would
// fetch it can't be reached here, so there is no current profile unless a test sets one.
package com.facebook;

public final class Profile {
    private static Profile sCurrentProfile;

    private final String mName;

    public Profile(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    public static Profile getCurrentProfile() {
        return sCurrentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrentProfile = profile;
    }
}
