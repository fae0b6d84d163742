/*
 * Builds a vertical column: a heading, a GridLayout holding one button per payment type from
 * SherbetData, and a CANCEL button below the grid. The current type is matched to the list by
 * guid. One decoded check-mark bitmap is shared: it is drawn only on the matched button, but its
 * width is reserved on every button so all titles line up. Both kinds of click end in complete(),
 * which reports to the listener if there is one.
 */
package com.galdemex.sherbet.ui.shared;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galdemex.sherbet.R;
import com.galdemex.sherbet.data.PaymentType;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.controls.CommandButtonControl;
import com.galdemex.sherbet.ui.controls.GridLayout;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

/**
 * Lists the user's payment methods with a check mark on the current one. Choosing one makes it
 * the current method and reports onCompleted(false); CANCEL reports onCompleted(true) and changes
 * nothing.
 */
public class SelectMethodOfPayment extends LinearLayout {

	public interface Listener {
		void onCompleted(boolean cancelled);
	}

	/**
	 * May be null, in which case complete() reports nothing.
	 */
	protected Listener m_Listener = null;

	public SelectMethodOfPayment(Context context, Listener listener) {
		super(context);

		m_Listener = listener;
		setOrientation(LinearLayout.VERTICAL);

		Utils.createLabel(this, "Choose a payment method", Screen.isTablet() ? 24 : 20, 0xFFE5E5E5, 5, false)
				.setPadding(0, 0, 0, Screen.ddpY(10));

		// Decoded once. Its width is passed to every button, CANCEL included, so checked and
		// unchecked titles get the same right-hand space.
		Bitmap checkmark = BitmapFactory.decodeResource(getResources(), R.drawable.checkmark_icon_white);
		SherbetData sherbetData = SherbetData.getInstance();
		PaymentType current = sherbetData.getPaymentType();

		GridLayout list = new GridLayout(context);
		list.setGutter(0, Screen.ddpY(2));
		for (final PaymentType paymentType : sherbetData.getPaymentTypes()) {
			// With no current type, no button is checked. Guids are compared with Utils.isEqual
			// rather than by reference.
			boolean checked = (current != null) && Utils.isEqual(current.guid(), paymentType.guid());
			CommandButtonControl button = createButton(list, paymentType.displayText(), checked ? checkmark : null, checkmark.getWidth());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The new type is stored before complete() runs, so the listener already sees
					// it as current.
					SherbetData.getInstance().setPaymentType(paymentType);
					complete(false);
				}
			});
		}
		addView(list);

		// CANCEL is added to this column, not to the grid, so it sits under the list.
		CommandButtonControl cancel = createButton(this, "CANCEL", null, checkmark.getWidth());
		// createButton has already added the button to this LinearLayout, which is why the cast on
		// the following line to LinearLayout.LayoutParams holds.
		cancel.setTitleGradientColors(Utils.neutralGradientColors());
		((LinearLayout.LayoutParams) cancel.getLayoutParams()).topMargin = Screen.ddpY(10);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				complete(true);
			}
		});
	}

	protected CommandButtonControl createButton(ViewGroup parent, String title, Bitmap icon, int iconWidth) {
		CommandButtonControl button = new CommandButtonControl(getContext());
		button.setBackgroundColor(0xFF303030);
		// Only the checked button gets a white title; the others are light grey.
		button.initTitle(title, 16, (icon != null) ? 0xFFFFFFFF : 0xFFCDCDCD, 5);
		button.setRightIconWidth(iconWidth);
		if (icon != null) {
			button.setRightIcon(icon);
		}
		int padX = Screen.ddpX(15);
		int padY = Screen.ddpY(5);
		button.setPadding(padX, padY, padX, padY);
		button.setMinSize(Screen.ddpX(42), Screen.ddpY(42));
		parent.addView(button);
		return button;
	}

	protected void complete(boolean cancelled) {
		if (m_Listener != null) {
			m_Listener.onCompleted(cancelled);
		}
	}
}
