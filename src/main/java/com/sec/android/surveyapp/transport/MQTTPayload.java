/*
 * Wraps one message as an id, an integer type that stays -1 unless given, and a text body that
 * starts empty and can be set or appended to.
 */
package com.sec.android.surveyapp.transport;

/**
 * This class hold messages data
 */
public class MQTTPayload
{
    protected String mId     = "";
    protected String mData  = "";
    protected int    mType  = -1;

    public MQTTPayload(String id)
    {
        super();
        mId = id;
    }
    
    public MQTTPayload(String id,int type)
    {
        super();
        mId = id;
        mType=type;
    }

    public String getID()
    {
        return mId;
    }

    public void setMessage(String message)
    {
        mData=message;
    }
    
    public void appendMessage(String message)
    {
        mData+=message;
    }

    /**
     * Encodes with the platform default charset, so the byte count can differ from size(), which
     * counts chars.
     */
    public byte[] getBytes()
    {
        return mData.getBytes();
    }

    public String getStringData()
    {
        return mData;
    }

    public int size()
    {
        return mData.length();
    }

    public int getType()
    {
        return mType;
    }

}
