/*
 * Lists maximum-bitrate choices for the player, each shown in MB/sec, followed by a "No Limit"
 * entry, and preselects the entry that fits the player's current limit. Selecting an entry passes
 * its Integer data to the player as the new maximum bitrate.
 */
package com.galdemex.sherbet.ui.settings;

import android.content.Context;

import com.galdemex.sherbet.player.SherbetPlayerControl;

public class SettingsConnectionContentPanel extends SettingsListContentPanel{
	/**
	 * Rates are paired with names by index; any rate beyond the names list gets the label
	 * "Bitrate".
	 */
	static final int[] m_Rates = { 230, 460, 690, 920, 1150 };
	static final String[] m_Names = {
		"Low Quality",
		"Medium Quality",
		"Good Quality",
		"Better Quality",
		"Excelent Quality"
	};
	
	public SettingsConnectionContentPanel(Context context) {
		super(context);
		
		m_Category = SettingsCategories.Connection;
		
		initContentList();
		create();
	}
	
	public void initContentList() {
		for (int i=0; i<m_Rates.length; i++) {
			int rate = m_Rates[i];
			String name = i < m_Names.length ? m_Names[i] : "Bitrate";
			// For example, 690 becomes 0.69, which is formatted as "0.7 MB/sec".
			String value = String.format("%03.1f MB/sec", ((float)rate)/1000);
			m_ContentList.add(new ListContentItem(name, value, rate));
		}
		
		m_ContentList.add(new ListContentItem("No Limit", -1));
		// Defaults to the last entry, "No Limit", when no rate fits the current limit.
		m_SelectedContentIndex = m_ContentList.size()-1;
		int currentRate = SherbetPlayerControl.getInstance()!=null ? SherbetPlayerControl.getInstance().getMaxBitrate() : -1;
		// Picks an exact match, or else the largest rate below the current limit: 700 stops at 920
		// and selects index 2 (690), and 100 selects index 0. A limit of -1 or one above 1150
		// keeps "No Limit".
		for (int i=0; i<m_Rates.length; i++) {
			int rate = m_Rates[i];
			if (currentRate == rate) {
				m_SelectedContentIndex = i;
				break;
			} else if (currentRate>0 && currentRate<rate) {
				m_SelectedContentIndex = Math.max(i-1, 0);
				break;				
			}
	 	}		
	}
	
	protected void onSelectedListItemChanged() {
		ContentItem item = m_SelectedContentIndex >= 0 && m_SelectedContentIndex < m_ContentList.size() ? m_ContentList.get(m_SelectedContentIndex) : null;
		Object data = item != null ? item.m_Data : null;
		
		Integer rate = null;
		// Items whose data is not an Integer leave the player unchanged.
		try { rate = data != null && data instanceof Integer ? (Integer)data : null; } catch (Exception e) { rate = null; }
		if (rate != null) {
			// update player with selected rate
			if (SherbetPlayerControl.getInstance() != null) {
				SherbetPlayerControl.getInstance().setMaxBitrate(rate);
			}
		}
	}
}
