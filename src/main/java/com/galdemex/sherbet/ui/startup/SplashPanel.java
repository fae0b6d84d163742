/*
 * A full-screen black panel that shows a splash image stretched over its whole area, with a login
 * button and a lurker button placed on top of it. When layout runs, the app-wide helper does all
 * the work if one exists. Otherwise the panel picks the landscape or portrait bitmap itself. It
 * then places both buttons at fixed fractions of its own width and height, chosen by orientation
 * and by whether the screen counts as a tablet.
 */
package com.galdemex.sherbet.ui.startup;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;

import com.galdemex.sherbet.App;
import com.galdemex.sherbet.helper.Helper;
import com.galdemex.sherbet.ui.ContentBar;
import com.galdemex.sherbet.utils.Screen;
import com.galdemex.sherbet.utils.Utils;

public class SplashPanel extends ContentBar
{
    public ImageView m_IconView;
    public Button m_LoginButton;
    public Button m_LurkerButton;
    
    public SplashPanel(Context context)
    {
        super(context);
        
        setBackgroundColor(Color.BLACK);
        
        // Icon view
        
        m_IconView = new ImageView(context);
        // FIT_XY stretches the bitmap to the exact bounds given at layout time without keeping its
        // aspect ratio, so each point in the image scales by the same width and height factors
        // used for the button rectangles.
        m_IconView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(m_IconView);
        
        // Buttons
        
        m_LoginButton = Utils.createButton(this, "", 0, 0, 0);
        m_LoginButton.setId(2);
 
        m_LurkerButton = Utils.createButton(this, "", 0, 0, 0);
        m_LurkerButton.setId(3);
    }
    
    @Override
    protected void doLayout(int width, int height)
    {
        Helper helper = App.getHelperInstance();
        
        if (helper != null)
        {
            // With a helper present, this panel sets no bitmap and places nothing itself; the
            // helper receives all three views and the current orientation.
            helper.layoutSplashPanel(width, height, m_LoginButton, m_LurkerButton, m_IconView, getOrientation());
        }
        else
        {
            int loginLeft;
            int loginRight;
            int loginTop;
            int loginBottom;
            int lurkerLeft;
            int lurkerRight;
            int lurkerTop;
            int lurkerBottom;
            
            // Each denominator is the reference size for its case: 1024x600 for landscape tablets,
            // 614x346 for landscape phones, and the same pairs swapped for portrait. Multiplying
            // before dividing keeps the integer truncation to a single step.
            if (getOrientation() == Configuration.ORIENTATION_LANDSCAPE)
            {
                m_IconView.setImageBitmap(App.appLandscapeSplashIcon);
    
                if (Screen.isTablet())
                {
                    // Example: on a 2048x1200 landscape tablet, loginLeft = 2048*920/1024 = 1840
                    // and loginTop = 1200*26/600 = 52.
                    loginLeft = width * 920 / 1024;
                    loginRight = width * 996 / 1024;
                    loginTop = height * 26 / 600;
                    loginBottom = height * 55 / 600;
                    lurkerLeft = width * 662 / 1024;
                    lurkerRight = width * 967 / 1024;
                    lurkerTop = height * 378 / 600;
                    lurkerBottom = height * 424 / 600;
                }
                else
                {
                    loginLeft = width * 525 / 614;
                    loginRight = width * 600 / 614;
                    loginTop = height * 12 / 346;
                    loginBottom = height * 40 / 346;
                    lurkerLeft = width * 398 / 614;
                    lurkerRight = width * 586 / 614;
                    lurkerTop = height * 219 / 346;
                    lurkerBottom = height * 246 / 346;
                }
            }
            else
            {
                m_IconView.setImageBitmap(App.appPortraitSplashIcon);
    
                if (Screen.isTablet())
                {
                    loginLeft = width * 495 / 600;
                    loginRight = width * 570 / 600;
                    loginTop = height * 28 / 1024;
                    loginBottom = height * 55 / 1024;
                    lurkerLeft = width * 49 / 600;
                    lurkerRight = width * 550 / 600;
                    lurkerTop = height * 544 / 1024;
                    lurkerBottom = height * 595 / 1024;
                }
                else
                {
                    // Example: on a 692x1228 portrait phone, loginLeft = 692*258/346 = 516 and
                    // lurkerTop = 1228*357/614 = 714.
                    loginLeft = width * 258 / 346;
                    loginRight = width * 333 / 346;
                    loginTop = height * 13 / 614;
                    loginBottom = height * 40 / 614;
                    lurkerLeft = width * 18 / 346;
                    lurkerRight = width * 326 / 346;
                    lurkerTop = height * 357 / 614;
                    lurkerBottom = height * 388 / 614;
                }
            }
        
            // The image spans the full panel, so the fractions above, taken against the same width
            // and height, land on the same spot of the stretched image at any screen size.
            m_IconView.layout(0, 0, width, height);
            m_LoginButton.layout(loginLeft, loginTop, loginRight, loginBottom);
            m_LurkerButton.layout(lurkerLeft, lurkerTop, lurkerRight, lurkerBottom);
        }
    }
}
