/*
 * Shows the price and payment method of the current offer and charges it on CONFIRM. charge
 * disables the button and posts the payment type's guid to the offer's transact URL. onPostExecute
 * tries to read an Entitlement from the reply, and onComplete acts on what it stored by recording
 * it and moving the shared status. CANCEL and back both go to status 8.
 */
package com.galdemex.sherbet.ui.yosemite;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.folder.Entitlement;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * Confirms the charge. CONFIRM posts the method of payment to the offer's transact URL on the
 * app's server, as a rental from the movie's details does: a new entitlement in the reply is
 * the purchase (status 10), anything else a failed charge (status 6).
 */
public class ConfirmTransaction extends YosemiteBase {
	public TextButtonControl m_ConfirmButton;
	public TextButtonControl m_CancelButton;

	public ConfirmTransaction(Context context) {
		super(context, "Confirm your rental", chargeText());

		m_ConfirmButton = addButton("CONFIRM", Utils.vodGradientColors(), new View.OnClickListener() {
			public void onClick(View v) {
				charge();
			}
		});
		m_CancelButton = addButton("CANCEL", Utils.neutralGradientColors(), setDataStatus(8));
	}

	/**
	 * Static because it runs inside the super constructor call, before the instance exists. The
	 * offer, asset and payment type must already be set on the shared data. For symbol $ and price
	 * 3.99 it gives $3.99.
	 */
	protected static String chargeText() {
		SherbetData sherbetData = SherbetData.getInstance();
		Entitlement offer = sherbetData.getPlayVodEntitlement();
		return String.format("%s will be rented for %s%.2f, charged to your %s.", sherbetData.getPlayVodAsset().title(),
			offer.currencySymbol(), offer.price(), sherbetData.getPaymentType().displayText());
	}

	protected void charge() {
		// Disabled first, so a second tap cannot post a second charge while the request runs.
		m_ConfirmButton.setEnabled(false);
		m_ConfirmButton.setProgress(true);
		ContentRequest request = new ContentRequest(SherbetData.getInstance().getPlayVodEntitlement().transactUrl(), new ContentRequest.Listener() {
			// Carries the parse result between the two callbacks. It stays null when the reply
			// could not be read as an entitlement.
			private Entitlement entitlement = null;

			@Override
			public void onPostExecute(ContentRequest request) {
				try {
					entitlement = new Entitlement(request.getObjectResponse());
				} catch (Exception e) {
					Log.d("Yosemite", "Rental failed: " + request.getResponseString());
				}
			}

			@Override
			public void onComplete(ContentRequest request) {
				SherbetData sherbetData = SherbetData.getInstance();
				if (entitlement != null) {
					sherbetData.getPlayVodAsset().setEntitlement(entitlement);
					sherbetData.getEntitlements().addAndSort(entitlement);
					sherbetData.setStatus(10);
				} else {
					sherbetData.setStatus(6);
				}
			}
		});
		request.setMethod("POST");
		request.setPostData(new ContentRequest.PostData(
			new BasicNameValuePair("method_of_payment_guid", SherbetData.getInstance().getPaymentType().guid())));
		request.execute();
	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	public boolean goBack() {
		// Back goes to the same status as CANCEL; asked again once there, it returns false.
		return stepBackTo(8);
	}
}
