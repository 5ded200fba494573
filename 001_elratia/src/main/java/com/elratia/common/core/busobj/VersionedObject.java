package com.elratia.common.core.busobj;

import com.elratia.common.core.util.NativeSz;
import com.elratia.common.core.util.TargetVersionInfo;
import com.elratia.common.core.util.VersionedObjectOutputStream;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.HashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This abstract class must be extended to support custom serialization. This is needed to allow 
 * the transmission of objects between machines with versions different software. In most 
 * cases, objects will be serialized, then deserialized using the same version of the software, in 
 * which case, assuming default serialization works properly, there is no need to extend this 
 * class. When transmitting between different versions, however, default serialization will not 
 * work properly. An example of this is a class that contains a java.sql.Date between an old version 
 * and a new version, the new version uses a java.sql.Timestamp in it structure. Default serialization 
 * will either fail (if the serialVersionUID has been changed), or will fail the initialization of 
 * the java.sql.Timestamp (if the serialVersionUID has not been changed.) This class holds an 
 * internal version number and allows a class to override the serialization/deserialization 
 * to provide an adjustment layer between the various versions of a class. 
 */
public abstract class VersionedObject implements Externalizable
{
	/**
	 * Logs at debug level only, both for the newer-version warning and for adjustment failures
	 * before they are rethrown.
	 */
	private final static Logger logger = LogManager.getLogger(VersionedObject.class);

	/**
	 * This serialVersionUID should never be retired.
	 */
	private static final long serialVersionUID = 221133114411551166L;

	/**
	 * Test for equality by checking for the same class and comparing the version information.
	 * 
	 */
	public boolean equals(Object o)
	{
		if (o == null)
			return false;

		// Exact class match, so a subclass instance never equals its parent even when the version
		// info matches.
		if (!o.getClass().equals(this.getClass()))
			return false;

		VersionedObject vo = (VersionedObject) o;

		// Equality rests only on the version info each side fills in, never on field values, so
		// two objects of one class with different data compare equal.
		TargetVersionInfo theirVersion = new TargetVersionInfo();
		vo.fillInVersion(theirVersion);

		TargetVersionInfo myVersion = new TargetVersionInfo();
		this.fillInVersion(myVersion);

		return myVersion.equals(theirVersion);
	}

	/**
	 * Reads the object from the stream. The TargetVersionInfo object is read, then the
	 * object's adjustForReading method is called to allow the object's data to be updated to
	 * the version on this ends. After all this, the object's afterReading method is called
	 * to allow the object to do some post config work.
	 * <br><br>
	 * Note: The run-time ClassNotFoundException will be propagated if thrown. IOExceptions
	 *       will be the summary exception also containing the initial exception.
	 * 
	 * @param in The stream to read.
	 */
	public final void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// The version header is always the first object on the stream; writeExternal writes it
		// before any field data.
		TargetVersionInfo theirVersion = (TargetVersionInfo) in.readObject();

		// See if my class is valid for reading the object.
		TargetVersionInfo myVersion = new TargetVersionInfo();
		this.fillInVersion(myVersion);

		// Only results 1 and 3 are named here; any other result takes the field map path.
		int versionTest = myVersion.testCompatibility(theirVersion);

		// 3: the data on the stream is newer than this class
		if (versionTest == 3)
			logger.debug("Warning: Attempting to read a newer version of " + this.getClass().getName());

		// 1: the data on the stream has the same version as this class
		if (versionTest == 1)
		{
			// Data on the stream is the same as my internal version, deserialize it using the
			// standard java deserialization.
			com.elratia.common.core.util.NativeSz.readObject(in, this);
		}
		else
		{
			// Every version that is not an exact match is read through a field map, including
			// newer data (3), which is only logged first.
			ObjectFieldMap map = new ObjectFieldMap();
			com.elratia.common.core.util.NativeSz.copyStreamToMap(in, map);

			// New version on stream, found value map...
			// Do any necessary adjustments.
			try
			{
				// The subclass must adjust the map before it is copied onto the object, because
				// copyMapToObject applies whatever keys remain.
				this.adjustForReading(theirVersion, map);
				com.elratia.common.core.util.NativeSz.copyMapToObject(map, this);
			}
			catch (RuntimeException ex)
			{
				// Runtime failures from adjusting or copying are wrapped in an IOException with
				// the original as cause; IOExceptions thrown by adjustForReading pass through
				// unwrapped.
				String message = "Error deserializing object " + this.getClass().getName();

				logger.debug(message + "\n" + theirVersion, ex);

				IOException ioex = new IOException(message);
				ioex.initCause(ex);

				throw ioex;
			}
		}

		// This method can be overriden to allow additional logic that needs to be done
		// after the object has been built.
		afterReading();
	}

	/**
	 * This method is called by readExternal after all of the object has been read and
	 * initialized. It can be overriden to do additional logic that is needed in the object.
	 * 
	 * @throws IOException
	 */
	protected void afterReading() throws IOException
	{
		// This method is implemented to do nothing in case one is not implemented by the 
		// implementing class.
	}

	/**
	 * This method is called by readExternal to turn the object's Map, along with information 
	 * about the version of the object being read into their version of the object.
	 * 
	 * @param version Version info of the data being read.
	 * @param fieldMap A Map containing all fields' values that were sent in the stream.
	 */
	protected abstract void adjustForReading(TargetVersionInfo version, ObjectFieldMap fieldMap)
		throws IOException;

	/**
	 * Writes the object to the stream. The data is adjusted for the target version if 
	 * necessary.
	 * 
	 * @param out The stream to write to.
	 */
	public final void writeExternal(ObjectOutput out) throws IOException
	{
		// Runs before the version is read, so changes made here are part of whatever is written.
		beforeWriting();

		TargetVersionInfo myVersion = new TargetVersionInfo();
		this.fillInVersion(myVersion);

		TargetVersionInfo theirVersion = null;

		// Only a VersionedObjectOutputStream can carry the receiver's version; on any other stream
		// the object is written as its own version.
		if (out instanceof VersionedObjectOutputStream)
		{
			// Pick up their version information from the stream.
			VersionedObjectOutputStream voos = (VersionedObjectOutputStream) out;
			theirVersion = voos.getTargetVersionInfo();
		}

		// Assume same for now.
		int versionTest = 1;

		// If we have version info from the other side, use it to see what to do.
		if (theirVersion != null)
			versionTest = myVersion.testCompatibility(theirVersion);

		// Same-version or older-receiver cases (1 and 3 as named on the reading side) write native
		// fields under this class's own version header.
		if (versionTest == 1
			|| versionTest == 3)
		{
			out.writeObject(myVersion);
			com.elratia.common.core.util.NativeSz.writeObject(out, this);
		}
		else
		{
			// Any other result makes a field map so adjustForWriting can reshape the data for the
			// receiver.
			ObjectFieldMap map = new ObjectFieldMap();
			com.elratia.common.core.util.NativeSz.copyFieldsToMap(this, map);

			// The other side uses a different version, adjust the field map for it.
			adjustForWriting(theirVersion, map);

			// The header carries the receiver's version, not ours, so the reader sees data that
			// matches its own class.
			out.writeObject(theirVersion);
			com.elratia.common.core.util.NativeSz.writeMapToStream(out, map);
		}
	}

	/**
	 * The beforeWriting method can be overwritten to make any adjustments to the object 
	 * before it is serialized.
	 */
	protected void beforeWriting() throws IOException
	{
		// This method is implemented to do nothing if a subclass has not implemented its own.
	}

	/**
	 * This method is called by writeExternal to allow the object to modify the map containing 
	 * all of the data used for the serialization.
	 * 
	 * @param version Version info of the target the data is written for.
	 * @param fieldMap A Map containing all fields' values that will be written to the stream.
	 */
	protected abstract void adjustForWriting(TargetVersionInfo version, ObjectFieldMap fieldMap)
		throws IOException;

	/**
	 * Subclasses of this class must implement this method. They must add all version 
	 * information that the class is currently aware of.
	 * 
	 * @param version An empty TargetVersionInfo that should have all of the versions 
	 *        information for this class added.
	 */
	protected abstract void fillInVersion(TargetVersionInfo version);

	/**
	 * This class is used to hold values coming from deserialization and passed to adjustForReading
	 * to allow the values to be adjusted to fit the current object. Only String keys are allowed.
	 * The put method is overridden so that an error will be thrown if a duplicate key is used.
	 */
	public class ObjectFieldMap extends HashMap
	{
		/**
		 * This overridden method can only be used for String keys. An IllegalStateException will 
		 * be thrown if this method is called with a key that has already had it's value set.
		 */
		public Object put(Object key, Object value)
		{
			// A null key fails here with a NullPointerException from getClass rather than the
			// IllegalArgumentException.
			if (!(key instanceof java.lang.String))
				throw new IllegalArgumentException("The key passed in must be a String: "
					+ key.getClass().getName());

			// A key already mapped to null is not seen as set, so it can be put a second time.
			if (this.get(key) != null)
				throw new IllegalStateException("The field " + key + " has already been set.");

			return super.put(key, value);
		}

		/**
		 * This overridden method can only be used for String keys.
		 */
		public Object replace(Object key, Object value)
		{
			// Use replace to overwrite a field that put has already set; it skips the duplicate
			// check.
			if (!(key instanceof java.lang.String))
				throw new IllegalArgumentException("The key passed in must be a String: "
					+ key.getClass().getName());

			return super.put(key, value);
		}
	}
}
