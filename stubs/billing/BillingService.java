// Stand-in for the app store's billing service, which can't be had here. Every purchase answers
// unpaid.
package billing;

public final class BillingService {

    /** Asks the store to buy the item; true only when it was paid for. */
    public static boolean purchase(String itemId) {
        return false;
    }
}
