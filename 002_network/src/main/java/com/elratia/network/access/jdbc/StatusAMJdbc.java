/*
 * Implements status actions against a JDBC store: acknowledging, replying, assigning, unassigning,
 * editing ticket and notes, escalating, and turning incoming status requests into saved statuses.
 * Each public action opens a connection or borrows one, reloads or updates statuses through
 * StatusDM, writes StatusHistory entries, and closes what it opened in a finally block. Escalation
 * settings come from a Product looked up first in product defaults and then in user applications.
 * Acknowledge, escalate and reply clear the shared products map on entry and then fill it per
 * product name. Escalation and acknowledgement queue SNMP or SNMPv3 trap requests and wake the
 * trap monitor. Robot Alert pages are sent on escalation and cancelled on acknowledge or assign.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractHelpingDatabaseManager;
import com.elratia.common.access.SQLManagerHelper;
import com.elratia.common.core.access.ActionFailedException;
import com.elratia.common.core.access.DataException;
import com.elratia.common.core.access.ManagerRegistry;
import com.elratia.common.core.access.NoDataException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.busobj.IMessage;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.console.ConsoleMessageDM;
import com.elratia.common.core.network.IWakeup;
import com.elratia.common.core.network.ProductIID;
import com.elratia.common.core.network.SystemIID;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ResourceBundleHandler;
import com.elratia.common.core.util.ValidationHelper;
import com.elratia.common.core.xml.XMLReflector;
import com.elratia.common.core.xml.XMLUtil;
import com.elratia.common.tl.dm.IPeerInfoManager;
import com.elratia.network.core.busobj.Product;
import com.elratia.network.core.busobj.SNMPSecureTrapRequest;
import com.elratia.network.core.busobj.SNMPTrapRequest;
import com.elratia.network.core.busobj.Status;
import com.elratia.network.core.busobj.StatusHistory;
import com.elratia.network.core.busobj.StatusRequest;
import com.elratia.network.core.busobj.SystemObject;
import com.elratia.network.core.dm.CommonAM;
import com.elratia.network.core.dm.NetworkMRHelper;
import com.elratia.network.core.dm.ProductDefaultsDM;
import com.elratia.network.core.dm.SNMPSecureTrapRequestDM;
import com.elratia.network.core.dm.SNMPTrapMonitorAM;
import com.elratia.network.core.dm.SNMPTrapRequestDM;
import com.elratia.network.core.dm.StatusAM;
import com.elratia.network.core.dm.StatusDM;
import com.elratia.network.core.dm.StatusEscalationDM;
import com.elratia.network.core.dm.StatusHistoryDM;
import com.elratia.network.core.dm.StatusReplyAM;
import com.elratia.network.core.dm.SystemObjectDM;
import com.elratia.network.core.dm.UserApplicationDM;
import com.elratia.network.core.util.AlreadyAcknowledgedException;
import com.elratia.network.core.util.NotAssignedException;
import com.elratia.network.peer.HostConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Connections, the library name and closeEm come from AbstractHelpingDatabaseManager, and
 * getSuffix() is passed to every manager lookup below, so the suffix decides which registered
 * escalation, trap, reply and system managers are reached.
 */
public class StatusAMJdbc extends AbstractHelpingDatabaseManager implements StatusAM {

	/**
	 * Supplies the localized texts written into history entries and messages, read by keys such as
	 * replied_by, assigned, unassigned, user_profile and status_history_message_number.
	 */
	private static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(StatusAMJdbc.class.getName());
	private static Logger logger = LogManager.getLogger(StatusAMJdbc.class);
	
	private StatusDM statusDM;
	private ProductDefaultsDM productDefaultsDM;
	private StatusReplyAM statusReplyAM;
	private StatusHistoryDM statusHistoryDM;	
	private UserApplicationDM userApplicationDM;
	private CommonAM commonAM;
	/**
	 * Cache keyed by product name, holding the Product found or null when neither lookup knew the
	 * name; acknowledge, escalate and reply clear it on entry, while cancelALERTPage reads and
	 * fills it without clearing.
	 */
	private HashMap<String, Product> products = new HashMap<String, Product>();
	/**
	 * Woken only by unassign after its loop; while it is null nobody is notified.
	 */
	private IWakeup threadToNotify;
	/**
	 * SNMP event type used by escalate; it starts at 0, and once it holds 4 or 7 the peer
	 * configuration is not read again for the life of this object.
	 */
	private int eventType;

	/**
	 * Only statusDM and commonAM are checked for null; productDefaultsDM and userApplicationDM may
	 * be null here, in which case calculateEscalateTime looks them up by suffix on first use and
	 * stores them in the fields. statusReplyAM is not a constructor argument and is set through
	 * setStatusReplyAM.
	 */
	public StatusAMJdbc(String url, String libraryName, SQLManagerHelper helper, StatusDM statusDM, ProductDefaultsDM productDefaultsDM, StatusHistoryDM statusHistoryDM, UserApplicationDM userApplicationDM, CommonAM commonAM) {

		super(url, libraryName, helper);
		setName("NETWORK.StatusAM");

		ValidationHelper.checkForNull("StatusDM", statusDM);
		ValidationHelper.checkForNull("CommonAM", commonAM);

		this.statusDM = statusDM;
		this.productDefaultsDM = productDefaultsDM;
		this.statusHistoryDM = statusHistoryDM;
		this.userApplicationDM = userApplicationDM;
		this.commonAM = commonAM;

	}

	@Override
	public void setThreadToNotify(IWakeup threadToNotify) {
		this.threadToNotify = threadToNotify;
	}

	/**
	 * Passes null rows and discards the returned array, so a status that could not be acknowledged
	 * is only logged inside acknowledge and never reported to this caller.
	 */
	@Override
	public void acknowledge(Status status, String acknowledgedBy) throws ResourceUnavailableException, AlreadyAcknowledgedException, ActionFailedException {
		Status[] statuses = new Status[1];
		statuses[0] = status;
		acknowledge(statuses, null, acknowledgedBy);
	}

	/**
	 * Delegates with a null connection, so the private acknowledge opens its own connection and
	 * closes it before returning.
	 */
	@Override
	public int[] acknowledge(Status[] status, int[] selectedRows, String acknowledgedBy) throws ResourceUnavailableException, AlreadyAcknowledgedException, ActionFailedException {

		return acknowledge(null, status, selectedRows, acknowledgedBy);

	}

	@Override
	public int acknowledge(Status[] status, String acknowledgedBy) throws ResourceUnavailableException, AlreadyAcknowledgedException, ActionFailedException {
		return 0;
	}

	/**
	 * Marks each eligible status acknowledged with a guarded update, queues reply traps for
	 * statuses whose product escalates their severity, cancels any Robot Alert page, and returns
	 * the selectedRows entries of the statuses it changed, in input order. conIn lets reply and
	 * replyInternal run it on their own connection, which is then left open. Example: statuses A,
	 * B, C with rows 4, 7, 9 where B is no longer waiting gives {4, 9}.
	 */
	private int[] acknowledge(Connection conIn, Status[] status, int[] selectedRows, String acknowledgedBy) throws ResourceUnavailableException, AlreadyAcknowledgedException, ActionFailedException {

		// clear the products HashMap if it exists
		if (products != null) {
			products.clear();
		}
		
		Connection con = null;
		PreparedStatement sharedPs = null;
		List<Integer> updatedRows = new ArrayList<Integer>();
		Vector<Status> escalateStatus = new Vector<Status>();
		Vector<Product> statusProduct = new Vector<Product>();

		// These checks run before the try, so a null array or blank name throws to the caller
		// instead of becoming an empty result.
		ValidationHelper.checkForNull("Statuses", status);
		ValidationHelper.checkForNullAndBlank("Acknowledged by name", acknowledgedBy);

		// The name stored in evackuser and written to the trace log is always upper case.
		acknowledgedBy = acknowledgedBy.toUpperCase();

		try {

			Timestamp now = new Timestamp(0);
			now.setTime(System.currentTimeMillis());


			// A failure to get a connection is rethrown as ResourceUnavailableException, which the
			// outer catch turns into an empty result rather than an exception for the caller.
			if (conIn == null) {
				try {
					con = getConnectionOrFail();
				} catch (Exception ex) {
					throw new ResourceUnavailableException("Could not get a connection for acknowlege.", ex);
				}			
			} else {
				con = conIn;
			}

			if (sharedPs == null) {
				// The where clause repeats the evackw test with parameter 4 bound to "1", so only
				// a row still waiting changes, and executeUpdate returns 1 for the call that
				// changes it and 0 when another caller already did. Parameters 1 to 4 are the same
				// for every status and are bound once; only the OID in parameter 5 changes per
				// iteration.
				String sql = "update " + this.library + ".rbnev set evackw=?, evackuser=?, evackdt=? where evackw=? and evoid=?";
				sharedPs = con.prepareStatement(sql);	
			}
						
			// Set initial statement parameters
			sharedPs.setString(1, "0");
			sharedPs.setString(2, acknowledgedBy);
			sharedPs.setTimestamp(3, now);
			sharedPs.setString(4, "1");

			logger.debug("About to acknowledge " + status.length + " statuses.");

			for (int i = 0; i < status.length; i++) {				

				// Two cases are skipped with only a debug log: a status whose in-memory flag says
				// it is no longer waiting, and one whose reply status is still "1". reply moves a
				// status off "1" before calling here so that it passes this test.
				if (!status[i].getAcknowledgedWaiting()) {
					String errorText = "Tried to acknowledge status OID " + status[i].getObjectIDInt() + ", which is NOT waiting to be acknowledged.";
					logger.debug(errorText);
				} else if (status[i].getReplyStatus().equals("1")) {
					String errorText = "Tried to acknowledge status OID " + status[i].getObjectIDInt() + ", which is waiting to be replied.";
					logger.debug(errorText);
				} else {

					// One product lookup per product name per call; a null result is cached too,
					// and later gives false from both trap tests.
					Product product = null;
					if (products.containsKey(status[i].getProductName())) {
						product = products.get(status[i].getProductName());
					} else {
						product = getProduct(con, status[i]);
						products.put(status[i].getProductName(), product);
					}

					// A failure for one status is logged and the loop goes on with the next, so
					// one bad row does not stop the batch.
					try {
						sharedPs.setInt(5, status[i].getObjectIDInt());
						if (sharedPs.executeUpdate() == 1) {

							// selectedRows is indexed by the same i as status, so callers must
							// pass it in the same order and at least as long as the status array,
							// or null when they need no row numbers.
							if (selectedRows != null) {
								updatedRows.add(selectedRows[i]);
							}

							if (logger.isTraceEnabled()) {
								logger.trace(acknowledgedBy + " acknowledged the status oid " + status[i].getObjectIDInt() + ".");
							}

							// Statuses that will get a reply trap are appended together with their
							// product to two vectors that share indexes; the traps are sent after
							// the update loop finishes.
							if (isSendSNMPTrap(status[i], product) || isSendSNMPv3Trap(status[i], product)) {
								escalateStatus.addElement(status[i]);
								statusProduct.addElement(product);
							}

							// Runs only after a successful update; a status whose update returned
							// 0 keeps any page it has.
							cancelALERTPage(status[i]);
						} else {
							logger.debug("Could not acknowledge the status oid " + status[i].getObjectIDInt() + ".");
							logger.debug("Warnings logged: " + sharedPs.getWarnings().toString());
						}
					} catch (Exception ex) {
						logger.debug("Error acknowledging the Status with OID " + status[i].getObjectIDInt(), ex);
					}
				}
			}

			// Each reply trap uses type 6, which the trap builders mark with severity "RS". false
			// is passed for the wake flag, so the monitor is woken once after all traps instead of
			// once per trap.
			if (escalateStatus.size() > 0) {

				int iteration = 0;
				Iterator<Status> iter = escalateStatus.iterator();

				while (iter.hasNext()) {

					Status sts = iter.next();
					// get(iteration) pairs each status with its product because both vectors were
					// appended in the same step.
					Product prd = statusProduct.get(iteration);

					if (logger.isTraceEnabled()) {
						logger.trace("Sending SNMP Reply Trap for Status with OID " + sts.getObjectIDInt());
					}

					// send SNMP Reply Trap
					if (isSendSNMPTrap(sts, prd)) {
						try {
							// A failed trap is only logged; the acknowledgement already written
							// stays in place.
							sendSNMPTrap(con, sts, 6, false);
							if (logger.isTraceEnabled()) {
								logger.trace("SNMP Reply Trap sent for Status with OID " + sts.getObjectIDInt());
							}
						} catch (Exception ex) {
							logger.debug("Error sending SNMP Reply Trap for Status with OID " + sts.getObjectIDInt(), ex);
						}
					}

					// send SNMPv3 Reply Trap
					if (isSendSNMPv3Trap(sts, prd)) {
						try {
							sendSNMPSecureTrap(con, sts, 6, false);
							if (logger.isTraceEnabled()) {
								logger.trace("SNMP Reply Trap sent for Status with OID " + sts.getObjectIDInt());
							}
						} catch (Exception ex) {
							logger.debug("Error sending SNMP Reply Trap for Status with OID " + sts.getObjectIDInt(), ex);
						}
					}

					iteration++;
				}

				// notify monitor we sent traps
				wakeMonitor();
			}

			int[] updatedRowNumbers = new int[updatedRows.size()];

			int i = 0;
			for (Iterator<Integer> iterator = updatedRows.iterator(); iterator.hasNext();) {
				Integer integer = iterator.next();
				updatedRowNumbers[i] = integer.intValue();
				i++;
			}

			return updatedRowNumbers;

		} catch (Exception ex) {
			// On an unexpected failure the rows updated so far are still returned, so the caller
			// can refresh those rows even when the batch stopped early.
			logger.debug("Error acknowledging Status list", ex);
			int[] updatedRowNumbers = new int[updatedRows.size()];

			int i = 0;
			for (Iterator<Integer> iterator = updatedRows.iterator(); iterator.hasNext();) {
				Integer integer = iterator.next();
				updatedRowNumbers[i] = integer.intValue();
				i++;
			}

			return updatedRowNumbers;
		} finally {
			// The connection is closed only when this method opened it, while the statement
			// prepared here is closed in both branches.
			escalateStatus.clear();
			statusProduct.clear();
			if (conIn == null) {
				closeEm(con, sharedPs, null);
			} else {
				// Don't close the passed in Connection...we don't own it.
				try {
					sharedPs.close();
				} catch (SQLException ex) {
					logger.debug("Error closing the shared prepared statement.");
				}
			}
		}
	}

	/**
	 * True only when the product is known, has SNMP traps enabled, and the severity is "10", "20"
	 * or "30" with the matching attention, warning or informational escalate flag set; any other
	 * severity gives false. Example: severity "20" with warning escalation off gives false even
	 * though traps are on.
	 */
	private boolean isSendSNMPTrap(Status status, Product product) {
		boolean sendTrap = false;
		if (product != null && product.isSendSNMPTrap()) {
			if (status.getSeverity().equalsIgnoreCase("10")) {
				sendTrap = product.isEscalateAttention();
			} else if (status.getSeverity().equalsIgnoreCase("20")) {
				sendTrap = product.isEscalateWarning();
			} else if (status.getSeverity().equalsIgnoreCase("30")) {
				sendTrap = product.isEscalateInformational();
			}
			return sendTrap;
		}
		return false;
	}

	/**
	 * Applies the same severity test to the SNMPv3 setting; it logs a debug line whenever v3 traps
	 * are enabled for the product, whether or not the result is true.
	 */
	private boolean isSendSNMPv3Trap(Status status, Product product) {
		boolean sendv3Trap = false;
		if (product != null && product.isSendSNMPv3Trap()) {
			if (status.getSeverity().equalsIgnoreCase("10")) {
				sendv3Trap = product.isEscalateAttention();
			} else if (status.getSeverity().equalsIgnoreCase("20")) {
				sendv3Trap = product.isEscalateWarning();
			} else if (status.getSeverity().equalsIgnoreCase("30")) {
				sendv3Trap = product.isEscalateInformational();
			}
			logger.debug("Sending SNMPv3 trap for " + status.getProductName() + " " + status.getDescription());
			return sendv3Trap;
		}
		return false;
	}

	/**
	 * Applies the same severity test to the Robot Alert page setting; cancelALERTPage uses it to
	 * decide whether a page could have been sent for this status.
	 */
	private boolean isSendPage(Status status, Product product) {
		boolean sendPage = false;
		if (product != null && product.isSendAlertPage()) {
			if (status.getSeverity().equalsIgnoreCase("10")) {
				sendPage = product.isEscalateAttention();
			} else if (status.getSeverity().equalsIgnoreCase("20")) {
				sendPage = product.isEscalateWarning();
			} else if (status.getSeverity().equalsIgnoreCase("30")) {
				sendPage = product.isEscalateInformational();
			}
			return sendPage;
		}
		return false;
	}

	/**
	 * The escalated count returned by the array form is discarded.
	 */
	@Override
	public void escalate(Status status, int escalateType) throws ResourceUnavailableException, ActionFailedException {
		Status[] statuses = new Status[1];
		statuses[0] = status;
		escalate(statuses, escalateType);
	}

	/**
	 * For each status still waiting, fires every enabled method whose due time equals the stored
	 * escalate time. The methods are the Robot Alert page, the SNMP trap, the SNMPv3 trap and the
	 * user exit program, and the due time is hostDateTime plus that method's wait in seconds. When
	 * escalateType is 6, every enabled method fires. It then records history and stores the next
	 * due time, or 0. Returns how many statuses had at least one method succeed.
	 */
	@Override
	public int escalate(Status[] status, int escalateType) throws ResourceUnavailableException, ActionFailedException {

		// clear the products HashMap if it exists
		if (products != null) {
			products.clear();
		}
		Connection con = null;
		PreparedStatement sharedPs = null;

		
		int escalated = 0;

		try {

			for (int i = 0; i < status.length; i++) {
			
				try {
					// The connection is fetched lazily, and again if it was closed, using
					// getConnection rather than getConnectionOrFail; any failure here aborts the
					// whole call.
					if (con == null || con.isClosed()) {
						// close the connection if it exists but is closed
						con = null;
						con = getConnection();
					}
				} catch (Exception e) {
					throw new ResourceUnavailableException("Could not get a connection for acknowlege.", e);
				} 

				Status statusToBeEscalated = status[i];

				boolean alerted = false;
				boolean snmped = false;
				boolean snmpv3ed = false;
				boolean userExited = false;

				// Such a status is only logged; the count is not increased and its stored escalate
				// time is not touched.
				if (!statusToBeEscalated.getAcknowledgedWaiting()) {
					String errorText = "Tried to escalate status OID " + statusToBeEscalated.getObjectIDInt() + ", which is NOT waiting to be acknowledged.";
					logger.debug(errorText);
				} else {

					Product statusProduct = null;
					if (products.containsKey(statusToBeEscalated.getProductName())) {
						statusProduct = products.get(statusToBeEscalated.getProductName());
					} else {
						statusProduct = getProduct(con, statusToBeEscalated);
						products.put(statusToBeEscalated.getProductName(), statusProduct);
					}					
					
					// A null product means neither product defaults nor user applications know the
					// name. The exception leaves the loop, so later statuses in the array are not
					// processed in this call.
					if (statusProduct == null) {
						String errorText = "Unable to determine Escalation Settings for " + statusToBeEscalated.getProductName();
						logger.debug(errorText);
						throw new ResourceUnavailableException(errorText);
					}

					// When the product does not escalate this status, the else branch below sets
					// its escalate time to 0 and saves it.
					if (isStatusEscalatable(statusToBeEscalated, statusProduct)) {

						// A null escalate time becomes 0, so the getTime() calls below cannot
						// fail; with 0 no regular comparison matches, and only escalateType 6
						// sends anything.
						if (statusToBeEscalated.getEscalateDateTime() == null) {
							statusToBeEscalated.setEscalateDateTime(new Timestamp(0));
						}


						// Send Robot Alert Page if it hasn't been sent already.

						// Send is based on the type of escalation. If it's
						// regular escalation,
						// escalate only when Escalate Date Time = Alert
						// escalate date time.
						// If it's forced escalation, escalate regardless of the
						// escalate
						// date time for this status.

						try {

							long alertEscalatingTime;
							if (logger.isTraceEnabled()) {
								logger.trace("Computing Alert time.");
							}

							// Due times are in milliseconds: host time plus 1000 times the wait in
							// seconds, with the multiplication done in int before it is added to
							// the long. Example: host time 1,000,000 ms and an alert wait of 120 s
							// give 1,120,000, and a regular pass pages only when the stored
							// escalate time is exactly 1,120,000.
							alertEscalatingTime = statusToBeEscalated.getHostDateTime().getTime() + (1000 * statusProduct.getEscalateAlertWaitTime());
							if (logger.isTraceEnabled()) {
								logger.trace("Alert time is " + alertEscalatingTime + " and Escalating time is  " + statusToBeEscalated.getEscalateDateTime().getTime() + ".");
							}
							// The same pattern repeats for all four methods: the method must be
							// enabled on the product, and then either the escalation is forced
							// with 6 or the stored time equals this method's due time.
							if (statusProduct.isSendAlertPage() && (escalateType == 6 || statusToBeEscalated.getEscalateDateTime().getTime() == alertEscalatingTime)) {

								if (logger.isTraceEnabled()) {
									logger.trace("Sending Alert.");
								}

								try {
									// The returned Robot Alert message ID is kept on the status,
									// so updateStatus stores it and cancelALERTPage can later
									// cancel that page.
									int alertID = sendALERTPage(statusToBeEscalated, statusProduct.getEscalateDevice());
									statusToBeEscalated.setAlertMessageID(alertID);
									alerted = true;
									if (logger.isDebugEnabled()) {
										logger.debug("Status OID " + statusToBeEscalated.getObjectIDInt() + " escalated to Robot Alert device " + statusProduct.getEscalateDevice());
									}

									// The history text combines the escalate-alert text with the
									// device name and the alert ID returned by the page.
									createStatusHistory(con, escalateType, rbh.getMsg("status_history_message_number", (StatusHistory.TEXT_ESCALATE_ALERT + statusProduct.getEscalateDevice()), String.valueOf(alertID)), statusToBeEscalated);

								} catch (Exception ex) {
									String errorText = "Status OID " + statusToBeEscalated.getObjectIDInt() + " escalation failed to send a Message to Robot Alert device " + statusProduct.getEscalateDevice();
									logger.debug(errorText, ex);
									// With escalateType 5, a failure resets the escalate time to 0
									// and saves it at once, so the later methods in this pass
									// compare their due times against 0 and do not fire. With
									// other types the stored time is left for the remaining
									// comparisons. In both cases the failed method does not count
									// toward escalated.
									if (escalateType == 5) {
										statusToBeEscalated.setEscalateDateTime(new Timestamp(0));
										updateStatus(con, statusToBeEscalated);
										createStatusHistory(con, escalateType, StatusHistory.TEXT_ESCALATE_FAILED_ALERT, statusToBeEscalated);
									} else {
										createStatusHistory(con, escalateType, StatusHistory.TEXT_ESCALATE_FAILED_ALERT, statusToBeEscalated);
									}
								}
							}

							if (logger.isTraceEnabled()) {
								logger.trace("Computing SNMP time.");
							}
							// SNMP Trap
							long snmpEscalatingTime = statusToBeEscalated.getHostDateTime().getTime() + (1000 * statusProduct.getEscalateSNMPWaitTime());
							if (logger.isTraceEnabled()) {
								logger.trace("SNMP time is " + snmpEscalatingTime + " and Escalating time is  " + statusToBeEscalated.getEscalateDateTime().getTime() + ".");
							}

							if (statusProduct.isSendSNMPTrap() && (escalateType == 6 || statusToBeEscalated.getEscalateDateTime().getTime() == snmpEscalatingTime)) {
								if (logger.isTraceEnabled()) {
									logger.trace("Sending SNMP.");
								}

								try {
									
									logger.debug("SNMP eventType " + eventType);
									// Unless eventType already holds 4 or 7, the event type is
									// read from the host's peer configuration XML. The XML is
									// fetched through the PEER.PeerInfoManager registered for the
									// status's host product IID. The result stays in the field for
									// later statuses and later calls.
									if (!"4".equals(Integer.toString(eventType)) && !"7".equals(Integer.toString(eventType))) {
										// need to use remote object manager to get the peerinfomanager to get the snmp eventtype 
										IPeerInfoManager mgr = (IPeerInfoManager)ManagerRegistry.getManagerStartsWith(new ProductIID(statusToBeEscalated.getHostProductIID()),"PEER.PeerInfoManager");
										String peerConfigXml = mgr.getPeerConfig();
										HostConfig config = (HostConfig) XMLReflector.readObject(XMLUtil.stringToDocument(peerConfigXml));
										// should have it in config object
										eventType = config.getSNMPEventType();
									} 
									
									// Only 7 selects trap type 7; any other value, including a
									// configured one that is neither 4 nor 7, queues type 4.
									// Passing true wakes the trap monitor right after the request
									// is saved. A null connection is passed here, while
									// acknowledge passes its own.
									if ("7".equals(Integer.toString(eventType))) {
										sendSNMPTrap(null, statusToBeEscalated, 7, true);
									} else {
										sendSNMPTrap(null, statusToBeEscalated, 4, true);
									}
									
									snmped = true;
									if (logger.isDebugEnabled()) {
										logger.debug("Status OID " + statusToBeEscalated.getObjectIDInt() + " queued for SNMP escalation.");
									}

									// snmped is set before the history write, so a history failure
									// still counts the trap as sent when the next time is chosen,
									// but the catch below also logs that status as a failed trap.
									createStatusHistory(con, escalateType, StatusHistory.TEXT_ESCALATE_SNMP, statusToBeEscalated);

								} catch (Exception ex) {
									String errorText = "Status OID " + statusToBeEscalated.getObjectIDInt() + " escalation failed to queue an SNMP Trap";
									logger.debug(errorText, ex);
									if (escalateType == 5) {
										statusToBeEscalated.setEscalateDateTime(new Timestamp(0));
										updateStatus(con, statusToBeEscalated);
										createStatusHistory(con, escalateType, StatusHistory.TEXT_ESCALATE_FAILED_SNMP, statusToBeEscalated);
									} else {
										createStatusHistory(con, escalateType, StatusHistory.TEXT_ESCALATE_FAILED_SNMP, statusToBeEscalated);
									}
								}
							}

							if (logger.isTraceEnabled()) {
								logger.trace("Computing SNMPv3 time.");
							}
							// SNMPv3 Trap
							long snmpv3EscalatingTime = statusToBeEscalated.getHostDateTime().getTime() + (1000 * statusProduct.getEscalateSNMPv3WaitTime());
							if (logger.isTraceEnabled()) {
								logger.trace("SNMPv3 time is " + snmpv3EscalatingTime + " and Escalating time is  " + statusToBeEscalated.getEscalateDateTime().getTime() + ".");
							}

							// The SNMPv3 branch uses the same eventType field, so a value read in
							// the SNMP branch is reused here without reading the configuration
							// again.
							if (statusProduct.isSendSNMPv3Trap() && (escalateType == 6 || statusToBeEscalated.getEscalateDateTime().getTime() == snmpv3EscalatingTime)) {
								if (logger.isTraceEnabled()) {
									logger.trace("Sending SNMPv3.");
								}

								try {
									
									logger.debug("SNMPv3 eventType " + eventType);
									if (!"4".equals(Integer.toString(eventType)) && !"7".equals(Integer.toString(eventType))) {
										// need to use remote object manager to get the peerinfomanager to get the snmp eventtype 
										IPeerInfoManager mgr = (IPeerInfoManager)ManagerRegistry.getManagerStartsWith(new ProductIID(statusToBeEscalated.getHostProductIID()),"PEER.PeerInfoManager");
										String peerConfigXml = mgr.getPeerConfig();
										HostConfig config = (HostConfig) XMLReflector.readObject(XMLUtil.stringToDocument(peerConfigXml));
										// should have it in config object
										eventType = config.getSNMPEventType();
									} 
									
									if ("7".equals(Integer.toString(eventType))) {
										sendSNMPSecureTrap(null, statusToBeEscalated, 7, true);
									} else {
										sendSNMPSecureTrap(null, statusToBeEscalated, 4, true);
									}

									snmpv3ed = true;
									if (logger.isDebugEnabled()) {
										logger.debug("Status OID " + statusToBeEscalated.getObjectIDInt() + " queued for SNMPv3 escalation.");
									}

									createStatusHistory(con, escalateType, StatusHistory.TEXT_ESCALATE_SNMPV3, statusToBeEscalated);
								} catch (Exception ex) {
									String errorText = "Status OID " + statusToBeEscalated.getObjectIDInt() + " escalation failed to queue an SNMPv3 Trap";
									logger.debug(errorText, ex);
									if (escalateType == 5) {
										statusToBeEscalated.setEscalateDateTime(new Timestamp(0));
										updateStatus(con, statusToBeEscalated);
										createStatusHistory(con, escalateType, StatusHistory.TEXT_ESCALATE_FAILED_SNMPV3, statusToBeEscalated);
									} else {
										createStatusHistory(con, escalateType, StatusHistory.TEXT_ESCALATE_FAILED_SNMPV3, statusToBeEscalated);
									}
								}
							}

							if (logger.isTraceEnabled()) {
								logger.trace("Computing User Program time.");
							}
							// User Program
							long callEscalatingTime = statusToBeEscalated.getHostDateTime().getTime() + (1000 * statusProduct.getEscalateUserExitProgramWaitTime());
							if (logger.isTraceEnabled()) {
								logger.trace("User Program time is " + callEscalatingTime + " and Escalating time is  " + statusToBeEscalated.getEscalateDateTime().getTime() + ".");
							}

							if (statusProduct.isCallUserExitProgram() && (escalateType == 6 || statusToBeEscalated.getEscalateDateTime().getTime() == callEscalatingTime)) {
								if (logger.isTraceEnabled()) {
									logger.trace("Calling User Program.");
								}
								userExited = true; // set to true...we don't
								// really what the fail/success of
								// the User Program call.
								try {
									callUserExitProgram(statusToBeEscalated, statusProduct.getEscalateProgram(), statusProduct.getEscalateProgramLibrary());
									userExited = true;
									if (logger.isDebugEnabled()) {
										logger.debug("Status OID " + statusToBeEscalated.getObjectIDInt() + " escalated by calling User Exit Program " + statusProduct.getEscalateProgram() + " in library " + statusProduct.getEscalateProgramLibrary());
									}

									// The history text is the escalate-program text followed by
									// the trimmed library, a slash and the program name.
									createStatusHistory(con, escalateType, (StatusHistory.TEXT_ESCALATE_PGM + statusProduct.getEscalateProgramLibrary().trim() + "/" + statusProduct.getEscalateProgram()), statusToBeEscalated);
								} catch (Exception ex) {
									String errorText = "Status OID " + statusToBeEscalated.getObjectIDInt() + " escalation failed to call User Exit Program " + statusProduct.getEscalateProgram() + " in library " + statusProduct.getEscalateProgramLibrary();
									logger.debug(errorText, ex);
									if (escalateType == 5) {
										statusToBeEscalated.setEscalateDateTime(new Timestamp(0));
										updateStatus(con, statusToBeEscalated);
										createStatusHistory(con, escalateType, StatusHistory.TEXT_ESCALATE_FAILED_PGM, statusToBeEscalated);
									} else {
										createStatusHistory(con, escalateType, StatusHistory.TEXT_ESCALATE_FAILED_PGM, statusToBeEscalated);
									}
								}
							}

							// Determine escalation wait date/time.
							// The new escalation date is the closest wait date
							// that occurs after the current wait date.
							long nextEscalatingTime = 0L;

							// For each method that fired, every other enabled method with a later
							// due time is a candidate, and the smallest candidate wins; 0 means
							// none. Example: alert 120 s, SNMP 300 s and user program 600 s from
							// host time T. The pass at T+120 s pages and picks T+300 s. The pass
							// at T+300 s sends SNMP and picks T+600 s. The pass at T+600 s runs
							// the program, finds nothing later and leaves 0.
							if (alerted) {
								if (statusProduct.isSendSNMPTrap() && snmpEscalatingTime > alertEscalatingTime) {
									nextEscalatingTime = snmpEscalatingTime;
									if (logger.isTraceEnabled()) {
										logger.trace("Alerted. Setting escalating time to SNMP time " + snmpEscalatingTime + ".");
									}
								}
								if (statusProduct.isSendSNMPv3Trap() && snmpv3EscalatingTime > alertEscalatingTime && (nextEscalatingTime == 0L || snmpv3EscalatingTime < nextEscalatingTime)) {
									nextEscalatingTime = snmpv3EscalatingTime;
									if (logger.isTraceEnabled()) {
										logger.trace("Alerted. Setting escalating time to SNMPv3 Program time " + snmpv3EscalatingTime + ".");
									}
								}
								if (statusProduct.isCallUserExitProgram() && callEscalatingTime > alertEscalatingTime && (nextEscalatingTime == 0L || callEscalatingTime < nextEscalatingTime)) {
									nextEscalatingTime = callEscalatingTime;
									if (logger.isTraceEnabled()) {
										logger.trace("Alerted. Setting escalating time to User Program time " + callEscalatingTime + ".");
									}
								}
							}

							if (snmped) {
								if (statusProduct.isSendAlertPage() && alertEscalatingTime > snmpEscalatingTime && (nextEscalatingTime == 0L || alertEscalatingTime < nextEscalatingTime)) {
									nextEscalatingTime = alertEscalatingTime;
									if (logger.isTraceEnabled()) {
										logger.trace("SNMPed. Setting escalating time to Alert time " + alertEscalatingTime + ".");
									}
								}
								if (statusProduct.isSendSNMPv3Trap() && snmpv3EscalatingTime > snmpEscalatingTime && (nextEscalatingTime == 0L || snmpv3EscalatingTime < nextEscalatingTime)) {
									nextEscalatingTime = snmpv3EscalatingTime;
									if (logger.isTraceEnabled()) {
										logger.trace("SNMPed. Setting escalating time to SNMPv3 Program time " + snmpv3EscalatingTime + ".");
									}
								}
								if (statusProduct.isCallUserExitProgram() && callEscalatingTime > snmpEscalatingTime && (nextEscalatingTime == 0L || callEscalatingTime < nextEscalatingTime)) {
									nextEscalatingTime = callEscalatingTime;
									if (logger.isTraceEnabled()) {
										logger.trace("SNMPed. Setting escalating time to User Program time " + callEscalatingTime + ".");
									}
								}
							}

							if (snmpv3ed) {
								if (statusProduct.isSendAlertPage() && alertEscalatingTime > snmpv3EscalatingTime && (nextEscalatingTime == 0L || alertEscalatingTime < nextEscalatingTime)) {
									nextEscalatingTime = alertEscalatingTime;
									if (logger.isTraceEnabled()) {
										logger.trace("SNMPv3ed. Setting escalating time to Alert time " + alertEscalatingTime + ".");
									}
								}
								if (statusProduct.isSendSNMPTrap() && snmpEscalatingTime > snmpv3EscalatingTime && (nextEscalatingTime == 0L || snmpEscalatingTime < nextEscalatingTime)) {
									nextEscalatingTime = snmpEscalatingTime;
									if (logger.isTraceEnabled()) {
										logger.trace("SNMPv3ed. Setting escalating time to SNMP time " + snmpEscalatingTime + ".");
									}
								}
								if (statusProduct.isCallUserExitProgram() && callEscalatingTime > snmpv3EscalatingTime && (nextEscalatingTime == 0L || callEscalatingTime < nextEscalatingTime)) {
									nextEscalatingTime = callEscalatingTime;
									if (logger.isTraceEnabled()) {
										logger.trace("SNMPv3ed. Setting escalating time to User Program time " + callEscalatingTime + ".");
									}
								}
							}

							if (userExited) {
								if (statusProduct.isSendAlertPage() && alertEscalatingTime > callEscalatingTime && (nextEscalatingTime == 0L || alertEscalatingTime < nextEscalatingTime)) {
									nextEscalatingTime = alertEscalatingTime;
									if (logger.isTraceEnabled()) {
										logger.trace("User Exited. Setting escalating time to Alert time " + alertEscalatingTime + ".");
									}
								}
								if (statusProduct.isSendSNMPTrap() && snmpEscalatingTime > callEscalatingTime && (nextEscalatingTime == 0L || snmpEscalatingTime < nextEscalatingTime)) {
									nextEscalatingTime = snmpEscalatingTime;
									if (logger.isTraceEnabled()) {
										logger.trace("User Exited. Setting escalating time to SNMP time " + snmpEscalatingTime + ".");
									}
								}
								if (statusProduct.isSendSNMPv3Trap() && snmpv3EscalatingTime > callEscalatingTime && (nextEscalatingTime == 0L || snmpv3EscalatingTime < nextEscalatingTime)) {
									nextEscalatingTime = snmpv3EscalatingTime;
									if (logger.isTraceEnabled()) {
										logger.trace("User Exited. Setting escalating time to SNMPv3 Program time " + snmpv3EscalatingTime + ".");
									}
								}
							}

							// The next time is kept only when it is later than the stored escalate
							// time; otherwise 0 is stored. Example: a forced pass with stored time
							// T+120 s in which all three methods above fire still picks T+300 s
							// from the alert block, so the status stays scheduled at T+300 s.
							if (nextEscalatingTime > statusToBeEscalated.getEscalateDateTime().getTime()) {
								if (logger.isTraceEnabled()) {
									logger.trace("Current escalating time is " + statusToBeEscalated.getEscalateDateTime().getTime() + ".  Setting escalating time to " + nextEscalatingTime + ".");
								}
								statusToBeEscalated.setEscalateDateTime(new Timestamp(nextEscalatingTime));
							} else {
								if (logger.isTraceEnabled()) {
									logger.trace("Current escalating time is " + statusToBeEscalated.getEscalateDateTime().getTime() + ".  Setting escalating time to 0.");
								}
								statusToBeEscalated.setEscalateDateTime(new Timestamp(0));
							}

							// Save the status changes...these will be any
							// combination of:
							// The Robot Alert Message ID
							// The Escalate Date/Time
							// If there is a problem saving the status, or the
							// escalated timestamp, just log it...
							// we will attempt to escalate the status again
							// later.
							updateStatus(con, statusToBeEscalated);

							// updateStatus has just written only the escalate time and alert
							// message ID; if it throws, the catch below logs it and this count is
							// skipped. A status counts once however many methods succeeded.
							if (userExited || snmped || snmpv3ed || alerted) {
								escalated = escalated + 1;
							}

						} catch (Exception ex) {
							// Any failure in this status's escalation, including a history or
							// update error, is logged and the loop continues with the next status.
							logger.debug("Escalation failed for status " + statusToBeEscalated.getObjectIDInt() + ".", ex);
						}
					} else {
						// this status will NEVER get escalated, so leave the
						// escalated date/time at 0
						String errorText = "Escalation settings for " + statusToBeEscalated.getProductName() + " prevent this status from being escalated.";
						logger.debug(errorText);
						// This updateStatus call is outside the inner try, so a save failure here
						// propagates out of escalate.
						statusToBeEscalated.setEscalateDateTime(new Timestamp(0));
						updateStatus(con, statusToBeEscalated);
					}
				}
			}

			return escalated;

		} finally {
			closeEm(con, sharedPs, null);
		}
	}

	/**
	 * The rows returned by the array form are discarded; with one status, every failure throws
	 * instead of being skipped.
	 */
	@Override
	public void reply(Status status, String repliedBy, String replyOption, boolean acknowledgeStatus) throws ResourceUnavailableException, ActionFailedException, AlreadyAcknowledgedException {
		Status[] statuses = new Status[1];
		statuses[0] = status;
		reply(statuses, null, repliedBy, replyOption, acknowledgeStatus);
	}

	/**
	 * Delegates with no user identity, which replyToConsole then receives as null.
	 */
	@Override
	public int[] reply(Status[] statuses, int[] selectedRows, String repliedBy, String replyOption, boolean acknowledgeStatus) throws ResourceUnavailableException, ActionFailedException, AlreadyAcknowledgedException {

		return reply((UserIdentity) null, statuses, selectedRows, repliedBy, replyOption, acknowledgeStatus);

	}

	@Override
	public int reply(Status[] status, String repliedBy, String replyOption, boolean acknowledgeStatus) throws ResourceUnavailableException, ActionFailedException, AlreadyAcknowledgedException {
		return 0;
	}

	/**
	 * For each status it reloads the stored copy and rejects reply status "0" or "3". A non-blank
	 * reply option is sent to the console and recorded in history. The status is then set to reply
	 * status "2", saved, and optionally acknowledged on the same connection. With one status every
	 * failure throws; with several, failing statuses are skipped. Returns the acknowledged rows,
	 * or null when acknowledgeStatus is false or no status reached acknowledge.
	 */
	@Override
	public int[] reply(UserIdentity identity, Status[] statuses, int[] selectedRows, String repliedBy, String replyOption, boolean acknowledgeStatus) throws ResourceUnavailableException, ActionFailedException, AlreadyAcknowledgedException {

		// clear the products HashMap if it exists
		if (products != null) {
			products.clear();
		}
		Status status = null;
		Connection con = null;
		int[] updatedRowNumbers = null;
		Vector<Status> ackMe = new Vector<Status>();
		Vector<Integer> toBeUpdatedRows = new Vector<Integer>();

		try {
			con = getConnectionOrFail();

			for (int i = 0; i < statuses.length; i++) {

				try {
					// The stored copy replaces the caller's one, so the checks below use the
					// current reply status; a DataException fails a single-status call and skips
					// the status in a batch.
					status = statusDM.get(con, statuses[i].getObjectID());
				} catch (DataException ex) {
					String errorText = "Error retrieving Status with OID " + statuses[i].getObjectIDInt();
					logger.debug(errorText);
					if (statuses.length == 1) {
						throw new ActionFailedException(errorText, ex);
					} else {
						continue; // go to the next status
					}
				}

				// If there is no reply or the reply has already been sent,
				// do nothing with the status reply
				if (status.getReplyStatus().equalsIgnoreCase("0") || status.getReplyStatus().equalsIgnoreCase("3")) {
					String errorText = "Tried to reply to Status with OID " + status.getObjectIDInt() + ", which is NOT waiting for a reply.";
					logger.debug(errorText);
					if (statuses.length == 1) {
						throw new AlreadyAcknowledgedException(errorText, null);
					} else {
						continue; // go to the next status
					}
				} else { // If there is a reply and it needs to be sent, send it

					// Upper-casing inside the loop repeats for each status; this changes nothing
					// after the first pass.
					repliedBy = repliedBy.toUpperCase();

					// A null or empty option skips both the console reply and the history entry,
					// but the status is still marked "2" and saved.
					if (replyOption != null && replyOption.length() > 0) {

						// Insert a status history entry
						// The History Type should TYPE_REPLY before the status
						// is updated
						StatusReplyAM tempStatusReplyAM = statusReplyAM;
						// The injected StatusReplyAM is used when it was set; otherwise one is
						// looked up by this manager's suffix on every call and is not stored.
						if (tempStatusReplyAM == null) {
							tempStatusReplyAM = NetworkMRHelper.getStatusReplyAM(this.getSuffix());
						}
						tempStatusReplyAM.replyToConsole(identity, status, replyOption);
						// History type 4 records the trimmed option in single quotes and the
						// replying user; for example, the option " G " appears as 'G'.
						createStatusHistory(con, 4, rbh.getMsg("replied_by", StatusHistory.TEXT_REPLY, ("'" + replyOption.trim() + "'"), repliedBy), status);
					}

					// updating status
					status.setReplyStatus("2");

					// Reply status "2" was set just above, before the save, because acknowledge
					// skips any status whose reply status is still "1".
					try {
						statusDM.save(con, status);

						// The row is taken at the same index as the status, so ackMe and
						// toBeUpdatedRows stay aligned, and acknowledge can index its row array by
						// position in ackSts.
						if (acknowledgeStatus) {
							ackMe.addElement(status);
							if (selectedRows != null) {
								toBeUpdatedRows.addElement(selectedRows[i]);
							}
						}
					} catch (Exception ex) {
						String errorText = "Error updating Status with OID " + status.getObjectIDInt() + " Reply Status to 'Reply Sent'.";
						logger.debug(errorText, ex);
						if (statuses.length == 1) {
							throw new ActionFailedException(errorText, ex);
						} else {
							continue; // go to the next status
						}
					}
				}

			}

			if (acknowledgeStatus && ackMe.size() > 0) {

				Status[] ackSts = new Status[ackMe.size()];
				ackSts = ackMe.toArray(ackSts);

				int[] toBeUpdatedRowNumbers = new int[toBeUpdatedRows.size()];

				int i = 0;
				for (Iterator<Integer> iterator = toBeUpdatedRows.iterator(); iterator.hasNext();) {
					Integer integer = iterator.next();
					toBeUpdatedRowNumbers[i] = integer.intValue();
					i++;
				}

				// Passing con makes acknowledge reuse this connection and leave it open for
				// closeEm below. Row numbers are passed on only when selectedRows was given, so
				// with null rows acknowledge returns an empty array.
				updatedRowNumbers = acknowledge(con, ackSts, selectedRows != null ? toBeUpdatedRowNumbers : null, repliedBy);

			}

		} finally {
			ackMe.clear();
			closeEm(con, null, null);
		}

		return updatedRowNumbers;

	}

	@Override
	public int reply(UserIdentity userid, Status[] statuses, String repliedBy, String replyOption, boolean acknowledgeStatus) throws ResourceUnavailableException, ActionFailedException, AlreadyAcknowledgedException {
		return 0;
	}

	/**
	 * Handles a single status without a console call. It reloads the status and rejects reply
	 * status "0" or "3" with AlreadyAcknowledgedException. It writes a history entry only when the
	 * status is "1", then sets reply status "3", saves, and optionally acknowledges on the same
	 * connection. Load, save and acknowledge failures are rethrown as ActionFailedException.
	 */
	@Override
	public void replyInternal(Status status, String repliedBy, String replyOption, boolean acknowledgeStatus) throws ResourceUnavailableException, ActionFailedException, AlreadyAcknowledgedException {

		Connection con = null;
		try {
			con = getConnectionOrFail();

			// Need to check the passed in status, because it may not be up to
			// date.
			try {
				status = statusDM.get(con, status.getObjectID());
			} catch (NoDataException ex) {
				String errorText = "Unable to find Status with OID " + status.getObjectIDInt();
				logger.debug(errorText, ex);
				throw new ActionFailedException(errorText, ex);
			} catch (Exception ex) {
				String errorText = "Error retrieving Status with OID " + status.getObjectIDInt();
				logger.debug(errorText, ex);
				throw new ActionFailedException(errorText, ex);
			}

			// If there is no reply or the reply has already been sent,
			// do nothing with the status reply
			if (status.getReplyStatus().equalsIgnoreCase("0") || status.getReplyStatus().equalsIgnoreCase("3")) {
				String errorText = "Tried to reply to Status with OID " + status.getObjectIDInt() + ", which is NOT waiting for a reply.";
				logger.debug(errorText);
				throw new AlreadyAcknowledgedException(errorText, null);
			} else { // If there is a reply and it needs to be sent, send it

				if (status.getReplyStatus().equalsIgnoreCase("1")) {

					// A missing option is replaced with the localized "unknown" text, so the
					// history entry always shows a reply value.
					if (replyOption == null || replyOption.length() <= 0) {
						replyOption = rbh.getText("unknown");
					}

					repliedBy = repliedBy.toUpperCase();

					// Insert a status history entry
					// The History Type should TYPE_REPLY before the status is
					// updated
					// to have a Reply Status = 'Replied'
					createStatusHistory(con, 4, rbh.getMsg("replied_by", StatusHistory.TEXT_REPLY, ("'" + replyOption.trim() + "'"), repliedBy), status);
				}

				// A status at "2" also reaches this line and moves to "3" without another history
				// entry.
				status.setReplyStatus("3");

				try {
					statusDM.save(con, status);
				} catch (Exception ex) {
					String errorText = "Error updating Status with OID " + status.getObjectIDInt() + " Reply Status to 'Replied'.";
					logger.debug(errorText, ex);
					throw new ActionFailedException(errorText, ex);
				}

				if (acknowledgeStatus) {

					Status[] ackList = new Status[1];
					ackList[0] = status;

					try {
						// Any exception escaping acknowledge becomes ActionFailedException here,
						// while per-status failures inside acknowledge are only logged there.
						acknowledge(con, ackList, null, repliedBy);
					} catch (Exception ex) {
						String errorText = "Error acknowledging Status with OID " + status.getObjectIDInt();
						logger.debug(errorText, ex);
						throw new ActionFailedException(errorText, ex);
					}
				}
			}

		} finally {
			closeEm(con, null, null);
		}

	}

	/**
	 * Both existence checks pass their arguments unchanged to CommonAM and return its result code.
	 */
	@Override
	public String chkObjectExistenceAndAuthority(String type, String objectName, String library, UserIdentity user) throws ResourceUnavailableException {
		return commonAM.chkObjectExistenceAndAuthority(type, objectName, library, user);
	}

	@Override
	public String chkObjectExistence(String desc, String type, String objectName, String library) throws ResourceUnavailableException {
		return commonAM.chkObjectExistence(desc, type, objectName, library);
	}

	/**
	 * Single-status assign with no ticket, notes or row numbers; the returned rows are discarded.
	 */
	@Override
	public void assign(String user, String assignTo, Status status) throws ResourceUnavailableException, ActionFailedException {
		Status[] statuses = new Status[1];
		statuses[0] = status;

		assign(user, assignTo, statuses, null);
	}

	/**
	 * Passes howtosave 0 and no identity, so the assignee's profile is checked and new notes
	 * replace any existing ones.
	 */
	@Override
	public void assign(String user, String assignTo, String ticket, String notes, Status status) throws ResourceUnavailableException, ActionFailedException {
		Status[] statuses = new Status[1];
		statuses[0] = status;

		assign(user, assignTo, ticket, notes, statuses, null, 0, null);
	}

	/**
	 * Checks that the assignee's user profile exists, then handles each status in turn. It reloads
	 * the status, writes an assign history entry, sets the upper-cased assignee, saves, and
	 * cancels any Robot Alert page. With one status failures throw; with several, failing statuses
	 * are skipped. Returns the selectedRows entries of the statuses saved.
	 */
	@Override
	public int[] assign(String user, String assignTo, Status[] statuses, int[] selectedRows) throws ResourceUnavailableException, ActionFailedException {
		List<Integer> updatedRows = new ArrayList<Integer>();

		ValidationHelper.checkForNull("Statuses", statuses);
		ValidationHelper.checkForNullAndBlank("Assigned to name", assignTo);
		ValidationHelper.checkForNullAndBlank("Assigned by", user);

		// STD0021 The {0} {1} in library {2} could not be found in the
		// system.
		// STD0022 User {0} is not authorized to the {1} {2}.
		commonAM.chkObjectExistenceAndError(rbh.getText("user_profile"), "*USRPRF", assignTo, "QSYS");

		String userUpcased = user.toUpperCase();
		String assignToUpcased = assignTo.toUpperCase();
		Status status = null;
		Connection con = null;
		Vector<Status> assigned = new Vector<Status>();

		try {

			con = getConnectionOrFail();

			for (int i = 0; i < statuses.length; i++) {

				try {
					status =  statusDM.get(con, statuses[i].getObjectID());
				} catch (DataException ex) {
					String errorText = "Error retrieving Status with OID " + statuses[i].getObjectIDInt();
					logger.debug(errorText);
					if (statuses.length == 1) {
						throw new ActionFailedException(errorText, ex);
					} else {
						continue; // go to the next status
					}
				}

				// History is written before the save, so a status whose save fails still has an
				// assign entry; a history failure propagates out of the loop.
				createStatusHistory(con, 8, rbh.getMsg("assigned", StatusHistory.TEXT_ASSIGN, assignToUpcased, userUpcased), status);

				status.setAssignedTo(assignToUpcased);

				try {
					statusDM.save(con, status);
					assigned.addElement(status);
					if (selectedRows != null) {
						updatedRows.add(selectedRows[i]);
					}
				} catch (Exception ex) {
					String errorText = "Error updating Status with OID " + status.getObjectIDInt() + " Assigned To to '" + assignToUpcased + "'.";
					logger.debug(errorText, ex);
					if (statuses.length == 1) {
						throw new ActionFailedException(errorText, ex);
					} else {
						continue; // go to the next status
					}
				}

				// Reached only after a successful save, so a skipped status keeps its page.
				cancelALERTPage(status);
			}

			int[] updatedRowNumbers = new int[updatedRows.size()];

			int i = 0;
			for (Iterator<Integer> iterator = updatedRows.iterator(); iterator.hasNext();) {
				Integer integer = iterator.next();
				updatedRowNumbers[i] = integer.intValue();
				i++;
			}

			return updatedRowNumbers;

		} finally {
			assigned.clear();
			closeEm(con, null, null);
		}
	}

	/**
	 * With no userId, the assignee's profile must exist. With a userId, the assigning user's
	 * profile is checked against that identity instead, and result codes STD0021 and STD0022
	 * become ActionFailedException. Any other error during the check fails a single-status call
	 * but is ignored when several statuses are given.
	 */
	@Override
	public int[] assign(String user, String assignTo, String ticket, String notes, Status[] statuses, int[] selectedRows, int howtosave, UserIdentity userId) throws ResourceUnavailableException, ActionFailedException {
		List<Integer> updatedRows = new ArrayList<Integer>();

		ValidationHelper.checkForNull("Statuses", statuses);
		ValidationHelper.checkForNullAndBlank("Assigned to name", assignTo);
		ValidationHelper.checkForNullAndBlank("Assigned by", user);

		try {

			// STD0021 The {0} {1} in library {2} could not be found in
			// the system.
			// STD0022 User {0} is not authorized to the {1} {2}.
			if (userId == null) {
				commonAM.chkObjectExistenceAndError(rbh.getText("user_profile"), "*USRPRF", assignTo, "QSYS");
			} else {
				String result = commonAM.chkObjectExistenceAndAuthority("*USRPRF", user, "QSYS", userId);
				// compareTo returning 0 means the result code equals the text; any other code lets
				// the assignment proceed.
				if (result.compareTo("STD0021") == 0) {
					String errorText = "User Profile " + user + " does not exist.";
					logger.debug(errorText);
					throw new ActionFailedException(errorText);

				} else if (result.compareTo("STD0022") == 0) {
					String errorText = "You are not authorized to profile " + user + " for status assignment.";
					logger.debug(errorText);
					throw new ActionFailedException(errorText);

				}
			}

		} catch (ActionFailedException e) {
			throw e;
		} catch (Exception e) {
			String errorText = "User Profile " + user + " does not exist.";
			logger.debug(errorText);
			if (statuses.length == 1) {
				throw new ActionFailedException(errorText, e);
			}

		}

		String userUpcased = user.toUpperCase();
		String assignToUpcased = assignTo.toUpperCase();
		Status status = null;
		Connection con = null;
		Vector<Status> assigned = new Vector<Status>();

		try {
			con = getConnectionOrFail();

			for (int i = 0; i < statuses.length; i++) {
				try {
					status = statusDM.get(con, statuses[i].getObjectID());
				} catch (DataException ex) {
					String errorText = "Error retrieving Status with OID " + statuses[i].getObjectIDInt();
					logger.error(errorText);
					if (statuses.length == 1) {
						throw new ActionFailedException(errorText, ex);
					} else {
						continue; // go to the next status
					}
				}

				// As in the other assign, the history entry precedes the save and is kept even
				// when the save below fails.
				createStatusHistory(con, 8, rbh.getMsg("assigned", StatusHistory.TEXT_ASSIGN, assignToUpcased, userUpcased), status);

				try {

					status.setAssignedTo(assignToUpcased);

					if (ticket != null)
						status.setTicket(ticket);

					// Existing non-empty notes are replaced when howtosave is 0 and appended after
					// a CRLF when it is 1; any other value keeps them unchanged. Example: existing
					// "disk full", new "cleared" and howtosave 1 give "disk full\r\ncleared". Null
					// notes leave the notes untouched, and empty existing notes take the new text
					// whatever howtosave is.
					if (notes != null) {

						if (status.getNotes() != null && status.getNotes().length() > 0) {

							if (howtosave == 0)
								status.setNotes(notes);
							if (howtosave == 1)
								status.setNotes(status.getNotes().concat("\r\n" + notes));

						} else {
							// if notes does not exist, just put it in there.
							status.setNotes(notes);
						}
					}
					statusDM.save(con, status);
					assigned.addElement(status);
					if (selectedRows != null) {
						updatedRows.add(selectedRows[i]);
					}
				} catch (IllegalArgumentException ex) {
					// When the setter's IllegalArgumentException carries a message, that message
					// replaces the generic text in the log and the thrown exception.
					String errorText = "Error updating Status with OID " + status.getObjectIDInt() + " Assigned To '" + assignToUpcased + "'.";
					if (ex.getMessage() != null) {
						errorText = ex.getMessage() + " Assigned To '" + assignToUpcased + "'.";
					}
					logger.error(errorText);
					if (statuses.length == 1) {
						throw new ActionFailedException(errorText, ex);
					} else {
						continue; // go to the next status
					}
				} catch (Exception ex) {
					String errorText = "Error updating Status with OID " + status.getObjectIDInt() + " Assigned To '" + assignToUpcased + "'.";
					logger.error(errorText);
					if (statuses.length == 1) {
						throw new ActionFailedException(errorText, ex);
					} else {
						continue; // go to the next status
					}
				}
				// Stop the paging device once status item is assigned.
				cancelALERTPage(status);
			}
			int[] updatedRowNumbers = new int[updatedRows.size()];

			int i = 0;
			for (Iterator<Integer> iterator = updatedRows.iterator(); iterator.hasNext();) {
				Integer integer = iterator.next();
				updatedRowNumbers[i] = integer.intValue();
				i++;
			}
			return updatedRowNumbers;

		} finally {
			assigned.clear();
			closeEm(con, null, null);
		}
	}

	@Override
	public void unassign(String user, Status status) throws ResourceUnavailableException, ActionFailedException, NotAssignedException {
		Status[] statuses = new Status[1];
		statuses[0] = status;
		unassign(user, statuses, null);
	}

	/**
	 * Reloads each status and rejects one that is not assigned. For the rest it writes history
	 * type 9, resets the assignee to ASSIGNED_TO_DEFAULT and saves. No Robot Alert page is
	 * cancelled here. With one status failures throw; with several they are skipped.
	 */
	@Override
	public int[] unassign(String user, Status[] statuses, int[] selectedRows) throws ResourceUnavailableException, ActionFailedException, NotAssignedException {
		List<Integer> updatedRows = new ArrayList<Integer>();

		ValidationHelper.checkForNull("Statuses", statuses);
		ValidationHelper.checkForNullAndBlank("Unassigned by", user);

		String userUpcased = user.toUpperCase();
		Status status = null;
		Connection con = null;
		Vector<Status> unassigned = new Vector<Status>();

		try {

			con = getConnectionOrFail();

			for (int i = 0; i < statuses.length; i++) {
				try {
					status = statusDM.get(con, statuses[i].getObjectID());
				} catch (DataException ex) {
					String errorText = "Error retrieving Status with OID " + statuses[i].getObjectIDInt();
					logger.debug(errorText);
					if (statuses.length == 1) {
						throw new ActionFailedException(errorText, ex);
					} else {
						continue; // go to the next status
					}
				}

				if (!status.isAssigned()) {
					String errorText = "Tried to unassign Status with OID " + status.getObjectIDInt() + ", which is NOT currently assigned.";
					logger.debug(errorText);
					if (statuses.length == 1) {
						throw new NotAssignedException(errorText, null);
					} else {
						continue; // go to the next status
					}
				}

				createStatusHistory(con, 9, rbh.getMsg("unassigned", StatusHistory.TEXT_UNASSIGN, userUpcased), status);

				status.setAssignedTo(Status.ASSIGNED_TO_DEFAULT);

				try {
					statusDM.save(con, status);
					unassigned.addElement(status);
					if (selectedRows != null) {
						updatedRows.add(selectedRows[i]);
					}
				} catch (Exception ex) {
					String errorText = "Error updating Status with OID " + status.getObjectIDInt() + " attempting to unassign.";
					logger.debug(errorText, ex);
					if (statuses.length == 1) {
						throw new ActionFailedException(errorText, ex);
					} else {
						continue; // go to the next status
					}
				}
			}

			int[] updatedRowNumbers = new int[updatedRows.size()];

			int i = 0;
			for (Iterator<Integer> iterator = updatedRows.iterator(); iterator.hasNext();) {
				Integer integer = iterator.next();
				updatedRowNumbers[i] = integer.intValue();
				i++;
			}

			// The wakeup happens after every completed loop, even when no status changed.
			if (threadToNotify != null) {
				threadToNotify.wakeup();
			}

			return updatedRowNumbers;

		} finally {
			unassigned.clear();
			closeEm(con, null, null);
		}
	}

	/**
	 * Loads the stored status, sets the ticket when given, applies notes by the same howtosave
	 * rules as assign, and saves. A load failure or a DataException on save becomes
	 * ActionFailedException. No history entry is written.
	 */
	@Override
	public void updateTicketNotes(Status thisStatus, String ticket, String notes, int howtosave) throws ResourceUnavailableException, ActionFailedException {

		ValidationHelper.checkForNull("Statuses", thisStatus);

		Status status = null;
		Connection con = null;

		try {
			con = getConnectionOrFail();
			try {
				status = statusDM.get(con, thisStatus.getObjectID());
			} catch (DataException ex) {
				String errorText = "Error retrieving Status with OID " + thisStatus.getObjectIDInt();
				logger.error(errorText);
				throw new ActionFailedException(errorText, ex);
			}

			try {
				if (ticket != null) {
					status.setTicket(ticket);
				}

				// Example: existing notes "a", new notes "b" and howtosave 0 give "b"; howtosave 1
				// gives "a\r\nb"; howtosave 2 leaves "a".
				if (notes != null) {
					if (status.getNotes() != null && status.getNotes().length() > 0) {
						if (howtosave == 0) {
							status.setNotes(notes);
						}
						if (howtosave == 1) {
							status.setNotes(status.getNotes().concat("\r\n" + notes));
						}
					} else {
						// if notes does not exist, just put it in there.
						status.setNotes(notes);
					}
				}

				statusDM.save(con, status);
			} catch (DataException ex) {
				String errorText = "Error updating Status with OID " + status.getObjectIDInt();
				throw new ActionFailedException(errorText, ex);
			} catch (Exception e) {
				// other errors are ignored
			}
		} finally {
			closeEm(con, null, null);
		}
	}

	/**
	 * Returns false when the status is not waiting, when the product has no escalation method
	 * enabled, or when the severity is not "10", "20" or "30"; otherwise it returns the matching
	 * severity flag. Wait times are not looked at, so methods enabled with zero waits still count.
	 */
	@Override
	public boolean isStatusEscalatable(Status status, Product product) throws ResourceUnavailableException {

		if (!status.getAcknowledgedWaiting()) {
			return false;
		}

		if (!product.isSendAlertPage() && !product.isSendSNMPTrap() && !product.isSendSNMPv3Trap() && !product.isCallUserExitProgram()) {
			return false;
		}

		if (status.getSeverity().equals("10")) {
			return product.isEscalateAttention();
		} else if (status.getSeverity().equals("20")) {
			return product.isEscalateWarning();
		} else if (status.getSeverity().equals("30")) {
			return product.isEscalateInformational();
		}

		return false;

	}

	/**
	 * Reloads the status and copies only the escalate time and alert message ID onto the stored
	 * copy, so fields changed elsewhere since the caller read it are not overwritten. Returns 1
	 * when save returns an object and 0 when it returns null. Every failure becomes
	 * ResourceUnavailableException.
	 */
	private int updateStatus(Connection con, Status status) throws ResourceUnavailableException {
		try {

			Status currentStatus = null;
			currentStatus = statusDM.get(con, status.getObjectID());

			currentStatus.setEscalateDateTime(status.getEscalateDateTime());
			currentStatus.setAlertMessageID(status.getAlertMessageID());

			if (statusDM.save(con, currentStatus) == null) {
				return 0;
			} else {
				return 1;
			}
		} catch (Exception ex) {
			String errorText = "Error updating Status with OID " + status.getObjectIDInt();
			logger.debug(errorText, ex);
			throw new ResourceUnavailableException(errorText, ex);
		}
	}

	/**
	 * Stamps the entry with the current time and links it by status OID. The types passed in this
	 * class are 4 from the reply paths, 8 from assign, 9 from unassign, and escalateType from
	 * escalate. A save failure becomes ResourceUnavailableException, which propagates out of the
	 * assign, unassign and reply loops.
	 */
	private void createStatusHistory(Connection con, int type, String text, Status status) throws ResourceUnavailableException {

		StatusHistory statusHistory = new StatusHistory();

		Timestamp now = new Timestamp(0);
		now.setTime(System.currentTimeMillis());

		statusHistory.setEventDateTime(now);
		statusHistory.setText(text);
		statusHistory.setType(type);
		statusHistory.setStatusOID(status.getObjectIDInt());

		try {
			statusHistoryDM.save(con, statusHistory);
		} catch (Exception ex) {
			String errorText = "Error creating Status History";
			logger.debug(errorText, ex);
			throw new ResourceUnavailableException(errorText, ex);
		}
	}

	/**
	 * Tries product defaults by name first and falls back to user applications only on
	 * NoDataException; the result is null when both miss. Any other failure becomes
	 * ResourceUnavailableException. The user-application lookup takes no connection.
	 */
	private Product getProduct(Connection con, Status status) throws ResourceUnavailableException {

		Product product = null;

		try {
			product = productDefaultsDM.getByName(con, status.getProductName());
		} catch (NoDataException ex) {
			if (logger.isDebugEnabled()) {
				logger.debug("Product Defaults for " + status.getProductName() + " was not found..." + status.getProductName() + " may be a User Application.");
			}
			try {
				product = userApplicationDM.getByName(status.getProductName());
			} catch (NoDataException ex2) {
				if (logger.isDebugEnabled()) {
					logger.debug("User Application for " + status.getProductName() + " was not found.");
				}
			} catch (Exception ex2) {
				String errorText = "Error retrieving User Application for " + status.getProductName();
				logger.debug(errorText, ex2);
				throw new ResourceUnavailableException(errorText, ex2);
			}
		} catch (Exception ex) {
			String errorText = "Error retrieving Product Defaults for " + status.getProductName();
			logger.debug(errorText, ex);
			throw new ResourceUnavailableException(errorText, ex);
		}

		return product;
	}

	// Stop the paging device once status item is acknowledged or assigned.
	private void cancelALERTPage(Status status) throws ResourceUnavailableException, ActionFailedException {
		logger.debug("Determine if we need to cancel Robot Alert page. ");
		Connection con = null;
		// The escalation manager is looked up before any decision, so each call does this lookup
		// even when no page is cancelled.
		StatusEscalationDM escalationDM = NetworkMRHelper.getStatusEscalationDM(this.getSuffix());

		// con is still null here, so an uncached product is looked up with a null connection; the
		// result is added to the shared products cache.
		Product product = null;
		if (products.containsKey(status.getProductName())) {
			product = products.get(status.getProductName());
		} else {
			product = getProduct(con, status);
			products.put(status.getProductName(), product);
		}

		// A status with alert message ID 0 is reloaded on a short-lived connection, because
		// escalate may have stored an ID after the caller's copy was read. A reload failure falls
		// back to the given status.
		if (status.getAlertMessageID() == 0) {
			try {
				con = getConnectionOrFail();
				// reload the status as it could be stale
				status = statusDM.get(con, status.getObjectID());
			} catch (Exception ex) {
				logger.debug("Error reloading status with OID " + status.getObjectIDInt() + "...using provided Status", ex);
			} 
			if (con != null) {
				closeEm(con, null, null);
			}
		}

		// Cancels only when the product pages this severity and an alert ID exists; a cancel
		// failure is logged and does not reach the caller.
		if (isSendPage(status, product) && status.getAlertMessageID() > 0) {
			try {
				logger.debug("Attempting to cancel Robot Alert page for Status with OID " + status.getObjectIDInt() + " and Robot Alert Message ID " + status.getAlertMessageID());
				escalationDM.cancelAlertPage(status);
			} catch (Exception ex) {
				logger.debug("Error cancelling Robot Alert page for Status with OID " + status.getObjectIDInt() + " and Robot Alert Message ID " + status.getAlertMessageID(), ex);
			}
		}
	}

	
	/**
	 * Resolves the node system's display name, sends the page through StatusEscalationDM and
	 * returns the positive message ID. A blank device, a null ID, or an ID of 0 or less throws
	 * ActionFailedException. A system lookup failure throws ResourceUnavailableException, and a
	 * non-numeric ID throws NumberFormatException from parseInt.
	 */
	private int sendALERTPage(Status status, String alertDeviceName) throws ResourceUnavailableException, ActionFailedException {

		if (alertDeviceName != null && alertDeviceName.trim().length() > 0) {

			String systemName = null;
			SystemObjectDM soDM = NetworkMRHelper.getSystemObjectDM(this.getSuffix());

			try {
				SystemObject so = soDM.get(new SystemIID(status.getNodeSystemIID()));
				if (so != null) {
					systemName = so.getAliasName();
					// An alias of exactly one space falls back to the system's name; a null
					// SystemObject leaves systemName null.
					if (" ".equals(systemName)) {
						systemName = so.getName();
					}
				}
			} catch (Exception ex) {
				String errorText = "Unable to get System Object for " + status.getNodeSystemIID();
				logger.debug(errorText, ex);
				throw new ResourceUnavailableException(errorText, ex);
			}

			if (logger.isDebugEnabled()) {
				logger.debug("Attempting to send a message to Robot Alert Device " + alertDeviceName);
			}
			StatusEscalationDM escalationDM = NetworkMRHelper.getStatusEscalationDM(this.getSuffix());

			String alertMsgID = escalationDM.sendAlertPage(status, systemName, alertDeviceName);
			if (alertMsgID != null) {
				int msgID = Integer.parseInt(alertMsgID);
				if (msgID > 0) {
					logger.debug("Sent Robot Alert Messasge...Robot Alert Message ID is " + alertMsgID);
					return msgID;
				} else {
					String errorText = "Unable to send a message to Robot Alert Device " + alertDeviceName + ".  Returned Robot Alert Message ID is 0.";
					logger.debug(errorText);
					throw new ActionFailedException(errorText, null);
				}
			} else {
				String errorText = "Unable to send a message to Robot Alert Device " + alertDeviceName;
				logger.debug(errorText);
				throw new ActionFailedException(errorText, null);
			}
		} else {
			String errorText = "Robot Alert Device name is blank.";
			logger.debug(errorText);
			throw new ActionFailedException(errorText, null);
		}
	}

	/**
	 * Builds an SNMPTrapRequest from the status and saves it only when the product has SNMP traps
	 * enabled. Only trap types 4, 7 and 6 are accepted; any other value throws
	 * ActionFailedException before anything is built.
	 */
	private void sendSNMPTrap(Connection con, Status status, int trapType, boolean wakeUpMonitor) throws ResourceUnavailableException, ActionFailedException {

		if (trapType != 4 && trapType != 7 && trapType != 6) {
			String errorText = "SNMP Trap Type " + trapType + " is invalid.";
			logger.debug(errorText);
			throw new ActionFailedException(errorText, null);
		}

		// Create the SNMP Trap
		SNMPTrapRequest trapRequest = new SNMPTrapRequest();

		// SNMP Job Name, Job Number, and Job User sent in all cases.
		trapRequest.setJobName(status.getJobName());
		trapRequest.setJobNumber(status.getJobNumber());
		trapRequest.setJobUser(status.getJobUser());

		// The console branch applies only to CONSOLE statuses with non-blank key data; all others
		// send the status text with a single-space message ID.
		if (status.getProductName().equalsIgnoreCase("CONSOLE") && status.getStatusKeyData() != null && status.getStatusKeyData().trim().length() > 0) {
			// SNMP Message is actually Robot Console Message ID for
			// Robot Console Statuses
			// SNMP Text is first two lines of Robot Console Message.

			String messageID = " ";
			String messageText = status.getText();

			try {
				// A failed console lookup is only logged, leaving the single-space message ID and
				// the status text in place.
				ConsoleMessageDM mhdm = (ConsoleMessageDM) ManagerRegistry.getManagerStartsWith(new ProductIID(status.getHostProductIID()), "CONSOLE.ConsoleMessage");
				IMessage message = mhdm.get(status.getStatusKeyData(), status.getBinaryData());

				if (message != null) {
					messageID = message.getMessageId();
					if (message.getFirstLevelText() != null && message.getSecondLevelText() != null) {
						messageText = message.getFirstLevelText().trim() + " " + message.getSecondLevelText().trim();
						// Example: a 1500-character joined text is cut to its first 1023
						// characters, while a trimmed text of exactly 1024 characters is kept
						// whole.
						if (messageText.trim().length() > 1024) {
							messageText = messageText.substring(0, 1023);
						}
					}
				}
			} catch (Exception ex) {
				if (logger.isDebugEnabled()) {
					logger.debug("Error retrieving Robot Console message information", ex);
				}
			}

			trapRequest.setMessageID(messageID);
			trapRequest.setText(messageText);
		} else {
			// SNMP Message is Status Text
			trapRequest.setText(status.getText());
			trapRequest.setMessageID(" ");
		}

		trapRequest.setNodeDateTime(status.getNodeDateTime());
		trapRequest.setSourceProductIID(status.getNodeProductProductIID());
		trapRequest.setReplyOptions(status.getReplyOptionsList());

		// Get current date/time and pass as StatusKeyData
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		// The request's status key data becomes the current date string from Convert minus its
		// first character, not the status's own key data.
		String date = Convert.getDateString(cal);

		// Drop the first character of the date string
		trapRequest.setStatusKeyData(date.substring(1));

		trapRequest.setSystemIID(status.getNodeSystemIID());
		trapRequest.setStatusOID(status.getObjectIDInt());
		trapRequest.setSourceProductIID(status.getNodeProductProductIID());
		trapRequest.setType(trapType);

		if (trapType == 6) {
			trapRequest.setSeverity("RS"); // Reply Sent...not in current
			// severity choices
		} else {
			trapRequest.setSeverity(status.getSeverity());
		}

		// The product is looked up again here with the given connection, bypassing the products
		// cache. When SNMP is off for it, the method returns without saving anything.
		Product product = null;
		product = getProduct(con, status);

		// Save the trap request only if SNMP traps are enabled for the product
		if (product.isSendSNMPTrap()) {
			SNMPTrapRequestDM snmpTrapRequestDM = NetworkMRHelper.getSNMPTrapRequestDM(this.getSuffix());
			try {
				snmpTrapRequestDM.save(con, trapRequest);
				// Acknowledge passes false and wakes the monitor once itself; escalate passes
				// true.
				if (wakeUpMonitor) {
					wakeMonitor();
				}
			} catch (DataException ex) {
				String errorText = "SNMP Trap Request could not be created.";
				logger.debug(errorText, ex);
				throw new ActionFailedException(errorText, ex);
			}
		}
	}

	/**
	 * Looks up the trap monitor by registry name and this suffix. Any failure is only logged as a
	 * warning, so a request already saved stays saved.
	 */
	private void wakeMonitor() {
		try {
			SNMPTrapMonitorAM snmpTrapMonitorAM = (SNMPTrapMonitorAM) ManagerRegistry.getManager("NETWORK.SNMPTrapMonitorAM", getSuffix());
			snmpTrapMonitorAM.wakeup();
		} catch (Exception ex) {
			logger.warn("Error notifying the SNMP Trap Monitor of the new SNMP Request.", ex);
		}
	}

	/**
	 * Mirrors sendSNMPTrap step for step with SNMPSecureTrapRequest. The same three trap types are
	 * accepted and the same console text rules apply. Saving depends on the product's SNMPv3
	 * setting and goes through SNMPSecureTrapRequestDM.
	 */
	private void sendSNMPSecureTrap(Connection con, Status status, int trapType, boolean wakeUpMonitor) throws ResourceUnavailableException, ActionFailedException {

		if (trapType != 4 && trapType != 7 && trapType != 6) {
			String errorText = "SNMP Secure Trap Type " + trapType + " is invalid.";
			logger.debug(errorText);
			throw new ActionFailedException(errorText, null);
		}

		// Create the Secure SNMP Trap
		SNMPSecureTrapRequest secureTrapRequest = new SNMPSecureTrapRequest();

		// SNMP Job Name, Job Number, and Job User sent in all cases.
		secureTrapRequest.setJobName(status.getJobName());
		secureTrapRequest.setJobNumber(status.getJobNumber());
		secureTrapRequest.setJobUser(status.getJobUser());

		if (status.getProductName().equalsIgnoreCase("CONSOLE") && status.getStatusKeyData() != null && status.getStatusKeyData().trim().length() > 0) {
			// SNMP Message is actually Robot Console Message ID for
			// Robot Console Statuses
			// SNMP Text is first two lines of Robot Console Message.

			String messageID = " ";
			String messageText = status.getText();

			try {
				ConsoleMessageDM mhdm = (ConsoleMessageDM) ManagerRegistry.getManagerStartsWith(new ProductIID(status.getHostProductIID()), "CONSOLE.ConsoleMessage");
				IMessage message = mhdm.get(status.getStatusKeyData(), status.getBinaryData());

				if (message != null) {
					messageID = message.getMessageId();
					if (message.getFirstLevelText() != null && message.getSecondLevelText() != null) {
						messageText = message.getFirstLevelText().trim() + " " + message.getSecondLevelText().trim();
						if (messageText.trim().length() > 1024) {
							messageText = messageText.substring(0, 1023);
						}
					}
				}
			} catch (Exception ex) {
				if (logger.isDebugEnabled()) {
					logger.debug("Error retrieving Robot Console message information", ex);
				}
			}

			secureTrapRequest.setMessageID(messageID);
			secureTrapRequest.setText(messageText);
		} else {
			// SNMP Message is Status Text
			secureTrapRequest.setText(status.getText());
			secureTrapRequest.setMessageID(" ");
		}

		secureTrapRequest.setNodeDateTime(status.getNodeDateTime());
		secureTrapRequest.setSourceProductIID(status.getNodeProductProductIID());
		secureTrapRequest.setReplyOptions(status.getReplyOptionsList());

		// Get current date/time and pass as StatusKeyData
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());

		String date = Convert.getDateString(cal);

		// Drop the first character of the date string
		secureTrapRequest.setStatusKeyData(date.substring(1));

		secureTrapRequest.setSystemIID(status.getNodeSystemIID());
		secureTrapRequest.setStatusOID(status.getObjectIDInt());
		secureTrapRequest.setSourceProductIID(status.getNodeProductProductIID());
		secureTrapRequest.setType(trapType);

		if (trapType == 6) {
			secureTrapRequest.setSeverity("RS"); // Reply Sent...not in current
			// severity choices
		} else {
			secureTrapRequest.setSeverity(status.getSeverity());
		}

		Product product = null;
		product = getProduct(con, status);

		// Save the trap request only if SNMPv3 traps are enabled for the product
		if (product.isSendSNMPv3Trap()) {
			SNMPSecureTrapRequestDM snmpSecureTrapRequestDM = NetworkMRHelper.getSNMPSecureTrapRequestDM(this.getSuffix());
			try {
				snmpSecureTrapRequestDM.save(con, secureTrapRequest);
				if (wakeUpMonitor) {
					wakeMonitor();
				}
			} catch (DataException ex) {
				String errorText = "SNMP Secure Trap Request could not be created.";
				logger.debug(errorText, ex);
				throw new ActionFailedException(errorText, ex);
			}
		}
	}

	/**
	 * Resolves the system display name the same way as sendALERTPage, then hands the status, that
	 * name, the program and the library to StatusEscalationDM. Any failure propagates to
	 * escalate's catch. The library is trimmed only for the log line.
	 */
	private void callUserExitProgram(Status status, String programName, String programLibrary) throws ResourceUnavailableException, ActionFailedException {

		String systemName = null;
		SystemObjectDM soDM = NetworkMRHelper.getSystemObjectDM(this.getSuffix());

		try {
			SystemObject so = soDM.get(new SystemIID(status.getNodeSystemIID()));
			if (so != null) {
				systemName = so.getAliasName();
				if (" ".equals(systemName)) {
					systemName = so.getName();
				}
			}
		} catch (Exception ex) {
			String errorText = "Unable to get System Object for " + status.getNodeSystemIID();
			logger.debug(errorText, ex);
			throw new ResourceUnavailableException(errorText, ex);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Attempting to call User Exit Program " + programLibrary.trim() + "/" + programName);
		}
		StatusEscalationDM escalationDM = NetworkMRHelper.getStatusEscalationDM(this.getSuffix());

		escalationDM.callUserExitProgram(status, systemName, programName, programLibrary);
	}

	/**
	 * Optional; while it is unset, reply looks up a StatusReplyAM by suffix on each call.
	 */
	public void setStatusReplyAM(StatusReplyAM statusReplyAM) {
		this.statusReplyAM = statusReplyAM;
	}

	/**
	 * Returns an empty array for a null list. Each request is converted, saved with the dm
	 * argument rather than the statusDM field, and marked processed or not. The saved statuses are
	 * returned in request order. Product lookups are cached in prodList for this call only. A
	 * connection failure is logged and yields an empty array.
	 */
	@Override
	public Status[] getStatusesFromStatusRequests(StatusDM dm, StatusRequest[] requestList, ProductIID hostPrdIID) throws ResourceUnavailableException {
		// Iterate through the list of StatusRequests, create a Status from
		// each, save that status, then mark the request as processed.
		if (requestList == null) {
			return new Status[0];
		}

		Vector<Status> stats = new Vector<Status>();
		HashMap<String, Product> prodList = new HashMap<String, Product>();
		Connection con = null;
		try {
			con = getConnectionOrFail();
			for (int i = 0; i < requestList.length; i++) {
				Status newStatus = null;

				// A conversion failure is only logged; newStatus stays null and the request is
				// marked unprocessed below.
				try {
					newStatus = loadStatusFromStatusRequest(con, requestList[i],hostPrdIID, prodList);
				} catch (Exception ex) {
					logger.debug("Status could not be created.", ex);
				}

				if (newStatus != null) {
					try {
						// setProcessedByHost(true) follows the save, so a request marked processed
						// always has a saved Status; a failed save marks it false.
						dm.save(con, newStatus);
						if (logger.isDebugEnabled()) {
							logger.debug("Processed Status Request for OID: " + requestList[i].getObjectIDInt() + " - " + requestList[i].getText());
						}

						// mark the request as processed
						requestList[i].setProcessedByHost(true);
						stats.addElement(newStatus);
					} catch (Exception ex) {
						logger.debug("Status Request for OID: " + newStatus.getObjectIDInt() + " - " + newStatus.getText() + " could not be processed.", ex);
						requestList[i].setProcessedByHost(false);
					}
				} else {
					logger.debug("Status Request for OID: " + requestList[i].getObjectIDInt() + " - " + requestList[i].getText() + " could not be processed.");
					requestList[i].setProcessedByHost(false);
				}

			}

			if (stats.size() > 0) {
				Status[] sts = new Status[stats.size()];
				sts = stats.toArray(sts);
				logger.debug("Returning " + sts.length + " statuses...");
				return sts;
			}

			return new Status[0];
		} catch (ResourceUnavailableException ex) {
			// Only getConnectionOrFail is expected to raise this here; after logging, control
			// falls through the finally to the empty result at the end.
			logger.debug("Error processing the statuses.", ex);
		} finally {
			stats.clear();
			closeEm(con, null, null);
			if (prodList != null) {
				prodList.clear();
			}
		}
		
		return new Status[0];

	}

	/**
	 * Builds a new Status from the request, with host time set to now and acknowledgement waiting
	 * set to true. Assignee, notes and ticket take their defaults. The escalate time comes from
	 * calculateEscalateTime and may be null. Nothing is saved here.
	 */
	private Status loadStatusFromStatusRequest(Connection con, StatusRequest request, ProductIID hostProdIID, HashMap<String, Product> prodList) {
		Timestamp currentDateTime = new Timestamp(0);
		currentDateTime.setTime(System.currentTimeMillis());

		Status status = new Status();

		status.setNodeRequestOID(request.getObjectIDInt());
		status.setNodeSystemIID(request.getNodeSystemIID());
		status.setNodeProductIID(request.getNodeProductIID());
		status.setHostProductIID(hostProdIID.getID());
		status.setNodeProductProductIID(request.getNodeProductProductIID());
		status.setProductName(request.getProductName());
		status.setSeverity(request.getSeverity());
		status.setNodeDateTime(request.getNodeDateTime());
		status.setHostDateTime(currentDateTime);
		status.setText(request.getText());
		status.setAcknowledgedWaiting(true);
		status.setStatusKeyData(request.getRequestKey());
		status.setReplyOptions(request.getReplyOptions());

		// Set the job information
		status.setJobName(request.getJobName());
		status.setJobNumber(request.getJobNumber());
		status.setJobUser(request.getJobUser());

		status.setBinaryData(request.getBinaryData());

		status.setAssignedTo(Status.ASSIGNED_TO_DEFAULT);
		status.setNotes(Status.NOTES_DEFAULT);
		status.setTicket(Status.TICKET_DEFAULT);

		// Reply status "1" marks a status that still needs a reply, which acknowledge refuses
		// until reply moves it on; otherwise it starts at "0".
		if (request.isReplyRequired()) {
			status.setReplyStatus("1");
		} else {
			status.setReplyStatus("0");
		}

		// Now it's time to escalate or not based on the
		// Product escalation criteria
		// The method returns a full escalation date and time
		// (not just the wait time value)
		Timestamp escalateTime = calculateEscalateTime(con, status, prodList);
		
		if (escalateTime != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("This status will be escalated at " + escalateTime.toString());
			}

		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("This status will NOT be escalated.");
			}
		}
		
		// A null escalate time is stored as it is, and escalate later replaces a null with 0.
		status.setEscalateDateTime(escalateTime);

		return status;
	}

	/**
	 * Returns host time plus the shortest positive wait among the enabled methods, for severities
	 * "10", "20" and "30". It returns null for a blank product name, a lookup error, an unknown
	 * product, no enabled method with a positive wait, or any other severity. The per-severity
	 * escalate flags are only logged here. Example: alert on at 300 s, SNMP on at 120 s, SNMPv3 on
	 * at 0 s and user program off give 120 s, so host time T yields T+120000 ms.
	 */
	private Timestamp calculateEscalateTime(Connection con, Status status, HashMap<String, Product> prodList) {

		Product product = null;

		String prodName = status.getProductName();
		
		if (prodName == null || prodName.trim().length() < 1) {
			logger.debug("The product name is missing, and will NOT be escalated.");
			return null;
		}

		// A product found in either source is cached in prodList for the rest of this batch; an
		// unknown name is not cached and is looked up again for each request that names it.
		if (prodList.containsKey(prodName)) {
			product = prodList.get(prodName);
		} else {
			// The lazily fetched managers are stored in the fields, so later calls, including
			// getProduct, use them as well.
			if (productDefaultsDM == null) {
				productDefaultsDM = NetworkMRHelper.getProductDefaultsDM(this.getSuffix());
			}

			try {
				product = (Product) productDefaultsDM.getByName(con, status.getProductName());
				// store found product in a map to minimize db resource usage
				prodList.put(prodName, product); 

			} catch (NoDataException ex) {
				if (logger.isDebugEnabled()) {
					logger.debug("Product Defaults for " + status.getProductName() + " were not found..." + status.getProductName() + " may be a User Application.");
				}
				try {
					if (userApplicationDM == null) {
						userApplicationDM = NetworkMRHelper.getUserApplicationDM(this.getSuffix());
					}
					product = (Product) userApplicationDM.getByName(con, prodName);
					prodList.put(prodName, product);
				} catch (NoDataException ex2) {
					if (logger.isDebugEnabled()) {
						logger.debug("User Application for " + prodName + " was not found.");
					}
				} catch (Exception ex2) {
					logger.error("Error retrieving User Application for Status.", ex2);
					return null;
				}

			} catch (Exception ex) {
				logger.error("Error retrieving Product Defaults for Status.", ex);
				return null;
			}
		}

		if (product != null) {

			int escalateAlertWaitTime = product.getEscalateAlertWaitTime();
			int escalateSNMPWaitTime = product.getEscalateSNMPWaitTime();
			int escalateSNMPv3WaitTime = product.getEscalateSNMPv3WaitTime();
			int escalateUserExitProgramWaitTime = product.getEscalateUserExitProgramWaitTime();

			logger.debug("Escalate Alert Wait Time is " + escalateAlertWaitTime);
			logger.debug("Escalate SNMP Wait Time is " + escalateSNMPWaitTime);
			logger.debug("Escalate SNMPv3 Wait Time is " + escalateSNMPv3WaitTime);
			logger.debug("Escalate User Program Wait Time is " + escalateUserExitProgramWaitTime);

			// A method counts only when it is enabled and its wait is positive; when none
			// qualifies no escalation time is set.
			if ((product.isSendAlertPage() && escalateAlertWaitTime > 0) || (product.isSendSNMPTrap() && escalateSNMPWaitTime > 0) || (product.isSendSNMPv3Trap() && escalateSNMPv3WaitTime > 0) || (product.isCallUserExitProgram() && escalateUserExitProgramWaitTime > 0)) {

				// here product had something to do in escalating
				// find minimum escalate wait time to use as the baseline
				int waitTime = 0;
				// waitTime 0 means no candidate yet, so the first qualifying wait is taken and
				// each later one replaces it only if smaller.
				if (product.isSendAlertPage() && escalateAlertWaitTime > 0) {
					waitTime = escalateAlertWaitTime;
					logger.debug("Setting Wait Time to Alert Wait Time " + escalateAlertWaitTime);
				}
				if (product.isSendSNMPTrap() && escalateSNMPWaitTime > 0 && (waitTime == 0 || escalateSNMPWaitTime < waitTime)) {
					waitTime = escalateSNMPWaitTime;
					logger.debug("Setting Wait Time to SNMP Wait Time " + escalateSNMPWaitTime);
				}
				if (product.isSendSNMPv3Trap() && escalateSNMPv3WaitTime > 0 && (waitTime == 0 || escalateSNMPv3WaitTime < waitTime)) {
					waitTime = escalateSNMPv3WaitTime;
					logger.debug("Setting Wait Time to SNMPv3 Wait Time " + escalateSNMPv3WaitTime);
				}
				if (product.isCallUserExitProgram() && escalateUserExitProgramWaitTime > 0 && (waitTime == 0 || escalateUserExitProgramWaitTime < waitTime)) {
					waitTime = escalateUserExitProgramWaitTime;
					logger.debug("Setting Wait Time to User Program Wait Time " + escalateUserExitProgramWaitTime);
				}

				// escalation wait time is the minimum wait time
				// of an enabled escalation period
				logger.debug("Escalate Wait Time is " + waitTime);

				if (status.getSeverity().equalsIgnoreCase("10")) {
					logger.debug(product.getName() + "'s Escalate Attention Statuses is " + product.isEscalateAttention());
					Timestamp escalateDateTime = new Timestamp(0);
					// The wait is multiplied by 1000 in int before it is added to the long host
					// time; the three severity branches compute the same value.
					escalateDateTime.setTime(status.getHostDateTime().getTime() + (1000 * waitTime));
					return escalateDateTime;

				} else if (status.getSeverity().equalsIgnoreCase("20")) {
					logger.debug(product.getName() + "'s Escalate Warning Statuses is " + product.isEscalateWarning());
					Timestamp escalateDateTime = new Timestamp(0);
					escalateDateTime.setTime(status.getHostDateTime().getTime() + (1000 * waitTime));
					return escalateDateTime;

				} else if (status.getSeverity().equalsIgnoreCase("30")) {
					logger.debug(product.getName() + "'s Escalate Informational Statuses is " + product.isEscalateInformational());
					Timestamp escalateDateTime = new Timestamp(0);
					escalateDateTime.setTime(status.getHostDateTime().getTime() + (1000 * waitTime));
					return escalateDateTime;
				}

			} else {
				// no escalation method is enabled with a wait time
				return null;
			}
		} else {
			// Reached when product defaults raised NoDataException and the user-application lookup
			// also found nothing.
			logger.error("Error retrieving Product for Status' Product " + status.getName());
			return null;
		}

		return null;

	}

}
