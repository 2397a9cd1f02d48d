// Stand-in for the mediation host's missing placement id error (host API, not in the repository).
package com.cleversolutions.ads.mediation;

public class NotFoundIDException extends IllegalArgumentException {
    public NotFoundIDException(String key) {
        super("Not found ID for " + key);
    }
}
