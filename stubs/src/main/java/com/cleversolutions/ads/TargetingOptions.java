// Stand-in for the mediation host's user targeting options (host API, not in the repository).
package com.cleversolutions.ads;

import android.location.Location;

public final class TargetingOptions {
    private int age;
    /** 0 unknown, 1 male, 2 female. */
    private int gender;
    private Location location;

    public int getAge() { return age; }
    public void setAge(int value) { age = value; }
    public int getGender() { return gender; }
    public void setGender(int value) { gender = value; }
    public Location getLocation() { return location; }
    public void setLocation(Location value) { location = value; }
}
