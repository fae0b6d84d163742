package stubs.billing;

/**
 * STAND-IN for the payment processor that charges a user's method of payment for a rental or a
 * purchase, which cannot be had here. It declines every charge (UNPAID) unless a test has set it
 * to pay with its own call to setPaying.
 */
public final class Billing {
	private static volatile boolean paying = false;

	private Billing() {
	}

	/** For tests only: from now on charges are paid (true) or declined (false). */
	public static void setPaying(boolean pay) {
		paying = pay;
	}

	/** Charges amount to the account's method of payment: "PAID" or "UNPAID". */
	public static String charge(String account, String paymentMethod, double amount) {
		return paying ? "PAID" : "UNPAID";
	}
}
