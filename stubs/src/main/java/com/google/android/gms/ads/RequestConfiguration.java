// Stand-in for the Google Mobile Ads SDK request configuration (not in the repository).
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private final int tagForChildDirectedTreatment;
    private final List<String> testDeviceIds;

    private RequestConfiguration(int tag, List<String> testDeviceIds) {
        this.tagForChildDirectedTreatment = tag;
        this.testDeviceIds = testDeviceIds;
    }

    /** -1 while unspecified. */
    public int getTagForChildDirectedTreatment() {
        return tagForChildDirectedTreatment;
    }

    public List<String> getTestDeviceIds() {
        return testDeviceIds;
    }

    public Builder toBuilder() {
        return new Builder().setTagForChildDirectedTreatment(tagForChildDirectedTreatment).setTestDeviceIds(testDeviceIds);
    }

    public static final class Builder {
        /**
         * -1 stands for unspecified; the SDK names that value
         * TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED, which this stub leaves out.
         */
        private int tag = -1;
        private List<String> testDeviceIds = new ArrayList<>();

        public Builder setTagForChildDirectedTreatment(int value) {
            tag = value;
            return this;
        }

        public Builder setTestDeviceIds(List<String> value) {
            testDeviceIds = new ArrayList<>(value);
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(tag, testDeviceIds);
        }
    }
}
