/*
 * Looks up manager objects in the shared ManagerRegistry by fixed string keys and casts each one
 * to its declared type, so callers get a typed manager without handling registry keys themselves.
 * Most lookups come in pairs. One overload takes a route code string and passes it, with the key,
 * to ManagerRegistry.getManagerOrFail; the other takes a BasicIdentifier and passes it, with the
 * same key, to ManagerRegistry.getManagerStartsWith. Most keys are "NETWORK." followed by a
 * type-like name, while a few use other prefixes or a key built at call time. Types named without
 * an import resolve from this same package, and the imported ones come from
 * com.elratia.common.core.network.
 */
package com.elratia.network.core.dm;

import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.busobj.BasicIdentifier;
import com.elratia.common.core.network.HostDataReplicationRequestDM;
import com.elratia.common.core.network.IProductMetricsDM;
import com.elratia.common.core.network.PacketAM;
import com.elratia.common.core.network.PacketDM;
import com.elratia.common.core.network.PacketDistributionAM;
import com.elratia.common.core.network.PacketDistributionBeforeImageDM;
import com.elratia.common.core.network.PacketDistributionDM;
import com.elratia.common.core.network.PacketDistributionHistoryDM;
import com.elratia.common.core.network.PacketDistributionRequestDM;
import com.elratia.common.core.network.PacketElementDM;

/**
 * Every method is static and cl is the only field, so nothing here depends on an instance and
 * calls may come in any order; each lookup is one registry call plus a cast, with no caching, so
 * every call reaches the registry again.
 */
public class NetworkMRHelper {

    /**
     * Holds the loader that loaded this helper, captured once when the class is initialized;
     * getCommonAM is the only lookup that hands it to the registry, and every other lookup uses an
     * overload with no loader argument.
     */
    private static final ClassLoader cl = NetworkMRHelper.class.getClassLoader();

    /**
     * Route-code form: passes the key first and the route code second, then casts; if the
     * registered object is not a CommonLicenseDM, the cast throws ClassCastException here rather
     * than at the caller's first use of the result.
     */
    public static CommonLicenseDM getCommonLicenseDM(String whichRouteCode) {
	// The extra parentheses around the cast wrap the whole expression; the route-code forms have
	// them and the identifier forms do not, with no change in meaning.
	return ((CommonLicenseDM) ManagerRegistry.getManagerOrFail("Network.CommonLicenseDM", whichRouteCode));
    }

    /**
     * Identifier form of the same lookup; here the BasicIdentifier goes first and the key second,
     * the reverse of the route-code form's argument order.
     */
    public static CommonLicenseDM getCommonLicenseDM(BasicIdentifier bi) {
	return (CommonLicenseDM) ManagerRegistry.getManagerStartsWith(bi, "Network.CommonLicenseDM");
    }

    /**
     * Keys are string literals, so renaming a Java type leaves the lookup unchanged; only editing
     * the literal changes which registration is read.
     */
    public static DependentReactiveJobStatusDM getDependentReactiveJobStatusDM(String whichRouteCode) {
	return ((DependentReactiveJobStatusDM) ManagerRegistry.getManagerOrFail("NETWORK.DependentReactiveJobStatusDM", whichRouteCode));
    }

    /**
     * If getManagerStartsWith returns null, the cast lets null through unchanged, so the caller
     * receives null rather than an exception from this method.
     */
    public static DependentReactiveJobStatusDM getDependentReactiveJobStatusDM(BasicIdentifier bi) {
	return (DependentReactiveJobStatusDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.DependentReactiveJobStatusDM");
    }

    /**
     * Both overloads of a name repeat the same literal, here "NETWORK.DistributionListDM"; when
     * changing a key, edit both lines of the pair, or the String and BasicIdentifier forms will
     * read different registrations.
     */
    public static DistributionListDM getDistributionListDM(String whichRouteCode) {
	return ((DistributionListDM) ManagerRegistry.getManagerOrFail("NETWORK.DistributionListDM", whichRouteCode));
    }

    public static DistributionListDM getDistributionListDM(BasicIdentifier bi) {
	return (DistributionListDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.DistributionListDM");
    }

    /**
     * HostAM, HostLoginAM and HostDM each resolve through their own literal, for example
     * "NETWORK.HostAM" versus "NETWORK.HostDM", so swapping one getter for another changes which
     * registration is read, not just the declared type.
     */
    public static HostAM getHostAM(String whichRouteCode) {
	return ((HostAM) ManagerRegistry.getManagerOrFail("NETWORK.HostAM", whichRouteCode));
    }

    public static HostAM getHostAM(BasicIdentifier bi) {
	return (HostAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.HostAM");
    }

    public static HostLoginAM getHostLoginAM(String whichRouteCode) {
	return ((HostLoginAM) ManagerRegistry.getManagerOrFail("NETWORK.HostLoginAM", whichRouteCode));
    }

    public static HostLoginAM getHostLoginAM(BasicIdentifier bi) {
	return (HostLoginAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.HostLoginAM");
    }

    public static HostDM getHostDM(String whichRouteCode) {
	return ((HostDM) ManagerRegistry.getManagerOrFail("NETWORK.HostDM", whichRouteCode));
    }

    public static HostDM getHostDM(BasicIdentifier bi) {
	return (HostDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.HostDM");
    }

    /**
     * Builds its key at call time instead of using a literal. Product name "NETWORK" gives
     * "NETWORK.HostDataReplicationRequestManager", and by Java string concatenation a null name
     * gives "null.HostDataReplicationRequestManager".
     */
    public static com.elratia.common.core.network.HostDataReplicationRequestDM getHostDataReplicationRequestDM(String whichProductName,
	    String whichRelease) {
	// Unlike the paired lookups, it passes neither a route code nor an identifier, only the built
	// key, to a one-argument getManagerStartsWith.
	return (HostDataReplicationRequestDM) ManagerRegistry.getManagerStartsWith(whichProductName + "." + "HostDataReplicationRequestManager");
    }

    /**
     * HostVisibilityAM and HostVisibilityDM keep the usual pattern: each name has its own key,
     * shared by both of its overloads.
     */
    public static HostVisibilityAM getHostVisibilityAM(String whichRouteCode) {
	return ((HostVisibilityAM) ManagerRegistry.getManagerOrFail("NETWORK.HostVisibilityAM", whichRouteCode));
    }

    public static HostVisibilityAM getHostVisibilityAM(BasicIdentifier bi) {
	return (HostVisibilityAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.HostVisibilityAM");
    }

    public static HostVisibilityDM getHostVisibilityDM(String whichRouteCode) {
	return ((HostVisibilityDM) ManagerRegistry.getManagerOrFail("NETWORK.HostVisibilityDM", whichRouteCode));
    }

    public static HostVisibilityDM getHostVisibilityDM(BasicIdentifier bi) {
	return (HostVisibilityDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.HostVisibilityDM");
    }

    /**
     * Each cast target matches the declared return type, so callers never need a cast of their own
     * on these results.
     */
    public static IDHistoryDM getIDHistoryDM(String whichRouteCode) {
	return ((IDHistoryDM) ManagerRegistry.getManagerOrFail("NETWORK.IDHistoryDM", whichRouteCode));
    }

    public static IDHistoryDM getIDHistoryDM(BasicIdentifier bi) {
	return (IDHistoryDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.IDHistoryDM");
    }

    /**
     * The identifier overload sits before the route-code one here, but source order has no effect;
     * Java picks the overload from the argument's static type, so a String reaches
     * getManagerOrFail and a BasicIdentifier reaches getManagerStartsWith.
     */
    public static LegacyPacketDistributionAM getLegacyPacketDistributionAM(BasicIdentifier bi) {
	return (LegacyPacketDistributionAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.LegacyPacketDistributionAM");
    }

    /**
     * A bare null argument does not compile for paired names like this one: String is final, so
     * neither parameter type is more specific and the call is ambiguous; cast the null to choose
     * an overload.
     */
    public static LegacyPacketDistributionAM getLegacyPacketDistributionAM(String whichRouteCode) {
	return ((LegacyPacketDistributionAM) ManagerRegistry.getManagerOrFail("NETWORK.LegacyPacketDistributionAM", whichRouteCode));
    }

    public static NetworkProfileAM getNetworkProfileAM(String whichRouteCode) {
	return ((NetworkProfileAM) ManagerRegistry.getManagerOrFail("NETWORK.NetworkProfileAM", whichRouteCode));
    }

    public static NetworkProfileAM getNetworkProfileAM(BasicIdentifier bi) {
	return (NetworkProfileAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.NetworkProfileAM");
    }

    /**
     * The NetworkProfile pair differs only in the key suffix, "NETWORK.NetworkProfileAM" versus
     * "NETWORK.NetworkProfileDM", so each getter reads a separate registration.
     */
    public static NetworkProfileDM getNetworkProfileDM(String whichRouteCode) {
	return ((NetworkProfileDM) ManagerRegistry.getManagerOrFail("NETWORK.NetworkProfileDM", whichRouteCode));
    }

    public static NetworkProfileDM getNetworkProfileDM(BasicIdentifier bi) {
	return (NetworkProfileDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.NetworkProfileDM");
    }

    /**
     * Plain SNMP trap manager, under a key distinct from the secure one below.
     */
    public static NetworkSNMPTrapManagerDM getNetworkSNMPTrapManagerDM(String whichRouteCode) {
	return ((NetworkSNMPTrapManagerDM) ManagerRegistry.getManagerOrFail("NETWORK.NetworkSNMPTrapManagerDM", whichRouteCode));
    }

    public static NetworkSNMPTrapManagerDM getNetworkSNMPTrapManagerDM(BasicIdentifier bi) {
	return (NetworkSNMPTrapManagerDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.NetworkSNMPTrapManagerDM");
    }

    /**
     * The secure trap manager has its own literal; which object each of the two trap keys yields
     * depends only on what the registry holds for that string.
     */
    public static NetworkSNMPSecureTrapManagerDM getNetworkSNMPSecureTrapManagerDM(String whichRouteCode) {
	return ((NetworkSNMPSecureTrapManagerDM) ManagerRegistry.getManagerOrFail("NETWORK.NetworkSNMPSecureTrapManagerDM", whichRouteCode));
    }

    public static NetworkSNMPSecureTrapManagerDM getNetworkSNMPSecureTrapManagerDM(BasicIdentifier bi) {
	return (NetworkSNMPSecureTrapManagerDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.NetworkSNMPSecureTrapManagerDM");
    }

    /**
     * The key keeps the full name "RuntimeNodeInfoAM" and is separate from the "NETWORK.NodeAM"
     * key just below, even though the two names end alike.
     */
    public static RuntimeNodeInfoAM getRuntimeNodeInfoAM(String whichRouteCode) {
	return ((RuntimeNodeInfoAM) ManagerRegistry.getManagerOrFail("NETWORK.RuntimeNodeInfoAM", whichRouteCode));
    }

    public static RuntimeNodeInfoAM getRuntimeNodeInfoAM(BasicIdentifier bi) {
	return (RuntimeNodeInfoAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.RuntimeNodeInfoAM");
    }

    public static NodeAM getNodeAM(String whichRouteCode) {
	return ((NodeAM) ManagerRegistry.getManagerOrFail("NETWORK.NodeAM", whichRouteCode));
    }

    public static NodeAM getNodeAM(BasicIdentifier bi) {
	return (NodeAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.NodeAM");
    }

    public static NodeDM getNodeDM(String whichRouteCode) {
	return ((NodeDM) ManagerRegistry.getManagerOrFail("NETWORK.NodeDM", whichRouteCode));
    }

    public static NodeDM getNodeDM(BasicIdentifier bi) {
	return (NodeDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.NodeDM");

    }

    /**
     * NodeLicenseAM and the node license data area manager below are separate registrations with
     * unrelated keys.
     */
    public static NodeLicenseAM getNodeLicenseAM(String whichRouteCode) {
	return ((NodeLicenseAM) ManagerRegistry.getManagerOrFail("NETWORK.NodeLicenseAM", whichRouteCode));
    }

    public static NodeLicenseAM getNodeLicenseAM(BasicIdentifier bi) {
	return (NodeLicenseAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.NodeLicenseAM");
    }

    /**
     * The key ends in "DM", but the result is cast to the interface INodeLicenseDataAreaManager,
     * and that cast succeeds for any registered class that implements it.
     */
    public static INodeLicenseDataAreaManager getNodeLicenseDataAreaManager(String whichRouteCode) {
	return ((INodeLicenseDataAreaManager) ManagerRegistry.getManagerOrFail("NETWORK.INodeLicenseDataAreaManagerDM", whichRouteCode));
    }

    public static INodeLicenseDataAreaManager getNodeLicenseDataAreaManager(BasicIdentifier bi) {
	return (INodeLicenseDataAreaManager) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.INodeLicenseDataAreaManagerDM");
    }

    /**
     * PacketAM and PacketDM are imported from com.elratia.common.core.network, so the registered
     * objects must be instances of those imported types for these casts to succeed.
     */
    public static PacketAM getPacketAM(String whichRouteCode) {
	return ((PacketAM) ManagerRegistry.getManagerOrFail("NETWORK.PacketAM", whichRouteCode));
    }

    public static PacketAM getPacketAM(BasicIdentifier bi) {
	return (PacketAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.PacketAM");
    }

    public static PacketDM getPacketDM(String whichRouteCode) {
	return ((PacketDM) ManagerRegistry.getManagerOrFail("NETWORK.PacketDM", whichRouteCode));
    }

    public static PacketDM getPacketDM(BasicIdentifier bi) {
	return (PacketDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.PacketDM");
    }

    /**
     * PacketDistributionAM, PacketDistributionDM and the before-image, request and history
     * managers below each use a separate key, so fetching one never fetches another.
     */
    public static PacketDistributionAM getPacketDistributionAM(String whichRouteCode) {
	return ((PacketDistributionAM) ManagerRegistry.getManagerOrFail("NETWORK.PacketDistributionAM", whichRouteCode));
    }

    public static PacketDistributionAM getPacketDistributionAM(BasicIdentifier bi) {
	return (PacketDistributionAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.PacketDistributionAM");
    }

    public static PacketDistributionDM getPacketDistributionDM(String whichRouteCode) {
	return ((PacketDistributionDM) ManagerRegistry.getManagerOrFail("NETWORK.PacketDistributionDM", whichRouteCode));
    }

    public static PacketDistributionDM getPacketDistributionDM(BasicIdentifier bi) {
	return (PacketDistributionDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.PacketDistributionDM");
    }

    public static PacketDistributionBeforeImageDM getPacketDistributionBeforeImageDM(String whichRouteCode) {
	return ((PacketDistributionBeforeImageDM) ManagerRegistry.getManagerOrFail("NETWORK.PacketDistributionBeforeImageDM", whichRouteCode));
    }

    public static PacketDistributionBeforeImageDM getPacketDistributionBeforeImageDM(BasicIdentifier bi) {
	return (PacketDistributionBeforeImageDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.PacketDistributionBeforeImageDM");
    }

    /**
     * This key reads "NETWORK.PacketDistributionRequestManagerDM", not the type's own name, so a
     * search of registrations for "PacketDistributionRequestDM" will not find it.
     */
    public static PacketDistributionRequestDM getPacketDistributionRequestDM(String whichRouteCode) {
	return ((PacketDistributionRequestDM) ManagerRegistry.getManagerOrFail("NETWORK.PacketDistributionRequestManagerDM", whichRouteCode));
    }

    public static PacketDistributionRequestDM getPacketDistributionRequestDM(BasicIdentifier bi) {
	return (PacketDistributionRequestDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.PacketDistributionRequestManagerDM");
    }

    public static PacketDistributionHistoryDM getPacketDistributionHistoryDM(String whichRouteCode) {
	return ((PacketDistributionHistoryDM) ManagerRegistry.getManagerOrFail("NETWORK.PacketDistributionHistoryDM", whichRouteCode));
    }

    public static PacketDistributionHistoryDM getPacketDistributionHistoryDM(BasicIdentifier bi) {
	return (PacketDistributionHistoryDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.PacketDistributionHistoryDM");
    }

    /**
     * PacketElementAM has no import and so comes from this package, while PacketElementDM just
     * below is imported from the common network package.
     */
    public static PacketElementAM getPacketElementAM(String whichRouteCode) {
	return ((PacketElementAM) ManagerRegistry.getManagerOrFail("NETWORK.PacketElementAM", whichRouteCode));
    }

    public static PacketElementAM getPacketElementAM(BasicIdentifier bi) {
	return (PacketElementAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.PacketElementAM");
    }

    public static PacketElementDM getPacketElementDM(String whichRouteCode) {
	return ((PacketElementDM) ManagerRegistry.getManagerOrFail("NETWORK.PacketElementDM", whichRouteCode));
    }

    public static PacketElementDM getPacketElementDM(BasicIdentifier bi) {
	return (PacketElementDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.PacketElementDM");
    }

    /**
     * The product lookups that follow, translation, defaults, master and instance, each use a
     * literal that repeats the type name after "NETWORK.".
     */
    public static ProductRecordTranslationDM getProductRecordTranslationDM(String whichRouteCode) {
	return ((ProductRecordTranslationDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductRecordTranslationDM", whichRouteCode));
    }

    public static ProductRecordTranslationDM getProductRecordTranslationDM(BasicIdentifier bi) {
	return (ProductRecordTranslationDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.ProductRecordTranslationDM");
    }

    public static ProductDefaultsDM getProductDefaultsDM(String whichRouteCode) {
	return ((ProductDefaultsDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductDefaultsDM", whichRouteCode));
    }

    public static ProductDefaultsDM getProductDefaultsDM(BasicIdentifier bi) {
	return (ProductDefaultsDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.ProductDefaultsDM");
    }

    public static ProductMasterDM getProductMasterDM(String whichRouteCode) {
	return ((ProductMasterDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductMasterDM", whichRouteCode));
    }

    public static ProductMasterDM getProductMasterDM(BasicIdentifier bi) {
	return (ProductMasterDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.ProductMasterDM");
    }

    public static ProductInstanceAM getProductInstanceAM(String whichRouteCode) {
	return ((ProductInstanceAM) ManagerRegistry.getManagerOrFail("NETWORK.ProductInstanceAM", whichRouteCode));
    }

    public static ProductInstanceAM getProductInstanceAM(BasicIdentifier bi) {
	return (ProductInstanceAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.ProductInstanceAM");
    }

    public static ProductInstanceDM getProductInstanceDM(String whichRouteCode) {
	return ((ProductInstanceDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductInstanceDM", whichRouteCode));
    }

    public static ProductInstanceDM getProductInstanceDM(BasicIdentifier bi) {
	return (ProductInstanceDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.ProductInstanceDM");
    }

    /**
     * Follows the standard pair: getManagerOrFail for the route code, getManagerStartsWith for the
     * identifier.
     */
    public static QueuedCommunicationsDM getQueuedCommunicationsDM(String whichRouteCode) {
	return ((QueuedCommunicationsDM) ManagerRegistry.getManagerOrFail("NETWORK.QueuedCommunicationsDM", whichRouteCode));
    }

    public static QueuedCommunicationsDM getQueuedCommunicationsDM(BasicIdentifier bi) {
	return (QueuedCommunicationsDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.QueuedCommunicationsDM");
    }

    /**
     * Only an identifier form exists for ReportAM, so code holding just a route code has no lookup
     * for this manager in this class.
     */
    public static ReportAM getReportAM(BasicIdentifier bi) {
	return (ReportAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.ReportAM");
    }

    /**
     * The security family, made up of SecurityAM and the secured object, object header, role, user
     * and setup managers, is resolved one key per type.
     */
    public static SecurityAM getSecurityAM(String whichRouteCode) {
	return ((SecurityAM) ManagerRegistry.getManagerOrFail("NETWORK.SecurityAM", whichRouteCode));
    }

    public static SecurityAM getSecurityAM(BasicIdentifier bi) {
	return (SecurityAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.SecurityAM");
    }

    public static SecuredObjectDM getSecuredObjectDM(String whichRouteCode) {
	return ((SecuredObjectDM) ManagerRegistry.getManagerOrFail("NETWORK.SecuredObjectDM", whichRouteCode));
    }

    public static SecuredObjectDM getSecuredObjectDM(BasicIdentifier bi) {
	return (SecuredObjectDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.SecuredObjectDM");
    }

    public static SecuredObjectHeaderDM getSecuredObjectHeaderDM(String whichRouteCode) {
	return ((SecuredObjectHeaderDM) ManagerRegistry.getManagerOrFail("NETWORK.SecuredObjectHeaderDM", whichRouteCode));
    }

    public static SecuredObjectHeaderDM getSecuredObjectHeaderDM(BasicIdentifier bi) {
	return (SecuredObjectHeaderDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.SecuredObjectHeaderDM");
    }

    public static SecuredRoleDM getSecuredRoleDM(String whichRouteCode) {
	return ((SecuredRoleDM) ManagerRegistry.getManagerOrFail("NETWORK.SecuredRoleDM", whichRouteCode));
    }

    public static SecuredRoleDM getSecuredRoleDM(BasicIdentifier bi) {
	return (SecuredRoleDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.SecuredRoleDM");
    }

    public static SecuredUserDM getSecuredUserDM(String whichRouteCode) {
	return ((SecuredUserDM) ManagerRegistry.getManagerOrFail("NETWORK.SecuredUserDM", whichRouteCode));
    }

    public static SecuredUserDM getSecuredUserDM(BasicIdentifier bi) {
	return (SecuredUserDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.SecuredUserDM");
    }

    public static SecuritySetupDM getSecuritySetupDM(String whichRouteCode) {
	return ((SecuritySetupDM) ManagerRegistry.getManagerOrFail("NETWORK.SecuritySetupDM", whichRouteCode));
    }

    public static SecuritySetupDM getSecuritySetupDM(BasicIdentifier bi) {
	return (SecuritySetupDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.SecuritySetupDM");
    }

    /**
     * SendMessageAM has only a route-code form, so no identifier-based lookup is offered for it.
     */
    public static SendMessageAM getSendMessageAM(String whichRouteCode) {
	return ((SendMessageAM) ManagerRegistry.getManagerOrFail("NETWORK.SendMessageAM", whichRouteCode));
    }

    /**
     * As with the node license data area manager, the key ends in "DM" while the result is typed
     * as the interface IShutdownDataAreaManager.
     */
    public static IShutdownDataAreaManager getShutdownDataAreaManager(String whichRouteCode) {
	return ((IShutdownDataAreaManager) ManagerRegistry.getManagerOrFail("NETWORK.IShutdownDataAreaManagerDM", whichRouteCode));
    }

    public static IShutdownDataAreaManager getShutdownDataAreaManager(BasicIdentifier bi) {
	return (IShutdownDataAreaManager) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.IShutdownDataAreaManagerDM");
    }

    /**
     * The SNMP trap request managers, plain and secure, follow the standard pair pattern with
     * separate keys.
     */
    public static SNMPTrapRequestDM getSNMPTrapRequestDM(String whichRouteCode) {
	return ((SNMPTrapRequestDM) ManagerRegistry.getManagerOrFail("NETWORK.SNMPTrapRequestDM", whichRouteCode));
    }

    public static SNMPTrapRequestDM getSNMPTrapRequestDM(BasicIdentifier bi) {
	return (SNMPTrapRequestDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.SNMPTrapRequestDM");
    }

    public static SNMPSecureTrapRequestDM getSNMPSecureTrapRequestDM(String whichRouteCode) {
	return ((SNMPSecureTrapRequestDM) ManagerRegistry.getManagerOrFail("NETWORK.SNMPSecureTrapRequestDM", whichRouteCode));
    }

    public static SNMPSecureTrapRequestDM getSNMPSecureTrapRequestDM(BasicIdentifier bi) {
	return (SNMPSecureTrapRequestDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.SNMPSecureTrapRequestDM");
    }

    /**
     * SpooledReportAM has both forms, unlike ReportAM above, which has only the identifier form.
     */
    public static SpooledReportAM getSpooledReportAM(String whichRouteCode) {
	return ((SpooledReportAM) ManagerRegistry.getManagerOrFail("NETWORK.SpooledReportAM", whichRouteCode));
    }

    public static SpooledReportAM getSpooledReportAM(BasicIdentifier bi) {
	return (SpooledReportAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.SpooledReportAM");
    }

    /**
     * The status lookups through StatusRequestDM each use their own literal, so, for example,
     * StatusDM and StatusHistoryDM come from separate registrations.
     */
    public static StatusAM getStatusAM(String whichRouteCode) {
	return ((StatusAM) ManagerRegistry.getManagerOrFail("NETWORK.StatusAM", whichRouteCode));
    }

    public static StatusAM getStatusAM(BasicIdentifier bi) {
	return (StatusAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.StatusAM");
    }

    public static StatusAcknowledgeAM getStatusAcknowledgeAM(String whichRouteCode) {
	return ((StatusAcknowledgeAM) ManagerRegistry.getManagerOrFail("NETWORK.StatusAcknowledgeAM", whichRouteCode));
    }

    public static StatusAcknowledgeAM getStatusAcknowledgeAM(BasicIdentifier bi) {
	return (StatusAcknowledgeAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.StatusAcknowledgeAM");
    }

    public static StatusAcknowledgementRequestDM getStatusAcknowledgementRequestDM(String whichRouteCode) {
	return ((StatusAcknowledgementRequestDM) ManagerRegistry.getManagerOrFail("NETWORK.StatusAcknowledgementRequestDM", whichRouteCode));
    }

    public static StatusAcknowledgementRequestDM getStatusAcknowledgementRequestDM(BasicIdentifier bi) {
	return (StatusAcknowledgementRequestDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.StatusAcknowledgementRequestDM");
    }

    public static StatusDM getStatusDM(String whichRouteCode) {
	return ((StatusDM) ManagerRegistry.getManagerOrFail("NETWORK.StatusDM", whichRouteCode));
    }

    public static StatusDM getStatusDM(BasicIdentifier bi) {
	return (StatusDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.StatusDM");
    }

    public static StatusHistoryDM getStatusHistoryDM(String whichRouteCode) {
	return ((StatusHistoryDM) ManagerRegistry.getManagerOrFail("NETWORK.StatusHistoryDM", whichRouteCode));
    }

    public static StatusHistoryDM getStatusHistoryDM(BasicIdentifier bi) {
	return (StatusHistoryDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.StatusHistoryDM");
    }

    public static StatusEscalationDM getStatusEscalationDM(String whichRouteCode) {
	return ((StatusEscalationDM) ManagerRegistry.getManagerOrFail("NETWORK.StatusEscalationDM", whichRouteCode));
    }

    public static StatusEscalationDM getStatusEscalationDM(BasicIdentifier bi) {
	return (StatusEscalationDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.StatusEscalationDM");
    }

    public static StatusDeleteDM getStatusDeleteDM(String whichRouteCode) {
	return ((StatusDeleteDM) ManagerRegistry.getManagerOrFail("NETWORK.StatusDeleteDM", whichRouteCode));
    }

    public static StatusDeleteDM getStatusDeleteDM(BasicIdentifier bi) {
	return (StatusDeleteDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.StatusDeleteDM");
    }

    /**
     * The two StatusReplyAM overloads are split by the NodeControlAM and ConfigureNodeAM lookups;
     * placement does not affect overload resolution.
     */
    public static StatusReplyAM getStatusReplyAM(String whichRouteCode) {
	return ((StatusReplyAM) ManagerRegistry.getManagerOrFail("NETWORK.StatusReplyAM", whichRouteCode));
    }

    /**
     * Only an identifier form exists for NodeControlAM.
     */
    public static NodeControlAM getNodeControlAM(BasicIdentifier bi) {
	return (NodeControlAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.NodeControlAM");
    }

    /**
     * Only a route-code form exists for ConfigureNodeAM.
     */
    public static ConfigureNodeAM getConfigureNodeAM(String whichRouteCode) {
	return ((ConfigureNodeAM) ManagerRegistry.getManagerOrFail("NETWORK.ConfigureNodeAM", whichRouteCode));
    }

    public static StatusReplyAM getStatusReplyAM(BasicIdentifier bi) {
	return (StatusReplyAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.StatusReplyAM");
    }

    public static StatusRequestDM getStatusRequestDM(String whichRouteCode) {
	return ((StatusRequestDM) ManagerRegistry.getManagerOrFail("NETWORK.StatusRequestDM", whichRouteCode));
    }

    public static StatusRequestDM getStatusRequestDM(BasicIdentifier bi) {
	return (StatusRequestDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.StatusRequestDM");
    }

    /**
     * This key is "NETWORK.ProductMetricsDM", which differs from the
     * "NETWORK.ConcreteProductMetricsDM" key used by getNetworkProductMetricsDM, so the two
     * getters can return different objects.
     */
    public static ProductMetricsDM getProductMetricsDM(String whichRouteCode) {
	return ((ProductMetricsDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductMetricsDM", whichRouteCode));
    }

    public static ProductMetricsDM getProductMetricsDM(BasicIdentifier bi) {
	return (ProductMetricsDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.ProductMetricsDM");
    }

    public static ProductMetricsRequestDM getProductMetricsRequestDM(String whichRouteCode) {
	return ((ProductMetricsRequestDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductMetricsRequestDM", whichRouteCode));
    }

    public static ProductMetricsRequestDM getProductMetricsRequestDM(BasicIdentifier bi) {
	return (ProductMetricsRequestDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.ProductMetricsRequestDM");
    }

    /**
     * The general performance metrics manager and the disk, system and memory managers below are
     * separate registrations, each with its own key.
     */
    public static PerformanceMetricsDM getPerformanceMetricsDM(String whichRouteCode) {
	return ((PerformanceMetricsDM) ManagerRegistry.getManagerOrFail("NETWORK.PerformanceMetricsDM", whichRouteCode));
    }

    public static PerformanceMetricsDM getPerformanceMetricsDM(BasicIdentifier bi) {
	return (PerformanceMetricsDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.PerformanceMetricsDM");
    }

    public static PerformanceMetricsRequestDM getPerformanceMetricsRequestDM(String whichRouteCode) {
	return ((PerformanceMetricsRequestDM) ManagerRegistry.getManagerOrFail("NETWORK.PerformanceMetricsRequestDM", whichRouteCode));
    }

    public static PerformanceMetricsRequestDM getPerformanceMetricsRequestDM(BasicIdentifier bi) {
	return (PerformanceMetricsRequestDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.PerformanceMetricsRequestDM");
    }

    public static DiskPerformanceMetricsDM getDiskPerformanceMetricsDM(String whichRouteCode) {
	return ((DiskPerformanceMetricsDM) ManagerRegistry.getManagerOrFail("NETWORK.DiskPerformanceMetricsDM", whichRouteCode));
    }

    public static DiskPerformanceMetricsDM getDiskPerformanceMetricsDM(BasicIdentifier bi) {
	return (DiskPerformanceMetricsDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.DiskPerformanceMetricsDM");
    }

    public static SystemPerformanceMetricsDM getSystemPerformanceMetricsDM(String whichRouteCode) {
	return ((SystemPerformanceMetricsDM) ManagerRegistry.getManagerOrFail("NETWORK.SystemPerformanceMetricsDM", whichRouteCode));
    }

    public static SystemPerformanceMetricsDM getSystemPerformanceMetricsDM(BasicIdentifier bi) {
	return (SystemPerformanceMetricsDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.SystemPerformanceMetricsDM");
    }

    public static MemoryPerformanceMetricsDM getMemoryPerformanceMetricsDM(String whichRouteCode) {
	return ((MemoryPerformanceMetricsDM) ManagerRegistry.getManagerOrFail("NETWORK.MemoryPerformanceMetricsDM", whichRouteCode));
    }

    public static MemoryPerformanceMetricsDM getMemoryPerformanceMetricsDM(BasicIdentifier bi) {
	return (MemoryPerformanceMetricsDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.MemoryPerformanceMetricsDM");
    }

    /**
     * The threshold AM and DM differ only in the key suffix, so each getter reads a distinct
     * registration.
     */
    public static PerformanceMetricsThresholdAM getPerformanceMetricsThresholdAM(String whichRouteCode) {
	return ((PerformanceMetricsThresholdAM) ManagerRegistry.getManagerOrFail("NETWORK.PerformanceMetricsThresholdAM", whichRouteCode));
    }

    public static PerformanceMetricsThresholdAM getPerformanceMetricsThresholdAM(BasicIdentifier bi) {
	return (PerformanceMetricsThresholdAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.PerformanceMetricsThresholdAM");
    }

    public static PerformanceMetricsThresholdDM getPerformanceMetricsThresholdDM(String whichRouteCode) {
	return ((PerformanceMetricsThresholdDM) ManagerRegistry.getManagerOrFail("NETWORK.PerformanceMetricsThresholdDM", whichRouteCode));
    }

    public static PerformanceMetricsThresholdDM getPerformanceMetricsThresholdDM(BasicIdentifier bi) {
	return (PerformanceMetricsThresholdDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.PerformanceMetricsThresholdDM");
    }

    public static ProductStatusCounterDM getProductStatusCounterDM(String whichRouteCode) {
	return ((ProductStatusCounterDM) ManagerRegistry.getManagerOrFail("NETWORK.ProductStatusCountertDM", whichRouteCode));
    }

    public static ProductStatusCounterDM getProductStatusCounterDM(BasicIdentifier bi) {
	return (ProductStatusCounterDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.ProductStatusCountertDM");
    }

    /**
     * This and the next two lookups share the suffix "ConcreteProductMetricsDM" and differ only in
     * prefix, "NETWORK", "CONSOLE" or "SCHEDULE"; each result is typed as IProductMetricsDM, so
     * callers use the same methods whichever manager comes back.
     */
    public static IProductMetricsDM getNetworkProductMetricsDM(String whichRouteCode) {
	return ((IProductMetricsDM) ManagerRegistry.getManagerOrFail("NETWORK.ConcreteProductMetricsDM", whichRouteCode));
    }

    /**
     * Same lookup as above with the "CONSOLE." prefix; only a route-code form exists.
     */
    public static IProductMetricsDM getConsoleProductMetricsDM(String whichRouteCode) {
	return ((IProductMetricsDM) ManagerRegistry.getManagerOrFail("CONSOLE.ConcreteProductMetricsDM", whichRouteCode));
    }

    /**
     * Same lookup with the "SCHEDULE." prefix; only a route-code form exists.
     */
    public static IProductMetricsDM getScheduleProductMetricsDM(String whichRouteCode) {
	return ((IProductMetricsDM) ManagerRegistry.getManagerOrFail("SCHEDULE.ConcreteProductMetricsDM", whichRouteCode));
    }

    /**
     * Standard pair for SystemObjectDM under "NETWORK.SystemObjectDM".
     */
    public static SystemObjectDM getSystemObjectDM(String whichRouteCode) {
	return ((SystemObjectDM) ManagerRegistry.getManagerOrFail("NETWORK.SystemObjectDM", whichRouteCode));
    }

    public static SystemObjectDM getSystemObjectDM(BasicIdentifier bi) {
	return (SystemObjectDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.SystemObjectDM");
    }

    /**
     * The UserApplication AM and DM each have both forms, with "AM" and "DM" keys kept apart.
     */
    public static UserApplicationAM getUserApplicationAM(String whichRouteCode) {
	return ((UserApplicationAM) ManagerRegistry.getManagerOrFail("NETWORK.UserApplicationAM", whichRouteCode));
    }

    public static UserApplicationAM getUserApplicationAM(BasicIdentifier bi) {
	return (UserApplicationAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.UserApplicationAM");

    }

    public static UserApplicationDM getUserApplicationDM(String whichRouteCode) {
	return ((UserApplicationDM) ManagerRegistry.getManagerOrFail("NETWORK.UserApplicationDM", whichRouteCode));
    }

    public static UserApplicationDM getUserApplicationDM(BasicIdentifier bi) {
	return (UserApplicationDM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.UserApplicationDM");
    }

    /**
     * ValidateHostAM, ValidateNodeAM and DeleteNodeAM offer only route-code forms, so each
     * resolves through getManagerOrFail.
     */
    public static ValidateHostAM getValidateHostAM(String whichRouteCode) {
	return ((ValidateHostAM) ManagerRegistry.getManagerOrFail("NETWORK.ValidateHostAM", whichRouteCode));
    }

    public static ValidateNodeAM getValidateNodeAM(String whichRouteCode) {
	return ((ValidateNodeAM) ManagerRegistry.getManagerOrFail("NETWORK.ValidateNodeAM", whichRouteCode));
    }

    public static DeleteNodeAM getDeleteNodeAM(String whichRouteCode) {
	return ((DeleteNodeAM) ManagerRegistry.getManagerOrFail("NETWORK.DeleteNodeAM", whichRouteCode));
    }

    /**
     * The only lookup that gives getManagerStartsWith a third argument, cl, this helper's class
     * loader, through an overload that no other identifier form uses.
     */
    public static CommonAM getCommonAM(BasicIdentifier bi) {
	return (CommonAM) ManagerRegistry.getManagerStartsWith(bi, "NETWORK.CommonAM", cl);
    }
}
