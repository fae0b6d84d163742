/*
 * Runs one HTTP request on an AsyncTask worker and turns the response body into a JSONObject,
 * JSONArray or DOM Document. Callers set the URL, method, content type, form data, extra headers
 * and OAuth signing mode before executing. A null method, GET and DELETE go through
 * HttpURLConnection; POST and PUT go through Apache HttpClient with a URL-encoded form body. The
 * status code, a flattened header string and the trimmed body text are stored on the object, and a
 * parsed result is attached only for statuses 200 to 202. A Listener gets onStart before the work,
 * onPostExecute on the worker after it, and onComplete on the UI thread; the last two are skipped
 * once the task is cancelled.
 */
package com.galdemex.sherbet.data;

import android.os.AsyncTask;
import android.util.Log;

import com.galdemex.sherbet.utils.Utils;

import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oauth.signpost.OAuthConsumer;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Being an AsyncTask, each instance can be executed only once. Its results stay readable on the
 * object after completion.
 */
public class ContentRequest extends AsyncTask<Void, Void, Void>
{
    protected String m_Url = null;
    protected String m_Method = null;
    protected String m_ContentType = null;
    /**
     * Form fields sent as a URL-encoded body on POST or PUT. They are not sent on the GET and
     * DELETE path.
     */
    protected PostData m_PostData = null;
    /**
     * Extra request headers, held in a PostData list of name-value pairs.
     */
    protected PostData m_Headers = null;
    /**
     * Defaults to signLogin, so requests are signed with the login consumer unless this is
     * changed.
     */
    protected int m_OAuthSign = SignType.signLogin;
    /**
     * Trimmed body text. It is null when no stream was available or the task was cancelled before
     * reading.
     */
    protected String m_ResponseString = null;
    protected int m_ResponseCode = 0;
    /**
     * Every response header as a "Name: value" line ending in CRLF, followed by one blank line.
     */
    protected String m_ResponseHeaders = null;
    /**
     * Parsed body as a JSONObject, JSONArray or Document, or null if parsing was skipped or
     * failed.
     */
    protected Object m_Response = null;
    protected Listener m_Listener = null;
    protected Object m_ListenerData = null;
    /**
     * A caller payload carried with the request; the request code itself never reads it.
     */
    protected Object m_Data = null;
    protected boolean m_LogStartStop = false;
    
    /**
     * A list of name-value pairs used both for form bodies and for request headers.
     */
    public static class PostData extends ArrayList<NameValuePair>
    {
        private static final long serialVersionUID = 1L;
        
        public PostData()
        {
            
        }
        
        public PostData(NameValuePair entry)
        {
            add(entry);
        }
        
        public PostData(NameValuePair entry1, NameValuePair entry2)
        {
            add(entry1);
            add(entry2);
        }
    }
    
    /**
     * A base class with empty hooks, so subclasses override only what they need. An exception
     * thrown from a hook is logged and not rethrown.
     */
    public static class Listener
    {
        public void onStart(ContentRequest request)
        {
            
        }
        
        public void onPostExecute(ContentRequest request)
        {
            
        }
        
        public void onComplete(ContentRequest request)
        {
            
        }
    }
    
    /**
     * int values for m_OAuthSign. NoSign, or any value not listed, hits the default branch of the
     * signing switch, and the request goes out unsigned.
     */
    public static class SignType
    {
        public static final int NoSign = 0;
        public static final int signLogin = 1;
        public static final int signNoAuth = 2;
    }
    
    public ContentRequest()
    {
        
    }
    
    public ContentRequest(String url)
    {
        m_Url = url;
    }
    
    public ContentRequest(String url, Listener listener)
    {
        m_Url = url;
        m_Listener = listener;
    }
    
    public ContentRequest(String url, Object data, Listener listener)
    {
        m_Url = url;
        m_Listener = listener;
        m_Data = data;
    }
    
    public String getUrl()
    {
        return m_Url;
    }
    
    public void setUrl(String url)
    {
        m_Url = url;
    }
    
    public String getMethod()
    {
        return m_Method;
    }
    
    public void setMethod(String method)
    {
        m_Method = method;
    }
    
    public String getContentType()
    {
        return m_ContentType;
    }
    
    public void setContentType(String contType)
    {
        m_ContentType = contType;
    }
    
    public PostData getPostData()
    {
        return m_PostData;
    }
    
    public void setPostData(PostData postData)
    {
        m_PostData = postData;
    }
    
    public PostData getHeaders()
    {
        return m_Headers;
    }
    
    public void setHeaders(PostData headers)
    {
        m_Headers = headers;
    }
    
    public int getOAuthSign()
    {
        return m_OAuthSign;
    }
    
    public void setOAuthSign(int sign)
    {
        m_OAuthSign = sign;
    }
    
    /**
     * The no-argument form restores the login signing default.
     */
    public void setOAuthSign()
    {
        m_OAuthSign = SignType.signLogin;
    }
    
    public void clearOAuthSign()
    {
        m_OAuthSign = SignType.NoSign;
    }
    
    public Listener getListener()
    {
        return m_Listener;
    }
    
    public void setListener(Listener listener)
    {
        m_Listener = listener;
    }
    
    public Object getData()
    {
        return m_Data;
    }
    
    public void setData(Object data)
    {
        m_Data = data;
    }
    
    public Object getListenerData()
    {
        return m_ListenerData;
    }
    
    public void setListenerData(Object data)
    {
        m_ListenerData = data;
    }
    
    public int getResponseCode()
    {
        return m_ResponseCode;
    }
    
    public String getResponseString()
    {
        return m_ResponseString;
    }
    
    public String getResponseHeaders()
    {
        return m_ResponseHeaders;
    }
    
    public Object getResponse()
    {
        return m_Response;
    }
    
    public void setLogStartStop(boolean value)
    {
        m_LogStartStop = value;
    }
    
    public JSONObject getObjectResponse()
    {
        JSONObject object = null;
        
        try
        {
            // Returns null unless the body was parsed as a JSON object.
            object = (m_Response != null && m_Response instanceof JSONObject) ? (JSONObject)m_Response : null;
        }
        catch (Exception e)
        {
            
        }
        
        return object;
    }
    
    public JSONArray getArrayResponse()
    {
        JSONArray array = null;
        
        try
        {
            // Returns null unless the body was parsed as a JSON array.
            array = (m_Response != null && m_Response instanceof JSONArray) ? (JSONArray)m_Response : null;
        }
        catch (Exception e)
        {
            
        }
        
        return array;
    }
    
    public Document getXMLResponse()
    {
        Document document = null;
        
        try
        {
            // Returns null unless the body was parsed as XML.
            document = (m_Response != null && m_Response instanceof Document) ? (Document)m_Response : null;
        }
        catch (Exception e)
        {
            
        }
        
        return document;
    }
    
    protected void setHeaders(URLConnection request)
    {
        if (m_Headers != null)
        {
            Iterator<NameValuePair> iter = m_Headers.iterator();
            
            while (iter.hasNext())
            {
                NameValuePair pair = iter.next();
                
                // setRequestProperty replaces an earlier value with the same name, so a later
                // duplicate in m_Headers wins.
                request.setRequestProperty(pair.getName(), pair.getValue());
            }
        }
    }
    
    @Override
    protected void onPreExecute()
    {
        if (m_Listener != null)
        {
            try
            {
                // Runs on the UI thread before doInBackground. An exception here is logged and
                // does not stop the request.
                m_Listener.onStart(this);
            }
            catch (Exception e)
            {
                Log.d("Sherbet", String.format("ContentRequest (%s) m_Listener.onStart exception", m_Url));
            }
        }
    }
    
    protected void saveHeaders(Map<String, List<String>> headers)
    {
        StringBuilder builder = new StringBuilder();
        
        for (Map.Entry<String, List<String>> entry : headers.entrySet())
        {
            String key = entry.getKey();
            
            // HttpURLConnection reports the status line under a null key, so skipping null keys
            // keeps only real headers. A header with several values gives one line per value.
            if (key != null)
            {
                Iterator<String> iterator = entry.getValue().iterator();
        
                while (iterator.hasNext())
                {
                    builder.append(String.format("%s: %s\r\n", key, iterator.next()));
                }
            }
        }
        
        builder.append("\r\n");
        
        m_ResponseHeaders = builder.toString();
    }
    
    protected void saveHeaders(HeaderIterator iterator)
    {
        StringBuilder builder = new StringBuilder();
        
        // Same format as the map version. For example, headers A=1 and B=2 give "A: 1", "B: 2" and
        // a blank line, each ending in CRLF.
        while (iterator.hasNext())
        {
            Header header = iterator.nextHeader();
            builder.append(String.format("%s: %s\r\n", header.getName(), header.getValue()));
        }
        
        builder.append("\r\n");
        
        m_ResponseHeaders = builder.toString();
    }
    
    @Override
    protected Void doInBackground(Void... args)
    {
        try
        {
            if (m_LogStartStop) Log.d("Sherbet", String.format("ContentRequest Start (%s)", m_Url));

            // Only the exact, case-sensitive strings "GET" and "DELETE", or a null method, take
            // this path. HttpURLConnection sends GET when no method is set.
            if (m_Method == null || m_Method.compareTo("GET") == 0 || m_Method.compareTo("DELETE") == 0)
            {
                URL url = new URL(m_Url);
                // openConnection does not connect yet, so the method, properties and signing must
                // all be applied before connect.
                HttpURLConnection request = (HttpURLConnection)url.openConnection();

                if (m_Method != null)
                {
                   request.setRequestMethod(m_Method);
                }

                if (m_ContentType != null)
                {
                    request.setRequestProperty("Content-Type", m_ContentType);
                }

                if (m_Headers != null)
                {
                    setHeaders(request);
                }

                // The consumers come from the shared SherbetData and are locked while signing, so
                // only one request at a time signs with a given consumer. Signing follows the
                // header setup so it sees the final request.
                OAuthConsumer consumer = null;
                
                switch (m_OAuthSign)
                {
                case SignType.signLogin:
                    consumer = SherbetData.getInstance().getConsumer();
                    break;
                case SignType.signNoAuth:
                    consumer = SherbetData.getInstance().getNoAuthConsumer();
                    break;
                default:
                    break;
                }
                
                if (consumer != null)
                {
                    synchronized (consumer)
                    {
                        consumer.sign(request);
                    }
                }

                request.connect();

                m_ResponseCode = request.getResponseCode();

                saveHeaders(request.getHeaderFields());

                InputStream inputStream = null;

                // For error statuses getInputStream throws. That is caught here, so the body stays
                // null while the code and headers are kept.
                try
                {
                    inputStream = request.getInputStream();
                }
                catch (Exception e)
                {

                }

                // Cancellation is checked before reading, so a cancelled task skips reading the
                // body.
                m_ResponseString = inputStream != null && !isCancelled() ? Utils.convertStreamToString(inputStream).trim() : null;

                request.disconnect();
            }
            else
            {
                HttpUriRequest request = null;

                // Only POST and PUT map to a request here. Both carry an entity, which the casts
                // below rely on.
                if (m_Method != null && m_Method.compareTo("POST") == 0)
                {
                    request = new HttpPost(m_Url);
                }
                else if (m_Method != null && m_Method.compareTo("PUT") == 0)
                {
                    request = new HttpPut(m_Url);
                }
                
                // The form fields are URL-encoded into the request body.
                if (m_PostData != null)
                {
                    ((HttpEntityEnclosingRequestBase)request).setEntity(new UrlEncodedFormEntity(m_PostData));
                }

                // disable "Expect: 100-continue"
                ((HttpEntityEnclosingRequestBase)request).getParams().setBooleanParameter("http.protocol.expect-continue", false);

                if (m_ContentType != null)
                {
                    request.setHeader("Content-Type", m_ContentType);
                }

                if (m_Headers != null)
                {
                    for (NameValuePair pair : m_Headers)
                    {
                        request.setHeader(pair.getName(), pair.getValue());
                    }
                }

                // Apache requests are signed with the separate HTTP consumers from SherbetData,
                // chosen by the same signing mode.
                OAuthConsumer consumer = null;
                
                switch (m_OAuthSign)
                {
                case SignType.signLogin:
                    consumer = SherbetData.getInstance().getHttpConsumer();
                    break;
                case SignType.signNoAuth:
                    consumer = SherbetData.getInstance().getHttpNoAuthConsumer();
                    break;
                default:
                    break;
                }
                
                if (consumer != null)
                {
                    synchronized (consumer)
                    {
                        consumer.sign(request);
                    }
                }
                
                // A new client is created for each request. consumeContent below finishes the
                // entity after its content has been read.
                HttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(request);
                
                m_ResponseCode = response.getStatusLine().getStatusCode();
                
                saveHeaders(response.headerIterator());

                InputStream inputStream = null;

                try
                {
                    inputStream = response.getEntity().getContent();
                }
                catch (Exception e)
                {

                }

                // Same cancellation check as on the GET path. A missing entity stream leaves the
                // body null.
                m_ResponseString = inputStream != null && !isCancelled() ? Utils.convertStreamToString(inputStream).trim() : null;
                
                response.getEntity().consumeContent();
            }
            
            if (m_LogStartStop) Log.d("Sherbet", String.format("ContentRequest Response %d (%s)", m_ResponseCode, m_Url));
            
            // Parsing runs only for status 200 to 202 with a non-empty body and no cancellation.
            // For example, 204 or 404 leave m_Response null, while the body text stays available.
            if (m_ResponseCode >= HttpURLConnection.HTTP_OK &&
                    m_ResponseCode <= HttpURLConnection.HTTP_ACCEPTED &&
                    m_ResponseString != null &&
                    m_ResponseString.length() > 0 && !isCancelled())
            {
                try
                {
                    // The first guess uses the leading character: { for an object, [ for an array,
                    // < for XML.
                    if (m_ResponseString.startsWith("{"))
                    {
                        m_Response = new JSONObject(m_ResponseString);
                    }
                    else if (m_ResponseString.startsWith("["))
                    {
                        m_Response = new JSONArray(m_ResponseString);
                    }
                    else if (m_ResponseString.startsWith("<"))
                    {
                        // Entity expansion and external general and parameter entities are turned
                        // off. A setFeature failure on a parser that lacks a feature is ignored.
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        // do not resolve external entities
                        dbf.setExpandEntityReferences(false);
                        try
                        {
                            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        }
                        catch (Exception e)
                        {
                            
                        }
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(m_ResponseString));
                        m_Response = db.parse(is);
                    }
                }
                catch (Exception e)
                {
                    
                }
                
                // When the first guess failed or matched nothing, each format is tried in turn and
                // the first success wins. A body that no parser accepts leaves m_Response null.
                if (m_Response == null)
                {
                    try
                    {
                        m_Response = new JSONObject(m_ResponseString);
                    }
                    catch (Exception e)
                    {
                        
                    }
                }
                
                if (m_Response == null)
                {
                    try
                    {
                        m_Response = new JSONArray(m_ResponseString);
                    }
                    catch (Exception e)
                    {
                        
                    }
                }

                if (m_Response == null)
                {
                    try
                    {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        // do not resolve external entities
                        dbf.setExpandEntityReferences(false);
                        try
                        {
                            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                        }
                        catch (Exception e)
                        {
                            
                        }
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(m_ResponseString));
                        m_Response = db.parse(is);
                    }
                    catch (Exception e)
                    {

                    }
                }
            }
            
            if (m_LogStartStop) Log.d("Sherbet", String.format("ContentRequest Complete (%s)", m_Url));
        }
        catch (Exception e)
        {
            // A failure while connecting or reading is logged. Fields already set remain, and the
            // listener step below still runs.
            Log.d("Sherbet", String.format("ContentRequest (%s) exception: %s", m_Url, e.toString()));
        }

        try
        {
            // This hook runs on the worker thread after parsing, unless the task was cancelled.
            if (m_Listener != null && !isCancelled())
            {
                m_Listener.onPostExecute(this);
            }
        }
        catch (Exception e)
        {
            Log.d("Sherbet", String.format("ContentRequest (%s) m_Listener.onPostExecute exception", m_Url));
        }
        
        return null;
    }
    
    protected void onPostExecute(Void arg)
    {
        // Runs on the UI thread after doInBackground returns, so onComplete always follows
        // onPostExecute.
        if (m_Listener != null && !isCancelled())
        {
            try
            {
                m_Listener.onComplete(this);
            }
            catch (Exception e)
            {
                Log.d("Sherbet", String.format("ContentRequest (%s) m_Listener.onComplete exception", m_Url));
            }
        }
    }
    
    public void log()
    {
    	Log.d("Sherbet", getUrl());
    	
        // Utils.splitString with 1024 breaks the response text into pieces, and each piece is
        // logged on its own line after the URL.
        for (String logLine : Utils.splitString(getResponseString(), 1024))
        {
            Log.d("Sherbet", logLine);
        }
    }
}
