/*
 * Parses the plain-text output of management commands into values: labels, table rows,
 * temperatures and per-component health. Most helpers find the first occurrence of a label and
 * return the text after it, up to a terminator (newline, space, dot or CRLF). The result is
 * trimmed, and the helper returns "" when the label or terminator is missing. The slot helpers
 * scan the table rows between a line starting with "--- " and one starting with "Totals:".
 * getHealth splits the text on a component heading and reads each section's Health or Status
 * value, returning null when none is found.
 */
package bradavo;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.Component;
import com.intel.dcm.intf.plugin.helpers.ComponentFaultHelper;
import com.intel.dcm.intf.plugin.helpers.EntityHealthData;

import java.util.ArrayList;

public class HpBladeResult {

   /**
    * Lines are split on a bare "\n", so a "\r" from CRLF output stays at the end of each piece
    * until a trim() removes it.
    */
   public final static String END = "\n";
   public final static String ENCLOSURE_UUID = "UUID: ";
   public final static String ENCLOSURE_TYPE = "Enclosure Type:";
   public final static String SERIAL_NUMBER = "Serial Number:";
   public final static String SPACE = " ";
   public final static String TAB = "\t";
   public final static String DOT = ".";
   /**
    * Used where the value must end at a full CRLF, as in getSimpleStringResultEndbyNewLine and
    * getHealth.
    */
   public static final String NEWLINE = "\r\n";
   public static final String SERVER_MNG_PROCESSOR_INFO = "Management Processor Information:";
   public static final String SERVER_MAC_ADDR = "MAC Address: ";
   public static final String SERVER_IP_ADDR = "IP Address: ";
   public static final String SERVER_UUID = "UUID: ";
   public static final String ENCLO_INST_POWER = "Present Power: ";
   public static final String SERVER_INST_POWER = "Current Wattage used: ";
   public static final String SERVER_POWER_ONOFF = "Power: ";
   public static final String BladeName = "Name: ";
   public static final String TypeName = "Type: ";
   public static final String SERVER_TEMP_INFO = "Temperature Information";
   public static final String SERVER_TEMP_AMBIENT = "Ambient Zone";
   public static final String PRODUCT_NAME = "Product Name:";

   public static final String ENCLOSURE_POWER_LIMIT_RANGE = "range";
   public static final String ENCLOSURE_SET_POWER_LIMIT = "Set Power Limit: ";
   public static final String OA_FW_VERSION = "Firmware Ver. :" ;
   public static final String NW_HTTP_CONFIG = "Web (HTTP/HTTPS):" ;

   public static final String STATUS_STRING = "Status:";
   public static final String HEALTH_STRING = "Health:";
   /**
    * Differs from STATUS_STRING by the space before the colon, so the two labels never match each
    * other.
    */
   public static final String STATUS_STRING2 = "Status :";
   
   /**
    * Maps a Component to the heading text that getHealth searches for. For any other component it
    * returns null, and getHealth then finds no section (or catches the failed split) and returns
    * null.
    */
   private static String getName(Component c) {
       switch (c) {
       case SYSTEM:
           return "Enclosure";

       case MANAGEMENT_MODULE:
           return "Onboard Administrator";

       case FAN:
           return "Cooling Subsystem";

       case IO_MODULE:
           return "Interconnect Module";

       case POWER_SUPPLY:
           return "Power Subsystem";

       case BLADE:
           return "Blade";

       default:
           break;
       }
       return null;
   }

    /**
     * The value runs from the end of the label to the next "\n". Example: base "Serial Number:
     * AB12\n" with SERIAL_NUMBER (14 chars) finds "\n" at 18 > 14 and returns "AB12". A label
     * followed directly by "\n", or with no "\n" after it, yields "".
     */
    public static String getSimpleStringResult(String base, String compare){
        String result = "";
        if(base.contains(compare)){
            int index = base.indexOf(compare);
            String temp = base.substring(index);
            index = temp.indexOf(END);
            if(index > compare.length()){
                result = temp.substring(compare.length(), index);
            }
        }
        return result.trim();
    }

    /**
     * After the label, leading whitespace is trimmed, so if the label ends its line the value is
     * taken from the next line. Example: "Present Power: 1450 Watts" gives "1450". A value with no
     * space after it gives "".
     */
    public static String getSimpleStringResultEndbySpace(String base, String compare){
        String result = "";
        if(base.contains(compare)){
            int index = base.indexOf(compare) + compare.length();
            String temp = base.substring(index);
            temp = temp.trim();
            index = temp.indexOf(SPACE);
            if(index > 0){
                result = temp.substring(0, index);
            }
        }
        return result.trim();
    }

    /**
     * Same as the space variant but stops at the first '.'. For example, text "4.10 ..." after the
     * label gives "4", and a value with no dot gives "".
     */
    public static String getSimpleStringResultEndbyDot(String base, String compare){
        String result = "";
        if(base.contains(compare)){
            int index = base.indexOf(compare) + compare.length();
            String temp = base.substring(index);
            temp = temp.trim();
            index = temp.indexOf(DOT);
            if(index > 0){
                result = temp.substring(0, index);
            }
        }
        return result.trim();
    }

    /**
     * Stops at the first CRLF after the trimmed value; a value followed only by "\n" or by end of
     * text gives "".
     */
    public static String getSimpleStringResultEndbyNewLine(String base, String compare){
        String result = "";
        if(base.contains(compare)){
            int index = base.indexOf(compare) + compare.length();
            String temp = base.substring(index);
            temp = temp.trim();
            index = temp.indexOf(NEWLINE);
            if(index > 0){
                result = temp.substring(0, index);
            }
        }
        return result.trim();
    }

    /**
     * Each label is searched for only in the text from the previous label's match onward, so later
     * labels narrow the search to a section. Example: {SERVER_MNG_PROCESSOR_INFO, SERVER_IP_ADDR}
     * returns the IP address shown after that heading, not an earlier one. Any missing label gives
     * "". The array must hold at least one label, because compare[nCount-1] is read.
     */
    public static String getSubStringResult(String base, String[] compare){
        String result = "";
        String temp = base;

        int nCount = compare.length;
        int index = 0;
        for(int i = 0; i < nCount; i ++) {
            if(temp.contains(compare[i])) {
                index = temp.indexOf(compare[i]);
                temp = temp.substring(index);
            } else {
                index=-1;
                break;
            }
        }

        if(index >= 0) {
            index = temp.indexOf(END);
            if(index > compare[nCount-1].length()){
                result = temp.substring(compare[nCount-1].length(), index);
            }
        }
        
        return result.trim();
    }

    /**
     * Rows between the "--- " line and "Totals:" are split on runs of spaces. Token 0 is the slot
     * number, kept unless token 1 is "[Absent]". Rows with fewer than two tokens or a non-numeric
     * first token throw and are skipped. Example: "1  Server A" adds 1, while "2  [Absent]" adds
     * nothing. "Totals:" must start in column zero, since it is tested before trimming.
     */
    public static ArrayList<Integer> getEnclosureBladeSlots(String base) {
        String absentBlade = "[Absent]";
        String firstBlade  = "--- "; // used for confirmed the start blade slot position
        String lastBlade   = "Totals:"; // used for confirmed the end blade slot position
        ArrayList<Integer> blades = new ArrayList<Integer>();
        String[] sResults = base.split(END);

        boolean bServer = false;
        for(String s: sResults){
            if(bServer){
                if(s.startsWith(lastBlade)){
                    break;
                }
                s = s.trim();
                String[] sServer = s.split(" +"); //multi-space
                try {
                    if(0 != sServer[1].compareTo(absentBlade)) {
                        blades.add(Integer.parseInt(sServer[0]));
                    }
                } catch (Exception e) {
                    continue;
                }

            } else if(s.startsWith(firstBlade)){
                bServer = true;
            }
        }

        return blades;
    }

    /**
     * Uses the same row window as getEnclosureBladeSlots, but counts every row whose first token
     * parses as an integer, so absent slots are counted too.
     */
    public static int getBladeSlotsCount(String base) {
        String firstBlade  = "--- "; // used for confirmed the start blade slot position
        String lastBlade   = "Totals:"; // used for confirmed the end blade slot position
        int result = 0;
        String[] sResults = base.split(END);

        boolean bServer = false;
        for(String s: sResults){
            if(bServer){
                if(s.startsWith(lastBlade)){
                    break;
                }
                s = s.trim();
                String[] sServer = s.split(" +"); //multi-space
                try {
                    Integer.parseInt(sServer[0]);
                    result += 1; //if id is a UTF digit, add the result
                } catch (Exception e) {
                    continue;
                }

            } else if(s.startsWith(firstBlade)){
                bServer = true;
            }
        }

        return result;
    }

    /**
     * Without the heading, the method returns "" at once.
     */
    public static String getBladeTemp(String base) {
        String result = "";
        final String tempTag = "C/";

        if(!base.contains(SERVER_TEMP_INFO)) {
            return result;
        }
        
        String[] sResults = base.split(END);

        //ignore previous temp infomation. E.g. reponse:
        //    Temperature Information
        //    ----------------------------------------------------
        //    Ambient Zone                   : 26C/78F
        //    Exhaust Zone                   : --
        //    CPU Zone                       : --
        //    Power Supply Zone              : --
        //    I/O Zone                       : --
        //    System Board                   : --
        //    Blower Pressure Rise           : --
        for(String s: sResults){
            // Only the first Ambient Zone line is examined; if it holds no "C/" token (for example
            // "--"), the result is "".
            if(s.contains(SERVER_TEMP_AMBIENT)){ // ambient zone info section
                s = s.trim();
                String[] sT = s.split(" +"); //multi-space
                for(String sRet: sT) {
                    if (sRet.contains(tempTag)) { //fetch the temperature value before 'C/'
                        int index = sRet.indexOf(tempTag);
                        result = sRet.substring(0, index);
                        return result.trim();
                    }
                }
                return result.trim();
            }
        }

        return result.trim();
    }

    /**
     * Reads the first line starting with "Enclosure" (no leading whitespace). It returns the text
     * before "C/" in its first token that holds one, e.g. "24C/75F" gives "24". If that line has
     * no such token, the result is "" even when later lines do.
     */
    public static String getEnclosureTemp(String base) {
        String result = "";
        final String tempTag = "C/";
        
        String[] sResults = base.split(END);

        for(String s: sResults){
            if(s.startsWith("Enclosure")){ // enclosure temperature line
                String[] sTemp = s.split(" +"); //multi-space
                for(String sRet: sTemp) {
                    if (sRet.contains(tempTag)) { //fetch the temperature value before 'C/'
                        int index = sRet.indexOf(tempTag);
                        result = sRet.substring(0, index);
                        return result.trim();
                    }
                }
                return result.trim();
            }
        }

        return result.trim();
    }

    /**
     * Starts from NORMAL with an empty description and only moves to ERROR. For a section whose
     * heading line is "Blade #2" and whose value is "Degraded", the description gains "Blade
     * #2Degraded; ", with no separator between the name and the value. Any exception is logged,
     * and whatever was gathered before it is still returned.
     */
    public static EntityHealthData getHealth(String base, Component component, boolean multiComp) {
        boolean getHealth = false;
        EntityHealthData data = new EntityHealthData(component.name(),
                ComponentFaultHelper.HEALTHSTATUS.NORMAL.name(), "");
        String componentName = getName(component);
        if (multiComp) {
            // Append " #" so that only numbered component sections are matched
            componentName = componentName + " #";
        }

        try {
            // split treats the name as a regular expression and also breaks at the name inside
            // other text. Index 0, the text before the first heading, is never examined.
            String[] paragraph = base.split(componentName); 
            for (int i=1; i<paragraph.length; i++) {
                // collect name (#1, #2 or #3) and HEALTH value
                String temp = componentName + paragraph[i].trim();
                // A section whose heading has no CRLF after it is skipped.
                int index = temp.indexOf(NEWLINE);
                if (index < 0) {
                    continue;
                }

                String realComponent = temp.substring(0, index).trim();
                temp = temp.substring(index);

                String compareStr = "";
                // The label is chosen by searching the whole rest of the section, which runs up to
                // the next heading: Health first, then "Status :", then "Status:".
                if (temp.contains(HEALTH_STRING)) {
                    compareStr = HEALTH_STRING;
                }
                else if (temp.contains(STATUS_STRING2)) {
                    compareStr = STATUS_STRING2;
                } else if (temp.contains(STATUS_STRING)) {
                    compareStr = STATUS_STRING;
                }
                
                if (compareStr.length() > 0) {
                    index = temp.indexOf(compareStr);

                    // temp begins with CRLF at this point, so a label that is found always has an
                    // index of at least 2.
                    if (index > 0)
                    {
                        temp = temp.substring(index).trim();
                        index = temp.indexOf(NEWLINE);

                        if(index > 0){
                            temp = temp.substring(compareStr.length(), index).trim();
                        } else {   // only one status of the component
                            temp = temp.substring(compareStr.length(), temp.length()).trim();
                        }
                        // Any value other than exactly "OK" marks the whole result ERROR.
                        if(!temp.equals("OK")) {
                            data.setStatus(ComponentFaultHelper.HEALTHSTATUS.ERROR.name());
                            data.setDesc(data.getDesc() + realComponent + temp + "; ");
                        }
                        getHealth = true;
                    }
                }
            }
        } catch (Exception e) {
            PluginLogger.error("HP Blade OA get health data error:" + e.getMessage());
        }
        // Returning null lets callers tell "no health value found" apart from a NORMAL result.
        if (getHealth) {
            if (data.getStatus().equals(ComponentFaultHelper.HEALTHSTATUS.NORMAL.name())) {
                data.setDesc("");
            }
            return data;
        } else {
            return null;
        }
    }
}
