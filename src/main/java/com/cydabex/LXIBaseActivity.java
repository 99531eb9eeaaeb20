/*
 * Declares one accessor, getThreadID, which returns a thread id as a long.
 */
package com.cydabex;

public interface LXIBaseActivity
{
    long getThreadID();
};
