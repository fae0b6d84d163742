/*
 * Holds client configuration read from a CMS JSON document: page-hour windows for single and
 * multiple channel views, primetime back days, VOD size limits, the base URL, version, publisher
 * id and promo identifiers. load first resets everything through clear, then reads the optional
 * epg, promo and vod sections and passes each current default to Utils.jsonInt as its fallback.
 * The loaded flag is not set by parsing; it changes only through loaded(boolean) and clear. url
 * builds the config address from the shared CMS root.
 */
package com.galdemex.sherbet.data;

import com.galdemex.sherbet.utils.Utils;

import org.json.JSONObject;

public class CmsConfig
{
    private int m_ChannelPageHours = 0;
    private int m_ChannelPageHoursMax = 0;
    private int m_ChannelsPageHours = 0;
    private int m_ChannelsPageHoursMax = 0;
    private int m_PrimetimeBackDays = 0;
    private int m_PrimetimeBackDaysMax = 0;
    
    private int m_VodDefaultSize = 0;
    private int m_VodMaxSize = 0;
    private int m_VodMinSize = 0;
    
    /**
     * Never set true by load; callers mark the config loaded through loaded(boolean).
     */
    private boolean m_loaded = false;
    private String m_BaseUrl = null;
    private String m_CmsVersion = null;
    private String m_PubId = null;
    private String m_PromoGuid = null;
    private String m_PromoType = null;
    
    public CmsConfig()
    {
        clear();
    }
    
    public CmsConfig(JSONObject data)
    {
        // load calls clear first, so every field starts from its default before parsing.
        load(data);
    }
    
    public int channelPageHours()
    {
        return m_ChannelPageHours;
    }
    
    public int channelPageHoursMax()
    {
        return m_ChannelPageHoursMax;
    }
    
    public int channelsPageHours()
    {
        return m_ChannelsPageHours;
    }
    
    public int channelsPageHoursMax()
    {
        return m_ChannelsPageHoursMax;
    }
    
    public int primetimeBackDays()
    {
        return m_PrimetimeBackDays;
    }
    
    public int primetimeBackDaysMax()
    {
        return m_PrimetimeBackDaysMax;
    }
    
    public String baseUrl()
    {
        return m_BaseUrl;
    }
    
    public String cmsVersion()
    {
        return m_CmsVersion;
    }
    
    public String pubId()
    {
        return m_PubId;
    }
    
    public String promoGuid()
    {
        return m_PromoGuid;
    }
    
    public String promoType()
    {
        return m_PromoType;
    }
    
    public int vodDefaultSize()
    {
        return m_VodDefaultSize;
    }
    
    public int vodMaxSize()
    {
        return m_VodMaxSize;
    }
    
    public int vodMinSize()
    {
        return m_VodMinSize;
    }
    
    public void load(JSONObject data)
    {
        JSONObject epg = null;
        JSONObject channel = null;
        JSONObject channels = null;
        JSONObject primetime = null;
        JSONObject promo = null;
        JSONObject vod = null;
        
        clear();
        
        // These top-level strings replace the nulls set by clear with whatever Utils.jsonString
        // returns for each key.
        m_BaseUrl = Utils.jsonString(data, "base_url");
        m_CmsVersion = Utils.jsonString(data, "cms_version");
        m_PubId = Utils.jsonString(data, "pub_id");
        
        try
        {
            // Each section is optional. A missing or non-object section is swallowed here, and its
            // reference stays null.
            epg = data.getJSONObject("epg");
        }
        catch (Exception e)
        {
            
        }
        
        try
        {
            promo = data.getJSONObject("promo");
        }
        catch (Exception e)
        {
            
        }
        
        try
        {
            vod = data.getJSONObject("vod");
        }
        catch (Exception e)
        {
            
        }
        
        // channel, channels and primetime sit inside the "epg" object. Without it they stay null
        // when passed to jsonInt below.
        if (epg != null)
        {
            try
            {
                channel = epg.getJSONObject("channel");
            }
            catch (Exception e)
            {
                
            }
            
            try
            {
                channels = epg.getJSONObject("channels");
            }
            catch (Exception e)
            {
                
            }
            
            try
            {
                primetime = epg.getJSONObject("primetime");
            }
            catch (Exception e)
            {
                
            }
        }
        
        // The value set by clear is the fallback argument to each call, for example 2 for
        // page_hours and 24 for page_hours_max.
        m_ChannelPageHours = Utils.jsonInt(channel, "page_hours", m_ChannelPageHours);
        m_ChannelPageHoursMax = Utils.jsonInt(channel, "page_hours_max", m_ChannelPageHoursMax);
        m_ChannelsPageHours = Utils.jsonInt(channels, "page_hours", m_ChannelsPageHours);
        m_ChannelsPageHoursMax = Utils.jsonInt(channels, "page_hours_max", m_ChannelsPageHoursMax);
        m_PrimetimeBackDays = Utils.jsonInt(primetime, "back_days", m_PrimetimeBackDays);
        m_PrimetimeBackDaysMax = Utils.jsonInt(primetime, "back_days_max", m_PrimetimeBackDaysMax);
        
        // The VOD sizes fall back to 100, 100 and 1 from clear.
        m_VodDefaultSize = Utils.jsonInt(vod, "default_size", m_VodDefaultSize);
        m_VodMaxSize = Utils.jsonInt(vod, "max_size", m_VodMaxSize);
        m_VodMinSize = Utils.jsonInt(vod, "min_size", m_VodMinSize);
        
        // The promo strings come from the promo section, which is null when that section is
        // absent.
        m_PromoGuid = Utils.jsonString(promo, "guid");
        m_PromoType = Utils.jsonString(promo, "type");
    }
    
    public void clear()
    {
        // Defaults are 2-hour page windows capped at 24, 7 primetime back days with a maximum of
        // 7, and VOD sizes with a default and maximum of 100 and a minimum of 1.
        m_ChannelPageHours = 2;
        m_ChannelPageHoursMax = 24;
        m_ChannelsPageHours = 2;
        m_ChannelsPageHoursMax = 24;
        m_PrimetimeBackDays = 7;
        m_PrimetimeBackDaysMax = 7;
        m_BaseUrl = null;
        m_CmsVersion = null;
        m_PubId = null;
        m_PromoGuid = null;
        m_PromoType = null;
        m_VodDefaultSize = 100;
        m_VodMaxSize = 100;
        m_VodMinSize = 1;
        
        // Because clear resets this flag and load calls clear, load always leaves it false.
        m_loaded = false;
    }
    
    public String url()
    {
        // Built only from the shared CMS root and uses no loaded values, so it can be formed
        // before load.
        return String.format("%s/cms/publish3/config/publisher/client.json", SherbetData.getInstance().getCMSUrl());
    }
    
    public boolean loaded()
    {
        return m_loaded;
    }
    
    public void loaded(boolean value)
    {
        m_loaded = value;
    }
}
