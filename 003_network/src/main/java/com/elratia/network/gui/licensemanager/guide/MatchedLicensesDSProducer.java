/*
 * Supplies the guide table's rows as a DataSet built over the ImportLicense array last given to
 * setLicenseData, sorted by a comparator chosen from the sort field number. getDataSet rejects any
 * filter, and with no sort field it keeps the array order. LicenseSort compares on one primary key
 * per field number from 1 to 5, with a tie-breaker, and negates the result for descending order.
 * compareSysName compares system names only when both licenses have an instance, then falls back
 * to the hardware key.
 */
package com.elratia.network.gui.licensemanager.guide;

import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.DataSetProducer;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.SortField;
import com.elratia.network.core.licensemanager.ImportLicense;
import com.elratia.network.core.licensemanager.LicenseInstance;

import java.util.Comparator;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MatchedLicensesDSProducer implements DataSetProducer
{
    private static Logger logger = LogManager.getLogger( MatchedLicensesDSProducer.class );

    /**
     * Starts empty, so a data set requested before setLicenseData has no rows; setLicenseData
     * stores the given array reference.
     */
    private ImportLicense[] objs = new ImportLicense[0];

    public MatchedLicensesDSProducer()
    {
    }

    public void setLicenseData( ImportLicense[] licenseData )
    {
        objs = licenseData;
    }

    public DataSet getDataSet(UserIdentity userID, DataFilter dataFilter, SortField sortField)
    {
        // Any non-null filter throws, so callers must always pass null here.
        if (dataFilter != null)
        {
            throw new IllegalArgumentException("License filters have not been implemented.");
        }

        ArrayDataSet ads = new ArrayDataSet(objs);

        // With a null sort field the rows come out in the order the array was given.
        if (sortField != null)
        {
            Comparator sortComp = new LicenseSort(sortField);
            ads.setComparator(sortComp);
            ads.sort();
        }

        return (DataSet) ads;
    }

    private class LicenseSort implements Comparator
    {
        private SortField sortField = null;

        public LicenseSort(SortField sortField)
        {
            this.sortField = sortField;
        }

        public int compare(Object obj1, Object obj2)
        {
            int cmpValue = 0;
            ImportLicense license1 = (ImportLicense) obj1;
            ImportLicense license2 = (ImportLicense) obj2;

            // Field 1 sorts by system then product name, field 2 by product name then system,
            // field 3 by license type text then system, field 4 by the instance's current sort
            // type then system, and field 5 by hardware key then product name; any other number
            // throws.
            switch (sortField.getField())
            {
                case 1:
                {
                    int compSys = compareSysName( license1, license2 );

                    if( compSys == 0 )
                    {
                        cmpValue = license1.getProductName().compareTo(license2.getProductName());
                    }
                    else
                    {
                        cmpValue = compSys;
                    }
                    break;
                }
                case 2:
                {
                    int compPrd = license1.getProductName().compareTo( license2.getProductName() );
                    if( compPrd == 0 )
                    {
                        cmpValue = compareSysName( license1, license2 );
                    }
                    else
                    {
                        cmpValue = compPrd;
                    }
                    break;
                }
                case 3:
                {
                    // A null license is treated as an empty type text, so it sorts before any
                    // non-empty text in ascending order.
                    String ists1 = "";
                    if( license1 != null )
                    {
                        ists1 = license1.getLicenseTypeText();
                    }
                    String ists2 = "";
                    if( license2 != null )
                    {
                        ists2 = license2.getLicenseTypeText();
                    }
                    int compImpSts = ists1.compareTo( ists2 );
                    if( compImpSts == 0 )
                    {
                        cmpValue = compareSysName( license1, license2 );
                    }
                    else
                    {
                        cmpValue = compImpSts;
                    }
                    break;
                }
                case 4:
                {
                    // A missing instance, a null value or an exception while reading the sort type
                    // all count as an empty string, so such rows group together at the ascending
                    // start.
                    String csts1 = null;
                    try
                    {
                        if( license1.getLicenseInstance() != null )
                        {
                            csts1 = license1.getLicenseInstance().getCurrentSortType();
                        }
                    }catch( Exception ex )
                    {
                        logger.debug( "Error sorting licenses.", ex );
                    }
                    if( csts1 == null )
                    {
                        csts1 = "";
                    }
                    String csts2 = null;
                    try
                    {
                        if( license2.getLicenseInstance() != null )
                        {
                            csts2 = license2.getLicenseInstance().getCurrentSortType();
                        }
                    }catch( Exception ex )
                    {
                        logger.debug( "Error sorting licenses.", ex );
                    }
                    if( csts2 == null )
                    {
                        csts2 = "";
                    }
                    int compCurSts = csts1.compareTo( csts2 );
                    if( compCurSts == 0 )
                    {
                        cmpValue = compareSysName( license1, license2 );
                    }
                    else
                    {
                        cmpValue = compCurSts;
                    }
                    break;
                }
                case 5:
                {
                    int compHardwareKey = license1.getHardwareKey().compareTo( license2.getHardwareKey() );
                    if( compHardwareKey == 0 )
                    {
                        cmpValue = license1.getProductName().compareTo( license2.getProductName() );
                    }
                    else
                    {
                        cmpValue = compHardwareKey;
                    }
                    break;
                }
                default:
                {
                    throw new IllegalArgumentException("Invalid sort order: " + sortField.getField()) ;
                }
            }

            // Descending order negates the result; for example, a primary comparison of -3 becomes
            // 3, putting the first license after the second.
            if (sortField.isAscending())
            {
                return cmpValue;
            }
            else
            {
                return cmpValue * -1;
            }
        }

        /**
         * The system names are compared only when both licenses have an instance. For example, an
         * instance on SYS1 compared with a license without an instance leaves compSys at 0, so the
         * hardware keys decide; two instances both on SYS1 also fall back to the hardware keys.
         */
        private int compareSysName(ImportLicense license1, ImportLicense license2)
        {
            LicenseInstance licInst1 = license1.getLicenseInstance();
            LicenseInstance licInst2 = license2.getLicenseInstance();
            int compSys = 0;
            if( licInst1 != null && licInst2 != null )
            {
                compSys = licInst1.getSystemName().compareTo( licInst2.getSystemName() );
            }

            if( compSys == 0 )
            {
                return license1.getHardwareKey().compareTo( license2.getHardwareKey() );
            }
            else
            {
                return compSys;
            }
        }
    }
}
