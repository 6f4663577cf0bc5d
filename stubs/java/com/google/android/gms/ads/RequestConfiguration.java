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
        tagForChildDirectedTreatment = builder.tagForChildDirectedTreatment;
        tagForUnderAgeOfConsent = builder.tagForUnderAgeOfConsent;
        maxAdContentRating = builder.maxAdContentRating;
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
        builder.tagForChildDirectedTreatment = tagForChildDirectedTreatment;
        builder.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
        builder.maxAdContentRating = maxAdContentRating;
        builder.testDeviceIds.addAll(testDeviceIds);
        return builder;
    }

    public static final class Builder {
        private int tagForChildDirectedTreatment = TAG_FOR_CHILD_DIRECTED_TREATMENT_UNSPECIFIED;
        private int tagForUnderAgeOfConsent = -1;
        private String maxAdContentRating;
        private final List<String> testDeviceIds = new ArrayList<>();

        // Value must be 1 (true), 0 (false) or -1 (unspecified).
        public Builder setTagForChildDirectedTreatment(int tag) {
            if (tag != -1 && tag != 0 && tag != 1) {
                Log.w("Ads", String.format("Invalid value passed to setTagForChildDirectedTreatment: %s", tag));
            }
            tagForChildDirectedTreatment = tag;
            return this;
        }

        // Value must be 1 (true), 0 (false) or -1 (unspecified); anything else falls back to -1.
        public Builder setTagForUnderAgeOfConsent(int tag) {
            if (tag != -1 && tag != 0 && tag != 1) {
                Log.w("Ads", String.format("Invalid value passed to setTagForUnderAgeOfConsent: %s", tag));
                tag = -1;
            }
            tagForUnderAgeOfConsent = tag;
            return this;
        }

        // Value must be "G", "PG", "T" or "MA"; an empty string clears the setting.
        public Builder setMaxAdContentRating(String rating) {
            if (rating != null) {
                if ("".equals(rating)) {
                    rating = null;
                } else if (!"G".equals(rating) && !"PG".equals(rating) && !"T".equals(rating) && !"MA".equals(rating)) {
                    Log.w("Ads", String.format("Invalid value passed to setMaxAdContentRating: %s", rating));
                    rating = null;
                }
            }
            maxAdContentRating = rating;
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
