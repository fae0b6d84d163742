/*
 * Ends a successful rental. Both buttons run done, which clears the stored TV ids and sets status
 * 100. WATCH NOW then plays the rented movie through MainFrame.
 */
package com.galdemex.sherbet.ui.yosemite;

import android.content.Context;
import android.view.View;

import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.data.folder.FolderAsset;
import com.galdemex.sherbet.ui.MainFrame;
import com.galdemex.sherbet.ui.controls.TextButtonControl;
import com.galdemex.sherbet.utils.Utils;

/**
 * The rental went through. Either button ends the launch's business and returns to the app;
 * WATCH NOW plays the movie.
 */
public class PurchaseDone extends YosemiteBase {
	public TextButtonControl m_WatchButton;
	public TextButtonControl m_LaterButton;

	public PurchaseDone(Context context) {
		// The title comes from the shared asset as it is when the panel is built.
		super(context, "Enjoy your movie", String.format("%s is rented. It has been added to your Watchlist.",
			SherbetData.getInstance().getPlayVodAsset().title()));

		m_WatchButton = addButton("WATCH NOW", Utils.recordingGradientColors(), new View.OnClickListener() {
			public void onClick(View v) {
				// The asset is captured before done() runs, so playback uses it whatever the
				// status change does to the shared data.
				FolderAsset asset = SherbetData.getInstance().getPlayVodAsset();
				done();
				MainFrame.getInstance().play(asset);
			}
		});
		m_LaterButton = addButton("WATCH LATER", Utils.neutralGradientColors(), new View.OnClickListener() {
			public void onClick(View v) {
				done();
			}
		});
	}

	protected void done() {
		SherbetData.getInstance().clearSamsungIds();
		SherbetData.getInstance().setStatus(100);
	}

	@Override
	public int getType() {
		return 9;
	}
}
