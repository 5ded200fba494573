/*
 * Converts date strings between layouts by calling one host program through a shared PCML
 * document. Each public method borrows a pooled connection, then, while holding the lock on the
 * shared pcml object, binds that connection, points the program entry at the configured library,
 * loads date1 with the caller's value, resets date2 and jul, picks a function code, runs the call
 * and returns date2 trimmed. The methods differ only in the function code and the error message.
 * Once borrowed, the connection goes back to the pool in every outcome.
 */
package com.elratia.common.as400.access;

import com.elratia.common.as400.dm.DateConversionProgramCallDM;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SecureAS400;
import com.ibm.as400.data.PcmlException;

public class DateConversionProgramCallPCML extends AbstractProgramCallManager implements DateConversionProgramCallDM {

	/**
	 * Used both as the object name in the program path and as the prefix of every PCML element
	 * name, for example RSL019.date1.
	 */
	private static final String DATE_FORMAT_PGM = "RSL019";

	private String library = "*LIBL";

	/**
	 * Passes the PCML resource name and the pool name to the superclass; a PcmlException raised
	 * there stops construction.
	 */
	public DateConversionProgramCallPCML(String nameOfPool) throws PcmlException {
		super("com.elratia.common.as400.access.rsl019", nameOfPool);
		this.setName("COMMON.DateConversionProgramCallDM");
	}

	@Override
	public String getYMDFromSystemFormat(String date) throws ResourceUnavailableException {
		// Borrowed outside the try, so a failed borrow goes straight to the caller and nothing is
		// released.
		WrappedAS400 as400 = this.borrowConnection();
		String s;
		try {
			// Every thread using this manager shares the pcml object. Holding its lock keeps the
			// system binding, the inputs set here and the output read back from mixing with
			// another call.
			synchronized (this.pcml) {
				// A WrappedAS400Secure is bound as a SecureAS400, and any other wrapper is bound
				// as an AS400.
				if (as400 instanceof WrappedAS400Secure) {
					this.pcml.setSystem((SecureAS400) as400);
				} else {
					this.pcml.setSystem((AS400) as400);
				}
				String path = "/QSYS.lib/" + this.library.trim() + ".lib/" + DATE_FORMAT_PGM + ".pgm";
				this.pcml.setPath(DATE_FORMAT_PGM, path);

				this.pcml.setValue(DATE_FORMAT_PGM + ".date1", date);
				// date2 and jul are reset to zeros so that values an earlier call left in the
				// shared document are not sent in again.
				this.pcml.setValue(DATE_FORMAT_PGM + ".date2", "000000");
				this.pcml.setValue(DATE_FORMAT_PGM + ".jul", "00000");
				this.pcml.setValue(DATE_FORMAT_PGM + ".func", "7"); // 7=SYSTEM TO YMD

				this.pcml.setValue(DATE_FORMAT_PGM + ".err", " ");

				this.doCall(DATE_FORMAT_PGM);
				String data = (String) this.pcml.getValue(DATE_FORMAT_PGM + ".date2");
				// Trimming removes padding around the converted value, and a blank result becomes
				// an empty string.
				data = data.trim();
				s = data;
			}
		} catch (Exception ex) {
			// A ResourceUnavailableException raised inside the try is rethrown unchanged. Any
			// other exception is wrapped with a message that names this conversion.
			if (ex instanceof ResourceUnavailableException) {
				throw (ResourceUnavailableException) ex;
			}
			throw new ResourceUnavailableException("Unable to convert date to YMD from System Format", ex);
		} finally {
			// Runs after the lock is released and returns the connection whether the call
			// succeeded or failed.
			this.releaseConnection(as400);
		}
		return s;
	}

	/**
	 * Same sequence as getYMDFromSystemFormat with function code 8; only the code and the error
	 * message differ.
	 */
	@Override
	public String getSystemFormatFromYMD(String date) throws ResourceUnavailableException {
		WrappedAS400 as400 = this.borrowConnection();
		String s;
		try {
			synchronized (this.pcml) {
				if (as400 instanceof WrappedAS400Secure) {
					this.pcml.setSystem((SecureAS400) as400);
				} else {
					this.pcml.setSystem((AS400) as400);
				}
				String path = "/QSYS.lib/" + this.library.trim() + ".lib/" + DATE_FORMAT_PGM + ".pgm";
				this.pcml.setPath(DATE_FORMAT_PGM, path);

				this.pcml.setValue(DATE_FORMAT_PGM + ".date1", date);
				this.pcml.setValue(DATE_FORMAT_PGM + ".date2", "000000");
				this.pcml.setValue(DATE_FORMAT_PGM + ".jul", "00000");
				this.pcml.setValue(DATE_FORMAT_PGM + ".func", "8"); // 8=YMD TO SYSTEM

				this.pcml.setValue(DATE_FORMAT_PGM + ".err", " ");

				this.doCall(DATE_FORMAT_PGM);
				String data = (String) this.pcml.getValue(DATE_FORMAT_PGM + ".date2");
				data = data.trim();
				s = data;
			}
		} catch (Exception ex) {
			if (ex instanceof ResourceUnavailableException) {
				throw (ResourceUnavailableException) ex;
			}
			throw new ResourceUnavailableException("Unable to convert date to System Format from YMD", ex);
		} finally {
			this.releaseConnection(as400);
		}
		return s;
	}

	/**
	 * Same sequence as getYMDFromSystemFormat with function code 6; only the code and the error
	 * message differ.
	 */
	@Override
	public String getMDYFormatFromYMDFormat(String date) throws ResourceUnavailableException {
		WrappedAS400 as400 = this.borrowConnection();
		String s;
		try {
			synchronized (this.pcml) {
				if (as400 instanceof WrappedAS400Secure) {
					this.pcml.setSystem((SecureAS400) as400);
				} else {
					this.pcml.setSystem((AS400) as400);
				}
				String path = "/QSYS.lib/" + this.library.trim() + ".lib/" + DATE_FORMAT_PGM + ".pgm";
				this.pcml.setPath(DATE_FORMAT_PGM, path);

				this.pcml.setValue(DATE_FORMAT_PGM + ".date1", date);
				this.pcml.setValue(DATE_FORMAT_PGM + ".date2", "000000");
				this.pcml.setValue(DATE_FORMAT_PGM + ".jul", "00000");
				this.pcml.setValue(DATE_FORMAT_PGM + ".func", "6"); // 6=YMD TO MDY

				this.pcml.setValue(DATE_FORMAT_PGM + ".err", " ");

				this.doCall(DATE_FORMAT_PGM);
				String data = (String) this.pcml.getValue(DATE_FORMAT_PGM + ".date2");
				data = data.trim();
				s = data;
			}
		} catch (Exception ex) {
			if (ex instanceof ResourceUnavailableException) {
				throw (ResourceUnavailableException) ex;
			}
			throw new ResourceUnavailableException("Unable to convert date to MDY from YMD", ex);
		} finally {
			this.releaseConnection(as400);
		}
		return s;
	}

	/**
	 * Same sequence as getYMDFromSystemFormat with function code 5; only the code and the error
	 * message differ.
	 */
	@Override
	public String getYMDFormatFromMDYFormat(String date) throws ResourceUnavailableException {
		WrappedAS400 as400 = this.borrowConnection();
		String s;
		try {
			synchronized (this.pcml) {
				if (as400 instanceof WrappedAS400Secure) {
					this.pcml.setSystem((SecureAS400) as400);
				} else {
					this.pcml.setSystem((AS400) as400);
				}
				String path = "/QSYS.lib/" + this.library.trim() + ".lib/" + DATE_FORMAT_PGM + ".pgm";
				this.pcml.setPath(DATE_FORMAT_PGM, path);

				this.pcml.setValue(DATE_FORMAT_PGM + ".date1", date);
				this.pcml.setValue(DATE_FORMAT_PGM + ".date2", "000000");
				this.pcml.setValue(DATE_FORMAT_PGM + ".jul", "00000");
				this.pcml.setValue(DATE_FORMAT_PGM + ".func", "5"); // 5=MDY TO YMD

				this.pcml.setValue(DATE_FORMAT_PGM + ".err", " ");

				this.doCall(DATE_FORMAT_PGM);
				String data = (String) this.pcml.getValue(DATE_FORMAT_PGM + ".date2");
				data = data.trim();
				s = data;
			}
		} catch (Exception ex) {
			if (ex instanceof ResourceUnavailableException) {
				throw (ResourceUnavailableException) ex;
			}
			throw new ResourceUnavailableException("Unable to convert date to YMD from MDY", ex);
		} finally {
			this.releaseConnection(as400);
		}
		return s;
	}

	/**
	 * Same sequence as getYMDFromSystemFormat with function code 0; the result is whatever the
	 * program leaves in date2, trimmed.
	 */
	@Override
	public String getDMYFormatFromYMDFormat(String date) throws ResourceUnavailableException {
		WrappedAS400 as400 = this.borrowConnection();
		String s;
		try {
			synchronized (this.pcml) {
				if (as400 instanceof WrappedAS400Secure) {
					this.pcml.setSystem((SecureAS400) as400);
				} else {
					this.pcml.setSystem((AS400) as400);
				}
				String path = "/QSYS.lib/" + this.library.trim() + ".lib/" + DATE_FORMAT_PGM + ".pgm";
				this.pcml.setPath(DATE_FORMAT_PGM, path);

				this.pcml.setValue(DATE_FORMAT_PGM + ".date1", date);
				this.pcml.setValue(DATE_FORMAT_PGM + ".date2", "000000");
				this.pcml.setValue(DATE_FORMAT_PGM + ".jul", "00000");
				this.pcml.setValue(DATE_FORMAT_PGM + ".func", "0");

				this.pcml.setValue(DATE_FORMAT_PGM + ".err", " ");

				this.doCall(DATE_FORMAT_PGM);
				String data = (String) this.pcml.getValue(DATE_FORMAT_PGM + ".date2");
				data = data.trim();
				s = data;
			}
		} catch (Exception ex) {
			if (ex instanceof ResourceUnavailableException) {
				throw (ResourceUnavailableException) ex;
			}
			throw new ResourceUnavailableException("Unable to convert date to DMY from YMD", ex);
		} finally {
			this.releaseConnection(as400);
		}
		return s;
	}

	/**
	 * Same sequence as getYMDFromSystemFormat with function code 9; the result is whatever the
	 * program leaves in date2, trimmed.
	 */
	@Override
	public String getYMDFormatFromDMYFormat(String date) throws ResourceUnavailableException {
		WrappedAS400 as400 = this.borrowConnection();
		String s;
		try {
			synchronized (this.pcml) {
				if (as400 instanceof WrappedAS400Secure) {
					this.pcml.setSystem((SecureAS400) as400);
				} else {
					this.pcml.setSystem((AS400) as400);
				}
				String path = "/QSYS.lib/" + this.library.trim() + ".lib/" + DATE_FORMAT_PGM + ".pgm";
				this.pcml.setPath(DATE_FORMAT_PGM, path);

				this.pcml.setValue(DATE_FORMAT_PGM + ".date1", date);
				this.pcml.setValue(DATE_FORMAT_PGM + ".date2", "000000");
				this.pcml.setValue(DATE_FORMAT_PGM + ".jul", "00000");
				this.pcml.setValue(DATE_FORMAT_PGM + ".func", "9");

				this.pcml.setValue(DATE_FORMAT_PGM + ".err", " ");

				this.doCall(DATE_FORMAT_PGM);
				String data = (String) this.pcml.getValue(DATE_FORMAT_PGM + ".date2");
				data = data.trim();
				s = data;
			}
		} catch (Exception ex) {
			if (ex instanceof ResourceUnavailableException) {
				throw (ResourceUnavailableException) ex;
			}
			throw new ResourceUnavailableException("Unable to convert date to YMD from DMY", ex);
		} finally {
			this.releaseConnection(as400);
		}
		return s;
	}

}
