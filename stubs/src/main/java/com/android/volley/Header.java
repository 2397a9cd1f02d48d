// Stand-in for the Volley library's HTTP header class (not in the repository; Maven Central serves
// Volley only as an Android .aar, which a plain Maven build puts on no class path). The MobFox
// adapter builds one at construction to check for Volley.
package com.android.volley;

/**
 * Has no getValue, unlike Volley's Header.
 */
public final class Header {
    private final String name;
    private final String value;

    public Header(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }
}
