/*
 * Lists every channel from SherbetData as a checkbox row whose check says whether parental
 * controls block it. In the constructor, selection is locked and the list filled before create()
 * builds rows from it. A tap on a checkbox takes the current blocked list, adds or removes that
 * channel, and saves it. On completion the checkbox is set from what ParentalControls reports.
 */
package com.galdemex.sherbet.ui.settings;

import android.content.Context;
import android.view.View;

import com.galdemex.sherbet.data.Channel;
import com.galdemex.sherbet.data.Channels;
import com.galdemex.sherbet.data.ContentRequest;
import com.galdemex.sherbet.data.ParentalControls;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.controls.CheckboxButtonControl;

import java.util.ArrayList;

/**
 * Parental controls once their password exists: every channel with a checkbox that blocks it. A
 * tap asks the server; the checkbox then shows what the parental controls hold.
 */
public class SettingsParentalControlsMainPanel extends SettingsListContentPanel
{
	public SettingsParentalControlsMainPanel(Context context)
	{
		super(context);

		m_AllowSelectionChange = false;

		m_Category = SettingsCategories.ParentalControls;

		initContentList();

		create();
	}

	/**
	 * The button and item come from the clicked view and its tag, which RowView sets to the
	 * ListCheckboxItem.
	 */
	protected View.OnClickListener m_OnClickChannel = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			final CheckboxButtonControl button = (v instanceof CheckboxButtonControl) ? (CheckboxButtonControl)v : null;
			final ListCheckboxItem item = (button != null) ? (ListCheckboxItem)button.getTag() : null;

			if (item == null) return;

			// m_Data was set to the channel's prg_svc_id in initContentList.
			final int prgSvcId = (Integer)item.m_Data;
			final ParentalControls parentalControls = SherbetData.getInstance().getParentalControls();

			ArrayList<Integer> blockedChannels = parentalControls.blockedChannels();

			// Integer.valueOf makes remove drop the id as an object rather than the element at
			// that index.
			if (item.m_Checked) blockedChannels.remove(Integer.valueOf(prgSvcId));
			else blockedChannels.add(prgSvcId);

			parentalControls.save(null, blockedChannels, new ContentRequest.Listener() {
				@Override
				public void onComplete(ContentRequest request) {
					// The check follows what ParentalControls reports after the save rather than
					// the tap itself.
					item.m_Checked = parentalControls.isChannelBlocked(prgSvcId);
					button.setChecked(item.m_Checked);
				}
			});
		}
	};

	public void initContentList()
	{
		SherbetData sherbetData = SherbetData.getInstance();
		ParentalControls parentalControls = sherbetData.getParentalControls();
		Channels channels = sherbetData.getChannels();

		m_ContentList.add(new ListHeadingItem("Blocked Channels"));

		// With no channels, only the heading is shown.
		for (int i = 0; (channels != null) && (i < channels.size()); i++)
		{
			Channel channel = channels.get(i);

			ListCheckboxItem item = new ListCheckboxItem(channel.title());
			item.m_Data = channel.prg_svc_id();
			item.m_Checked = parentalControls.isChannelBlocked(channel.prg_svc_id());
			item.m_CheckListener = m_OnClickChannel;
			m_ContentList.add(item);
		}
	}
}
