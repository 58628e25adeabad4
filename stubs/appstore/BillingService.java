/*
 * Stand-in for the app store's billing service, which can't be had here. It answers unpaid;
 * only a test's own call to setOwned makes a purchase owned.
 */
package appstore;

public final class BillingService {

	private static boolean owned = false;

	public static boolean isOwned(String productId) {
		return owned;
	}

	public static void setOwned(boolean value) {
		owned = value;
	}
}
