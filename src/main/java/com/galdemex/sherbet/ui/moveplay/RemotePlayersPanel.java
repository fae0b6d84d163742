/*
 * Builds one row per player of the shared data's remote, once, in the constructor, so players
 * added later appear only in a new panel. Each row carries its player as a tag, and all rows share
 * one click listener that pushes playback and then asks the main frame to remove the panel.
 * onMeasure and onLayout stack the title over the scrolling list, with a gutter above, between and
 * below.
 */
package com.galdemex.sherbet.ui.moveplay;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galdemex.sherbet.MainActivity;
import com.galdemex.sherbet.data.Remote;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.player.SherbetPlayerControl;
import com.galdemex.sherbet.ui.MainFrame;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

/**
 * List of the remote devices (TVs, players) playback can move to. Choosing one pushes the
 * current stream to it and closes the list.
 */
public class RemotePlayersPanel extends ViewGroup {
	/**
	 * Colours are ARGB ints for the panel background, the titles and names, and the descriptions.
	 */
	public static final int BackgroundColor = 0xf0202020;
	public static final int TitleTextColor = 0xffededed;
	public static final int TextColor = 0xff8a8a8a;
	/**
	 * The gutter and the default width pass through Screen.ddpX before use.
	 */
	public static final int Gutter = 10;
	public static final int DefaultWidth = 350;
	
	protected TextView m_Title;
	protected ScrollView m_ScrollView;
	protected LinearLayout m_List;
	
	public RemotePlayersPanel(Context context) {
		super(context);
		setBackgroundDrawable(new ColorDrawable(BackgroundColor));
		int gutter = Screen.ddpX(Gutter);
		
		m_Title = Utils.createLabel(this, "Play on", Screen.isTablet() ? 24 : 20, TitleTextColor, 5);
		m_ScrollView = new ScrollView(context);
		addView(m_ScrollView);
		m_List = new LinearLayout(context);
		m_List.setOrientation(LinearLayout.VERTICAL);
		m_ScrollView.addView(m_List);
		
		// A missing remote or player list leaves the list empty under the title.
		Remote remote = SherbetData.getInstance().getRemote();
		if (remote != null && remote.players() != null) {
			for (Remote.Player player : remote.players()) {
				LinearLayout row = new LinearLayout(context);
				row.setPadding(0, gutter, 0, gutter);
				ImageView icon = new ImageView(context);
				icon.setImageBitmap(player.getIcon(context));
				icon.setPadding(0, 0, gutter, 0);
				row.addView(icon);
				TextView name = Utils.createLabel(row, player.getName(), Screen.isTablet() ? 20 : 18, TitleTextColor, 5);
				name.setPadding(0, 0, gutter, 0);
				Utils.createLabel(row, player.getDescription(), Screen.isTablet() ? 16 : 14, TextColor, 5);
				// The tag binds the player to its row, so the single listener can tell the rows
				// apart.
				row.setTag(player);
				row.setOnClickListener(m_RowListener);
				m_List.addView(row);
			}
		}
	}
	
	protected View.OnClickListener m_RowListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// With no player control the push is skipped, yet the panel still closes.
			SherbetPlayerControl playerControl = SherbetPlayerControl.getInstance();
			if (playerControl != null)
				playerControl.remotePlayPush((Remote.Player)view.getTag());
			MainFrame frame = MainActivity.getInstanceMainFrame(getContext());
			if (frame != null)
				frame.removeRemotePlayersPanel();
		}
	};
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		// MainFrame gives the popup an exact width and at most two thirds of the screen height.
		int gutter = Screen.ddpX(Gutter);
		int width = MeasureSpec.getMode(widthSpec) == MeasureSpec.UNSPECIFIED ? Screen.ddpX(DefaultWidth) : MeasureSpec.getSize(widthSpec);
		// A width of 350 with a gutter of 10 leaves 330 for the title and list, clamped at 0.
		int innerWidth = Math.max(width - 2 * gutter, 0);
		m_Title.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.AT_MOST), 0);
		int listSpec = 0;
		// With an unspecified height the spec stays 0, which is also unspecified, so the list
		// takes its full content height.
		if (MeasureSpec.getMode(heightSpec) != MeasureSpec.UNSPECIFIED)
			listSpec = MeasureSpec.makeMeasureSpec(Math.max(MeasureSpec.getSize(heightSpec) - m_Title.getMeasuredHeight() - 3 * gutter, 0), MeasureSpec.AT_MOST);
		m_ScrollView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), listSpec);
		// The height follows the content, not the spec's size, so a short list gives a short
		// panel.
		setMeasuredDimension(width, m_Title.getMeasuredHeight() + m_ScrollView.getMeasuredHeight() + 3 * gutter);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int gutter = Screen.ddpX(Gutter);
		int y = gutter;
		m_Title.layout(gutter, y, gutter + m_Title.getMeasuredWidth(), y + m_Title.getMeasuredHeight());
		y += m_Title.getMeasuredHeight() + gutter;
		m_ScrollView.layout(gutter, y, gutter + m_ScrollView.getMeasuredWidth(), y + m_ScrollView.getMeasuredHeight());
	}
}
