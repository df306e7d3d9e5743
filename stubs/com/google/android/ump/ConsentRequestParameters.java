package com.google.android.ump;

/**
 * Part of the User Messaging Platform stand-in: what a consent update request is made with. The
 * stand-in's form asks every user alike, so the age tag changes nothing here.
 */
public class ConsentRequestParameters {
    public static class Builder {
        public Builder setTagForUnderAgeOfConsent(boolean tag) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
