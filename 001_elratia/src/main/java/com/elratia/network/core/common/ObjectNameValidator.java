package com.elratia.network.core.common;

/**
 * Placeholder class for Network object name validation; it has no members.
 * 
 */
public class ObjectNameValidator
{
}
