package com.elratia.common.server.access;

import com.elratia.common.core.access.AbstractManager;
import com.elratia.common.core.access.DataSet;
import com.elratia.common.core.access.DataSetException;
import com.elratia.common.core.access.ResourceUnavailableException;
import com.elratia.common.core.access.dataset.ArrayDataSet;
import com.elratia.common.core.access.dataset.CachingDataSet;
import com.elratia.common.core.busobj.Proxy;
import com.elratia.common.core.busobj.UserIdentity;
import com.elratia.common.core.dm.IUserListManagerDSP;
import com.elratia.common.core.filter.DataFilter;
import com.elratia.common.core.filter.GenericSortField;
import com.elratia.common.core.filter.SortField;
import com.elratia.common.core.util.ValidationHelper;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A simple way to get a list of users on a server.  This class reads the Unix/Linux style
 * passwd file, which lists usernames and descriptions.  In most modern Unix systems the
 * passwd file does not contain any passwords.  If the path is the default /etc/passwd then
 * any reasonably modern system will not be a problem.  However if you specify an path that
 * contains a list of passwords then you will have a big problem might exist.
 */
public class PasswdUserListDM extends AbstractManager implements IUserListManagerDSP
{

	// Standard fields:
	// user:password:UID:GID:GECOS:directory:shell
	// eg, jdoe:x:16777218:20:John Doe:/Users/jdoe:/bin/bash
	public static final String DEFAULT_PATH = "/etc/passwd";
	public static final char FIELD_DELIMITER = ':';

	private String path;
	private char delimiter;

	public PasswdUserListDM()
	{
		this(DEFAULT_PATH, FIELD_DELIMITER);
	}

	/**
	 * Create a new user list manager.
	 * @param path The path where the user names are stored.
	 * @param delimiter The character that separates the fields.
	 */
	public PasswdUserListDM(String path, char delimiter)
	{
		ValidationHelper.checkForNull("Path", path);

		this.path = path;
		this.delimiter = delimiter;

		setName("COMMON.UserListManagerDSP");
	}

	/**
	 * @return Returns the path.
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * Returns user names whose lower-cased form starts with the lower-cased criteria; null or
	 * empty criteria returns every user. Any read failure becomes a ResourceUnavailableException.
	 */
	public String[] getUsers(UserIdentity ignored, String criteria) throws ResourceUnavailableException
	{
		List<Proxy> list = null;

		try
		{
			list = listUsers();
		}
		catch (Exception ex)
		{
			throw new ResourceUnavailableException("Unable to obtain a user list", ex);
		}

		// Keep only the users whose names start with the criteria, ignoring case.
		if (criteria != null && criteria.length() > 0)
		{
			// Both sides are lower-cased so that "JD" matches "jdoe".
			String lowercaseCriteria = criteria.toLowerCase();
			Iterator<Proxy> iterator = list.iterator();
			while (iterator.hasNext())
			{
				String username = iterator.next().getName();
				String lowerUsername = username.toLowerCase();

				if (!lowerUsername.startsWith(lowercaseCriteria))
					iterator.remove();
			}
		}

		String[] array = new String[list.size()];
		for (int i = 0; i < array.length; i++)
		{
			array[i] = list.get(i).getName();
		}

		return array;
	}

	/**
	 * Reads the file again on every call, so each result reflects the file's current contents.
	 */
	protected List<Proxy> listUsers() throws IOException
	{
		ArrayList<Proxy> list = new ArrayList<Proxy>();

		String s;
		String[] pieces;
		String username;
		String desc;
		// The delimiter is quoted because split takes a regular expression, and characters such as
		// '|' or '.' would otherwise be treated as regex operators.
		String stringDelimiter = Pattern.quote(Character.toString(delimiter));
		String[] gecosPieces;
		Proxy p;

		FileReader fr = null;
		try
		{
			fr = new FileReader(path);
			BufferedReader br = new BufferedReader(fr);

			while ((s = br.readLine()) != null)
			{
				pieces = s.split(stringDelimiter);

				// Lines with no delimiter, including blank lines, are skipped.
				if (pieces.length > 1)
				{
					username = pieces[0];

					if (username.length() == 0)
						continue;
					
					// Single-character names that are not a letter or digit are skipped, which
					// drops lines such as "+:" or "-:".
					if (username.length() == 1 && !Character.isLetterOrDigit(username.charAt(0)))
						continue;
					
					desc = null;

					// The fifth field is GECOS. Because split drops trailing empty strings, a line
					// with empty trailing fields may have fewer than five pieces and then gets no
					// description.
					if (pieces.length >= 5)
						desc = pieces[4];

					p = new Proxy();
					p.setName(username);

					if (desc != null && desc.length() > 0)
					{
						// Only the first comma-separated GECOS part is kept, so "John Doe,Room
						// 1,555" gives "John Doe".
						gecosPieces = desc.split(",");

						if (gecosPieces.length > 0)
						{
							p.setDescription(gecosPieces[0]);
						}
						else
							p.setDescription("");
					}

					// A user with no GECOS text keeps whatever default description Proxy has.
					list.add(p);
				}
			}
		}
		finally
		{
			// Closing the FileReader also releases the file; the BufferedReader holds no other
			// resource.
			if (fr != null)
				try { fr.close(); } catch (Exception ignore) {}
		}

		return list;
	}

	public DataSet<Proxy> getDataSet(UserIdentity uidy, DataFilter filter, SortField sort)
		throws DataSetException, ResourceUnavailableException
	{
		try
		{
			List<Proxy> list = listUsers();
			Proxy[] array = new Proxy[list.size()];
			list.toArray(array);

			SortField sf = sort;
			if (sort == null)
				sf = new GenericSortField(Proxy.SORT_NAME, SortField.SORT_ASCENDING);

			Proxy.sort(array, sf);

			return new ArrayDataSet<Proxy>(array);
		}
		catch (Exception ex)
		{
			throw new ResourceUnavailableException("Unable to obtain a list of users.", ex);
		}
	}

	/**
	 * Command-line check: an optional first argument is the file path and an optional second
	 * argument is the name prefix to match.
	 */
	public static void main(String[] args) throws Exception
	{
		String path = PasswdUserListDM.DEFAULT_PATH;
		String criteria = null;

		if (args.length > 0)
			path = args[0];

		if (args.length > 1)
			criteria = args[1];

		PasswdUserListDM dm = new PasswdUserListDM(path, PasswdUserListDM.FIELD_DELIMITER);
		String[] array = dm.getUsers((UserIdentity)null, criteria);
		System.out.println(Arrays.toString(array));

		DataSet<Proxy> ds = dm.getDataSet(null, null, new GenericSortField(Proxy.SORT_NAME, SortField.SORT_DESCENDING));

		CachingDataSet<Proxy> cds = new CachingDataSet<Proxy>(ds);

		for (Proxy p : cds)
		{
			System.out.println(p.getName() + ": " + p.getDescription());
		}
	}
}
