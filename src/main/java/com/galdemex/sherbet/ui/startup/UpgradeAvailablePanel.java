/*
 * Tells the user that a newer version exists. It shows an icon, the installed version name read
 * from the package manager, the latest version from SherbetData, and a message that depends on
 * whether the upgrade is forced. The constructor builds and styles the child views, and creates
 * the "Remind Me Next Time" button only when the upgrade is not forced. doLayout measures every
 * child, sizes a content block and centers it, stacking labels above values on portrait phones and
 * side by side elsewhere. Upgrade opens a download link and exits the activity; continue only
 * notifies the Listener.
 */
package com.galdemex.sherbet.ui.startup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.MainActivity;
import com.galdemex.sherbet.data.SherbetData;
import com.galdemex.sherbet.ui.ContentBar;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

public class UpgradeAvailablePanel extends ContentBar
{
    /**
     * Used as the text size for every label and button in the panel.
     */
    public static final int fontSize = 16;
    
    /**
     * Callback that the continue button uses; onUpgradeLater runs when the user chooses to be
     * reminded later.
     */
    public interface Listener
    {
        void onUpgradeLater();
    }
    
    /**
     * May be null, in which case the continue click does nothing.
     */
    protected Listener m_Listener = null;
    
    public ImageView m_IconView;
    public TextView m_ProductVersionLabel;
    public TextView m_ProductVersionValue;
    public TextView m_ProductLatestVersionLabel;
    public TextView m_ProductLatestVersionValue;
    public TextView m_InstructionsLabel;
    public Button m_UpgradeButton;
    /**
     * Stays null when the upgrade is forced; the padding and layout code both check for this
     * before using it.
     */
    public Button m_ContinueButton;
    
    public UpgradeAvailablePanel(Context context, boolean forceUpgrade, Listener listener)
    {
        super(context);
        
        setBackgroundColor(Color.BLACK);
        
        m_Listener = listener;
        
        // Icon view
        
        m_IconView = new ImageView(context);
        m_IconView.setImageBitmap(App.appMainIcon);
        addView(m_IconView);
        
        // Labels
        
        SherbetData sherbetData = SherbetData.getInstance();
        // Keeps this initial value if the package lookup below throws, because the catch block
        // ignores the exception.
        String versionName = "";
        
        try
        {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        }
        catch(Exception e)
        {
        }
        
        m_ProductVersionLabel = Utils.createLabel(this, "Version: ", fontSize, Color.WHITE, 5);
        m_ProductVersionValue = Utils.createLabel(this, versionName, fontSize, 0xFF69F1F3, 5);
        m_ProductLatestVersionLabel = Utils.createLabel(this, "Latest Version: ", fontSize, Color.WHITE, 5);
        m_ProductLatestVersionValue = Utils.createLabel(this, sherbetData.getLatestVersion(), fontSize, 0xFF69F1F3, 5);
        // The forceUpgrade flag selects this message and also decides, just below, whether a
        // continue button exists.
        m_InstructionsLabel = Utils.createLabel(this, forceUpgrade ? "You Must Upgrade" : "Upgrade Available", fontSize, Color.WHITE, 5);
        
        // Buttons
        
        m_UpgradeButton = Utils.createButton(this, "Upgrade", Utils.scheduleGradientColors(), fontSize, Color.BLACK, 5);
 
        if (forceUpgrade)
        {
            m_ContinueButton = null;
        }
        else
        {
            m_ContinueButton = Utils.createButton(this, "Remind Me Next Time", Utils.neutralGradientColors(), fontSize, Color.BLACK, 5);
            m_ContinueButton.setOnClickListener(onClickContinue);
        }
        
        // On phones, each button's right and bottom padding are set equal to its left and top
        // padding, so the padding becomes symmetric.
        if (Screen.isPhone())
        {
            int leftPadding = m_UpgradeButton.getPaddingLeft();
            int topPadding = m_UpgradeButton.getPaddingTop();
            
            m_UpgradeButton.setPadding(leftPadding, topPadding, leftPadding, topPadding);
            if (m_ContinueButton != null)
            {
                m_ContinueButton.setPadding(leftPadding, topPadding, leftPadding, topPadding);
            }
        }
        
        // Listeners
        
        m_UpgradeButton.setOnClickListener(onClickUpgrade);
    }
    
    /**
     * Positions every child by hand inside the panel's width and height, working from each view's
     * natural size.
     */
    @Override
    protected void doLayout(int width, int height)
    {
        // Do a simple measure() on all the elements to get their sizes.
        
        for (int i = 0; i < getChildCount(); i++)
        {
            View view = getChildAt(i);
            // Passing UNSPECIFIED as the whole spec lets each view report its natural size; every
            // getMeasuredWidth and getMeasuredHeight below reads this pass, so it has to run
            // first.
            view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        }
        
        // These two flags choose the arrangement (portrait phone versus everything else) and the
        // width of the value column.
        boolean isVerticalPhone = Screen.isPhone() && m_Orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean isHorizontalTablet = Screen.isTablet() && m_Orientation == Configuration.ORIENTATION_LANDSCAPE;
        
        int labelWidth = Math.max(m_ProductVersionLabel.getMeasuredWidth(), m_ProductLatestVersionLabel.getMeasuredWidth());
        int labelHeight = Math.max(m_ProductVersionLabel.getMeasuredHeight(), m_ProductLatestVersionLabel.getMeasuredHeight());
        int valueHeight = Math.max(m_ProductVersionValue.getMeasuredHeight(), m_ProductLatestVersionValue.getMeasuredHeight());
        int instructionsHeight = m_InstructionsLabel.getMeasuredHeight();
        int labelHMargin = Screen.ddpY(10);
        int textVMargin = Screen.ddpY(10);
        int vRegionMargin = Screen.ddpY(30);
        int iconWidth = m_IconView.getMeasuredWidth();
        int iconHeight = m_IconView.getMeasuredHeight();
        // A forced upgrade has no continue button, so it adds 0 and only the upgrade button sets
        // the row height.
        int buttonHeight = Math.max(m_UpgradeButton.getMeasuredHeight(), m_ContinueButton != null ? m_ContinueButton.getMeasuredHeight() : 0);
        int envHeight;
        int contentWidth;
        int contentHeight;
        int valueWidth;
        
        // Phones in portrait stack each label above its value; everything
        // else puts labels and values side by side in rows.
        
        if (isVerticalPhone)
        {
            envHeight = labelHeight + instructionsHeight;
            // Example: for a 1080-wide portrait phone, valueWidth = 810 and contentWidth =
            // max(labelWidth, 810).
            valueWidth = (width * 3) / 4;
            contentWidth = Math.max(labelWidth, valueWidth);
            
            // The sum covers the icon, the region gap, the first text region, two label-plus-value
            // pairs, three text gaps and the button row; it is used only to center the block
            // vertically.
            contentHeight = iconHeight + vRegionMargin + envHeight + textVMargin + (labelHeight + valueHeight) + textVMargin + (labelHeight + valueHeight) + textVMargin + buttonHeight;
        }
        else
        {
            // In side-by-side rows, each row is as tall as the taller of its label and value, so
            // valueHeight is widened here to cover both.
            valueHeight = Math.max(labelHeight, valueHeight);
            envHeight = Math.max(labelHeight, instructionsHeight);
            // Example: a 1200-wide landscape tablet gets valueWidth 400, so contentWidth =
            // labelWidth + 10dp + 400.
            if (isHorizontalTablet)
                valueWidth = width / 3;
            else
                valueWidth = width / 2;
            contentWidth = labelWidth + labelHMargin + valueWidth;
            
            contentHeight = iconHeight + vRegionMargin + envHeight + textVMargin + valueHeight + textVMargin + valueHeight + textVMargin + buttonHeight;
        }
        
        // If the content is larger than the panel, left or top goes negative and the block runs
        // past both edges by the same amount.
        int left = (width - contentWidth) / 2;
        int top = (height - contentHeight) / 2;
        
        // First stick the icon view.
        
        m_IconView.layout(left, top, left + iconWidth, top + iconHeight);
        // top acts as a running cursor that moves down by each row's height plus its margin.
        top += iconHeight + vRegionMargin;
        
        if (isVerticalPhone)
        {
            int envLeft = left;
            
            m_ProductVersionLabel.layout(envLeft, top, envLeft + labelWidth, top + labelHeight);
            top += labelHeight;
            m_InstructionsLabel.layout(envLeft, top, envLeft + valueWidth, top + instructionsHeight);
            top += instructionsHeight + textVMargin;
            
            envLeft = left;
            
            m_ProductVersionLabel.layout(envLeft, top, envLeft + labelWidth, top + labelHeight);
            top += labelHeight;
            m_ProductVersionValue.layout(envLeft, top, envLeft + valueWidth, top + valueHeight);
            top += valueHeight + textVMargin;
            
            envLeft = left;
            
            m_ProductLatestVersionLabel.layout(envLeft, top, envLeft + labelWidth, top + labelHeight);
            top += labelHeight;
            m_ProductLatestVersionValue.layout(envLeft, top, envLeft + valueWidth, top + valueHeight);
            top += valueHeight + textVMargin;
        }
        else
        {
            int envLeft = left;
            
            // Centers the label vertically within the row. Example: with envHeight 40 and
            // labelHeight 30, the label spans top+5 to top+35.
            m_ProductVersionLabel.layout(envLeft, top + (envHeight - labelHeight) / 2, envLeft + labelWidth, top + (envHeight + labelHeight) / 2);
            envLeft += labelWidth + labelHMargin;
            // The instructions sit at the top of the row in the value column, starting after the
            // widest label plus the horizontal margin.
            m_InstructionsLabel.layout(envLeft, top, envLeft + valueWidth, top + instructionsHeight);
            top += envHeight + textVMargin;
            
            envLeft = left;
            
            m_ProductVersionLabel.layout(envLeft, top + (valueHeight - labelHeight) / 2, envLeft + labelWidth, top + (valueHeight + labelHeight) / 2);
            envLeft += labelWidth + labelHMargin;
            m_ProductVersionValue.layout(envLeft, top, envLeft + valueWidth, top + valueHeight);
            top += valueHeight + textVMargin;
            
            envLeft = left;
            
            m_ProductLatestVersionLabel.layout(envLeft, top + (valueHeight - labelHeight) / 2, envLeft + labelWidth, top + (valueHeight + labelHeight) / 2);
            envLeft += labelWidth + labelHMargin;
            m_ProductLatestVersionValue.layout(envLeft, top, envLeft + valueWidth, top + valueHeight);
            top += valueHeight + textVMargin;
        }
        
        // The buttons share the last row; the upgrade button takes the
        // width the continue button leaves over.
        
        int buttonLeft = left;
        int buttonWidth = contentWidth;
        
        if (m_ContinueButton != null)
        {
            if (isVerticalPhone)
            {
                // Example: with contentWidth 810 and a 30px margin, each button is 390 wide. The
                // continue button takes 420..810 on the right, and the upgrade button gets
                // 810-(390+30)=390 starting at left.
                buttonWidth = (contentWidth - labelHMargin) / 2;
                
                m_ContinueButton.layout(buttonLeft + contentWidth - buttonWidth, top, buttonLeft + contentWidth, top + buttonHeight);
                buttonWidth = contentWidth - (buttonWidth + labelHMargin);
            }
            else
            {
                // Here the continue button keeps its natural width on the left, and the upgrade
                // button takes the rest of contentWidth to its right after the margin.
                buttonWidth = m_ContinueButton.getMeasuredWidth();
                
                m_ContinueButton.layout(buttonLeft, top, buttonLeft + buttonWidth, top + buttonHeight);
                buttonLeft += buttonWidth + labelHMargin;
                buttonWidth = contentWidth - (buttonWidth + labelHMargin);
            }
        }
        
        // For a forced upgrade, buttonLeft and buttonWidth are unchanged, so the upgrade button
        // spans the full contentWidth.
        m_UpgradeButton.layout(buttonLeft, top, buttonLeft + buttonWidth, top + buttonHeight);
    }
    
    protected View.OnClickListener onClickUpgrade = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            SherbetData sherbetData = SherbetData.getInstance();
            String url = sherbetData.getDownloadUrl();
            
            if (url == null || url.length() == 0)
            {
                Context context = App.getInstance();
                url = String.format("market://details?id=%s", context.getPackageName());
            }
            
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // The view intent is started from the main activity, and exit(false) is then called on
            // that same activity straight after.
            MainActivity.getInstance().startActivity(browser);
            
            MainActivity.getInstance().exit(false);
        }
    };
    
    protected View.OnClickListener onClickContinue = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            // The listener is optional; without one, the click has no effect.
            if (m_Listener != null)
            {
                m_Listener.onUpgradeLater();
            }
        }
    };
}
