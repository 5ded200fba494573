/*
 * Checked exception that carries an array of message strings alongside the usual message and
 * cause. Each constructor passes its text or cause to Exception and stores the array by reference.
 */
package com.elratia.common.core.schedule;

import java.io.Serializable;

public class SchedulePCMLException extends Exception implements Serializable
{
    /**
     * May be null if a constructor or setMessageList receives null; callers of getMessageList get
     * the same array that was passed in.
     */
    private String[] messageList;

    public SchedulePCMLException(String[] messageList)
    {
        super();
        this.messageList = messageList;
    }

    public SchedulePCMLException(String errorText, String[] messageList)
    {
        super(errorText);
        this.messageList = messageList;
    }
    public SchedulePCMLException(Throwable thr, String[] messageList)
    {
        super(thr);
        this.messageList = messageList;
    }
    public SchedulePCMLException(String errorText, Throwable thr, String[] messageList)
    {
        super(errorText, thr);
        this.messageList = messageList;
    }

    public String[] getMessageList()
    {
        return messageList;
    }
    
    public void setMessageList(String[] messageList)
    {
        this.messageList = messageList;
    }
}
