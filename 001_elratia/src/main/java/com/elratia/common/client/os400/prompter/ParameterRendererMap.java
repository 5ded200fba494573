/*
 * Maps a GenericParameter's type string, compared without case, to the ParameterRenderer subclass
 * that displays it. A null parameter or type throws NullPointerException, and an unknown type
 * throws IllegalArgumentException with a localized message.
 */
package com.elratia.common.client.os400.prompter;

import com.elratia.common.as400.prompter.busobj.GenericParameter;
import com.elratia.common.core.util.ResourceBundleHandler;

abstract class ParameterRendererMap {
	private final static ResourceBundleHandler rbh = ResourceBundleHandler.getHandler(ParameterRendererMap.class);

	public static ParameterRenderer getRenderer(GenericParameter param) {
		// Uses renderer number 0 and keeps the "more" button for repeatable parameters.
		return getRenderer(param, 0, false);
	}

	public static ParameterRenderer getRenderer(GenericParameter param, int rendererNumber, boolean overrideSingle) {
		if (param == null) {
			throw new NullPointerException("The parameter passed in was null.");
		}

		String type = param.getType();
		if (type == null) {
			throw new NullPointerException("The parameter's type is null.");
		}
		if ("QUAL".equalsIgnoreCase(type)) {
			return new QualifiedParameterRenderer(param, rendererNumber, overrideSingle);
		} else if ("ELEM".equalsIgnoreCase(type)) {
			return new ElementParameterRenderer(param, rendererNumber, overrideSingle);
		} else if ("DATE".equalsIgnoreCase(type)) {
			return new DateParameterRenderer(param, rendererNumber, overrideSingle);
		} else if ("TIME".equalsIgnoreCase(type)) {
			return new TimeParameterRenderer(param, rendererNumber, overrideSingle);
		} else if ("DEC".equalsIgnoreCase(type) || "INT2".equalsIgnoreCase(type)
				|| "INT4".equalsIgnoreCase(type) || "UINT2".equalsIgnoreCase(type)
				|| "UINT4".equalsIgnoreCase(type)) {
			return new NumericParameterRenderer(param, rendererNumber, overrideSingle);
		} else if ("CHAR".equalsIgnoreCase(type) && param.getRangeMinValue() != param.getRangeMaxValue()) {
			return new NumericParameterRenderer(param, rendererNumber, overrideSingle);
		} else if ("CHAR".equalsIgnoreCase(type) || "NAME".equalsIgnoreCase(type)
				|| "GENERIC".equalsIgnoreCase(type) || "VARNAME".equalsIgnoreCase(type)
				|| "SNAME".equalsIgnoreCase(type) || "CNAME".equalsIgnoreCase(type)
				|| "PNAME".equalsIgnoreCase(type) || "LGL".equalsIgnoreCase(type)
				|| "HEX".equalsIgnoreCase(type) || "X".equalsIgnoreCase(type)) {
			return new StringParameterRenderer(param, rendererNumber, overrideSingle);
		} else if ("CMDSTR".equalsIgnoreCase(type) || "CMD".equalsIgnoreCase(type)) {
			return new CommandParameterRenderer(param, rendererNumber, overrideSingle);
		} else {
			throw new IllegalArgumentException(rbh.getMsg("no_renderer", type));
		}
	}
}
