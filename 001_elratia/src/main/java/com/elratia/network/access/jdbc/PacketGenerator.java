/*
 * Fills a Packet from one row of a JDBC result set, one field per numbered pass, under a generator
 * base class constructed with 9 and the label Packet. constructObject supplies the empty Packet
 * that getDataFromRS then populates pass by pass. The pass 9 fallback name reads the OID set in
 * pass 1, so pass 1 must run before pass 9.
 */
package com.elratia.network.access.jdbc;

import com.elratia.common.access.AbstractBusObjGenerator;
import com.elratia.common.core.network.Packet;
import com.elratia.common.core.network.PacketDM;
import com.elratia.common.core.util.Convert;
import com.elratia.common.core.util.ValidationHelper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;

public class PacketGenerator extends AbstractBusObjGenerator
{

	private NumberFormat numFormat = NumberFormat.getIntegerInstance();
	private PacketDM packetDM = null;

	public PacketGenerator(PacketDM packetDM)
	{
		super(9, "Packet");
		this.packetDM = packetDM;

		// Pads to at least ten digits without separators, so OID 42 formats as 0000000042.
		numFormat.setMinimumIntegerDigits(10);
		numFormat.setGroupingUsed(false);
	}

	@Override
	protected Object constructObject()
	{
		return (Object) new Packet();
	}

	@Override
	protected void getDataFromRS(ResultSet rs, Object object, int pass) throws SQLException
	{

		ValidationHelper.checkForNull("ResultSet", rs);
		ValidationHelper.checkForNull("Object", object);

		Packet packet = (Packet) object;

		// Only passes 1 through 9 set a field; 0, a negative number or 10 reaches the default and
		// throws.
		switch (pass)
		{
			case 1:
			{
				packet.setOID(rs.getInt("PKHOID"));
				break;
			}
			case 2:
			{
				packet.setProductHeaderOID(rs.getInt("PKHPRHOID"));
				break;
			}
			case 3:
			{
				packet.setCreateDateTime(rs.getTimestamp("PKHCRTDT"));
				break;
			}
			case 4:
			{
				packet.setCreator(Convert.trimR(rs.getString("PKHCRTR")));
				break;
			}
			case 5:
			{
				packet.setInstallDateTime(rs.getTimestamp("PKHINSDT"));
				break;
			}
			case 6:
			{
				packet.setDescription(Convert.trimR(rs.getString("PKHDESC")));
				break;
			}
			case 7:
			{
				packet.setType(rs.getInt("PKHTYPE"));
				break;
			}
			case 8:
			{
				String legacy = rs.getString("PKHLEGACY").trim();
				packet.setLegacy(Convert.zeroOneToBoolean(legacy));
				break;
			}
			case 9:
			{
				try
				{
					// Try to get a more user friendly name from the packet
					// data manager.
					packet.setName(packetDM.getPacketName(packet));
				} catch (Exception ex)
				{
					// If that fails we'll handle it here by generating a name
					// from the product code and the OID.
					String prdCode = rs.getString("PRHPRC").trim();
					// Any exception from the data manager lands here, including one raised because
					// packetDM is null. Product code ABC and OID 42 give ABC0000000042, so the row
					// must carry the PRHPRC column.
					packet.setName(prdCode + numFormat.format(packet.getOID()));
				}
				break;
			}
			default:
			{
				throw new IllegalArgumentException("Pass number argument exceeds maximum.");
			}
		}
	}
}
