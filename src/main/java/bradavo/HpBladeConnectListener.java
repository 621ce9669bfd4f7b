/*
 * Connects to an HP Blade OA over SSH as a chain of asynchronous steps: connect, then SHOW
 * ENCLOSURE INFO, SHOW OA INFO and SHOW NETWORK. Each reply arrives in onResponse, which parses it
 * into fields of the HpBladePluginImpl. It then advances phase and sends the next command with
 * itself as listener. On success the node is marked connected and added to HpBladePluginImplMap
 * under its address, and the handler gets true. A transport error or a non-OA enclosure first
 * triggers a disconnect, and the stored cause is reported afterwards.
 */
package bradavo;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import ni.ssh2lib.SSH2ResponseListener;
import ni.ssh2lib.SSH2TransmitCtx;

public class HpBladeConnectListener implements SSH2ResponseListener
{
	ConnectPhase phase = ConnectPhase.GET_CONNECTION;
	HpBladePluginImpl node;
	NodeCommEventHandler nceh;
	/**
	 * Holds the failure cause across the disconnect, so the final callback reports it instead of
	 * the disconnect's own error.
	 */
	Throwable exp;

	HpBladeConnectListener(HpBladePluginImpl node,
						   NodeCommEventHandler nceh)
	{
		this.node = node;
		this.nceh = nceh;
	}
	
	void start()
	{
		phase = ConnectPhase.GET_CONNECTION;
		HpBladeCallbackCtx context = new HpBladeCallbackCtx();
		try 
		{
			context.node = node;
			context.callerCallback = nceh;
			// The configured timeout is scaled by 1000 before connecting; for example, 30 becomes
			// 30000.
			node.hpBladeSshCommand.setTimeout(node.hpBladeSshCommand.timeout * 1000);
			node.hpBladeSshCommand.setAuth();
			// The port is stored as a string. A non-numeric port makes parseInt throw, and the
			// catch reports a communication error without connecting.
			node.hpBladeSshCommand.asynConnect(
										node.hpBladeSshCommand.address,
										Integer.parseInt(node.hpBladeSshCommand.port),
										node.hpBladeSshCommand.user,
										node.hpBladeSshCommand.password,
										this,
										context);
		} catch (Exception e) 
		{
		    // Errors raised before the connection starts go straight to the handler, and no
		    // disconnect is attempted.
		    nceh.handleEvent(
		    		null,
		    		new PluginCommunicationException(e.getMessage()));
		}
	}

	@Override
	public void onResponse(String response, SSH2TransmitCtx ctx) 
	{
		HpBladeCallbackCtx context = (HpBladeCallbackCtx)ctx.userObj;
		NodeCommEventHandler nech = context.callerCallback;
		String ret = "";
		
		try
		{
			// Transport errors take two steps. The first error records the cause and starts a
			// disconnect. The disconnect's reply, with or without an error, then reaches the
			// DISCONNECT handling, which reports that cause.
			if (ctx.error != null) 
			{
				node.hpBladeSshCommand.setConnected(false);
				
				if (phase != ConnectPhase.DISCONNECT)
				{
					exp = ctx.error;
					phase = ConnectPhase.DISCONNECT;
					node.hpBladeSshCommand.asynDisconnect(this, context);
					return;
				}
				else
				{
					// connect and get info failed
					if (exp != null)
					{
						// A PluginOperationFailedException, such as the one set for a non-OA
						// enclosure, passes through unchanged. Other causes are wrapped as
						// communication errors.
						if (exp instanceof PluginOperationFailedException)
							nech.handleEvent(null, exp);
						else
							nech.handleEvent(null, 
									new PluginCommunicationException(exp.getMessage()));
					}
					else
						nech.handleEvent(null, 
								new PluginCommunicationException(ctx.error.getMessage()));
				}
				return;
			}
			
			switch (phase)
			{
			// The reply to the connect itself is not parsed; it only triggers the first command.
			case GET_CONNECTION:
				phase = ConnectPhase.GET_ENCLOSURE_INFO;
				node.hpBladeSshCommand.executeCommand("SHOW ENCLOSURE INFO",
													  this,
													  context);
				break;
				
			case GET_ENCLOSURE_INFO:
				ret = HpBladeResult.getSimpleStringResult(response, "Enclosure Type:");
				ret = ret.trim();
				if (ret.length() > 0)
				{
					node.hpBladeSshCommand.setDeviceType(ret);
				}

				ret = HpBladeResult.getSimpleStringResult(response, "Serial Number:");
				node.serialNumber = ret.trim();

				ret = HpBladeResult.getSimpleStringResult(response, "UUID: ");
				ret = ret.trim();
				// A non-empty UUID is the test for an OA enclosure. Without one, the listener
				// disconnects and later reports "not a HP Blade OA enclosure".
				if (ret.length() > 0)
				{
					node.hpBladeSshCommand.setServiceTag(ret);
					phase = ConnectPhase.GET_OA_INFO;
					node.hpBladeSshCommand.executeCommand("SHOW OA INFO",
														  this,
														  context);
				}
				else
				{
					exp = new PluginOperationFailedException("not a HP Blade OA enclosure");
					phase = ConnectPhase.DISCONNECT;
					node.hpBladeSshCommand.asynDisconnect(this, context);
				}
				break;
				
			case GET_OA_INFO:
				ret = HpBladeResult.getSimpleStringResultEndbySpace(response, "Firmware Ver. :");
				if (ret.length() > 0)				{
					node.fwVersion = ret;
				}
				phase = ConnectPhase.GET_CONSOLE_INFO;
				node.hpBladeSshCommand.executeCommand("SHOW NETWORK",
						  this,
						  context);
				break;
				
			case GET_CONSOLE_INFO:
				ret = HpBladeResult.getSimpleStringResult(response, "Web (HTTP/HTTPS):");
				// Only "Enabled", in any letter case, sets the web console flag. Any other value
				// leaves the field as it was.
				if (ret.length() > 0 && ret.equalsIgnoreCase("Enabled"))				{
					node.webConsoleEnabled = true;
				}
				
				// Connected state and the map entry are set only after all three command replies
				// are handled, just before the handler is told true.
				node.hpBladeSshCommand.setConnected(true);

				HpBladePluginImplMap.addNodeMgmtInstance(
						node.hpBladeSshCommand.address, 
						node);
				
				nech.handleEvent(true, null);
				break;
				
			case DISCONNECT:
				// exp is always set before phase becomes DISCONNECT, by either the transport-error
				// path or the non-OA path.
				nech.handleEvent(null, new PluginOperationFailedException(exp.getMessage()));
				break;
				
			default:
				break;
			}
		}
		catch (Exception e)
		{
			// Parsing or command errors are reported as operation failures, and no disconnect is
			// sent.
			nech.handleEvent(null, new PluginOperationFailedException(e.getMessage()));
		}
	}
}
