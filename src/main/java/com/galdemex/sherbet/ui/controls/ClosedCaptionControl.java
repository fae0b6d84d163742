/*
 * Shows a closed-caption language picker as a ListView: a header row that cannot be selected, then
 * an "OFF" row and one row per language the player reports. The Adapter reads the language list
 * and the enabled language from SherbetPlayerControl once, at construction, and only when
 * App.movePlayerEnabled is set. Tapping a row sets the player's enabled language, then calls
 * notifyDataSetChanged, which re-reads the enabled language so the highlight and check mark move.
 * Header and Item size themselves from m_ContentHeight and use positionView to centre each child
 * vertically in a band.
 */
package com.galdemex.sherbet.ui.controls;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.R;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ClosedCaptionControl extends ListView
{
	/**
	 * Row-height unit: the header is 2.5 of these tall and each item row is one, and it also
	 * serves as the horizontal inset for text and icons.
	 */
	protected static final int m_ContentHeight = Screen.ddpY(Screen.isTablet() ? 48 : 40);
	protected static final int m_GutterX = Screen.ddpX(10);
	
	protected int m_ItemTextFontSize = Screen.isTablet() ? 24 : 20;
	protected int m_ItemTextFontStyle = 5;
	protected int m_ItemNormalTextColor = 0xff8a8a8a;
	protected int m_ItemSelectedTextColor = 0xffededed;
	protected int m_ItemNormalBackColor = 0x00050505;
	protected int m_ItemSelectedBackColor = 0x80808080;
	
	private Header header;
	private Adapter m_Adapter;
	
	/**
	 * Maps caption codes to display names; codes missing from the map, and "OFF", are shown as
	 * they are.
	 */
	private static final Map<String,String> m_Names = createMap();
	
	public ClosedCaptionControl(Context context)
	{
		super(context);

		setBackgroundColor(0x80050505);
		setDivider(null);
		setDividerHeight(0);
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		header = new Header(context); 
		// Passing false makes the header unselectable, but it still takes list position 0, so
		// clicked positions are one ahead of adapter positions.
		addHeaderView(header, null, false);
		
		m_Adapter = new Adapter();
		setAdapter(m_Adapter);
		
		setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				SherbetPlayerControl player = null;
				
				Log.d("Sherbet", "ClosedCaptionControl.onItemClick " + position);
				
				if (App.movePlayerEnabled) player = SherbetPlayerControl.getInstance();
				
				if (player != null)
				{
					// Any other list position n selects adapter item n - 1, so list position 2
					// picks m_List[0]; exceptions from the player are swallowed.
					try
					{
						// Position 0 is the header, so position 1 is the "OFF" entry
						if (position == 1) SherbetPlayerControl.getInstance().setCCEnabledLanguage(null);
						else SherbetPlayerControl.getInstance().setCCEnabledLanguage((String) m_Adapter.getItem(position - 1));
					}
					catch (Exception e) { }
					// Runs after the try even if setting the language threw, so the rows re-read
					// whatever language the player now reports.
					m_Adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// A spec of 0 is UNSPECIFIED mode with size 0; in that case the list asks for five row
		// heights instead of its content height.
		if (heightMeasureSpec == 0) setMeasuredDimension(getMeasuredWidth(), m_ContentHeight * 5);		
	}
	
	private static void positionView(View view, int x, int y, int height)
	{
		// Centres the view in the band starting at y: a band 40 tall and a view 24 tall put its
		// top 8 below y.
		y += (height - view.getMeasuredHeight()) / 2;
		view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());		
	}
	
	private static Map<String,String> createMap()
	{
		Map<String,String> result = new HashMap<String,String>();
		
		result.put("en", "English");
		result.put("fr", "French");
		result.put("sp", "Spanish");

		return Collections.unmodifiableMap(result);
	}
	
	private class Header extends ViewGroup
	{
		private TextView m_Text;
		private ImageView m_Icon;
		private View m_Separator;
		
		public Header(Context context)
		{
			super(context);
			
			setBackgroundColor(m_ItemNormalBackColor);
			
			m_Text = Utils.createLabel(this, "Closed Captions", m_ItemTextFontSize, m_ItemNormalTextColor, m_ItemTextFontStyle);
			
			m_Icon = new ImageView(context);
			addView(m_Icon);
			
			m_Icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.btn_player_cc));

			m_Separator = new View(context);
			m_Separator.setBackgroundColor(m_ItemSelectedBackColor);
			addView(m_Separator);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// Leaves room for the icon and title in the band from half a row to 1.5 rows, and for
			// the separator at two rows.
			int Height = (m_ContentHeight * 5) / 2;
			
			m_Text.measure(0, 0);
			m_Icon.measure(0, 0);
			
			int mode = MeasureSpec.getMode(widthMeasureSpec);
			
			// An exact width is used as given; otherwise the width is icon + text + gutter plus
			// one row-height margin on each side.
			if (mode == MeasureSpec.EXACTLY) setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Height);
			else setMeasuredDimension(m_Icon.getMeasuredWidth() + m_Text.getMeasuredWidth() + m_GutterX + (m_ContentHeight * 2), Height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			if (changed)
			{
				int y;

				positionView(m_Icon, m_ContentHeight, (m_ContentHeight / 2), m_ContentHeight);
				positionView(m_Text, m_Icon.getMeasuredWidth() + m_GutterX + m_ContentHeight, (m_ContentHeight / 2), m_ContentHeight);
				
				y = m_ContentHeight * 2;
				// The separator is two pixels tall, centred on y; on tablets it is inset by one
				// row height at each end.
				if (Screen.isTablet()) m_Separator.layout(m_ContentHeight, y - 1, r - l - m_ContentHeight, y + 1);				
				else m_Separator.layout(0, y - 1, r - l, y + 1);
			}
		}
	}
	
	private class Item extends ViewGroup
	{
		private TextView m_Text;
		private ImageView m_Icon;
		
		public Item(Context context)
		{
			super(context);
			m_Text = Utils.createLabel(this, "", m_ItemTextFontSize, m_ItemNormalTextColor, m_ItemTextFontStyle); 
			
			m_Icon = new ImageView(context);
			addView(m_Icon);
			
			m_Icon.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.checkmark_icon_white));
		}
		
		/**
		 * Rebinds a recycled row: selection picks the text colour and background and shows or
		 * hides the check mark; null text shows as empty.
		 */
		public void init(String Text, boolean selected)
		{
			m_Text.setTextColor(selected ? m_ItemSelectedTextColor : m_ItemNormalTextColor);
			m_Text.setText(Text == null ? "" : Text);
			m_Icon.setVisibility(selected ? VISIBLE : GONE);
			setBackgroundColor(selected ? m_ItemSelectedBackColor : m_ItemNormalBackColor);
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			m_Text.measure(0, 0);
			m_Icon.measure(0, 0);
			
			int mode = MeasureSpec.getMode(widthMeasureSpec);
			
			if (mode == MeasureSpec.EXACTLY) setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), m_ContentHeight);
			else setMeasuredDimension(m_Icon.getMeasuredWidth() + m_Text.getMeasuredWidth() + m_GutterX + (m_ContentHeight * 2), m_ContentHeight);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b)
		{
			if (changed)
			{
				// Text starts one row height from the left, and the check mark ends one row height
				// from the right edge.
				positionView(m_Text, m_ContentHeight, 0, b - t);
				positionView(m_Icon, (r - l) - m_Icon.getMeasuredWidth() - m_ContentHeight, 0, b - t);
			}
		}
	}
	
	private class Adapter extends BaseAdapter
	{
		private String m_List[] = null;
		private String m_Active = null;
		
		public Adapter()
		{
			SherbetPlayerControl player = null;
			
			if (App.movePlayerEnabled) player = SherbetPlayerControl.getInstance();
			
			if (player != null)
			{
				// Only the enabled language is refreshed later, in notifyDataSetChanged; this list
				// stays as fetched here.
				m_List = player.getActiveCCLanguagesAvailable();
				m_Active = player.getCCEnabledLanguage();
			}
		}
		
		@Override
		public void notifyDataSetChanged()
		{
			SherbetPlayerControl player = null;
			
			if (App.movePlayerEnabled) player = SherbetPlayerControl.getInstance();
			// This is read before super so the redraw that follows sees the new selection; with no
			// player it is null, which highlights OFF.
			m_Active = player == null ? null : player.getCCEnabledLanguage();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			// The extra row is OFF at adapter position 0, so a null list shows only OFF.
			return m_List == null ? 1 : m_List.length + 1;
		}

		@Override
		public Object getItem(int position)
		{
			if (position == 0) return "OFF";
			if (position <= m_List.length) return m_List[position - 1];

			return null;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			String Text = (String) getItem(position);
			String Name = m_Names.get(Text);
			boolean enabled;
			
			Log.d("Sherbet", "ClosedCaptionControl.getView " + position);
			
			Item item = convertView == null ? new Item(getContext()) : (Item) convertView;
			
			// OFF is marked when the enabled language is null or empty; a language row is marked
			// when its code matches ignoring case, so "EN" matches "en".
			if (position == 0) enabled = m_Active == null || m_Active.length() == 0;
			else enabled = m_Active != null && m_Active.compareToIgnoreCase(Text) == 0;
			
			item.init(Name == null ? Text : Name, enabled);
			
			return item;
		}
	}	
}
