/*
 * Merges the ProductAM and ProductInstanceDM contracts into one type without adding any members.
 */
package com.elratia.network.core.dm;

public abstract interface ProductDM extends ProductAM, ProductInstanceDM
{
}
