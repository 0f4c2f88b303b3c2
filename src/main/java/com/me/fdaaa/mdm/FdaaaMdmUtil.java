package com.me.fdaaa.mdm;

import com.adventnet.sym.server.mdm.util.MDMUtil;
import com.me.devicemanagement.framework.server.customer.CustomerInfoUtil;
import com.me.devicemanagement.framework.server.factory.ApiFactoryProvider;
import com.me.dmj.core.NatModel;
import com.me.dmj.core.factory.DmFactoryProvider;
import com.me.dmj.core.factory.DmSingletonIndicator;
import com.me.dmj.core.serialize.Byter;
import com.me.dmj.core.util.DmjUtil;
import com.me.fdaaa.core.FDAAAutil;
import com.me.fdaaa.core.factory.FdaaaFactoryProvider;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Singleton obtained from DmFactoryProvider. It rewrites file download URLs from the legacy
 * "/get...file(s).do?fid=" form to the modern "/api/v1/.../get...files/" form, and fills
 * %deviceudid% and %authtoken% placeholders. The caches below are filled on first use without
 * locking.
 */
public class FdaaaMdmUtil implements DmSingletonIndicator
{
    /**
     * Compared against the lowercased URL, so these must stay lowercase.
     */
    private final String serverFileDwnldIndicator = "getfile",
            legacyAgentFileDwnldIndicator = "getmfile",
            modernAgentFileDwnldIndicator = "getmemdmfile";
    /** <i><font color='maroon'> url path for downloading files from server(legacy and modern)</font></i> */
    public final String serverFileDwnldUrl = "/api/v1/mdm/getfiles";
    /** <i><font color='maroon'> modern url path for agent(memdm) file downloads</font></i> */
    public final String agentFileDwnldUrl = "/api/v1/mdm/getmemdmfiles";

    /**
     * Compiled on first use and kept; null until then.
     */
    private Pattern legacyFileDwnldFullPattern = null, legacyFileDwnldTemplatePattern = null,
            modernFileDwnldFullPattern = null, modernFileDwnldTemplatePattern = null;
    /**
     * Group one is the numeric file id, negative ones included. Group two runs lazily up to and
     * including the first double quote, "]]></" or "</", whichever comes first, or else to the
     * end of the line. The terminator stays inside the group, which is why
     * doRegexMatchSanitization strips those tokens.
     * Example: fid=123&pid=4" gives 123 and &pid=4".
     */
    protected final String fileIdAndParamsRegex = "(-?\\d+)(.*?(?:\"|]]></|</)|.*)";
    /**
     * Replaced by the udid between the same underscores, not by a query param.
     */
    private final String dsDeviceUdid="_%deviceudid%_";            
    /** <i><font color='maroon'> sub regex string for legacy file dwnld url</font></i><br> */
    private final String coreLegacyFileDwnldRegex = "/get(m|memdm)?file(s)?\\.do\\?&?fid=" + fileIdAndParamsRegex;
    /** <i><font color='maroon'> sub regex string for modern file dwnld url</font></i><br> */
    protected final String coreModernFileDwnldRegex = "/api/v1/(mdm/)?get(m|memdm)?files/" + fileIdAndParamsRegex;
    /** <i><font color='maroon'> this class's fully qualified name</font></i> */
    public final String fullClassName = FdaaaMdmUtil.class.getName();
    /** <i><font color='maroon'> {@link Pattern} for legacy file download url. <br>
     * it will match urls starting with:</font>
     * <ul><li>/getfile.do?fid=<b>fileId</b></li>
     * <li>/getmfile.do?fid=<b>fileId</b></li>
     * <i><font color='maroon'>and ending with:</font></i>
     * <li>&service=mdm<b>additionalParams</b></li>
     * <li><b>additionalParams</b>"</li>
     * <li><b>additionalParams</b>]]></</li>
     * <li><b>additionalParams</b> or</li>
     * <li><b>additionalParams</b></</li>
     * </ul>
     * </i>
     * @see Pattern
     */
    private final Pattern legacyFileDwnldCntxtPattern = Pattern.compile("^(?i)" + coreLegacyFileDwnldRegex);
    /** <i><font color='maroon'> {@link Pattern} for modern file download url. <br>
     * it will match urls starting with:</font>
     *<ul><li>/api/v1/mdm/getfiles/<b>fileId</b></li>
     *<li>/api/v1/mdm/getmemdmfiles/<b>fileId</b></li>
     *<i><font color='maroon'>and ending with:</font></i>
     *<li>&service=mdm<b>additionalParams</b></li>
     *<li><b>additionalParams</b>"</li>
     *<li><b>additionalParams</b>]]></</li>
     *<li><b>additionalParams</b></</li>
     *<li><b>additionalParams</b> or</li>             
     *</ul>
     * </i> 
     * @see Pattern
     */
    protected final Pattern modernFileDwnldCntxtPattern = Pattern.compile("^(?i)" + coreModernFileDwnldRegex);
    /** <i><font color='maroon'> {@link Pattern} for modern agent file download url. <br>
     * it will match urls containing:</font>
     *<ul><li>/api/v1/getmemdmfiles/<b>fileId</b></li>
     *<li>/api/v1/mdm/getmemdmfiles/<b>fileId</b></li>
     *</ul>
     * </i> 
     * @see Pattern
     */
    private final Pattern finalModernFileDwnldPattern = Pattern.compile("/api/v1/(mdm/)?getmemdmfiles/" + fileIdAndParamsRegex);
    
    /**
     * The "&" goes together with the placeholder, so the inserted "&udid=" param does not get a
     * doubled ampersand.
     */
    private final String paramDyDeviceUdid = "&%deviceudid%";
    
    /** <i><font color='maroon'> {@link Pattern} for modern image url. </font></i>
     */
    public final Pattern imageAaaUrlPattern = Pattern.compile(
            "^((MDM|mdm)\\/(apprepository|kiosk|wallpaper|webclips|agentrebranding)"
            + "\\/(\\d+)\\/(\\d+|appupload|defaultLockscreen|default|lock|home)"
            //groups 6,7,8
            + "(\\/(\\d+)\\/(\\d+)\\/[0-9]{11,13}_[0-9]{11,13}){0,1}" 
            +"\\.(ioswallpaper|PNG|png|xcf|raw|webp|jxl|bmp|xbmf|jpeg|JPEG|pct|psp|jpg|JPG|ioswallpaper|pjp|pjpeg|jfif|svg|jpe|svgz|ico|tiff|tif|drw|ai|gif))$");
    
    private String serverBaseRegex = null, serverTemplateBaseRegex = null,
            fullBaseForDwnld = null, fullAgentBaseForDwnld = null, fullServerBaseForDwnld = null;
    /**
     * Non-null only when the collector class was loaded in the constructor; otherwise collect and
     * stopCollectorIOObj do nothing.
     */
    protected final IoCollector<FileDwnldIoModel> ioCollectorObj;

    /**
     * Returns null as soon as any entry is null. The counts are logged in finally, so they appear
     * even if the scan throws.
     */
    public FdAaaMdmModule[] getMdmFdModules()
    {
        FdAaaMdmModule ar[] = FdAaaMdmModule.values();
        if (ar != null)
        {
            int arLen = ar.length, nullCount = 0;
            try
            {
                for (FdAaaMdmModule fdAaaMdmModule : ar)
                {
                    if (fdAaaMdmModule == null)
                    {
                        nullCount++;
                    }
                }
            }
            finally
            {
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "getMdmFdModules", "arLen:{0}, nullCount:{1}",
                        new Object[]
                        {
                            arLen, nullCount
                        });
            }
            if (nullCount > 0)
            {
                return null;
            }
        }
        else
        {
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.SEVERE,
                    fullClassName, "getMdmFdModules", "FdAaaMdmModule ar is null", null);
        }
        return ar;
    }

    /**
     * ioCollectorObj is final, so it is assigned in finally. That also covers the early return
     * from the catch, where iocTemp is still null, as it is when isCsez() is false.
     */
    protected FdaaaMdmUtil()
    {
        IoCollector<FileDwnldIoModel> iocTemp = null;
        try
        {
            // The collector is loaded by class name, so it need not be on the class path. A
            // failure to load or instantiate it is only logged.
            if (DmjUtil.isCsez())
            {
                iocTemp = (IoCollector<FileDwnldIoModel>) Class.forName(
                        "com.me.fdaaa.mdm.test.FileDwnldIoCollector")
                        .newInstance();
            }
        }
        catch (Exception e)
        {
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                    fullClassName, "FdaaaMdmUtil", "ioCollectorObj not present", null);
            return;
        }
        finally
        {
            ioCollectorObj = iocTemp;
        }
    }

    public static FdaaaMdmUtil getInstance()
    {
        return (FdaaaMdmUtil)DmFactoryProvider.getSingletonInstance(FdaaaMdmUtil.class);//No I18N
    }

    private String getServerBaseRegex() throws Exception
    {
        // Built once and cached, so later NAT server or port changes are not reflected here or in
        // the patterns compiled from it. Example: server host.example and port 8443 give
        // (?i)https:\/\/host.example(:8443)?, with the port optional.
        if (MDMUtil.isStringEmpty(serverBaseRegex))
        {
            NatModel natModel = DmjUtil.getNatModel();
            StringBuilder sb = new StringBuilder();
            sb.append("(?i)");
            sb.append("https:\\/\\/");//No I18N
            sb.append(natModel.getServer());
            sb.append("(:").append(natModel.getHttpsPort()).append(")?");//No I18N
            serverBaseRegex = sb.toString();
        }
        return serverBaseRegex;
    }

    private String getServerTemplateBaseRegex() throws Exception
    {
        // Matches the literal %ServerName% and %ServerPort% placeholders, so template URLs that
        // still hold them can be rewritten. (?i) accepts them in any case.
        if (MDMUtil.isStringEmpty(serverTemplateBaseRegex))
        {
            StringBuilder sb = new StringBuilder();
            sb.append("(?i)");
            sb.append("https:\\/\\/");//No I18N
            sb.append("%ServerName%");
            sb.append("(:").append("%ServerPort%").append(")?");//No I18N
            serverTemplateBaseRegex = sb.toString();
        }
        return serverTemplateBaseRegex;
    }

    /**
     * performs sanitizations on util match regex
     * @param input generally raw regex matched string
     * @return input after sanitization
     */
    protected final String doRegexMatchSanitization(String input, boolean doServiceSanitization)
    {
        // Example: ?service=mdm&pid=37" loses its leading "?" and its quote, then the service
        // flag, ending as &pid=37.
        secureLog(FDAAAutil.REGEX_LOGGER, fullClassName,
                "doRegexMatchSanitization", "before preliminary sanitization: |{0}|", input);
        //sanitation
        input = input.startsWith("?") ? input.substring(1) : input;
        input = input.replace("\"", "");//No I18N
        //xml sanitization
        input = input.replace("]]></", "");//No I18N
        // Runs after the "]]></" removal; in the reverse order, "]]>" would be left in the params.
        input = input.replace("</", "");//No I18N
        //query service sanitization
        if (doServiceSanitization)
        {
            // The double-escaped form is left whole, since stripping "service=mdm" out of it would
            // leave a dangling "&amp;amp;".
            if (input.contains("&amp;amp;service=mdm"))//No I18N
            {
                isFdaUtilLogEnabled(FDAAAutil.LOGGER, Level.INFO,
                        fullClassName, "doRegexMatchSanitization", "input contains &amp;amp;service=mdm",
                        null);
            }
            else
            {
                // "&service=mdm" goes first so its ampersand is removed with it. The next call
                // catches a leading "service=mdm" left after the "?" was cut.
                input = input.replace("&service=mdm", "");//No I18N
                input = input.replace("service=mdm", "");//No I18N
            }
        }

        // A lone "&" left after stripping counts as no params.
        input = input.equals("&") ? "" : input;
        secureLog(FDAAAutil.REGEX_LOGGER, fullClassName,
                "doRegexMatchSanitization", "after preliminary sanitization: |{0}|", input);
        return input;
    }

    final void collect(FileDwnldIoModel fdiom)
    {
        if (ioCollectorObj != null)
        {
            ioCollectorObj.collect(fdiom);
        }
    }

    /**
     * Wraps one stateful Matcher over one input. find() advances through successive matches and
     * group() reads the latest one, so ids and params must be read before the next find.
     */
    protected abstract class FileDwnldUrlMatcherApi
    {
        protected final Matcher matcher;
        private int matchCount = 0;

        public abstract FileDwnldMatchRegexType getMatchRegexType();

        protected abstract Pattern getPattern() throws Exception;

        /**
         * getPattern() runs here, before the subclass constructor body, so fields such as
         * deviceApiKey or encodeUrl are still unset when it is called. Every override must build
         * its pattern from outer-class state only.
         */
        protected FileDwnldUrlMatcherApi(String inputUrl) throws Exception
        {
            Pattern pattern = getPattern();
            this.matcher = pattern.matcher(inputUrl);
        }

        /**
         * Counts only successful finds. A find that fails or throws leaves matchCount unchanged.
         */
        private boolean find()
        {
            boolean found = false;
            try
            {
                found = matcher.find();
            }
            finally
            {
                if (found)
                {
                    matchCount++;
                }
            }
            return found;
        }

        private String group(int group)
        {
            return matcher.group(group);
        }

        protected abstract int getFileIdGroup();

        /**
         * Relies on the params group directly following the id group, as it does in
         * fileIdAndParamsRegex.
         */
        protected int getAdditionalParamsGroup()
        {
            return getFileIdGroup() + 1;
        }

        /**
         * performs replacement based on matcher's matched group
         * @param replacementHelper different meaning for different matchers:
         * MdmFileDwnldMatchRegex.LEGACY_FILE_DWNLD_FULL_MATCHER or
         * MdmFileDwnldMatchRegex.MODERN_FILE_DWNLD_FULL_MATCHER: base for modern
         * url generation or MdmFileDwnldMatchRegex.UDID_APPENDER_MATCHER: udid
         * to append to the url
         * @return replacement for the matched group
         */
        protected String getReplacementFor(String group, String replacementHelper)
        {
            // Only the full, template and appender matchers override this. The context matchers
            // are used to read ids and params.
            return null;
        }

        public final int getMatchCount()
        {
            return matchCount;
        }
    }

    private class LegacyFileDwnldUrlCntxtMatcher extends FileDwnldUrlMatcherApi
    {
        private LegacyFileDwnldUrlCntxtMatcher(String inputUrl) throws Exception
        {
            super(inputUrl);
        }

        @Override
        protected Pattern getPattern()
        {
            return legacyFileDwnldCntxtPattern;
        }

        @Override
        protected int getFileIdGroup()
        {
            // (m|memdm) and (s) in the legacy pattern, or (mdm/) and (m|memdm) in the modern one,
            // come before the id. So in both context patterns the id is group 3 and the params are
            // group 4.
            return 3;
        }
        
        @Override
        public FileDwnldMatchRegexType getMatchRegexType()
        {
            return MdmFileDwnldMatchRegex.LEGACY_FILE_DWNLD_CNTXT_MATCHER;
        }
    }

    private class ModernFileDwnldUrlCntxtMatcher extends FileDwnldUrlMatcherApi
    {
        private ModernFileDwnldUrlCntxtMatcher(String inputUrl) throws Exception
        {
            super(inputUrl);
        }

        @Override
        protected Pattern getPattern()
        {
            return modernFileDwnldCntxtPattern;
        }

        @Override
        protected int getFileIdGroup()
        {
            return 3;
        }

        @Override
        public FileDwnldMatchRegexType getMatchRegexType()
        {
            return MdmFileDwnldMatchRegex.MODERN_FILE_DWNLD_CNTXT_MATCHER;
        }
    }

    private class LegacyFileDwnldUrlFullMatcher extends FileDwnldUrlMatcherApi
    {
        private final String deviceApiKey;

        private LegacyFileDwnldUrlFullMatcher(String inputUrl, String deviceApiKey)
                throws Exception
        {
            super(inputUrl);
            this.deviceApiKey = deviceApiKey;
        }

        @Override
        protected Pattern getPattern() throws Exception
        {
            if (legacyFileDwnldFullPattern == null)
            {
                StringBuilder sb = new StringBuilder();
                sb.append(getServerBaseRegex());
                sb.append(coreLegacyFileDwnldRegex);
                // A closing quote must follow, so only quoted legacy URLs are rewritten. Unless
                // two quotes sit side by side, the params group then extends to the last quote on
                // the line and leaves that quote out.
                sb.append("\"");//match must be followed by a double quote
                String regex = sb.toString();
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "getPattern", "legacy file dwnld full pattern regex : {0}",
                        regex);
                legacyFileDwnldFullPattern = Pattern.compile(regex);
            }
            return legacyFileDwnldFullPattern;
        }

        @Override
        protected int getFileIdGroup()
        {
            // The server base regex in front adds its "(:port)?" group, shifting the id to group 4
            // and the params to group 5. The template base also has exactly one group, so the
            // template subclass keeps these numbers.
            return 4;
        }

        @Override
        protected String getReplacementFor(String group, String baseUrl)
        {
            // The matched text is ignored. The whole match becomes a freshly built modern URL on
            // the full download base passed in.
            return getModernUrl(this, baseUrl, deviceApiKey);
        }

        @Override
        public FileDwnldMatchRegexType getMatchRegexType()
        {
            return MdmFileDwnldMatchRegex.LEGACY_FILE_DWNLD_FULL_MATCHER;
        }
    }

    /**
     * Same groups and replacement as the full matcher; only the base regex differs.
     */
    private class LegacyFileDwnldUrlTemplateMatcher extends LegacyFileDwnldUrlFullMatcher
    {
        private LegacyFileDwnldUrlTemplateMatcher(String inputUrl, String deviceApiKey)
                throws Exception
        {
            super(inputUrl, deviceApiKey);
        }

        @Override
        protected Pattern getPattern() throws Exception
        {
            if (legacyFileDwnldTemplatePattern == null)
            {
                StringBuilder sb = new StringBuilder();
                sb.append(getServerTemplateBaseRegex());
                sb.append(coreLegacyFileDwnldRegex);
                sb.append("\"");//match must be followed by a double quote
                String regex = sb.toString();
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "getPattern", "legacy file dwnld template pattern regex : {0}",
                        regex);
                legacyFileDwnldTemplatePattern = Pattern.compile(regex);
            }
            return legacyFileDwnldTemplatePattern;
        }

        @Override
        public FileDwnldMatchRegexType getMatchRegexType()
        {
            return MdmFileDwnldMatchRegex.LEGACY_FILE_DWNLD_TEMPLATE_MATCHER;
        }
    }

    private class ModernFileDwnldUrlFullMatcher extends FileDwnldUrlMatcherApi
    {
        private final String deviceApiKey;

        private ModernFileDwnldUrlFullMatcher(String inputUrl, String deviceApiKey) throws Exception
        {
            super(inputUrl);
            this.deviceApiKey = deviceApiKey;
        }

        @Override
        protected Pattern getPattern() throws Exception
        {
            if (modernFileDwnldFullPattern == null)
            {
                StringBuilder sb = new StringBuilder();
                sb.append(getServerBaseRegex());
                // No trailing quote is required here. The params end at the first quote, CDATA
                // close or tag close, or else run to the end of the line.
                sb.append(coreModernFileDwnldRegex);
                String regex = sb.toString();
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "getPattern", "modern file dwnld full pattern regex : {0}",
                        regex);
                modernFileDwnldFullPattern = Pattern.compile(regex);
            }
            return modernFileDwnldFullPattern;
        }

        @Override
        protected int getFileIdGroup()
        {
            return 4;
        }

        @Override
        protected String getReplacementFor(String group, String baseUrl)
        {
            return getModernUrl(this, baseUrl, deviceApiKey);
        }

        @Override
        public FileDwnldMatchRegexType getMatchRegexType()
        {
            return MdmFileDwnldMatchRegex.MODERN_FILE_DWNLD_FULL_MATCHER;
        }
    }

    private class ModernFileDwnldUrlTemplateMatcher extends ModernFileDwnldUrlFullMatcher
    {
        private ModernFileDwnldUrlTemplateMatcher(String inputUrl, String deviceApiKey)
                throws Exception
        {
            super(inputUrl, deviceApiKey);
        }

        @Override
        protected Pattern getPattern() throws Exception
        {
            if (modernFileDwnldTemplatePattern == null)
            {
                StringBuilder sb = new StringBuilder();
                sb.append(getServerTemplateBaseRegex());
                sb.append(coreModernFileDwnldRegex);
                String regex = sb.toString();
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "getPattern", "modern file dwnld template pattern regex : {0}",
                        regex);
                modernFileDwnldTemplatePattern = Pattern.compile(regex);
            }
            return modernFileDwnldTemplatePattern;
        }

        @Override
        public FileDwnldMatchRegexType getMatchRegexType()
        {
            return MdmFileDwnldMatchRegex.MODERN_FILE_DWNLD_TEMPLATE_MATCHER;
        }
    }

    private class UdidAppenderMatcher extends FileDwnldUrlMatcherApi
    {
        private final boolean encodeUrl;

        private UdidAppenderMatcher(String inputUrl, boolean encodeUrl) throws Exception
        {
            super(inputUrl);
            this.encodeUrl = encodeUrl;
        }

        @Override
        protected Pattern getPattern()
        {
            return finalModernFileDwnldPattern;
        }

        @Override
        protected int getFileIdGroup()
        {
            // The appender pattern has no host part and only (mdm/) before the id, so the id is
            // group 2 and the params are group 3.
            return 2;
        }
        
        /**
         * A udid that is literally "%deviceudid%" leaves the group untouched. "&%deviceudid%" is
         * replaced before the bare placeholder, so no "&&udid=" results. Example: udid ABC turns
         * /api/v1/mdm/getmemdmfiles/5?service=mdm&%deviceudid% into
         * /api/v1/mdm/getmemdmfiles/5?service=mdm&udid=ABC. With encodeUrl, the inserted text is
         * "&amp;udid=ABC". An empty udid just deletes the bare placeholder.
         */
        @Override
        protected String getReplacementFor(String group, String udid)
        {
            String param;
            if (!MDMUtil.isStringEmpty(udid))
            {
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "getReplacementFor", "replacement udid is not empty",
                        null);
                if(udid.equals("%deviceudid%"))
                {
                    isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "getReplacementFor", "replacement udid itself is a placeholder so not doing anything", null);
                    param = group;
                }
                else
                {
                    String additionalParam = "&udid=" + udid;
                    if (encodeUrl)
                    {
                        additionalParam = StringEscapeUtils.escapeXml(additionalParam);
                    }
                    if (group.contains(paramDyDeviceUdid))
                    {
                        isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                                fullClassName, "getReplacementFor","contains : {0}", paramDyDeviceUdid);
                        param = group.replace(paramDyDeviceUdid, additionalParam);
                    }
                    else if (group.contains("%deviceudid%"))
                    {
                        isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                                fullClassName, "getReplacementFor","contains : {0}", "%deviceudid%");
                        param = group.replace("%deviceudid%", additionalParam);
                    }
                    else if (group.startsWith("http") || group.startsWith("/"))    //http(s) urls or relative paths
                    {
                        isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                                fullClassName, "getReplacementFor", "startsWith : {0}",
                                group.charAt(0));
                        // Skips the append when this exact udid param is already present, so
                        // running twice over the same URL adds it once. The check uses the form
                        // after any XML escaping. A URL without a query string gets its "?" first.
                        if (!group.contains(additionalParam))
                        {
                            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                                fullClassName, "getReplacementFor"," not contains : {0}",
                                additionalParam);
                            param = group + (group.contains("?") ? "" : "?") + additionalParam;
                        }
                        else
                        {
                            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                                fullClassName, "getReplacementFor","already contains : {0}",
                                additionalParam);
                            param = group;
                        }
                    }
                    else
                    {
                        isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                                fullClassName, "getReplacementFor", "no change being done", null);
                        param = group;
                    }
                }
            }
            else
            {
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "getReplacementFor", "replacement udid is empty",
                        null);
                param = group.replace("%deviceudid%", "");
            }

            return param;
        }

        @Override
        public FileDwnldMatchRegexType getMatchRegexType()
        {
            return MdmFileDwnldMatchRegex.UDID_APPENDER_MATCHER;
        }
    }

    /**
     * Handles placeholders anywhere in the string, not only in matched URLs. "_%deviceudid%_"
     * becomes "_ABC_" first. Then "&%deviceudid%", and finally any bare "%deviceudid%", become
     * "&udid=ABC". Example with udid ABC: "x_%deviceudid%_y&%deviceudid%" gives
     * "x_ABC_y&udid=ABC". An empty udid deletes every bare placeholder, leaving "__" or a trailing
     * "&". A udid equal to the placeholder leaves the input unchanged.
     */
    protected final String replaceTokenUdid(String placeHolderURL, boolean encode, String udid)
    {
        String placeHolderURL_withTknStr = placeHolderURL;
        if (!MDMUtil.isStringEmpty(udid))
        {
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                    fullClassName, "replaceTokenUdid", "udid is not empty",
                    null);
            if (placeHolderURL_withTknStr.contains("%deviceudid%"))
            {
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "replaceTokenUdid", "input contains udid placeholder : {0}",
                        "%deviceudid%");
                if(udid.equals("%deviceudid%"))
                {
                    isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "replaceTokenUdid", "udid:{0} is a placeholder value, so not replacing",udid);
                }
                else
                {
                    FDAAAutil.REGEX_LOGGER.log(Level.INFO, "udid is not a placeholder value, so replacing");
                    // The DS form must go first because it contains the plain placeholder.
                    // Otherwise the later steps would turn it into "_&udid=ABC_".
                    if (placeHolderURL_withTknStr.contains(dsDeviceUdid))
                    {
                        isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "replaceTokenUdid", "input contains DS udid placeholder : {0}",
                        dsDeviceUdid);
                        placeHolderURL_withTknStr = placeHolderURL_withTknStr.replace(dsDeviceUdid, "_"+udid+"_");
                    }
                    else
                    {
                        isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "replaceTokenUdid", "input does not contain DS udid placeholder : {0}",
                        dsDeviceUdid);
                    }
                    if(placeHolderURL_withTknStr.contains("%deviceudid%"))
                    {
                        isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "replaceTokenUdid", "input contains udid placeholder : {0} even after doing ds replacement",
                        "%deviceudid%");
                        String udidParam = "&udid=" + udid;
                        if (encode)
                        {
                            udidParam = StringEscapeUtils.escapeXml(udidParam);
                        }
                        if (placeHolderURL_withTknStr.contains(paramDyDeviceUdid))
                        {
                            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                                fullClassName, "replaceTokenUdid", "input contains Param udid placeholderA : {0}",
                                paramDyDeviceUdid);
                            placeHolderURL_withTknStr = placeHolderURL_withTknStr.replace(paramDyDeviceUdid, udidParam);
                        }
                        if (placeHolderURL_withTknStr.contains("%deviceudid%"))
                        {
                            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                                fullClassName, "replaceTokenUdid", "input still contains udid placeholderB : {0}",
                                "%deviceudid%");
                            placeHolderURL_withTknStr = placeHolderURL_withTknStr.replace("%deviceudid%", udidParam);
                        }
                    }
                    else
                    {
                        isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "replaceTokenUdid", "input does not contain udid placeholder : {0} after doing ds replacement",
                        "%deviceudid%");
                    }
                }
            }
            else
            {
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "replaceTokenUdid", "input does not contain udid placeholder : {0}",
                        "%deviceudid%");
            }
        }
        else
        {
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "replaceTokenUdid", "udid is empty",
                        null);
            placeHolderURL_withTknStr = placeHolderURL_withTknStr.replace("%deviceudid%", "");
        }

        return placeHolderURL_withTknStr;
    }

    /**
     * Type ids must stay unique, since get(byte) returns the first constant with a matching id, or
     * null if none matches.
     */
    enum MdmFileDwnldGenMethodType implements FileDwnldGenMethodType
    {

        GET_FILE_ID((byte) 1),
        /** <i><font color='maroon'> Accepts legacy(agent and admin) url or modern(agent) url for file download generates modern(server)
         * url. </font>Used as replacement for both legacy and modern generated urls that are already
         * there before.<br>
         * @see FdaaaMdmUtil#getModernUrlFromLegacyUrl(java.lang.String)
         * Supported input urls are:
         * <ul>
         * <li>https://10.86.4.70:9010/getmfile.do?fid=-9130143302009893468&service=mdm&pid=37&cid=46&actionname=hpannual</li>
         * <li>https://10.86.4.70:9010/api/v1/mdm/getmemdmfiles/1700313096115?service=mdm</li>
         * <li>https://10.86.4.70:8020/api/v1/mdm/getmemdmfiles/1700311852670</li>
         * </ul>
         *
         */
        GET_MODERN_URL_FROM_LEGACY_URL((byte) 2),
        /** <i><font color=''maroon''> inserts/replaces deviceudid param value in
         * provided agent modern download url and returns the result</font>
         * Supported input urls are:
         * <ul>
         * <li>https://10.86.4.70:9010/api/v1/mdm/getmemdmfiles/1700313096115?service=mdm</li>
         * <li>https://10.86.4.70:8020/api/v1/mdm/getmemdmfiles/1700311852670</li>
         * </ul></i>
         */
        SET_DEVICE_UDID_IN_MODERN_AGENT_DWNLD_URL((byte) 3)

        ;
        private Byter byter;
        private final byte type;

        private MdmFileDwnldGenMethodType(byte b)
        {
            this.type = b;
        }

        /**
         * A constant declared without an argument gets type -1.
         */
        private MdmFileDwnldGenMethodType()
        {
            this((byte) -1);
        }

        public static MdmFileDwnldGenMethodType get(byte typeId)
        {
            MdmFileDwnldGenMethodType[] values = MdmFileDwnldGenMethodType.values();
            for (MdmFileDwnldGenMethodType type : values)
            {
                if (type.type == typeId)
                {
                    return type;
                }
            }
            return null;
        }

        @Override
        public byte getType()
        {
            return type;
        }

        /**
         * Built once per constant and cached. Enum constants are shared, so every caller gets the
         * same Byter.
         */
        @Override
        public final Byter byteObj() throws IOException
        {
            if (byter == null)
            {
                byter = FileDwnldGenMethodType.super.byteObj();
            }
            return byter;
        }

        /**
         * Each constant casts the builder to its own model type. Passing another constant's
         * builder throws ClassCastException.
         */
        @Override
        public FileDwnldIoModel build(FileDwnldIoModel.Builder fdiomBuilder)
        {
            switch (this)
            {
                case GET_FILE_ID:
                    return ((GetFileIdModel.Builder) fdiomBuilder).build();
                case GET_MODERN_URL_FROM_LEGACY_URL:
                    return ((GetModernUrlFromLegacyUrlModel.Builder) fdiomBuilder).build();
                case SET_DEVICE_UDID_IN_MODERN_AGENT_DWNLD_URL:
                    return ((SetDeviceUdidInModernAgentDwnldUrlModel.Builder) fdiomBuilder).build();
                default:
                    return null;
            }
        }
        
        /**
         * The positions in additionalParams are fixed per constant. GET_MODERN_URL_FROM_LEGACY_URL
         * takes the server flag, then the deviceApiKey. SET_DEVICE_UDID_IN_MODERN_AGENT_DWNLD_URL
         * takes the encode flag, then the udid. GET_FILE_ID reads none.
         */
        @Override
        public <T extends FileDwnldIoModel> FileDwnldIoModel.Builder processFdiom(FdaaaMdmUtil instance,
                String input, Object[] additionalParams) throws Exception
        {
            switch (this)
            {
                case GET_FILE_ID:
                {
                    GetFileIdModel.Builder ioObj = GetFileIdModel.newBuilder();
                    ioObj.setInput(input);
                    secureLog(FDAAAutil.REGEX_LOGGER, ioObj.getClass().getName(), 
                            "processFdiomA1", "{0}", ioObj);
                    return instance.getFileId(ioObj);
                }
                case GET_MODERN_URL_FROM_LEGACY_URL:
                {
                    // Kept boxed so that a null flag reaches the URL-based base detection.
                    Boolean isServer = (Boolean) additionalParams[0];
                    String deviceApiKey = (String) additionalParams[1];
                    GetModernUrlFromLegacyUrlModel.Builder ioObj = GetModernUrlFromLegacyUrlModel.newBuilder();
                    ioObj.setServer(isServer).setDeviceApiKey(deviceApiKey).setInput(input);
                    secureLog(FDAAAutil.REGEX_LOGGER, ioObj.getClass().getName(), 
                            "processFdiomA3", "{0}", ioObj);
                    return instance.getModernUrlFromLegacyUrl(ioObj);
                }
                case SET_DEVICE_UDID_IN_MODERN_AGENT_DWNLD_URL:
                {
                    // Unboxed into a primitive, so a null encode flag throws NullPointerException
                    // here.
                    boolean encodedUrl = (Boolean) additionalParams[0];
                    String udid = (String) additionalParams[1];
                    SetDeviceUdidInModernAgentDwnldUrlModel.Builder ioObj = SetDeviceUdidInModernAgentDwnldUrlModel.newBuilder();
                    ioObj.setUdid(udid).setEncodedUrl(encodedUrl).setInput(input);
                    secureLog(FDAAAutil.REGEX_LOGGER, ioObj.getClass().getName(), 
                            "processFdiomA2", "{0}", ioObj);
                    return instance.setDeviceUdidInModernAgentDwnldUrl(ioObj);
                }
                default:
                    return null;
            }
        }
        
    }

    private SetDeviceUdidInModernAgentDwnldUrlModel.Builder setDeviceUdidInModernAgentDwnldUrl(
            SetDeviceUdidInModernAgentDwnldUrlModel.Builder fdiomB) throws Exception
    {
        String output = null;
        UdidAppenderMatcher uam = null;
        try
        {
            String udid = fdiomB.getUdid(), input = fdiomB.getInput();
            boolean encodeUrl = fdiomB.isEncodedUrl();
            uam = new UdidAppenderMatcher(input, encodeUrl);
            // The matcher pass rewrites matched modern agent URLs. The token pass then covers
            // placeholders outside them and any left after the first pass.
            output = replaceUsingMatcher(uam, udid, input);
            output = replaceTokenUdid(output, encodeUrl, udid);
        }
        finally
        {
            // Runs even on failure, so the builder records a null output, and a null matcher if
            // its constructor threw.
            fdiomB.setOutput(output).addMatcher(uam);
        }
        return fdiomB;
    }

    /**
     * inserts/replaces deviceudid param value in provided agent modern download
     * url and returns the result. <br>
     * Supported input urls are:
     * <ul>
     * <li>https://10.86.4.70:9010/api/v1/mdm/getmemdmfiles/1700313096115?service=mdm</li>
     * <li>https://10.86.4.70:8020/api/v1/mdm/getmemdmfiles/1700311852670</li>
     * </ul>
     * @param inputUrl agent modern download url
     * @param encodeurl true if the appended udid param should be xml escaped
     * @param udid device unique udid to append
     * @return a download url with provided udid param value
     */
    @Deprecated
    public String setDeviceUdidInModernAgentDwnldUrl(String inputUrl, boolean encodeurl, @Deprecated String udid)
    {
        return MdmFileDwnldGenMethodType.SET_DEVICE_UDID_IN_MODERN_AGENT_DWNLD_URL.process(this, inputUrl, encodeurl, udid);
    }

    /**
     * The three steps run in a fixed order. First, context-path conversion sets output to the
     * rewritten path or to the unchanged input. Next, full-URL replacement rewrites absolute and
     * %ServerName% URLs inside that output. Last, an %authtoken% pass runs over the whole result.
     * A context-path input becomes a relative "/api/v1/..." path, which the full patterns, needing
     * an https host, leave alone.
     */
    private GetModernUrlFromLegacyUrlModel.Builder getModernUrlFromLegacyUrl(
            GetModernUrlFromLegacyUrlModel.Builder fdiomB) throws Exception
    {
        String deviceApiKey = fdiomB.getDeviceApiKey();
        attemptModernUrlGenUsingContextPath(fdiomB);
        // Reads the output of the previous step, not the original input.
        attemptFullRegexReplacement(fdiomB);
        // The key only replaces placeholders here and is never appended, since
        // exactMatcherReplacement is false. Without a key, any remaining %authtoken% stays in the
        // output.
        if(!MDMUtil.isStringEmpty(deviceApiKey))
        {
            String output = doEncapiKeyReplacement(fdiomB.getOutput(), 
                fdiomB.getDeviceApiKey(), "modernUrl", false);
            fdiomB.setOutput(output);
        }
        return fdiomB;
    }
    
    /**
     * Accepts legacy(agent and admin) url or modern(agent) url for file download
     * and generates modern url.<br>
     * Supported input urls are:<br>
     * <ul>
     * <li>https://10.86.4.70:9010/getfiles.do?fid=9130143302009893468&service=mdm&pid=37&cid=46&actionname=hpannual</li>
     * <li>https://10.86.4.70:9010/getmfile.do?fid=9130143302009893468&service=mdm&pid=37&cid=46&actionname=hpannual</li>
     * <li>https://10.86.4.70:9010/api/v1/mdm/getmemdmfiles/1700313096115?service=mdm</li>
     * <li>https://10.86.4.70:8020/api/v1/mdm/getmemdmfiles/1700311852670</li>
     * </ul>
     *
     * @param fileDownloadUrl one among the supported input urls
     * @param server true if file is to be downloaded from the server, false
     * for an agent download. Passing null makes the base download path be
     * picked from the input url, defaulting to the server one.
     * @param deviceApiKey customer deviceapikey. used for replacement of
     * %authtoken% in agent file downloads if present in the core regex group.
     * Ignored for server calls.
     *
     * @return modern url
     */
    public String getModernUrlFromLegacyUrl(String fileDownloadUrl, Boolean server, 
        @Deprecated String deviceApiKey)
    {
        return MdmFileDwnldGenMethodType.GET_MODERN_URL_FROM_LEGACY_URL.process(this, 
                fileDownloadUrl, server, deviceApiKey);
    }
    
    /**
     * Generates the modern url with the base download path picked from the
     * input url and without a deviceApiKey.
     *
     * @param fileDownloadUrl input url from supported urls
     * @return modern url if matched, else returns input as-is.
     */
    public String getModernUrlFromLegacyUrl(String fileDownloadUrl)
    {
        return getModernUrlFromLegacyUrl(fileDownloadUrl, null, null);
    }

    /**
     * Runs the context path matchers on the input and extracts the fileId.
     * Supported inputs start with a legacy <i>/get(m|memdm)file(s).do?fid=</i>
     * path or a modern <i>/api/v1/(mdm/)get(m|memdm)files/</i> path.
     *
     * @param fdiomB builder holding the input url
     * @return the builder with the fileId as output, or null output if no
     * pattern matched
     * @see #getMatcher(java.lang.String)
     */
    private GetFileIdModel.Builder getFileId(GetFileIdModel.Builder fdiomB) throws Exception
    {
        String fileId = null;
        FileDwnldUrlMatcherApi matcher = null;
        try
        {
            String input = fdiomB.getInput();
            matcher = getMatcher(input);
            fileId = getFileIdFromMatcher(matcher);
        }
        finally
        {
            // Runs even on failure, so a null fileId and a possibly null matcher are recorded.
            fdiomB.setOutput(fileId).addMatcher(matcher);
        }
        return fdiomB;
    }

    public String getFileId(String input) throws Exception
    {
        return MdmFileDwnldGenMethodType.GET_FILE_ID.process(this, input);
    }

    /**
     * run matchers on url and return the matched result
     *
     * @param inputUrl input url to run the regex on
     * @return first matcher of the supported ones that matches otherwise null
     */
    private FileDwnldUrlMatcherApi getMatcher(String inputUrl) throws Exception
    {
        secureLog(FDAAAutil.REGEX_LOGGER, fullClassName, "getMatcher",
                "input url : {0}", inputUrl);
        FileDwnldUrlMatcherApi matcher = null;
        FileDwnldUrlMatcherApi legacyFileDwnldCntxtUrlMatcher = new LegacyFileDwnldUrlCntxtMatcher(inputUrl);
        FileDwnldUrlMatcherApi modernFileDwnldCntxtUrlMatcher = new ModernFileDwnldUrlCntxtMatcher(inputUrl);

        // Both context patterns are anchored at the start and case-insensitive, so only inputs
        // that begin with a download path match. A full https URL yields null. The legacy pattern
        // is tried first.
        if (legacyFileDwnldCntxtUrlMatcher.find())
        {
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                    fullClassName, "getMatcher", "legacy pattern matched", null);
            matcher = legacyFileDwnldCntxtUrlMatcher;
        }
        else if (modernFileDwnldCntxtUrlMatcher.find())
        {
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                    fullClassName, "getMatcher", "modern pattern matched", null);
            matcher = modernFileDwnldCntxtUrlMatcher;
        }
        else
        {
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                    fullClassName, "getMatcher", "no pattern match found", null);
        }
        return matcher;
    }

    /**
     * forms the modern url for the input matched by the given matcher.
     *
     * @param matcher regex matcher built from a supported input download file url
     * @param baseUrl modern url base path type for download
     * @param deviceApiKey customer deviceapikey. used for replacement of
     * <i>%authtoken%</i> in agent file downloads if present in the core regex
     * group. Ignored unless baseUrl is the agent download path.
     * @return generated url (clean or complex, complexity depends on fileId and
     * params of input download url)
     */
    private String getModernUrl(FileDwnldUrlMatcherApi matcher, String baseUrl,
            String deviceApiKey)
    {
        // A key is only kept for agent bases, so server URLs never get one appended.
        if (!baseUrl.contains(agentFileDwnldUrl))
        {
            deviceApiKey = null;
        }
        String fileIdStr = getFileIdFromMatcher(matcher);
        String additionalParams = getAdditionalParamsFromMatcher(matcher, deviceApiKey);
        StringBuilder modernUrlBuilder = new StringBuilder();
        // For SAS server downloads, the URL comes from the file access API and is built from the
        // file id alone. The additional params are not added.
        if(CustomerInfoUtil.isSAS() && !baseUrl.contains(agentFileDwnldUrl)&& baseUrl.contains(serverFileDwnldUrl))
        {
            HashMap<String, Object> hm = new HashMap<>();
            hm.put("DFS_FILE_ID", fileIdStr);
            hm.put("IS_SERVER", true);
            String constructedUrl = ApiFactoryProvider.getFileAccessAPI().constructFileURL(hm);
            modernUrlBuilder.append(constructedUrl);
        }
        else
        {
            // Example: base "/api/v1/mdm/getfiles", id "123" and params "&pid=37" give
            // "/api/v1/mdm/getfiles/123?&service=mdm&pid=37". Sanitization already strips a plain
            // service=mdm, so the check mainly catches the double-escaped form that
            // doRegexMatchSanitization keeps.
            modernUrlBuilder.append(baseUrl).append("/").append(fileIdStr).append("?");  //No I18N
            if (!additionalParams.contains("service=mdm"))
            {
                modernUrlBuilder.append("&service=mdm");
            }
            modernUrlBuilder.append(additionalParams);
        }

        return modernUrlBuilder.toString();
    }

    /**
     * Self detects the baseUrl using url structure and then returns the modern
     * url for the input
     *
     * @param matcher regex matcher to fetch fileId and other params
     * @param url url for which modern url has to be generated
     * @param deviceApiKey customer deviceapikey. used for replacement of
     * <i>%authtoken%</i> in agent file downloads.
     * @return generated download url
     */
    private String getModernUrlByPickingBaseUrl(FileDwnldUrlMatcherApi matcher, String url,
            String deviceApiKey)
    {
        // Defaults to the server base. "getfile" also matches the modern "/getfiles/" path, so it
        // is tested first. "getmfile" and "getmemdmfile" do not contain it and select the agent
        // base. Example: "/getmfile.do?fid=1" picks the agent base.
        String urlL = url.toLowerCase(),
                baseUrl = serverFileDwnldUrl;
        if (urlL.contains(serverFileDwnldIndicator))
        {
            baseUrl = serverFileDwnldUrl;
        }
        else if (urlL.contains(legacyAgentFileDwnldIndicator) || urlL.contains(modernAgentFileDwnldIndicator))
        {
            baseUrl = agentFileDwnldUrl;
        }
        isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                    fullClassName, "getModernUrlByPickingBaseUrl", "baseUrl:{0} picked through self detection",baseUrl);
        return getModernUrl(matcher, baseUrl, deviceApiKey);
    }

    /**
     * does <i>%authtoken%</i> replacement if present in the input.
     *
     * @param input raw url substring
     * @param deviceApiKey customer deviceapikey. used for replacement of
     * <i>%authtoken%</i> in agent file downloads.
     * @param exactMatcherReplacement true if input is a regex matcher group;
     * only then the deviceApiKey is appended when not already present
     * @return replaced input
     */
    private String doEncapiKeyReplacement(String input, String deviceApiKey,
            String inputName, 
            boolean exactMatcherReplacement)
    {
        // With a placeholder present, an empty key removes it, a key that is itself a placeholder
        // leaves it, and any other key replaces every occurrence. Without a placeholder, the key
        // is appended verbatim with no separator. That happens only for a regex group, and only
        // when the key is absent in plain, once-escaped and twice-escaped XML form.
        if (input.contains("%authtoken%"))
        {
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                    fullClassName, "doEncapiKeyReplacement", "{0} contains :{1}",
                    new Object[]{inputName, "%authtoken%"});
            if (MDMUtil.isStringEmpty(deviceApiKey))
            {
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "doEncapiKeyReplacement", "deviceApiKey is empty",
                        null);
                input = input.replace("%authtoken%", "");
            }
            else
            {
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "doEncapiKeyReplacement", "deviceApiKey is not empty",
                        null);
                //replaceDeviceApiKey
                if (deviceApiKey.contains("%authtoken%"))
                {
                    isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO, fullClassName,
                            "doEncapiKeyReplacement", 
                            "deviceApiKey contains : {0} , so nothing to replace", 
                            "%authtoken%");
                }
                else
                {
                    isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO, fullClassName, 
                            "doEncapiKeyReplacement", "deviceApiKey does not contain : {0} , "
                                    + "so encapiKey of agent is being set from server :(", "%authtoken%");
                    input = input.replace("%authtoken%", deviceApiKey);
                }               
            }
        }
        else
        {
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                    fullClassName, "doEncapiKeyReplacement", "{0} does not contain :{1}",
                    new Object[]
                    {
                        inputName, "%authtoken%"
                    });
            if (!MDMUtil.isStringEmpty(deviceApiKey))
            {
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "doEncapiKeyReplacement", "deviceApiKey is not empty",
                        null);
                if (exactMatcherReplacement)
                {
                    isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                            fullClassName, "doEncapiKeyReplacement", "doing exact replacement from a regex matcher. {0}placeholder value",
                            (deviceApiKey.contains("%authtoken%") ? "" : "not "));
                    // append deviceApiKey unless it is already present in plain, single or double escaped form
                    boolean deviceApiKeyAlreadyPresent = false;
                    String escapedEncapiKeys[] = getEscapedEncapiKeys(deviceApiKey);
                    // The key is non-empty on this path, so all three entries are filled.
                    for (int i = 0; i < 3; i++)
                    {
                        String curEncapiKey = escapedEncapiKeys[i];
                        if (input.contains(curEncapiKey))
                        {
                            deviceApiKeyAlreadyPresent = true;
                            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO, fullClassName,
                                    "doEncapiKeyReplacement", "{0}deviceApiKey already present", i==0?"":i==1?"single escaped ":"double escaped ");
                        }
                    }
                    if (!deviceApiKeyAlreadyPresent)
                    {
                        isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO, 
                                fullClassName, "doEncapiKeyReplacement", "deviceApiKey not present already, so adding it now", null);
                        input += deviceApiKey;
                    }
                }
                else
                {
                    secureLog(FDAAAutil.REGEX_LOGGER, fullClassName,
                        "doEncapiKeyReplacement", "not from a regex matcher, so not "
                                + "appending encapiKey to :{0}", input);
                }
            }
            else
            {
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "doEncapiKeyReplacement", "deviceApiKey is empty",
                        null);
            }
        }
        return input;
    }

    private String[] getEscapedEncapiKeys(String deviceApiKey)
    {
        // The key is unescaped up to three times until stable, then escaped once and twice.
        // Example: "&amp;amp;k" reduces to "&k", giving "&k", "&amp;k" and "&amp;amp;k". An empty
        // key returns three nulls.
        String escapedEncapiKeys[] = new String[3];
        if (!MDMUtil.isStringEmpty(deviceApiKey))
        {
            String baseEncapiKey = deviceApiKey;
            // unescape up to three times to reach the plain key
            for (int i = 0; i < 3; i++)
            {
                String unEscapedKey = StringEscapeUtils.unescapeXml(baseEncapiKey);
                if (unEscapedKey.equals(baseEncapiKey))
                {
                    isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO, fullClassName,
                            "getEscapedEncapiKeys", "{0} unEscapedKey and baseEncapiKey are equal", i);
                    break;
                }
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO, fullClassName,
                    "getEscapedEncapiKeys", "{0} unEscapedKey and baseEncapiKey are not equal",i);
                baseEncapiKey = unEscapedKey;
            }
            escapedEncapiKeys[0] = baseEncapiKey;
            escapedEncapiKeys[1] = StringEscapeUtils.escapeXml(escapedEncapiKeys[0]);
            escapedEncapiKeys[2] = StringEscapeUtils.escapeXml(escapedEncapiKeys[1]);
            return escapedEncapiKeys;
        }
        return escapedEncapiKeys;
    }

    /**
     * Returns params to be used for forming modern download url, taken from
     * the additional params group of the matcher after sanitization and
     * <i>%authtoken%</i> handling.
     *
     * @param matcher matcher that matched a supported download url
     * @param deviceApiKey customer deviceapikey. used for replacement of
     * <i>%authtoken%</i> in agent file downloads if present in the core regex
     * group.
     *
     * @return "&pid=...&..." if present, otherwise an empty string
     */
    protected String getAdditionalParamsFromMatcher(FileDwnldUrlMatcherApi matcher,
            String deviceApiKey)
    {
        if (matcher != null)
        {
            int additionalParamsGroup = matcher.getAdditionalParamsGroup();
            String additionalParams = matcher.group(additionalParamsGroup);
            secureLog(FDAAAutil.REGEX_LOGGER, fullClassName, "getAdditionalParamsFromMatcher",
                    "raw additionalParams: |{0}|", additionalParams);
            // Sanitizing before the key step means the already-present check sees params without
            // quotes, closers or the service flag.
            additionalParams = doRegexMatchSanitization(additionalParams, true);
            additionalParams = doEncapiKeyReplacement(additionalParams, 
                deviceApiKey, "additionalParams", true);
            if (!MDMUtil.isStringEmpty(additionalParams))
            {
                if (!additionalParams.startsWith("&") && (!additionalParams.startsWith("%authtoken%") && !additionalParams.startsWith("%deviceudid%"))) //No I18N
                {
                    isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO, fullClassName,
                            "getAdditionalParamsFromMatcher", "additionalParams does not start with &", null);
                    additionalParams = "&" + additionalParams;    //No I18N
                }
                secureLog(FDAAAutil.REGEX_LOGGER, fullClassName, "getAdditionalParamsFromMatcher",
                        MessageFormat.format("additionalParams from matcher:{0} on additionalParamsGroup:{1}", "{0}", additionalParamsGroup),
                        additionalParams);
                return additionalParams;
            }
            else
            {
                    isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName,
                        "getAdditionalParamsFromMatcher", "additionalParams is empty",
                        null);
            }
        }
        else
        {
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                    fullClassName,
                    "getAdditionalParamsFromMatcher", "matcher is null so, couldn't get "
                            + "additionalParams", null);
        }
        isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO, fullClassName,
                        "getAdditionalParamsFromMatcher", "no additionalParams present",
                        null);
        // Returns "" rather than null, so getModernUrl can call contains() on the result.
        return "";
    }

    /**
     * runs the context path matchers on the input url and picks one among
     * legacy and modern file download patterns. If one matches, the generated
     * modern url is set as output, otherwise the input url as-is. When the
     * server flag is null, the base download path is picked from the input url.
     *
     * @param fdiomB builder holding the input url, server flag and deviceApiKey
     * @see #getModernUrlByPickingBaseUrl(com.me.fdaaa.mdm.FdaaaMdmUtil.FileDwnldUrlMatcherApi, java.lang.String, java.lang.String)
     *
     */
    private void attemptModernUrlGenUsingContextPath(
        GetModernUrlFromLegacyUrlModel.Builder fdiomB) throws Exception
    {
        String inputUrl = fdiomB.getInput();
        Boolean isServer = fdiomB.getServer();
        String deviceApiKey = fdiomB.getDeviceApiKey();

        isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                fullClassName,
                "attemptModernUrlGenUsingContextPath", "attempting to gen Modern Url Using Context Path",
                null);

        // A null matcher means the input does not start with a download path. The output is then
        // the input unchanged, and no matcher is recorded.
        FileDwnldUrlMatcherApi matcher = getMatcher(inputUrl);
        if (matcher != null)
        {
            String modernUrl;
            // Null means the caller gave no flag, so the base is picked from the URL text.
            if (isServer == null) //didnt/couldnt say so autodetect
            {
                modernUrl = getModernUrlByPickingBaseUrl(matcher, inputUrl, deviceApiKey);
            }
            else
            {
                String baseUrl = (isServer ? serverFileDwnldUrl : agentFileDwnldUrl);
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                    fullClassName, "attemptModernUrlGenUsingContextPath", "baseUrl:{0} picked through method input",baseUrl);
                modernUrl = getModernUrl(matcher, baseUrl, deviceApiKey);
            }
            fdiomB.setOutput(modernUrl).addMatcher(matcher);
        }
        else
        {
            fdiomB.setOutput(inputUrl);
        }
    }

    protected final String replaceUsingMatcher(FileDwnldUrlMatcherApi fduma,
            String tokenHint, String replacedUrl)
    {
        try
        {
            HashMap<String, String> replacementVisitedMap = new HashMap<>();
            // The matcher scans its own input, while replacements go into replacedUrl through a
            // literal String.replace of every occurrence, so match positions never shift.
            // Identical group text found again is skipped, since its first replace already covered
            // every copy. If the same text yields a different replacement, the call throws
            // UnsupportedOperationException.
            while (fduma.find())
            {
                String group = fduma.group(0);
                // The replace target is the sanitized group, not group 0. For a full legacy match,
                // the closing quote consumed by the regex therefore stays in replacedUrl after the
                // rewritten URL.
                group = doRegexMatchSanitization(group, false);
                // tokenHint is the full download base for the full and template matchers, and the
                // udid for UdidAppenderMatcher.
                String replacement = fduma.getReplacementFor(group, tokenHint);
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                    fullClassName,"replaceUsingMatcher","{0}-------------------------------------------------------",System.lineSeparator());
                if (!group.equals(replacement))
                {
                    isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                            fullClassName,
                            "replaceUsingMatcher", "group and replacement are not same.",
                            null);
                    if (!replacementVisitedMap.containsKey(group))
                    {
                        secureLog(FDAAAutil.REGEX_LOGGER, fullClassName, "replaceUsingMatcher", 
                                "group:|{0}| not replaced so far", group);
                        replacementVisitedMap.put(group, replacement);
                        secureLog(FDAAAutil.REGEX_LOGGER, fullClassName,
                                "replaceUsingMatcher",
                                "replacing {0}", MessageFormat.format("|{0}| with |{1}|", group, replacement));
                        replacedUrl = replacedUrl.replace(group, replacement);
                    }
                    else
                    {
                        secureLog(FDAAAutil.REGEX_LOGGER, fullClassName,
                            "replaceUsingMatcher", "group:|{0}| has already been visited", group);
                        String existingReplacement = replacementVisitedMap.get(group);
                        if (replacement.equals(existingReplacement))
                        {
                            secureLog(FDAAAutil.REGEX_LOGGER, fullClassName,
                                "replaceUsingMatcher", "replacement:|{0}| also visited", replacement);
                        }
                        else
                        {
                            throw new UnsupportedOperationException("existingReplacement and current replacements are not matching");
                        }
                    }
                }
                else
                {
                    secureLog(FDAAAutil.REGEX_LOGGER, fullClassName,
                        "replaceUsingMatcher", "replacement for |{0}| is same", group);
                }
                isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                    fullClassName,"replaceUsingMatcher","{0}-------------------------------------------------------",System.lineSeparator());
            }
        }
        finally
        {
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                            fullClassName, "replaceUsingMatcher", 
                            "{0} File Dwnld Full Url Match Count:{1}",
                            new Object[]
                            {
                                fduma.getMatchRegexType().getName(), fduma.getMatchCount()
                            });
        }
        return replacedUrl;
    }

    private GetModernUrlFromLegacyUrlModel.Builder attemptFullRegexReplacement(
            GetModernUrlFromLegacyUrlModel.Builder fdiomB) throws Exception
    {
        int natHttpsPort;
        String output = null;
        FileDwnldUrlMatcherApi legacyFileDwnldFullUrlMatcher = null, 
                modernFileDwnldFullUrlMatcher = null, 
                modernFileDwnldTemplateUrlMatcher = null, 
                legacyFileDwnldTemplateUrlMatcher = null;
        try
        {
            // Without a positive NAT https port, the full-URL passes are skipped. The output of
            // the context-path step is then returned unchanged, with no matchers recorded.
            natHttpsPort = DmjUtil.getNatModel().getHttpsPort();
        }
        catch (Exception e)
        {
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.SEVERE,
                    fullClassName, "attemptFullRegexReplacement", "could not get Nat Https Port",
                    e);
            return fdiomB;
        }
        if (natHttpsPort <= 0)
        {
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.SEVERE,
                    fullClassName, "attemptFullRegexReplacement", "could not get a positive Nat Https Port",
                    null);
            return fdiomB;
        }

        try
        {
            String inputUrl = fdiomB.getOutput();
            String deviceApiKey = fdiomB.getDeviceApiKey();
            // A null server flag picks the base from the URL, as the context-path step does: the
            // server base unless the URL holds only agent download paths. A true flag drops the
            // key, so server URLs get none.
            String urlL = inputUrl.toLowerCase();
            boolean isServer = fdiomB.getServer() != null ? fdiomB.getServer()
                    : urlL.contains(serverFileDwnldIndicator) || !(urlL.contains(legacyAgentFileDwnldIndicator) || urlL.contains(modernAgentFileDwnldIndicator));
            if(isServer)
            {
                deviceApiKey = null;
            }
            String fullFileDwnldBase = getFullModernFileDwnldBase(isServer);
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                        fullClassName, "attemptFullRegexReplacement",
                        "attempting to gen Modern Url by replacing all string matching regex with {0}", fullFileDwnldBase);
            
            // All four matchers scan the original inputUrl, not the running output. A legacy URL
            // rewritten by the first pass is therefore never matched again by the modern matchers.
            // Each pass edits output only by literal text replacement.
            legacyFileDwnldFullUrlMatcher = new LegacyFileDwnldUrlFullMatcher(inputUrl, deviceApiKey);
            modernFileDwnldFullUrlMatcher = new ModernFileDwnldUrlFullMatcher(inputUrl, deviceApiKey);
            legacyFileDwnldTemplateUrlMatcher = new LegacyFileDwnldUrlTemplateMatcher(inputUrl, deviceApiKey);
            modernFileDwnldTemplateUrlMatcher = new ModernFileDwnldUrlTemplateMatcher(inputUrl, deviceApiKey);

            output = replaceUsingMatcher(legacyFileDwnldFullUrlMatcher, fullFileDwnldBase, inputUrl);
            output = replaceUsingMatcher(modernFileDwnldFullUrlMatcher, fullFileDwnldBase, output);
            output = replaceUsingMatcher(legacyFileDwnldTemplateUrlMatcher, fullFileDwnldBase, output);
            output = replaceUsingMatcher(modernFileDwnldTemplateUrlMatcher, fullFileDwnldBase, output);
        }
        finally
        {
            // Runs even when a pass throws. The output is then null, and matchers not yet built
            // are recorded as null.
            fdiomB.setOutput(output)
                .addMatcher(legacyFileDwnldFullUrlMatcher)
                .addMatcher(modernFileDwnldFullUrlMatcher)
                .addMatcher(legacyFileDwnldTemplateUrlMatcher)
                .addMatcher(modernFileDwnldTemplateUrlMatcher);
        }
        return fdiomB;
    }

    protected final String getFullBaseForDwnld()
    {
        if (fullBaseForDwnld == null)
        {
            StringBuilder sb = new StringBuilder(DmjUtil.getServerHttpsUrl());
            sb.append("/api/v1/mdm/get");
            fullBaseForDwnld = sb.toString();
        }
        return fullBaseForDwnld;
    }

    protected final String getFullModernFileDwnldBase(boolean isServer)
    {
        String fullBaseForDwnld = getFullBaseForDwnld();
        if (isServer)
        {
            if (fullServerBaseForDwnld == null)
            {
                fullServerBaseForDwnld = fullBaseForDwnld + "files";
            }
            return fullServerBaseForDwnld;
        }
        if (fullAgentBaseForDwnld == null)
        {
            fullAgentBaseForDwnld = fullBaseForDwnld + "memdmfiles";
        }
        return fullAgentBaseForDwnld;
    }

    /**
     * Returns fileId from matcher
     *
     * @param matcher regex matcher built from a supported input download file url
     * @return fileId from matcher, or null if matcher is null
     */
    private String getFileIdFromMatcher(FileDwnldUrlMatcherApi matcher)
    {
        String fileIdStr = null;
        if (matcher != null)
        {
            // group() reads the matcher's latest successful find. Called before any find, or after
            // a failing one, it throws IllegalStateException.
            int fileIdGroup = matcher.getFileIdGroup();
            fileIdStr = matcher.group(fileIdGroup);
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                    fullClassName, "getFileIdFromMatcher", "fileIdStr from matcher:{0} on fileIdGroup:{1}",
                    new Object[]
                    {
                        fileIdStr, fileIdGroup
                    });
        }
        else
        {
            isFdaUtilLogEnabled(FDAAAutil.REGEX_LOGGER, Level.INFO,
                    fullClassName, "getFileIdFromMatcher", "matcher is null so, couldn't get "
                            + "fileIdStr", null);
        }
        return fileIdStr;
    }
    
    public void stopCollectorIOObj()
    {
        if (ioCollectorObj != null)
        {
            ioCollectorObj.stopCollection();
        }
    }
    
    /**
     * Goes through DmjUtil.debugLog under the FDAAA_DEBUG_LOGGING key at INFO. It is used for
     * messages whose arguments carry raw URLs or params.
     */
    public static void secureLog(Logger logger, String sourceClass, String sourceMethod, 
            String msg, Object...params)
    {
        DmjUtil.debugLog("FDAAA_DEBUG_LOGGING", logger, Level.INFO, 
                sourceClass, sourceMethod, msg, true, params);
    }
    
    
    /**
     * Returns nothing; it logs only when the environment's util-log flag is on.
     */
    public static void isFdaUtilLogEnabled(Logger logger, Level level, 
            String sourceClass, String sourceMethod, String msg, Object params)
    {
        if (FdaaaFactoryProvider.getFdEnv().isFdaaUtilLogsEnabled())
        {
            logger.logp(level, sourceClass, sourceMethod, msg, params);
        }
    }
}
