/*
 * Holds the channel list built from a JSON payload of subscription packs, flattened into one list
 * sorted by move channel id, together with a derived list of distinct genre names. load clears the
 * list, parses the channels of each pack, sorts them, rebuilds the genres and marks the list
 * loaded. clear releases each channel's icon and schedule before emptying the list. updateNextIcon
 * and updateNextSchedule start at most one load per call and report whether they did, so a caller
 * can call them repeatedly to work through the channels one at a time. Lookups scan the list in
 * order and return the first match or null.
 */
package com.galdemex.sherbet.data;

import com.galdemex.sherbet.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class Channels extends ArrayList<Channel>
{
    protected static final long serialVersionUID = 1L;
    /**
     * Distinct genre names in first-seen order, rebuilt by loadGenres. If an empty-string entry is
     * present it is always last and stands for channels without a genre.
     */
    protected ArrayList<String> m_list_genres = null;
    /**
     * Set true at the end of load and false by clear. It is read through loaded(), which ignores
     * it when the shared data reports no channels.
     */
    protected boolean m_loaded = false;
    
    public Channels()
    {
        init();
    }
    
    public Channels(JSONObject data)
    {
        init();
        load(data);
    }
    
    protected void init()
    {
        m_list_genres = new ArrayList<String>();
    }
    
    public void load(JSONObject data)
    {
        // Releases the icons and schedules of the previous channels and resets the genres and the
        // loaded flag before parsing.
        clear();
        
        try
        {
            // If this key is missing or is not an array, the outer catch swallows the error and
            // the list stays empty. Sorting, the genre rebuild and the loaded flag still run
            // afterwards.
            JSONArray subscriptionpacks = data.getJSONArray("subscriptionpacks");
            
            for (int index = 0; index < subscriptionpacks.length(); ++index)
            {
                // A pack that fails is logged and skipped. Channels already added from that pack
                // before the failure stay in the list.
                try
                {
                    JSONObject subscriptionpack = subscriptionpacks.getJSONObject(index);
                    JSONArray channels = subscriptionpack.getJSONArray("channels");
                    
                    for (int cindex = 0; cindex < channels.length(); ++cindex)
                    {
                        add(new Channel(channels.getJSONObject(cindex)));
                    }
                }
                catch (Exception e)
                {
                    Utils.logToSystem(e);
                }
            }
        }
        catch (Exception e)
        {
            
        }
        
        // sort
        Collections.sort(this, new Comparator<Channel>() 
        {
            public int compare(Channel ch1, Channel ch2) 
            {
                // Sorts in ascending order of move channel id. For example, ids 12 and 5 compare
                // as 12 - 5 = 7, which is positive, so 5 sorts first.
                return ch1.move_channel_id()-ch2.move_channel_id();
            }
        });
        
        loadGenres();
        
        loaded(true);
    }
    
    public void applyRewinds(JSONArray rewinds)
    {
        // For each channel, the first rewind entry whose prg_svc_id matches is used, and entries
        // that can't be read are logged and skipped. A channel with no match gets
        // applyRewind(null), so every channel is updated on each call.
        for (Channel channel: this)
        {
            int channel_prg_svc_id = channel.prg_svc_id();
            JSONObject channel_rewind = null;
            
            for (int index = 0; index < rewinds.length(); ++index)
            {
                try
                {
                    JSONObject rewind = rewinds.getJSONObject(index);
                    
                    int prg_svc_id = rewind.getInt("prg_svc_id");
                    
                    if (channel_prg_svc_id == prg_svc_id)
                    {
                        channel_rewind = rewind;
                        break;
                    }
                }
                catch (Exception e)
                {
                    Utils.logToSystem(e);
                }
            }
            
            channel.applyRewind(channel_rewind);
        }
    }
    
    public boolean updateNextIcon()
    {
        for (Channel channel: this)
        {
            // Starts loading the first icon that is neither loaded nor loading and returns true.
            // Returns false once no channel needs an icon.
            if (!channel.iconLoaded() && !channel.iconLoading())
            {
                channel.loadIcon();
                return true;
            }
        }
        
        return false;
    }
    
    public boolean updateNextSchedule()
    {
        // checkSchedule runs for every channel on each call, before the search for a schedule to
        // load.
        for (Iterator<Channel> channelIterator = iterator(); channelIterator.hasNext();)
        {
            Channel channel = channelIterator.next();
            
            channel.checkSchedule();
        }
        
        for (Iterator<Channel> channelIterator = iterator(); channelIterator.hasNext();)
        {
            Channel channel = channelIterator.next();
            
            // Only the first channel without a loaded schedule gets loadSchedule. true means one
            // load was started; false means none remained.
            if (!channel.isScheduleLoaded())
            {
                channel.loadSchedule();
                return true;
            }
        }
        
        return false;
    }
    
    public Channel channelWithPrgSvcId(int prg_svc_id)
    {
        // An id of zero or below returns null without scanning.
        if (prg_svc_id > 0)
        {
            for (Iterator<Channel> channelIterator = iterator(); channelIterator.hasNext();)
            {
                Channel channel = channelIterator.next();

                if (channel.prg_svc_id() == prg_svc_id)
                {
                    return channel;
                }
            }
        }
        
        return null;
    }
    
    public Channel channelWithMoveId(int move_id)
    {
        if (move_id > 0)
        {
            for (Iterator<Channel> channelIterator = iterator(); channelIterator.hasNext();)
            {
                Channel channel = channelIterator.next();

                if (channel.move_channel_id() == move_id)
                {
                    return channel;
                }
            }
        }
        
        return null;
    }
    
    public Channel channelWithCallsign(String callsign)
    {
        // A null or empty callsign returns null. Matching is exact and case-sensitive.
        if (callsign != null && callsign.length() > 0)
        {
            for (Iterator<Channel> channelIterator = iterator(); channelIterator.hasNext();)
            {
                Channel channel = channelIterator.next();
                
                if (channel.callsign() != null && callsign.equals(channel.callsign()))
                {
                    return channel;
                }
            }
        }
        
        return null;
    }
    
    public Channel channelWithNetworkAffiliateName(String network_name)
    {
        if (network_name != null)
        {
            for (Iterator<Channel> channelIterator = iterator(); channelIterator.hasNext();)
            {
                Channel channel = channelIterator.next();
                
                // A compareTo result of 0 means exact string equality. A null name returns null,
                // but an empty name can still match a channel whose name is empty.
                if (channel.network_affiliate_name() != null && channel.network_affiliate_name().compareTo(network_name) == 0)
                {
                    return channel;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Counts rewind kinds, not channels. A channel that has both has24Rewind and
     * hasPrimetimeRewind adds 2, so three such channels give 6.
     */
    public int rewindChannelsCount()
    {
        int count = 0;

        for (Channel channel: this)
        {
            if (channel.has24Rewind())
            {
                ++count;
            }
            
            if (channel.hasPrimetimeRewind())
            {
                ++count;
            }
        }
        
        return count;
    }
    
    public ArrayList<String> genres()
    {
        // Returns the live list, which clear and load empty and refill.
        return m_list_genres;
    }
    
    protected void loadGenres()
    {
        m_list_genres.clear();
        
        boolean hasNoGenre = false;
        
        for (Channel channel: this)
        {
            ArrayList<String> channel_genres = channel.genres();
            
            // A channel with no genres, or with an empty genre string, sets the empty-genre flag
            // instead of adding an entry.
            if (channel.genresCount() == 0)
            {
                hasNoGenre = true;
            }
            else
            {
                for (String channel_genre: channel_genres)
                {
                    if (channel_genre.length() == 0)
                    {
                        hasNoGenre = true;
                    }
                    else if (!Utils.stringListContains(m_list_genres, channel_genre))
                    {
                        m_list_genres.add(channel_genre);
                    }
                }
            }
        }
        
        // The empty string is appended once, after all named genres. For example, channels with
        // [News], [] and [Sports, News] give News, Sports, then "".
        if (hasNoGenre)
        {
            m_list_genres.add("");
        }
    }
    
    public boolean loaded()
    {
        // When SherbetData reports no channels, this returns true whatever m_loaded holds.
        if (SherbetData.getInstance().hasChannels())
        {
            return m_loaded;
        }
        
        return true;
    }
    
    public void loaded(boolean value)
    {
        m_loaded = value;
    }

    public void clear()
    {
        // Icons and schedules are released before super.clear() drops the references to the
        // channels, which can't be reached afterwards.
        for (Channel channel: this)
        {
            channel.clearIcon();
            channel.clearSchedule();
        }
        
        super.clear();
        m_list_genres.clear();
        m_loaded = false;
    }
}
