package bradavo;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.PluginMgmt;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator 
{
	/**
	 * Static so getContext can hand the bundle context to package code; it is null before start
	 * and after stop.
	 */
	private static BundleContext context;
	private ServiceRegistration reg;
    static BundleContext getContext() 
    {
        return context;
    }
    /**
     * Called when plug-in is starting
     * 
     *  Adds the plug-in extension os service
     */
    public void start(BundleContext bundleContext) throws Exception 
    {
    	PluginLogger.info("HP Blade OA plug-in launched...");
        Activator.context = bundleContext;
		
        // Registered under the PluginMgmt interface name with no properties; reg is kept so stop
        // can unregister it.
        reg = Activator.context.registerService(PluginMgmt.class.getName(),
        										HpBladePluginMgmt.getInstance(),
        										null);
    }
    /**
     * Called when plug-in is stopping
     * 
     *  Removes the plug-in extension os service
     */
    public void stop(BundleContext bundleContext) throws Exception 
    {
    	PluginLogger.info("HP Blade OA plug-in stopped...");
        Activator.context = null;
        reg.unregister();
    }
}
