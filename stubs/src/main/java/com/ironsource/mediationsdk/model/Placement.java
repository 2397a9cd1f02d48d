// Stand-in for the IronSource SDK 7.3 placement of a rewarded video (not in the repository).
package com.ironsource.mediationsdk.model;

public class Placement {
}
