package com.galdemex.sherbet.ui.yosemite;

import android.content.Context;

import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Utils;

/**
 * The user has no method of payment, or the charge failed. TRY AGAIN runs the account check
 * again (status 7), CLOSE leaves.
 */
public class CreditCardErrorPanel extends YosemiteBase {
	public TextButtonControl m_RetryButton;
	public TextButtonControl m_CloseButton;

	public CreditCardErrorPanel(Context context) {
		super(context, "There was a problem charging your account due to an expired or invalid credit card.",
			"Please add or update the payment method on your account, then try again.");

		m_RetryButton = addButton("TRY AGAIN", Utils.vodGradientColors(), setDataStatus(7));
		m_CloseButton = addButton("CLOSE", Utils.neutralGradientColors(), onClickExit);
	}

	@Override
	public int getType() {
		return 11;
	}
}
