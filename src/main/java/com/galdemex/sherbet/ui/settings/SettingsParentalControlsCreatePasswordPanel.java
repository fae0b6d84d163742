package com.galdemex.sherbet.ui.settings;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewParent;

import android.widget.EditText;
import android.widget.TextView;

import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.ParentalControls;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

/**
 * Parental controls before they have a password: a password field and a CREATE button. Once the
 * server holds the password this panel gives way to the main parental controls panel.
 */
public class SettingsParentalControlsCreatePasswordPanel extends SettingsCategoryContentPanel
{
	public static final int OuterGutterX = 20;

	protected TextView m_MessageLabel = null;
	protected EditText m_PasswordEdit = null;
	protected TextButtonControl m_CreateButton = null;
	protected TextView m_ErrorLabel = null;

	public SettingsParentalControlsCreatePasswordPanel(Context context)
	{
		super(context);

		m_Category = SettingsCategories.ParentalControls;

		int fontSize = Screen.isTablet() ? 20 : 18;

		m_MessageLabel = Utils.createLabel(this, "Create a password to turn on parental controls.", fontSize, 0xFFCDCDCD, 5, false);

		m_PasswordEdit = Utils.createEdit(this, "", fontSize, 0xFFFFFFFF, 3);
		m_PasswordEdit.setBackgroundColor(0xFF4D4D4D);
		m_PasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		m_PasswordEdit.setHint("Password");

		m_CreateButton = new TextButtonControl(this, "CREATE PASSWORD", fontSize, 0xFFFFFFFF, 5);
		m_CreateButton.setBackgroundColor(0xFF545454);
		m_CreateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createPassword();
			}
		});

		m_ErrorLabel = Utils.createLabel(this, "", fontSize, 0xFFE04040, 3, false);
	}

	@Override
	protected void doLayout(int width, int height)
	{
		int x = Screen.ddpX(OuterGutterX), y = Screen.ddpY(20);
		int w = Math.max(width - (2 * x), 0);
		int gutterY = Screen.ddpY(10);

		for (View view : new View[] { m_MessageLabel, m_PasswordEdit, m_CreateButton, m_ErrorLabel })
		{
			view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST), 0);

			int viewW = (view == m_CreateButton) ? view.getMeasuredWidth() : w;
			int viewH = (view == m_CreateButton) ? Math.max(view.getMeasuredHeight(), Screen.ddpY(40)) : view.getMeasuredHeight();

			view.layout(x, y, x + viewW, y + viewH);
			y += viewH + gutterY;
		}
	}

	protected void createPassword()
	{
		String password = m_PasswordEdit.getText().toString();

		// An empty password is not taken.
		if (password.trim().length() == 0)
		{
			showError("Please enter a password.");
			return;
		}

		showError("");
		m_CreateButton.setProgress(true);

		final ParentalControls parentalControls = SherbetData.getInstance().getParentalControls();

		parentalControls.save(password, null, new ContentRequest.Listener() {
			@Override
			public void onComplete(ContentRequest request) {
				m_CreateButton.setProgress(false);

				if (parentalControls.exist()) showMainPanel();
				else showError("The password could not be created.");
			}
		});
	}

	protected void showError(String error)
	{
		m_ErrorLabel.setText(error);
		doLayout();
	}

	/**
	 * On a tablet this panel sits in the category wrapper, which keeps the panel of a category it
	 * already shows, so the wrapper is made to build the category afresh. On a phone it was
	 * pushed above the category list, and the main panel replaces it there.
	 */
	protected void showMainPanel()
	{
		ViewParent parent = getParent();

		if (parent instanceof SettingsCategoryWrapperContentPanel)
		{
			SettingsCategoryWrapperContentPanel wrapper = (SettingsCategoryWrapperContentPanel)parent;

			wrapper.m_Category = -1;
			wrapper.updateContentCategory(m_Category);
		}
		else if (m_ContentStack != null)
		{
			int index = m_ContentStack.getPanelIndex(this);

			if (index > 0)
				m_ContentStack.pushAfter(new SettingsParentalControlsMainPanel(getContext()), m_ContentStack.getPanel(index - 1));
		}
	}
}
