// Stand-in for the mediation host's user targeting options (host API, not in the repository).
package com.cleversolutions.ads;

import android.location.Location;

public final class TargetingOptions {
    public static final int GENDER_UNKNOWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;

    private int age;
    private int gender = GENDER_UNKNOWN;
    private Location location;

    public int getAge() { return age; }
    public void setAge(int value) { age = value; }
    public int getGender() { return gender; }
    public void setGender(int value) { gender = value; }
    public Location getLocation() { return location; }
    public void setLocation(Location value) { location = value; }
}
