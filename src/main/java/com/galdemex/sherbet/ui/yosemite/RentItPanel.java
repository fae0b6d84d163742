package com.galdemex.sherbet.ui.yosemite;

import android.content.Context;

import com.galdemex.sherbet.data.PaymentType;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.folder.Entitlement;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Utils;

/**
 * The movie's rental offer, for a linked user with a method of payment: RENT IT asks for the
 * confirmation (status 9), CANCEL leaves.
 */
public class RentItPanel extends YosemiteBase {
	public TextButtonControl m_RentButton;
	public TextButtonControl m_CancelButton;

	public RentItPanel(Context context) {
		super(context, "Rent " + SherbetData.getInstance().getPlayVodAsset().title(), offerText());

		m_RentButton = addButton("RENT IT", Utils.vodGradientColors(), setDataStatus(9));
		m_CancelButton = addButton("CANCEL", Utils.neutralGradientColors(), onClickExit);
	}

	/**
	 * For example "HD $3.99. 48 hours to watch.\nUpon clicking Rent, your Visa ending in 1111
	 * will be charged."
	 */
	protected static String offerText() {
		Entitlement offer = SherbetData.getInstance().getPlayVodEntitlement();
		PaymentType paymentType = SherbetData.getInstance().getPaymentType();
		return String.format("%s %s%.2f. %s\nUpon clicking Rent, your %s will be charged.",
			offer.resolution(), offer.currencySymbol(), offer.price(), offer.rentalData() != null ? offer.rentalData() : "",
			paymentType != null ? paymentType.displayText() : "payment method");
	}

	@Override
	public int getType() {
		return 6;
	}
}
