/*
 * Shows up to three info entries in one row, each as a colored label optionally followed by a " /
 * " splitter label. The outer applyInfo hands list entries by index to the three fixed detail
 * views and clears the views left over. It sets a splitter only between filled views, then
 * measures and lays out straight away. Both levels measure children with unspecified specs, so
 * each sizes to its content: the width is the sum of the children and the height is the tallest
 * child. Layout places children left to right, each centered vertically.
 */
package com.galdemex.sherbet.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdemex.sherbet.data.search.SearchBaseItem;
import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;

public class SearchGroupInfoControl extends ViewGroup
{
	/**
	 * Fixed at three slots and filled in the constructor, so no element is null afterwards; list
	 * entries past index 2 are never shown.
	 */
	public InfoDetailView[] m_InfoDetailViews = new InfoDetailView[3];


	public SearchGroupInfoControl(Context context)
	{
		super(context);
		
		// create the detail views
		for(int i = 0; i < m_InfoDetailViews.length; i++)
		{
			InfoDetailView infoDetailView = new InfoDetailView(context);
			m_InfoDetailViews[i] = infoDetailView;
			addView(infoDetailView);
			
		}
		
	}
	
	
	
	// -------------------------------------------
	// InfoEntry
	// -------------------------------------------
	
	public static class InfoEntry
	{
	    /**
	     * When non-null this text is shown verbatim, and the class-name label built from the other
	     * two fields is skipped.
	     */
	    public String m_Text = null;
	    public int m_ResourceClass = 0;
	    /**
	     * A count of 0 leaves the number out of the generated label.
	     */
	    public int m_Count = 0;
	    
	    
	    public InfoEntry()
	    {
	        
	    }
	    
	    public InfoEntry(int resourceClass, int count)
	    {
	        m_ResourceClass = resourceClass;
	        m_Count = count;
	    }
	    
	    public InfoEntry(int resourceClass, String text)
	    {
	        m_Text = text;
	        m_ResourceClass = resourceClass;
	        m_Count = 0;
	    }
	    
	    public String getText() { return m_Text; }
	    
	    public int getResourceClass() { return m_ResourceClass; }
	    public void setResourceClass(int value) { m_ResourceClass = value; }
	    
	    public int getCount() { return m_Count; }
	    public void setCount(int value) { m_Count = value; }
	}
	
	/**
	 * The order of entries decides which detail view shows each one.
	 */
	public static class Info extends ArrayList<InfoEntry>
	{
		private static final long serialVersionUID = 1L;
	}
	


	// -------------------------------------------
	// InfoDetailView
	// -------------------------------------------
	
	public static class InfoDetailView extends ViewGroup
	{
		public TextView m_TextView;
		public TextView m_SplitterView;
		
		public int m_TextSize = 12;
		
		
		public InfoDetailView(Context context)
		{
			super(context);
			
			// The text label and the splitter label both start empty; an empty splitter text
			// counts as having no splitter.
			m_TextView = Utils.createLabel(this, "", m_TextSize, -1, 5);
			m_SplitterView = Utils.createLabel(this, "", m_TextSize, -6381922, 5);
			
		}
		

		public int getTextSize()
		{
			return m_TextSize;
		}
		
		public void setTextSize(int value)
		{
			// Returns early when the size is unchanged, so neither label is reset needlessly.
			if (m_TextSize == value) return;
			m_TextSize = value;
			
			m_TextView.setTextSize(m_TextSize);
			m_SplitterView.setTextSize(m_TextSize);

		}

		public boolean getHasSplitter()
		{
			// Splitter presence is read from the label's text rather than a separate flag, so
			// clearInfo also removes the splitter.
			int length = m_SplitterView.getText().toString().length();
			return (length > 0);
		}
		
		public void setHasSplitter(boolean value)
		{
			// update splitter view text if no longer need the splitter
			boolean hasSplitter = getHasSplitter();
			if (hasSplitter != value)
			{
				m_SplitterView.setText(value ? "  /  " : "");
				// Re-measures with an unspecified spec (0) so the splitter's measured width
				// follows its new text before the next layout.
				m_SplitterView.measure(0,0);
			}
		}

		
		public void applyInfo(InfoEntry infoItem)
		{
			// apply info to view
			if (infoItem != null)
			{
				applyInfo(infoItem.getText(), infoItem.getResourceClass(), infoItem.getCount()); 
			}
			else
			{
				// A null entry blanks both the text and the splitter.
				clearInfo();
			}
		}

		
		public void applyInfo(String text, int resourceClass, int count)
		{
			// apply info to view
			m_TextView.setTextColor(SearchBaseItem.displayClassColor(resourceClass));
			
			// The plural form is requested for any count other than 1, including 0.
			String displayName = SearchBaseItem.displayClassName(resourceClass, (count != 1));
			
			// For example, a count of 3 yields " 3 <name>" and a count of 0 yields " <name>"; the
			// text color is still taken from the class even when explicit text is given.
			if (text == null) 
			{
			    if (count > 0)
			        text = String.format(" %d %s", count, displayName);
			    else
			        text = String.format(" %s", displayName);
			}
			m_TextView.setText(text);
			
		}

		public void clearInfo()
		{
			m_TextView.setText("");
			m_SplitterView.setText("");
		}

		
		@Override
	    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
	        // measure text and splitter views
			View[] measureViews = { m_TextView, m_SplitterView };

			int width = 0;
			int height = 0;
			for(View view : measureViews)
			{
		        // Spec 0 is UNSPECIFIED, so each label takes its natural size whatever the parent
		        // offered; a 80x20 text and a 30x18 splitter give 110x20.
		        view.measure(0, 0);
		        
		        width += view.getMeasuredWidth();
		        height = Math.max(view.getMeasuredHeight(), height);
			}

			// set measured view
			setMeasuredDimension(width, height);

		}

	 
	    @Override
	    protected void onLayout(boolean changed, int l, int t, int r, int b)
	    {
	        // Converts the parent-relative bounds into this view's own width and height.
	        int w = r - l;
	        int h = b - t;
	        doLayout(w, h);
	        
	    }
	    
	    
		public void doLayout()
	    {
	    	// Uses the size from the last layout pass, so it only gives correct positions once the
	    	// view has been laid out.
	    	doLayout(getWidth(), getHeight());
	    }
	    

		public void doLayout(int w, int h)
	    {
	    	int viewH = 0;
	    	
	    	int x = 0;
	    	
	    	// layout text and splitter views
			View[] layoutViews = { m_TextView, m_SplitterView };
			for(View view : layoutViews)
			{
		    	// get view size
		    	int viewW = view.getMeasuredWidth();
		    	viewH = view.getMeasuredHeight();
				
		    	// layout view
		    	int y = (h - viewH) / 2;
		    	view.layout(x, y, x + viewW, y + viewH);
		    	
		    	// advance x pos
		    	x += viewW;
		    	
			}
		}
		
		
	    public int getTextOffsetX()
	    {
	    	return 0;
	    }
	}


	
	// -------------------------------------------
	// Info
	// -------------------------------------------
	
    public void applyInfo(Info infoList)
    {
    	// A null list is treated as empty.
    	int infoListCount = ((infoList != null) ? infoList.size() : 0);
    	
    	for(int i = 0; i < m_InfoDetailViews.length; i++)
    	{
			InfoDetailView infoView = m_InfoDetailViews[i];
			
    		// apply info to info view
    		InfoEntry info = (i < infoListCount) ? infoList.get(i) : null;
    		infoView.applyInfo(info);
    		
    		// set whether info item has a splitter: only when another view shows an entry after it
    		infoView.setHasSplitter((i + 1) < Math.min(infoListCount, m_InfoDetailViews.length));
    	}
    	
    	// notify layout needs updating
    	measure(0, 0);
    	// Repositions the children inside the current bounds straight away; this view's own size
    	// stays as it was until its parent lays it out again.
    	doLayout();

    }


    public void setTextSize(int value)
    {
    	for(InfoDetailView view : m_InfoDetailViews)
    	{
    		// Changes only the text size; nothing is measured again here.
    		view.setTextSize(value);
    	}
    }
    

    // -------------------------------------------
    // Methods
    // -------------------------------------------
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
    	// determine maximum height, and total required child view widths
		int width = 0;
		int height = 0;
    	for(InfoDetailView infoDetailView : m_InfoDetailViews)
    	{
    		// measure each info detail view
    		infoDetailView.measure(0, 0);
    		
            // accumulate width and height of entire view
    		width += infoDetailView.getMeasuredWidth();
    		// The row is as tall as the tallest detail view and as wide as all three together.
    		height = Math.max(infoDetailView.getMeasuredHeight(), height);
    	}
    	
   		// set measured dimension
		setMeasuredDimension(width, height);

    }
    
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int w = r - l;
        int h = b - t;
        doLayout(w, h);
        
    }
    
    
    public void doLayout()
    {
    	doLayout(getWidth(), getHeight());
    }
    
    
    public void doLayout(int w, int h)
    {
    	// lay out the info detail views side by side
    	int x = 0;   	
    	for(InfoDetailView infoDetailView : m_InfoDetailViews)
        {
        	// get child view size
        	int viewW = infoDetailView.getMeasuredWidth();
        	int viewH = infoDetailView.getMeasuredHeight();

        	// layout child view
        	int y = (h - viewH) / 2;
        	// Children start at x 0 with no spacing, so cleared views take only their measured
        	// width.
        	infoDetailView.layout(x, y, x + viewW, y + viewH);
        	
        	// advance x pos
        	x += viewW;
        }
    }
    	

    public int getTextOffsetX()
    {
    	InfoDetailView infoView = m_InfoDetailViews[0];
    	// Delegates to the first view, whose offset is always 0.
    	return infoView.getTextOffsetX();
    }

}
