package com.elratia.common.tl.schedule;

import com.elratia.common.tl.processor.Command;

import java.io.Serializable;

/**
 * A schedule reactivity notice for another system; built by the schedule product's data queue parser.
 */
public class CrossSystemReactivityCommand extends Command
{
	private static final long serialVersionUID = 6239478310928715007L;

	/**
	 * Null unless set outside this class, since no constructor or setter fills it.
	 */
	private XSysReact xSysReact;

	public XSysReact getXSysReact()
	{
		return xSysReact;
	}

	/**
	 * The cross-system reactivity record of the data queue entry.
	 */
	public static class XSysReact implements Serializable
	{
		/**
		 * Serialized together with the command, so this value and the command's must both stay
		 * fixed. Otherwise peers holding other values cannot deserialize the command.
		 */
		private static final long serialVersionUID = -4431307930212851417L;

		private String completionCode;
		private String dependentJobName;
		private String dependentJobNumber;
		private String groupName;
		private String dependentSystem;
		private String systemCurrentlyOn;

		public String getCompletionCode()
		{
			return completionCode;
		}

		public String getDependentJobName()
		{
			return dependentJobName;
		}

		public String getDependentJobNumber()
		{
			return dependentJobNumber;
		}

		public String getGroupName()
		{
			return groupName;
		}

		public String getDependentSystem()
		{
			return dependentSystem;
		}

		public String getSystemCurrentlyOn()
		{
			return systemCurrentlyOn;
		}
	}
}
