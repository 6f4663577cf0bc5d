// Stand-in for Google Mobile Ads' request configuration (not served): the values an app sets for
// every ad request, checked as the game's own code checked them.
package com.google.android.gms.ads;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED = -1;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;

    private final int tagForChildDirectedTreatment;
    private final int tagForUnderAgeOfConsent;
    private final String maxAdContentRating;
    private final List<String> testDeviceIds;

    private RequestConfiguration(Builder builder) {
        tagForChildDirectedTreatment = builder.tfcd;
        tagForUnderAgeOfConsent = builder.tfuac;
        maxAdContentRating = builder.rating;
        testDeviceIds = new ArrayList<>(builder.testDeviceIds);
    }

    public int getTagForChildDirectedTreatment() {
        return tagForChildDirectedTreatment;
    }

    public int getTagForUnderAgeOfConsent() {
        return tagForUnderAgeOfConsent;
    }

    public String getMaxAdContentRating() {
        return maxAdContentRating;
    }

    public List<String> getTestDeviceIds() {
        return new ArrayList<>(testDeviceIds);
    }

    public Builder toBuilder() {
        Builder builder = new Builder();
        builder.tfcd = tagForChildDirectedTreatment;
        builder.tfuac = tagForUnderAgeOfConsent;
        builder.rating = maxAdContentRating;
        builder.testDeviceIds.addAll(testDeviceIds);
        return builder;
    }

    public static final class Builder {
        private int tfcd = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        private int tfuac = -1;
        private String rating;
        private final List<String> testDeviceIds = new ArrayList<>();

        // Value must be 1 (true), 0 (false) or -1 (unspecified).
        public Builder setTagForChildDirectedTreatment(int tfcd) {
            if (tfcd != -1 && tfcd != 0 && tfcd != 1) {
                Log.w("Ads", String.format("Invalid value passed to setTagForChildDirectedTreatment: %s", tfcd));
            }
            this.tfcd = tfcd;
            return this;
        }

        // Value must be 1 (true), 0 (false) or -1 (unspecified); anything else falls back to -1.
        public Builder setTagForUnderAgeOfConsent(int tfuac) {
            if (tfuac != -1 && tfuac != 0 && tfuac != 1) {
                Log.w("Ads", String.format("Invalid value passed to setTagForUnderAgeOfConsent: %s", tfuac));
                tfuac = -1;
            }
            this.tfuac = tfuac;
            return this;
        }

        // Value must be "G", "PG", "T" or "MA"; an empty string clears the setting.
        public Builder setMaxAdContentRating(String s) {
            if (s != null) {
                if ("".equals(s)) {
                    s = null;
                } else if (!"G".equals(s) && !"PG".equals(s) && !"T".equals(s) && !"MA".equals(s)) {
                    Log.w("Ads", String.format("Invalid value passed to setMaxAdContentRating: %s", s));
                    s = null;
                }
            }
            rating = s;
            return this;
        }

        public Builder setTestDeviceIds(List<String> ids) {
            testDeviceIds.clear();
            if (ids != null) {
                testDeviceIds.addAll(ids);
            }
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
