// Stand-in for the mediation host's banner size (host API, not in the repository).
package com.cleversolutions.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50, false);
    public static final AdSize LEADERBOARD = new AdSize(728, 90, false);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, false);

    private final int width;
    private final int height;
    private final boolean adaptive;

    public AdSize(int width, int height, boolean adaptive) {
        this.width = width;
        this.height = height;
        this.adaptive = adaptive;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdSize)) return false;
        AdSize other = (AdSize) o;
        return width == other.width && height == other.height && adaptive == other.adaptive;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
