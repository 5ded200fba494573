/*
 * Static lookup helpers that fetch shared manager objects from ManagerRegistry and cast them to
 * the type the caller expects. Most methods pass the caller's BasicIdentifier with a fixed key to
 * getManagerStartsWith. A few overloads omit the identifier, and getApplicationConfigManager
 * builds its key from an application name and calls getManager instead. The class holds no state,
 * so calls can come in any order; which object comes back for a key and identifier is decided by
 * the registry.
 */
package com.elratia.common.core.dm;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.alert.RecipientAM;
import com.elratia.common.core.alert.RecipientDM;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.client.ClientDM;
import com.elratia.common.core.console.ConsoleProgramCallDM;
import com.elratia.common.core.network.StatusMessageAM;
import com.elratia.common.core.reports.ReportSetProxyDM;
import com.elratia.common.core.schedule.CommonCalendarDM;
import com.elratia.common.core.schedule.CommonScheduleJobDM;
import com.elratia.common.core.schedule.CommonScheduleJobListDM;
import com.elratia.common.core.schedule.ReservedCommandVariableDM;

public class CommonMRHelper {
    /**
     * Private so the class is never instantiated and is used only through its static methods.
     */
    private CommonMRHelper() {
    }

    /**
     * Returns an object managing interactions with the IFilterManager.
     * 
     * @return the {@link IFilterManager}
     */
    public static IFilterManager getIFilterManager(BasicIdentifier ident) {
        // The cast runs before the caller sees the object, so if the registry holds something of
        // another type under this key the call fails here with a ClassCastException; a null result
        // passes through the cast unchanged.
        return (IFilterManager) ManagerRegistry.getManagerStartsWith(ident, "COMMON.FilterManager");
    }

    public static CommonCalendarDM getCommonCalendarDM(BasicIdentifier ident) {
        return (CommonCalendarDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.CommonCalendarDM");
    }

    public static CommonScheduleJobDM getScheduleJobDM(BasicIdentifier ident) {
        return (CommonScheduleJobDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.CommonScheduleJobDM");
    }

    public static ConsoleProgramCallDM getConsoleProgramCallDM(BasicIdentifier ident) {
        return (ConsoleProgramCallDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.ConsoleProgramCall");
    }

    public static ReservedCommandVariableDM getReservedCommandVariableDM(BasicIdentifier ident) {
        return (ReservedCommandVariableDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.ReservedCommandVariableDM");
    }

    public static CommonScheduleJobListDM getScheduleJobListDM(BasicIdentifier ident) {
        return (CommonScheduleJobListDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.CommonScheduleJobListDM");
    }

    public static SystemInformationDM getSystemInformationDM() {
        // Uses the same key as the overload below but without an identifier, through the
        // registry's identifier-free lookup.
        return (SystemInformationDM) ManagerRegistry.getManagerStartsWith("COMMON.SystemInformationDM");
    }

    public static SystemInformationDM getSystemInformationDM(BasicIdentifier ident) {
        return (SystemInformationDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.SystemInformationDM");
    }

    public static RecipientDM getRecipientDM(BasicIdentifier ident) {
        return (RecipientDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.RecipientDM");
    }

    public static RecipientAM getRecipientAM(BasicIdentifier ident) {
        return (RecipientAM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.RecipientAM");
    }

    public static UserIdentityDM getUserIdentityDM(BasicIdentifier ident) {
        return (UserIdentityDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.UserIdentityDM");
    }

    public static ClientDM getClientDM(BasicIdentifier ident) {
        return (ClientDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.ClientDM");
    }

    public static ReportSetProxyDM getReportSetProxyDM(BasicIdentifier ident) {
        return (ReportSetProxyDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.ReportSetProxyDM");
    }
    
    public static ProductSupportDM getProductSupportDM(BasicIdentifier ident) {
        return (ProductSupportDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.ProductSupportDM");
    }
    
    public static LicenseManagerDM getLicenseManagerDM(BasicIdentifier ident) {
        return (LicenseManagerDM) ManagerRegistry.getManagerStartsWith(ident, "COMMON.LicenseManagerDM");
    }

    public static StatusMessageAM getStatusMessageAM(BasicIdentifier ident) {
        // Unlike the other lookups here, this key sits under the NETWORK prefix rather than
        // COMMON.
        return (StatusMessageAM) ManagerRegistry.getManagerStartsWith(ident, "NETWORK.StatusMessageAM");
    }

    /**
     * Returns an object managing interactions with the IApplicationConfigManager
     * 
     * @return the {@link IApplicationConfigManager}
     */
    public static IApplicationConfigManager getApplicationConfigManager(String applicationName) {
        // The key is the application name, a dot and the interface's simple name, so an
        // application named Billing resolves to Billing.IApplicationConfigManager, and a null name
        // yields null.IApplicationConfigManager by string concatenation. This is the only method
        // here that uses getManager rather than getManagerStartsWith.
        return (IApplicationConfigManager) ManagerRegistry.getManager(applicationName + "." + IApplicationConfigManager.class.getSimpleName());
    }

    /**
     * Returns an object managing interactions with the IFilterManager.
     * 
     * @return the {@link IFilterManager}
     */
    public static IFilterManager getIFilterManager() {
        // Identifier-free counterpart of getIFilterManager(BasicIdentifier), using the same key.
        return (IFilterManager) ManagerRegistry.getManagerStartsWith("COMMON.FilterManager");
    }

    /**
     * Returns an object managing interactions with the EncryptUtil.
     * 
     * @return the {@link EncryptUtilAM}
     */
    public static EncryptUtilAM getEncryptUtil() {
        // The only EncryptUtilAM lookup here, and it takes no identifier.
        return (EncryptUtilAM) ManagerRegistry.getManagerStartsWith("COMMON.EncryptUtilAM");
    }

}
