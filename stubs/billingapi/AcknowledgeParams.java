package billingapi;

/**
 * Part of the Google Play Billing stand-in, with the short member names that billing/BillingManager
 * calls: the purchase to acknowledge.
 */
public class AcknowledgeParams {
    public final String purchaseToken;

    private AcknowledgeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    /** A new builder. */
    public static Builder b() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        /** Sets the purchase token. */
        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        /** Builds the parameters. */
        public AcknowledgeParams a() {
            return new AcknowledgeParams(purchaseToken);
        }
    }
}
