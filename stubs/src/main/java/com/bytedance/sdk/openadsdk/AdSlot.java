// Stand-in for the Pangle SDK ad request and its builder (not in the repository): keeps what it is
// given.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    private String codeId;
    private int adCount = 1;
    private String bidAdm;
    private float expressWidth;
    private float expressHeight;
    private int orientation;

    private AdSlot() {
    }

    public String getCodeId() { return codeId; }
    public int getAdCount() { return adCount; }
    public String getBidAdm() { return bidAdm; }
    public float getExpressViewAcceptedWidth() { return expressWidth; }
    public float getExpressViewAcceptedHeight() { return expressHeight; }
    public int getOrientation() { return orientation; }

    public static final class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String value) { slot.codeId = value; return this; }
        public Builder setAdCount(int value) { slot.adCount = value; return this; }
        public Builder withBid(String adm) { slot.bidAdm = adm; return this; }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressWidth = width;
            slot.expressHeight = height;
            return this;
        }

        /** 1 vertical, 2 horizontal. */
        public Builder setOrientation(int value) { slot.orientation = value; return this; }

        /**
         * Every build of one Builder returns the same AdSlot in this stub, so setters called
         * afterwards also change slots already built; Pangle's build makes a new AdSlot each time.
         */
        public AdSlot build() {
            return slot;
        }
    }
}
