// Stand-in for the IronSource SDK 7.3 user segment (not in the repository).
package com.ironsource.mediationsdk;

public class IronSourceSegment {
    private int age;
    private String gender;

    public void setAge(int value) { age = value; }
    public int getAge() { return age; }
    public void setGender(String value) { gender = value; }
    public String getGender() { return gender; }
}
